/*
 * Shows the personal-centre screen for the signed-in account. On each resume it reads the stored
 * login record, fills in the name and the payment-password label, and shows or hides menu rows by
 * role id. It then asks the remote service for the invitation code and, for some roles, the score
 * balance. Replies come back through callBackListener, which parses the JSON with Gson and updates
 * the labels; when retStatus is "0" it also passes the reply to myhandler, which shows retMsg as a
 * toast. onCreate must run first, because it sets up the remote manager and Gson that every
 * request and reply uses.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreBalanceOut;
import com.dorbebex.shopex.app.dto.shop.SelectInvitationcodeIn;
import com.dorbebex.shopex.app.dto.shop.SelectInvitationcodeOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.AboutUsActivity;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;
import velriro.com.clh_hypostatic_store.activity.PayWebActivity;
import velriro.com.clh_hypostatic_store.activity.PersonAccountSettingActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterMessageActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterOrderActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterPaymentPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterSystemManage;
import velriro.com.clh_hypostatic_store.activity.SettingPayPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.ShopMaintenanceActivity;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 个人中心界面
 *
 */
public class HomePersonFragment extends SherlockFragment {
    /**
     * Log tag for every message this fragment writes.
     */
    public static final String tag = HomePersonFragment.class.getSimpleName();
    private View rootView = null;

    private Context myContext;
    private ImageView iv_icon;
    private TextView tv_shop_name;
    private TextView tv_integral;//积分
    private TextView tv_invitation;//邀请码
    private TextView tv_pay_account;//设置支付密码
    private View ll_shop;
    private View ll_account;
    private View ll_message;
    private View ll_system;
    private View ll_order;
    private View ll_about_us;
    private View ll_pay_account;
    private View bt_log_out;
    /**
     * Shared singleton. onCreate registers the receiver and binds the service, and onDestroy
     * undoes both with the same activity.
     */
    private RemoteServiceManager remote;
    private Gson gson;
    /**
     * Last record read in onResume. The payment-password row reads orderPassword from it at click
     * time, not at bind time.
     */
    LoginOut loginOut;
    /**
     * role, username and accountId are copied from loginOut in onResume. If a later read fails
     * partway, each keeps the value from an earlier resume.
     */
    private String role;
    private String username;
    private String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        getSherlockActivity().setTitle("个人中心");
        myContext = getSherlockActivity();

        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(getActivity());
        remote.bindService(getActivity());
        gson = new Gson();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view. onResume
        // and bindView look up child views in it and need it to exist.
        rootView = inflater.inflate(R.layout.fragment_personal_center, null);
        return rootView;
    }

    /**
     * 绑定视图
     */
    private void bindView() {
        if (rootView != null) {
            // 获取对象
            iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
            tv_shop_name = (TextView) rootView.findViewById(R.id.tv_shop_name);
            tv_integral = (TextView) rootView.findViewById(R.id.tv_integral);
            tv_invitation = (TextView) rootView.findViewById(R.id.tv_invitation);
            tv_invitation.setText("邀请码");

            ll_shop = rootView.findViewById(R.id.ll_shop);
            ll_account = rootView.findViewById(R.id.ll_account);
            ll_message = rootView.findViewById(R.id.ll_message);
            ll_system = rootView.findViewById(R.id.ll_system);
            ll_order = rootView.findViewById(R.id.ll_order);
            ll_about_us = rootView.findViewById(R.id.ll_about_us);
            ll_pay_account = rootView.findViewById(R.id.ll_pay_account);
            tv_pay_account = (TextView) rootView.findViewById(R.id.tv_pay_account);
            bt_log_out = rootView.findViewById(R.id.bt_log_out);
            // 绑定数据
            if (!MTools.isEmptyOrNull(username)) {
                tv_shop_name.setText(username);
            }
            // With no role, no request is sent and row visibility stays as the layout or an
            // earlier resume left it.
            if (!MTools.isEmptyOrNull(role)) {
                selectInvitationcode(remote, accountId);
                // Role "6" sends only the invitation query and hides five rows. Roles "5", "9",
                // "12" and "8" show those rows and also query the score. Any other non-empty role
                // sends only the invitation query and leaves visibility unchanged.
                if ("6".equals(role)) {
                    tv_integral.setVisibility(View.GONE);
                    ll_pay_account.setVisibility(View.GONE);
                    ll_system.setVisibility(View.GONE);
                    ll_shop.setVisibility(View.GONE);
                    ll_order.setVisibility(View.GONE);
                } else if ("5".equals(role)) {
                    tv_integral.setVisibility(View.VISIBLE);
                    queryShopScoreBalance(remote, accountId);
                    ll_system.setVisibility(View.VISIBLE);
                    ll_shop.setVisibility(View.VISIBLE);
                    ll_order.setVisibility(View.VISIBLE);
                    ll_pay_account.setVisibility(View.VISIBLE);
                } else if ("9".equals(role)) {
                    tv_integral.setVisibility(View.VISIBLE);
                    queryShopScoreBalance(remote, accountId);
                    ll_system.setVisibility(View.VISIBLE);
                    ll_shop.setVisibility(View.VISIBLE);
                    ll_order.setVisibility(View.VISIBLE);
                    ll_pay_account.setVisibility(View.VISIBLE);
                } else if ("12".equals(role)) {
                    tv_integral.setVisibility(View.VISIBLE);
                    ll_pay_account.setVisibility(View.VISIBLE);
                    queryShopScoreBalance(remote, accountId);
                    ll_system.setVisibility(View.VISIBLE);
                    ll_shop.setVisibility(View.VISIBLE);
                    ll_order.setVisibility(View.VISIBLE);
                } else if ("8".equals(role)) {
                    tv_integral.setVisibility(View.VISIBLE);
                    queryShopScoreBalance(remote, accountId);
                    ll_pay_account.setVisibility(View.VISIBLE);
                    ll_system.setVisibility(View.VISIBLE);
                    ll_shop.setVisibility(View.VISIBLE);
                    ll_order.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindListener() {
        ll_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopMaintenanceActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                getActivity().startActivity(intent);
            }
        });
        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonAccountSettingActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonCenterMessageActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });
        ll_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonCenterSystemManage.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });

        ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonCenterOrderActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });

        ll_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });

        ll_pay_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks orderPassword when tapped. "0" opens the set-password screen; any other
                // value relabels the row and opens the change-password screen.
                if ("0".equals(loginOut.orderPassword)) {//设置密码
                    Intent intent = new Intent(getActivity(), SettingPayPasswordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                    startActivity(intent);
                } else {
                    tv_pay_account.setText("修改支付密码");
                    Intent intent = new Intent(getActivity(), PersonCenterPaymentPasswordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                    startActivity(intent);
                }
            }
        });
        bt_log_out.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and then finishes the host activity, so the back button
                // cannot return to this centre.
                Intent intent = new Intent(getActivity(), NameLoginActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
                getActivity().finish();
            }
        }));
        tv_invitation.setOnClickListener(new View.OnClickListener() {//邀请码说明
            @Override
            public void onClick(View v) {
                // The web activity receives the page address and its title as the "url" and
                // "titleTextView" extras.
                Intent i = new Intent(getActivity(), PayWebActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                i.putExtra("url", "http://shop.example/wap/invitation_code.jhtml");
                i.putExtra("titleTextView", "邀请码说明");
                startActivity(i);
            }
        });
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 查询账号积分
     */
    private void queryShopScoreBalance(RemoteServiceManager remote, String account_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        QueryShopScoreBalanceIn qssbi = new QueryShopScoreBalanceIn();
        qssbi.accountId = account_id;
        map.put("queryShopScoreBalance", qssbi);
        Log.e(tag, "queryShopScoreBalance           " + gson.toJson(qssbi));
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(getActivity(), key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取邀请码
     */
    private void selectInvitationcode(RemoteServiceManager remote, String account_id) {
        // Built like queryShopScoreBalance, but the account id goes into userId. Its key must
        // match the "selectInvitationcode" check in the callback.
        Map<String, Object> map = new HashMap<String, Object>();
        SelectInvitationcodeIn selectInvitationcodeIn = new SelectInvitationcodeIn();
        selectInvitationcodeIn.userId = account_id;
        map.put("selectInvitationcode", selectInvitationcodeIn);
        Log.e(tag, "selectInvitationcode           " + gson.toJson(selectInvitationcodeIn));
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(getActivity(), key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Receives the replies to both requests and dispatches on service_name; a name that matches
     * neither check is ignored.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryShopScoreBalance".equals(service_name)) {
                // If Gson returns null for the message, no label changes and only the raw reply is
                // logged.
                QueryShopScoreBalanceOut queryShopScoreBalanceOut = gson.fromJson(message, QueryShopScoreBalanceOut.class);
                if (queryShopScoreBalanceOut != null) {
                    if ("1".equals(queryShopScoreBalanceOut.retStatus)) {
                        // For example, restScore "120" shows "积分： 120"; an empty or null restScore
                        // shows 0.
                        if (!MTools.isEmptyOrNull(queryShopScoreBalanceOut.restScore)) {

                            tv_integral.setText("积分： " + queryShopScoreBalanceOut.restScore);
                        } else {
                            tv_integral.setText("积分： " + "0");
                        }
                    } else if ("0".equals(queryShopScoreBalanceOut.retStatus)) {
                        Log.e(tag, queryShopScoreBalanceOut.retMsg);
                        tv_integral.setText("积分： " + "0");
                        myhandler.sendMessage(myhandler.obtainMessage(1, queryShopScoreBalanceOut));
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
            if ("selectInvitationcode".equals(service_name)) {
                SelectInvitationcodeOut selectInvitationcodeOut = gson.fromJson(message, SelectInvitationcodeOut.class);
                if (selectInvitationcodeOut != null) {
                    if ("1".equals(selectInvitationcodeOut.retStatus)) {
                        // With status "1", an empty code hides the label instead of showing a
                        // blank code.
                        if (!MTools.isEmptyOrNull(selectInvitationcodeOut.code)) {
                            tv_invitation.setText("邀请码： " + selectInvitationcodeOut.code);
                        } else {
                            tv_invitation.setVisibility(View.GONE);
                        }
                    } else if ("0".equals(selectInvitationcodeOut.retStatus)) {
                        Log.e(tag, selectInvitationcodeOut.retMsg);
                        tv_invitation.setVisibility(View.GONE);
                        myhandler.sendMessage(myhandler.obtainMessage(2, selectInvitationcodeOut));
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Failures are only logged, so the labels keep whatever text they had.
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. what 1 carries a score reply and what 2 an invitation reply; other codes only
     * reach super.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 请求失败时提示返回的信息
            switch (msg.what) {

                case 1:
                    QueryShopScoreBalanceOut queryShopScoreBalanceOut = (QueryShopScoreBalanceOut) msg.obj;
                    if (queryShopScoreBalanceOut != null) {
                        // The toast uses the activity saved in onCreate, and a null reply shows
                        // nothing.
                        Toast.makeText(myContext, queryShopScoreBalanceOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    SelectInvitationcodeOut selectInvitationcodeOut = (SelectInvitationcodeOut) msg.obj;
                    if (selectInvitationcodeOut != null) {
                        Toast.makeText(myContext, selectInvitationcodeOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If no login record is stored, the fields keep their earlier values, which are null
            // on the first resume, so bindView skips all role-based work.
            if (Tools.GetLoginOut() != null) {
                loginOut = Tools.GetLoginOut();
                role = loginOut.roleId;
                username = loginOut.username;
                // A null accountId makes toString throw here. The catch below prints it, and role
                // and username, already updated, stay; accountId keeps its old value.
                accountId = loginOut.accountId.toString();
                Log.e("roleId        ", "roleId    -----------------   =   " + role);
                // Looked up here because bindView runs later. This relies on rootView from
                // onCreateView.
                tv_pay_account = (TextView) rootView.findViewById(R.id.tv_pay_account);
                if ("0".equals(loginOut.orderPassword)) {
                    tv_pay_account.setText("设置支付密码");
                } else {
                    tv_pay_account.setText("修改支付密码");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: the login fields must be set before bindView uses them, and bindListener
        // needs the views that bindView found.
        bindView();
        bindListener();
    }

    @Override
    public void onDestroy() {
        // Unregisters and unbinds against the same activity used in onCreate.
        if (remote != null) {
            remote.unRegisterRequestReceiver(getActivity());
            remote.unBindService(getActivity());
        }
        super.onDestroy();
    }
}
