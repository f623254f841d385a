/*
 * Shows one employee's business card and lets the signed-in account bind that employee to the
 * stored shop. onCreate reads the shop id and bind flag from shared preferences and takes the
 * employee account id from the launching intent. If a login record exists, it sends the card query
 * through the shared RemoteServiceManager. The callBackListener receives every reply, dispatches
 * on the service name, and fills the views from the card response. That response is kept in a
 * field, and the bind button uses it to send the binding request, which on success records the
 * bound flag and closes the screen.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardIn;
import com.dorbebex.shopex.app.dto.channel.QueryChannelPersonBusinessCardOut;
import com.dorbebex.shopex.app.dto.shop.ScanBindingPersonIn;
import com.dorbebex.shopex.app.dto.shop.ScanBindingPersonOut;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MSharePrefsTools;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class EmployeeCardActivity extends BaseFlingRightActivity {
    RemoteServiceManager remote;
    Gson gson;
    BitmapUtils bitmapUtils;
    private View rootView = null;//根布局
    private View employees_loading_view = null; // 加载页面
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_number;
    private TextView tv_employee_position;
    private TextView tv_phone;
    private TextView tv_belonging;
    private TextView tv_bing;
    /**
     * Latest parsed card reply, set whether or not its status is success; the bind click does
     * nothing while it is null.
     */
    QueryChannelPersonBusinessCardOut queryChannelPersonBusinessCardOut;
    /**
     * Account id of the employee whose card is looked up, taken from the intent extra
     * "employees_accountId".
     */
    String employees_account = "";
    String accountId;
    String shopid;
    String isBind;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.employees_card_activity);
        super.onCreate(savedInstanceState);

        // Registering and binding here is undone in onDestroy; replies arrive through
        // callBackListener.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        gson = new Gson();
        // Reuses the application-wide BitmapUtils when present and builds one from the application
        // context otherwise.
        bitmapUtils = MyApplication.bitmapUtils;
        if(bitmapUtils==null){
            bitmapUtils = MyApplication.getBitmapUtils(getApplicationContext());
        }
        bitmapUtils.configDefaultLoadingImage(R.mipmap.ic_launcher);
        // The failure image is also what an empty photo URL ends up showing, since the callback
        // passes "" to display.
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.homepage_head_default);


        bindView();

        bindListener();

        try {
            shopid = MSharePrefsTools.getStringPrefs("shopId",EmployeeCardActivity.this);
            isBind = MSharePrefsTools.getStringPrefs("Is_bind", EmployeeCardActivity.this);
            // "0" shows the bind button and "1" hides it; any other value, including a missing
            // preference, keeps the layout's own visibility.
            if("0".equals(isBind)){
                tv_bing.setVisibility(View.VISIBLE);
            }else if("1".equals(isBind)){
                tv_bing.setVisibility(View.GONE);
            }

            employees_account =  getIntent().getStringExtra("employees_accountId");

            // Without a login record no query is sent, so the loading view set in bindView stays
            // visible.
            if(Tools.GetLoginOut()!=null) {
                LoginOut loginOut = Tools.GetLoginOut();
                accountId = loginOut.accountId.toString();

                queryChannelPersonBusinessCard(remote, accountId, employees_account);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void bindView() {
        rootView = this.findViewById(R.id.rootView);
        employees_loading_view = this.findViewById(R.id.employees_loading_view);
        // Stays visible until a success or failure reply for the card query hides it.
        employees_loading_view.setVisibility(View.VISIBLE);//显示进度条

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_employee_position = (TextView) findViewById(R.id.tv_employee_position);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_belonging = (TextView) findViewById(R.id.tv_belonging);
        tv_bing = (TextView) findViewById(R.id.tv_bing);
    }

    /***
     * 添加点击监听
     */
    private void bindListener() {

        tv_bing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click before any card reply has been parsed; the person id
                // comes from that reply.
                if(queryChannelPersonBusinessCardOut!=null){
                    scanBindingPerson(remote,accountId,queryChannelPersonBusinessCardOut.memberPersonId,shopid);
                }
            }
        });

    }

    /**
     * 根据员工编码查询店员信息
     */
    public void queryChannelPersonBusinessCard(RemoteServiceManager remote, String accountId, String employees_account) {
        // The map holds exactly one entry, so the loop below makes a single request whose service
        // name is the map key.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryChannelPersonBusinessCardIn queryChannelPersonBusinessCardIn = new QueryChannelPersonBusinessCardIn();
        queryChannelPersonBusinessCardIn.accountId = accountId;
        queryChannelPersonBusinessCardIn.queryAccountId = employees_account;
        map.put("queryChannelPersonBusinessCard", queryChannelPersonBusinessCardIn);
        Log.e(tag, "Constant.QUERYCHANNELPERSONBUSINESSCARD       =             " + gson.toJson(queryChannelPersonBusinessCardIn));
        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // The card query is sent with "1" as its token argument and answered through
                // callBackListener.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }


    /***
     * 修改员工绑定参数
     */
    public void scanBindingPerson(RemoteServiceManager remote, String accountId, String personId,String shopId) {
        Map<String, Object> map = new HashMap<String, Object>();

        ScanBindingPersonIn scanBindingPersonIn = new ScanBindingPersonIn();
        scanBindingPersonIn.accountId = accountId;
        scanBindingPersonIn.personId = personId;
        scanBindingPersonIn.shopId = shopId;
        map.put("scanBindingPerson", scanBindingPersonIn);
        Log.e(tag, "Constant.ASSIGNPERSON       =             " + gson.toJson(scanBindingPersonIn));

        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // Same single-entry pattern as the card query, but with "2" as the token argument.
                remote.requestService(this, key, "2", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }




    /**
     * 网络请求回调接触类
     */
    public CallBackListener callBackListener = new CallBackListener() {

        // Dispatches on service_name; retStatus "1" is handled as success, "2" is handed to
        // MTools.retStatus with retMsg, and any other status shows retMsg in a toast.
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {


            //根据员工编码查询店员信息
            if ("queryChannelPersonBusinessCard".equals(service_name)) {
                // The loading view is hidden even when parsing yields null, in which case no view
                // is updated.
                queryChannelPersonBusinessCardOut = gson.fromJson(message, QueryChannelPersonBusinessCardOut.class);
                employees_loading_view.setVisibility(View.GONE);
                if (queryChannelPersonBusinessCardOut!=null) {
                    if ("1".equals(queryChannelPersonBusinessCardOut.retStatus)) {//=1.成功
                        if(!TextUtils.isEmpty(queryChannelPersonBusinessCardOut.photo)){
                            // Loads the photo URL into the icon, using the loading and failure
                            // images configured in onCreate.
                            bitmapUtils.display(iv_icon,queryChannelPersonBusinessCardOut.photo);
                        }else{
                            bitmapUtils.display(iv_icon,"");
                        }

                        tv_name.setText(queryChannelPersonBusinessCardOut.name);
                        tv_number.setText(queryChannelPersonBusinessCardOut.sn);
                        tv_employee_position.setText(queryChannelPersonBusinessCardOut.position);
                        tv_phone.setText(queryChannelPersonBusinessCardOut.phone);
                        tv_belonging.setText(queryChannelPersonBusinessCardOut.channelName);
                    }else if("2".equals(queryChannelPersonBusinessCardOut.retStatus)) {
                        MTools.retStatus(gson, queryChannelPersonBusinessCardOut.retMsg, EmployeeCardActivity.this);
                    }else {
                        Toast.makeText(EmployeeCardActivity.this, queryChannelPersonBusinessCardOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);//查询数据成功
            }
            /***
             * 扫码成功回调
             */
            if ("scanBindingPerson".equals(service_name)) {
                // A null parse result skips all UI work and only logs the message.
                ScanBindingPersonOut scanBindingPersonOut = gson.fromJson(message,ScanBindingPersonOut.class);

                if (scanBindingPersonOut != null) {
                    if ("1".equals(scanBindingPersonOut.retStatus)){//成功
                        //保存数据到本地
                        MSharePrefsTools.storePrefs("Is_bind", "1", EmployeeCardActivity.this);
                        Toast.makeText(EmployeeCardActivity.this, scanBindingPersonOut.retMsg,
                                Toast.LENGTH_LONG).show();
                        // Closes the card screen after a successful binding; the toast is already
                        // queued.
                        finish();
                    } else if("2".equals(scanBindingPersonOut.retStatus)){
                        MTools.retStatus(gson, scanBindingPersonOut.retMsg,EmployeeCardActivity.this);
                    }else {
                        Toast.makeText(EmployeeCardActivity.this, scanBindingPersonOut.retMsg,
                                Toast.LENGTH_LONG).show();
                    }

                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Only the card query has a loading view to hide; other failures are just logged.
            if ("queryChannelPersonBusinessCard".equals(service_name)) {
                employees_loading_view.setVisibility(View.GONE);
            }
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinds and unregisters before super.onDestroy so no further replies reach this
        // destroyed activity.
        if (remote != null) {
            remote.unBindService(this);
            remote.unRegisterRequestReceiver(this);
        }
        super.onDestroy();
    }
}
