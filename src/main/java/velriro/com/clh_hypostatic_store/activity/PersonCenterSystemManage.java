/*
 * Employee management screen for the logged-in account's shop. Each onResume empties the employee
 * list, registers with and binds the remote service, and sends queryShopPersonList. The shared
 * callBackListener parses replies with Gson, fills listShopPersonInfo and the adapter, and shows
 * the total count. setShopPersonStatus sends a status change for one employee, and its reply flips
 * the isEnabled label of the row at index pos. Tapping the add icon opens EmployeeAddActivity.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonListOut;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonStatusIn;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonStatusOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopPersonInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.adapter.SystrmEmployeeAdpter;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class PersonCenterSystemManage extends BaseFlingRightActivity {
    RemoteServiceManager remote;
    private TextView employee_tv_number;
    private ImageView employee_iv_add;

    private Gson gson;

    private PullToRefreshListView mPullToRefreshListView_system_employee;
    SystrmEmployeeAdpter systrmEmployeeAdpter;

    /**
     * pageNumber and pageSize go into every list request. The shown code never changes either one,
     * so each request asks for page 1 with up to 100 entries.
     */
    private int pageNumber = 1;
    private int pageSize = 100;
    private Long page;
    /**
     * Holds totalPage from the latest list reply and is null until the first reply arrives.
     * Pull-up compares it with pageNumber_employee.
     */
    private Long page_employee;
    String accountId;
    private List<ShopPersonInfo> listShopPersonInfo;
    /**
     * Index into listShopPersonInfo of the row whose status change is pending. The
     * setShopPersonStatus reply reads it, so it must be set to a valid index before that reply
     * arrives.
     */
    public int pos;

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing keeps the same list object, so the next reply takes the addAll branch and
        // reuses the existing adapter. Because of this, returning to the screen reloads the rows
        // without duplicating them. On the first resume the list is still null, so the reply
        // creates the adapter instead.
        if (listShopPersonInfo != null) listShopPersonInfo.clear();
        if (systrmEmployeeAdpter != null) systrmEmployeeAdpter.notifyDataSetChanged();

        // gson is created here rather than in onCreate, so nothing may log or parse before the
        // first onResume.
        gson = new Gson();

        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        // If nobody is logged in, no request is sent. Exceptions are printed and swallowed.
        try {
            LoginOut loginOut = Tools.GetLoginOut();
            if(loginOut!=null){
                accountId =loginOut.accountId.toString();
                queryShopPersonList(remote,accountId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("员工管理");
        setContentView(R.layout.person_center_management);
        bindView();
        bindListener();
        initPullRefreshListView();
    }


    private void bindView(){
        employee_iv_add = (ImageView) findViewById(R.id.employee_iv_add);
        employee_tv_number = (TextView) findViewById(R.id.employee_tv_number);
        mPullToRefreshListView_system_employee = (PullToRefreshListView) findViewById(R.id.lv_system_employee);

    }

    /**
     * Starts at 1 and goes up by one for each non-empty successful list reply. Pull-down resets it
     * to 1.
     */
    private int pageNumber_employee = 1;

    private void bindListener(){
        employee_iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the intent to this app's own package.
                Intent intent  = new Intent(PersonCenterSystemManage.this,EmployeeAddActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });
    }



    private void initPullRefreshListView(){
        // With mode DISABLED, pulling the list does not start a refresh, so the listeners below
        // are not triggered by gestures.
        mPullToRefreshListView_system_employee.setMode(PullToRefreshBase.Mode.DISABLED);

        mPullToRefreshListView_system_employee.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // FinishRefresh hides the refresh indicator about 300 ms later, whether or not the
                // reply has arrived.
                new FinishRefresh().execute();
                pageNumber_employee = 1;
                if (listShopPersonInfo != null) {
                    listShopPersonInfo.clear();
                }
                queryShopPersonList(remote, accountId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                new FinishRefresh().execute();
                Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + String.valueOf(page));

                // Example: after one non-empty reply, pageNumber_employee is 2. With totalPage 1,
                // 2 > 1, so the end-of-list toast appears and no request is sent.
                if (pageNumber_employee > page_employee) {
                    Toast.makeText(PersonCenterSystemManage.this, "已加载到底部", Toast.LENGTH_LONG).show();
                    new FinishRefresh().execute();
                } else {
                    queryShopPersonList(remote, accountId);
                }

            }
        });
        // Add an end-of-list listener
        mPullToRefreshListView_system_employee.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.v(tag, "End of List!");
            }
        });
    }
    /**
     * Sleeps 300 ms on a background thread, then calls onRefreshComplete on the UI thread in
     * onPostExecute. An interruption just ends the wait early.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshListView_system_employee.onRefreshComplete();
        }
    }

    /**
     * 数据加入listview中
     * @param mList
     */
    private void bindAdapter2(List<ShopPersonInfo> mList) {
        // Called only on the first non-empty reply, with listShopPersonInfo itself. Later replies
        // append to that same list and call notifyDataSetChanged on this adapter.
        try {
            systrmEmployeeAdpter = new SystrmEmployeeAdpter(this,mList,remote);
            mPullToRefreshListView_system_employee.getRefreshableView().setAdapter(systrmEmployeeAdpter);
            systrmEmployeeAdpter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 员工管理
     * @param remote
     * @param id
     */
    public void setShopPersonStatus( RemoteServiceManager remote,String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sends the employee record id together with the accountId read in onResume. The reply
        // handler then toggles the row at pos.
        SetShopPersonStatusIn  setShopPersonStatusIn = new SetShopPersonStatusIn();
        setShopPersonStatusIn.id= id;
        setShopPersonStatusIn.accountId = accountId;

        Log.e(tag, "SetShopPersonStatusIn    " + gson.toJson(setShopPersonStatusIn));
        map.put("setShopPersonStatus",  setShopPersonStatusIn);

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj,callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询员工列表
     */
    public Map<String, Object> getShopPersonList(String id) {
        // Builds the one-entry request map without sending it. The key is the service name that
        // the callback matches against.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryShopPersonListIn queryShopPersonList = new QueryShopPersonListIn();
        queryShopPersonList.pageNumber = pageNumber;
        queryShopPersonList.pageSize = pageSize;
        queryShopPersonList.accountId = id;

        Log.e(tag, "queryShopPersonListIn.accountId    " + gson.toJson(queryShopPersonList));
        map.put("queryShopPersonList", queryShopPersonList);
        return map;
    }

    public void queryShopPersonList( RemoteServiceManager remote,String id) {
        // The map holds one entry, so exactly one request is sent. If encoding fails, the failure
        // is logged and nothing is sent.
        Map<String, Object> map = getShopPersonList(id);

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj,callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }


    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {

            if ( "queryShopPersonList".equals(service_name)) {
                // The refresh indicator is ended before parsing, so it stops even when the status
                // is not "1".
                mPullToRefreshListView_system_employee.onRefreshComplete();

                QueryShopPersonListOut qspo = gson.fromJson(message, QueryShopPersonListOut.class);
                   if (qspo != null) {
                       // totalPage is stored before the status check, so a reply with status "0"
                       // also updates it.
                       page_employee = qspo.totalPage;
                       if ( "1".equals(qspo.retStatus)) {
                           List<ShopPersonInfo> listdata =  qspo.content;
                           employee_tv_number.setText("业务员数："+qspo.total+" ");
                           // A null or empty content leaves the list and pageNumber_employee
                           // unchanged, but the count text is still updated.
                           if (listdata != null && listdata.size() > 0) {
                               // Example: on the first reply with 3 rows, the list is null, so it
                               // becomes content, the adapter is created, and the counter becomes
                               // 2. After onResume has cleared the list, it is non-null and the
                               // rows are appended instead.
                               if (listShopPersonInfo != null) {
                                   listShopPersonInfo.addAll(listdata);
                                   systrmEmployeeAdpter.notifyDataSetChanged();
                                   pageNumber_employee += 1;
                               } else {
                                   listShopPersonInfo = listdata;
                                   bindAdapter2(listShopPersonInfo);
                                   pageNumber_employee += 1;
                               }
                           }
                       } else if ("0".equals(qspo.retStatus)) {
                           Toast.makeText(PersonCenterSystemManage.this, qspo.retMsg, Toast.LENGTH_LONG).show();
                       }
                   }
            }

            /**
             * 员工管理
             */
            if ( "setShopPersonStatus".equals(service_name)){
                SetShopPersonStatusOut mspo = gson.fromJson(message ,SetShopPersonStatusOut.class);

                if (mspo != null ){
                    if ("1".equals(mspo.retStatus)) {
                        // The label switches between "取消权限" and "恢复权限". Any other value is left as
                        // it is, but the adapter is still refreshed and the message is shown.
                        if (listShopPersonInfo.get(pos).isEnabled.equals("取消权限")){
                            listShopPersonInfo.get(pos).isEnabled = "恢复权限";
                        }else if (listShopPersonInfo.get(pos).isEnabled.equals("恢复权限")){
                            listShopPersonInfo.get(pos).isEnabled = "取消权限";
                        }
                        systrmEmployeeAdpter.notifyDataSetChanged();
                        Toast.makeText(PersonCenterSystemManage.this, mspo.retMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Any status other than "1" only shows retMsg, and the list is not
                        // changed.
                        Toast.makeText(PersonCenterSystemManage.this, mspo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Failures are only logged, and the refresh indicator is left to FinishRefresh.
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };




    @Override
    protected void onDestroy() {
        //解除bind
        if (remote != null) {
            // Undoes the registration and binding that each onResume made, before super.onDestroy.
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }

        super.onDestroy();
    }
}
