/*
 * Shows a shop's point balance and lets the signed-in account buy points, give points, or open
 * record lists. On create it registers and binds RemoteServiceManager. On resume it reads the
 * login from Tools, requests the balance and shows entry rows by role id. Each request goes out
 * with callBackListener, which matches the service name, updates the views and hands non-success
 * replies to myhandler to toast their retMsg. Tapping the unit label opens a popup and requests
 * quota choices to fill it; the chosen number times ten becomes the price of a new order, whose
 * payUrl opens in PayWebActivity.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.QueryScoreSaleNumberQuotaInfoIn;
import com.dorbebex.shopex.app.dto.common.QueryScoreSaleNumberQuotaInfoOut;
import com.dorbebex.shopex.app.dto.shop.AddExistingScoreOrderIn;
import com.dorbebex.shopex.app.dto.shop.AddExistingScoreOrderOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.GivingIntegralActivity;
import velriro.com.clh_hypostatic_store.activity.PayWebActivity;
import velriro.com.clh_hypostatic_store.activity.SettingPayPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.TransactionRecordActivity;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 交易管理
 */
public class TransactionManagementFragment extends SherlockFragment {

    public static final String tag = TransactionManagementFragment.class.getSimpleName();

    // 保存、赠送、分配、接收积分
    private LinearLayout ll_save, ll_give, ll_distribution, ll_receive;

    /**
     * Each tap on the unit label creates a new popup, list and loading view. The quota reply and
     * the item click handler use whichever popup was shown last.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    private View popLoadingView;

    private Button bt_save, bt_giving;
    private TextView tv_integral_remaining;
    private TextView tv_integral_unit;

    private View rootView = null;
    /**
     * role starts empty, so onResume leaves the entry rows as laid out until a login with a role
     * id has been read. It keeps its last value if a later resume finds no login.
     */
    private String role = "";
    // 连接服务
    private RemoteServiceManager remote;
    private View loading_view;
    /**
     * One Gson instance both logs each request object as JSON and parses every reply message into
     * its output type.
     */
    private Gson gson;
    private Context myContext;
    /**
     * accountId is set only in onResume from the login. The save button does nothing while it is
     * null or empty.
     */
    private String accountId;
    /**
     * list holds the quota strings from the last successful quota reply; MyAdapter keeps its own
     * reference to the same list.
     */
    private List<String> list;

    /**
     * popItemAdapter is replaced only by a successful, non-empty quota reply, and the popup's item
     * click reads from it.
     */
    private MyAdapter popItemAdapter;

    /**
     * loginOut is refreshed on each resume that finds a login, and bt_giving reads its
     * orderPassword.
     */
    LoginOut loginOut;

    /**
     * The receiver is registered and the service bound here, paired with the unregister and unbind
     * in onDestroy, so replies can reach callBackListener while the fragment lives.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getSherlockActivity().setTitle("交易记录");

        // myContext is the hosting activity. It is used for toasts, the adapter and starting
        // PayWebActivity from callbacks.
        myContext = getSherlockActivity();
        // 连接服务
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(getActivity());
        remote.bindService(getActivity());
        gson = new Gson();
    }

    /**
     * bindView must run before bindListener because every listener is set on a view that bindView
     * looks up.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction_management, null);
        bindView();
        bindListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // GetLoginOut is called twice, and the first call only checks for null. Any exception
            // here, for instance from accountId being null at toString, is printed and skips the
            // balance query. The role branch below still runs with whatever role was last set.
            if (Tools.GetLoginOut() != null) {
                loginOut = Tools.GetLoginOut();
                role = loginOut.roleId;
                accountId = loginOut.accountId.toString();
                Log.e("role        ", "role    -----------------    " + role);
                // 查询店铺积分余额
                queryShopScoreBalance(remote, accountId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Role ids "5", "9", "12" and "8" all show only the save and give rows, and any other
        // non-empty role hides all four. The distribution and receive rows are hidden in every
        // branch.
        if (!MTools.isEmptyOrNull(role)) {
            // 按用户角色显示入口
            if ("5".equals(role)) {
                ll_save.setVisibility(View.VISIBLE);
                ll_give.setVisibility(View.VISIBLE);
                ll_distribution.setVisibility(View.GONE);
                ll_receive.setVisibility(View.GONE);
            } else if ("9".equals(role)) {
                ll_save.setVisibility(View.VISIBLE);
                ll_give.setVisibility(View.VISIBLE);
                ll_distribution.setVisibility(View.GONE);
                ll_receive.setVisibility(View.GONE);
            } else if ("12".equals(role)) {
                ll_save.setVisibility(View.VISIBLE);
                ll_give.setVisibility(View.VISIBLE);
                ll_distribution.setVisibility(View.GONE);
                ll_receive.setVisibility(View.GONE);
            } else if ("8".equals(role)) {
                ll_save.setVisibility(View.VISIBLE);
                ll_give.setVisibility(View.VISIBLE);
                ll_distribution.setVisibility(View.GONE);
                ll_receive.setVisibility(View.GONE);
            } else {
                ll_save.setVisibility(View.GONE);
                ll_give.setVisibility(View.GONE);
                ll_distribution.setVisibility(View.GONE);
                ll_receive.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 初始化控件
     */
    private void bindView() {
        ll_save = (LinearLayout) rootView.findViewById(R.id.ll_save);
        ll_give = (LinearLayout) rootView.findViewById(R.id.ll_give);
        ll_distribution = (LinearLayout) rootView.findViewById(R.id.ll_distribution);
        ll_receive = (LinearLayout) rootView.findViewById(R.id.ll_receive);

        bt_save = (Button) rootView.findViewById(R.id.bt_save);
        bt_giving = (Button) rootView.findViewById(R.id.bt_giving);

        tv_integral_remaining = (TextView) rootView.findViewById(R.id.tv_integral_remaining);
        tv_integral_unit = (TextView) rootView.findViewById(R.id.tv_integral_unit);

        // Every later use of loading_view is null-checked before its visibility changes.
        loading_view = rootView.findViewById(R.id.loading_view);
    }

    /**
     * 绑定监听器
     */
    private void bindListener() {
        // 保存积分
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each record row opens TransactionRecordActivity with its own flag value: save 5,
                // give 6, distribution 7 and receive 11.
                Intent intent = new Intent(getActivity(), TransactionRecordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                intent.putExtra("flag", 5);
                getActivity().startActivity(intent);
            }
        });

        // 赠送积分
        ll_give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransactionRecordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                intent.putExtra("flag", 6);
                getActivity().startActivity(intent);
            }
        });

        // 分配积分
        ll_distribution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransactionRecordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                intent.putExtra("flag", 7);
                getActivity().startActivity(intent);
            }
        });

        // 接收积分
        ll_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransactionRecordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                intent.putExtra("flag", 11);
                getActivity().startActivity(intent);
            }
        });

        // 赠送积分
        bt_giving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An orderPassword of "0" sends the user to set a pay password before any points
                // can be given. Any other value, or no login, opens the giving screen with flag 4.
                if (loginOut != null && "0".equals(loginOut.orderPassword)) {
                    Intent intent = new Intent(getActivity(), SettingPayPasswordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), GivingIntegralActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                    intent.putExtra("flag", 4);
                    getActivity().startActivity(intent);
                }
            }
        });

        // 积分单位
        tv_integral_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown before the quota request is sent, so popListView and
                // popLoadingView exist by the time the reply fills them. Each tap opens a new
                // popup and sends a new request.
                showPopupWindow(tv_integral_unit);
                queryScoreSaleNumberQuotaInfo(remote);
            }
        });

        // 保存积分方法
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no account nothing happens and no message appears. With an empty unit label
                // a toast asks the user to choose an amount.
                if (!MTools.isEmptyOrNull(accountId)) {
                    if (!MTools.isEmptyOrNull(tv_integral_unit.getText().toString().trim())) {
                        String unit = tv_integral_unit.getText().toString().trim();
                        // parseInt needs the trimmed label to be a decimal integer. For example, a
                        // chosen "50" gives productPrice 500, which is sent as the string "500".
                        Integer tvunit = Integer.parseInt(unit);
                        Integer productPrice = tvunit * 10;
                        addExistingScoreOrder(remote, accountId, productPrice.toString());
                    } else {
                        Toast.makeText(myContext, "请选择积分数量", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * 显示弹窗列表界面
     */
    @SuppressLint("InflateParams")
    private void showPopupWindow(TextView textView) {
        try {
            // 加载popupWindow的布局文件
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_list, null);
            // The popup is as wide as the label is at this moment and as tall as its list. It is
            // created non-focusable and made focusable before it is shown.
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);

            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // The loading view stays visible until a successful quota reply or any failure
            // callback hides it.
            popLoadingView.setVisibility(View.VISIBLE);
            // A background drawable is set together with outside-touchable and focusable, so a
            // touch outside or the back key dismisses the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // 相对某个控件的位置（正左下方），无偏移
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A click dismisses the popup and copies the chosen quota string into the
                        // label, which bt_save later parses.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        textView.setText(popItemAdapter.getItem(position));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询店铺赠送积分销量配额
    private void queryScoreSaleNumberQuotaInfo(RemoteServiceManager _remote) {
        // The request object is sent with no fields set. The map holds one entry whose key is the
        // service name that onRequestSuccess matches on.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryScoreSaleNumberQuotaInfoIn queryScoreSaleNumberQuotaInfoIn = new QueryScoreSaleNumberQuotaInfoIn();
        map.put("queryScoreSaleNumberQuotaInfo", queryScoreSaleNumberQuotaInfoIn);
        Log.e(tag, "queryScoreSaleNumberQuotaInfo           " + gson.toJson(queryScoreSaleNumberQuotaInfoIn));
        // 调用远程服务
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            try {
                _remote.requestService(getActivity(), key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    // 查询店铺积分余额
    private void queryShopScoreBalance(RemoteServiceManager _remote, String account_id) {
        // loading_view is shown before sending and is hidden again by the balance reply or by any
        // failure.
        if (loading_view != null) {
            loading_view.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        QueryShopScoreBalanceIn qssbi = new QueryShopScoreBalanceIn();
        qssbi.accountId = account_id;
        map.put("queryShopScoreBalance", qssbi);
        Log.e(tag, "queryShopScoreBalance           " + gson.toJson(qssbi));
        // 调用远程服务
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            try {
                // The call passes the same arguments as the other two requests; only the key and
                // the input object differ.
                _remote.requestService(getActivity(), key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }

    }

    // 积分购买下单
    private void addExistingScoreOrder(RemoteServiceManager _remote, String account_id, String productPric) {
        // loading_view is shown here and hidden by the order reply or by any failure.
        if (loading_view != null) {
            loading_view.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        AddExistingScoreOrderIn addExistingScoreOrderIn = new AddExistingScoreOrderIn();
        addExistingScoreOrderIn.accountId = account_id;
        // productPric carries the price string computed by bt_save, ten times the chosen unit.
        addExistingScoreOrderIn.productPric = productPric;
        map.put("addExistingScoreOrder", addExistingScoreOrderIn);
        Log.e(tag, "addExistingScoreOrder           " + gson.toJson(addExistingScoreOrderIn));
        // 调用远程服务
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();

            try {
                _remote.requestService(getActivity(), key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * myhandler is built when the fragment is constructed and uses that thread's looper. Callbacks
     * send it non-success replies so their toasts come from its message queue. The what codes 1, 2
     * and 3 stand for the balance, quota and order services.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each case casts msg.obj to the reply type sent with that code and toasts its
                    // retMsg. Null objects are skipped, and unknown codes fall through to default.
                    QueryShopScoreBalanceOut queryShopScoreBalanceOut = (QueryShopScoreBalanceOut) msg.obj;
                    if (queryShopScoreBalanceOut != null) {
                        Toast.makeText(myContext, queryShopScoreBalanceOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    QueryScoreSaleNumberQuotaInfoOut queryScoreSaleNumberQuotaInfoOut = (QueryScoreSaleNumberQuotaInfoOut) msg.obj;
                    if (queryScoreSaleNumberQuotaInfoOut != null) {
                        Toast.makeText(myContext, queryScoreSaleNumberQuotaInfoOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    AddExistingScoreOrderOut addExistingScoreOrderOut = (AddExistingScoreOrderOut) msg.obj;
                    if (addExistingScoreOrderOut != null) {
                        Toast.makeText(myContext, addExistingScoreOrderOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 服务器返回的信息
     */
    public CallBackListener callBackListener = new CallBackListener() {

        // Every successful service call lands here. The name checks are separate ifs with distinct
        // names, so at most one block runs, and each block logs the raw message at its end.
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryShopScoreBalance".equals(service_name)) {
                if (loading_view != null) {
                    loading_view.setVisibility(View.GONE);
                }
                // 服务成功返回调用，接收数据。
                QueryShopScoreBalanceOut queryShopScoreBalanceOut = gson.fromJson(message, QueryShopScoreBalanceOut.class);
                if (queryShopScoreBalanceOut != null) {
                    // Status "1" shows restScore, or 0 when it is empty or null. Status "0" shows
                    // 0 and toasts retMsg. Any other status leaves the balance text unchanged.
                    if ("1".equals(queryShopScoreBalanceOut.retStatus)) {
                        if (!MTools.isEmptyOrNull(queryShopScoreBalanceOut.restScore)) {
                            tv_integral_remaining.setText("当前店铺余额： " + queryShopScoreBalanceOut.restScore);
                        } else {
                            tv_integral_remaining.setText("当前店铺余额： 0");
                        }
                    } else if ("0".equals(queryShopScoreBalanceOut.retStatus)) {
                        Log.e(tag, queryShopScoreBalanceOut.retMsg);
                        tv_integral_remaining.setText("当前店铺余额： 0");
                        myhandler.sendMessage(myhandler.obtainMessage(1, queryShopScoreBalanceOut));
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

            if ("queryScoreSaleNumberQuotaInfo".equals(service_name)) {
                QueryScoreSaleNumberQuotaInfoOut queryScoreSaleNumberQuotaInfoOut = gson.fromJson(message, QueryScoreSaleNumberQuotaInfoOut.class);
                if (queryScoreSaleNumberQuotaInfoOut != null) {
                    if ("1".equals(queryScoreSaleNumberQuotaInfoOut.retStatus)) {
                        // A non-empty list gets a fresh adapter and an empty or null one leaves
                        // the list blank, but in both cases the loading view is hidden. Any status
                        // other than "1" toasts retMsg and closes the popup.
                        list = queryScoreSaleNumberQuotaInfoOut.ScoreSaleNumberQuota;

                        if (list != null && list.size() > 0) {
                            popItemAdapter = new MyAdapter(myContext, list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    } else if (!"1".equals(queryScoreSaleNumberQuotaInfoOut.retStatus)) {
                        myhandler.sendMessage(myhandler.obtainMessage(2, queryScoreSaleNumberQuotaInfoOut));
                        popupWindow.dismiss();
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

            if ("addExistingScoreOrder".equals(service_name)) {
                if (loading_view != null) {
                    loading_view.setVisibility(View.GONE);
                }
                AddExistingScoreOrderOut addExistingScoreOrderOut = gson.fromJson(message, AddExistingScoreOrderOut.class);
                if (addExistingScoreOrderOut != null) {
                    // Status "1" passes payUrl and a page title to PayWebActivity. Any other
                    // status toasts retMsg through myhandler.
                    if ("1".equals(addExistingScoreOrderOut.retStatus)) {
                        // 下单成功，跳转网页支付
                        Intent i = new Intent(myContext, PayWebActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                        i.putExtra("url", addExistingScoreOrderOut.payUrl);
                        i.putExtra("titleTextView", "网页支付");
                        myContext.startActivity(i);
                    } else if (!"1".equals(addExistingScoreOrderOut.retStatus)) {
                        myhandler.sendMessage(myhandler.obtainMessage(3, addExistingScoreOrderOut));
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);

            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failure hides both loading indicators whatever service failed. The popup stays
            // open and no toast is shown.
            if (loading_view != null) {
                loading_view.setVisibility(View.GONE);
            }
            if (popLoadingView != null) {
                popLoadingView.setVisibility(View.GONE);
            }
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * PopupWindow ListView的适配器
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * The list must be non-null, since getCount, getItem and getView all read it directly.
         */
        private List<String> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply the position passed in.
            return id;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and given a ViewHolder only when
            // convertView is null; a recycled row takes its holder from the tag, and the tag is
            // set again on every call.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView) convertView.findViewById(R.id.tv1);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position));
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView text_item;

        }

    }

    @Override
    public void onDestroy() {
        // This undoes the receiver registration and the binding made in onCreate, checking remote
        // for null first.
        if (remote != null) {
            remote.unRegisterRequestReceiver(getActivity());
            remote.unBindService(getActivity());
        }
        super.onDestroy();
    }
}
