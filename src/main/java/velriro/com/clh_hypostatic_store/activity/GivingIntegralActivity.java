/*
 * Lets the shop give points to a customer identified by an 11-character phone number, with the
 * shop's payment password as authorisation. Tapping send validates the form, rejects amounts that
 * are not positive, reads the account id from the stored login result and calls shopGiveScore.
 * shopGiveScore makes the button unclickable and sends a shopGiveScore request, and
 * callBackListener makes it clickable again when a success or failure reply for that service
 * arrives. A separate row opens an activity of another installed app, falling back to this app's
 * AppDetailsActivity. onDestroy releases the RemoteServiceManager registration and binding made in
 * onCreate.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreIn;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreOut;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 赠送积分
 */

public class GivingIntegralActivity extends BaseFlingRightActivity {
    public final static String tag=GivingIntegralActivity.class.getSimpleName();
    //手机号
    private EditText et_home_phone_number;
    //名字
    private EditText et_home_name;
    //赠送积分
    private EditText et_home_send_grade;
    //赠送密码
    private EditText et_home_send_password;
    //赠送按钮
    private Button bt_home_send;

    /**
     * Row that opens the other app's activity; see its click listener below.
     */
    private RelativeLayout rl_home_enter;
    //    请求接口
    RemoteServiceManager remote;
    Gson gson;
    //服务回调
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token,
                                     String message) {
            // The button is made clickable before parsing, so it recovers even when the reply has
            // no usable status.
            if ("shopGiveScore".equals(service_name)) {
                bt_home_send.setClickable(true);
                ShopGiveScoreOut sgso=gson.fromJson(message, ShopGiveScoreOut.class);
                if(sgso!=null){
                    // Status 1 shows the message and clears all four fields so the form starts
                    // empty for the next gift. Status 2 hands the raw message to MTools.retStatus,
                    // and any other status is shown as a toast.
                    if("1".equals(sgso.retStatus)){
                        Toast.makeText(GivingIntegralActivity.this, sgso.retMsg, Toast.LENGTH_LONG).show();
                        et_home_phone_number.setText("");
                        et_home_name.setText("");
                        et_home_send_grade.setText("");
                        et_home_send_password.setText("");
                    }else if("2".equals(sgso.retStatus)){
                        MTools.retStatus(gson, sgso.retMsg, GivingIntegralActivity.this);
                    }else{
                        Toast.makeText(GivingIntegralActivity.this, sgso.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Only failures of this service re-enable the send button; the failure is logged but
            // the user sees no message.
            if ("shopGiveScore".equals(service_name)) {
                bt_home_send.setClickable(true);
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("赠送积分");
        setContentView(R.layout.giving_integral_activity);
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
    }

    private void bindView() {
        et_home_phone_number = (EditText) findViewById(R.id.et_home_phone_number);
        et_home_name = (EditText) findViewById(R.id.et_home_name);
        et_home_send_grade = (EditText) findViewById(R.id.et_home_send_grade);
        et_home_send_password = (EditText) findViewById(R.id.et_home_send_password);
        bt_home_send = (Button) findViewById(R.id.bt_home_send);
        rl_home_enter=(RelativeLayout) findViewById(R.id.rl_home_enter);
    }
    private void bindListener() {
        bt_home_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidateLoginInfo()){
                    String send=et_home_send_grade.getText().toString();
                    // The field has already passed the non-empty check. BigInteger accepts whole
                    // numbers of any size, and signum is 1 only for positive values, so "0" or
                    // "-5" shows the toast instead of sending.
                    if(new BigInteger(send).signum()>0){
                        try {
                            // The account id is sent as a string. With no stored login result, no
                            // request is sent and no message is shown.
                            if(Tools.GetLoginOut()!=null){
                                LoginOut loginOut=Tools.GetLoginOut();
                                String accountId=loginOut.accountId.toString();
                                Log.e(tag, "-----------------------   accountId    =    "+accountId);
                                shopGiveScore(remote,accountId);
                            }
                        } catch (Exception e) {
                            // Exceptions while reading the login result or sending are only
                            // printed.
                            e.printStackTrace();
                        }
                    }else{
                        toastShort("积分数不不可以为零");
                    }
                }

            }
        });
        rl_home_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Starts the named activity of another package through an explicit component.
                    // If starting it throws, for example ActivityNotFoundException when that
                    // package is not installed, the catch opens this app's AppDetailsActivity
                    // instead.
                    ComponentName componetName =
                            new ComponentName(
                                    "velriro.com.clh_channel",
                                    "velriro.com.clh_channel.activity.TheInitialActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componetName);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Intent detailsIntent = new Intent(GivingIntegralActivity.this,AppDetailsActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                    startActivity(detailsIntent);
                }

            }
        });
    }
    /**
     * 验证登录信息
     *
     */
    private boolean isValidateLoginInfo() {
        // Checks run in order: phone filled, phone exactly 11 characters (EditText.length counts
        // characters), points filled, payment password filled. Each failure focuses the field
        // concerned and stops the later checks; for example, a 10-character phone gives 请输入正确的手机号.
        // The name field is never checked, so it may be sent empty.
        String errorMsg = null;
        boolean is=false;
        try {
            if (MTools.isEmptyOrNull (et_home_phone_number.getText().toString())) {
                et_home_phone_number.requestFocus();
                errorMsg = "请填手机号码";
            } else {
                // 不为空
                if (et_home_phone_number.length() == 11) {
                    if (MTools.isEmptyOrNull (et_home_send_grade.getText().toString())) {
                        //赠送积分
                        et_home_send_grade.requestFocus();
                        errorMsg = "请填写赠送积分";
                    } else {
                        if(MTools.isEmptyOrNull(et_home_send_password.getText().toString())){
                            //赠送密码
                            et_home_send_password.requestFocus();
                            errorMsg = "请填手支付密码";
                        }else{
                            is=true;
                        }
                    }
                } else {
                    et_home_phone_number.requestFocus();
                    errorMsg = "请输入正确的手机号";
                }
            }
            if (errorMsg != null) {
                Toast toast = Toast.makeText(GivingIntegralActivity.this, errorMsg,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 请确认信息
            Toast toast = Toast.makeText(GivingIntegralActivity.this, "请确认信息",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        return is;
    }


    /**
     * Builds the request from all four fields; pushScore is sent as the entered text and
     * payPassword as typed. The button stays unclickable until callBackListener receives a reply
     * for this service.
     */
    public void shopGiveScore(RemoteServiceManager remote, String id) {
        bt_home_send.setClickable(false);
        Map<String, Object> map = new HashMap<String, Object>();
        ShopGiveScoreIn sgsi=new ShopGiveScoreIn();
        sgsi.accountId=id;
        sgsi.name=et_home_name.getText().toString();
        sgsi.phone=et_home_phone_number.getText().toString();
        sgsi.payPassword=et_home_send_password.getText().toString();
        sgsi.pushScore=et_home_send_grade.getText().toString();
        // 日志中不输出支付密码
        Log.e(tag, "shopGiveScoreIn       phone=" + sgsi.phone + " pushScore=" + sgsi.pushScore);
        map.put("shopGiveScore",sgsi);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object data = entry.getValue();
            try {
                // The reply comes back through callBackListener under the same service name,
                // shopGiveScore.
                remote.requestService(this, key, "1", data,callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // The null check lets onDestroy run even if onCreate stopped before remote was assigned.
        if(remote!=null){
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
