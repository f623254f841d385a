/*
 * Lets a logged-in shop account set a new six-character payment password without entering the old
 * one. onCreate registers with and binds to the shared RemoteServiceManager, reads the account id
 * from the stored login result, then wires the submit and cancel buttons. Submit runs
 * isValidateSuccessInfo, closes the keyboard and calls changePassword, which sends one
 * modifyShopPaymentPassword request. The reply arrives in callBackListener, which parses it with
 * the gson field and closes the screen when the status is 1. onDestroy undoes the registration and
 * binding done in onCreate.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 安卓实体版忘记支付密码
 *
 */
public class ForgetPayPasswordActivity extends BaseFlingRightActivity {
    public final static String tag=PersonCenterPaymentPasswordActivity.class.getSimpleName();
    //新密码 et_now_password
    private EditText et_now_password;
    //隐藏
    private  EditText et_password;
    //提交
    private Button bt_up;
    //取消
    private Button bt_back;
    //接口
    RemoteServiceManager remote;
    //服务回调
    public CallBackListener callBackListener = new CallBackListener() {
        // Acts only on replies for modifyShopPaymentPassword; replies for any other service name
        // are ignored, not even logged.
        @Override
        public void onRequestSuccess(String service_name, String token,
                                     String message) {
            //修改支付密码
            if("modifyShopPaymentPassword".equals(service_name)){
                // gson is set in onCreate, before the submit button can send anything; Gson
                // returns null for an empty reply, which the next check covers.
                ModifyShopPaymentPasswordOut modifyPaymentPasswordOut=gson.fromJson(message, ModifyShopPaymentPasswordOut.class);
                if(modifyPaymentPasswordOut!=null){
                    // Status 1 closes the screen and shows the server message; finish only
                    // schedules the close, so the toast can still use this activity. Status 0
                    // shows the message and keeps the form open for another try; any other status
                    // shows nothing.
                    if("1".equals(modifyPaymentPasswordOut.retStatus)){
                        finish();
                        Toast.makeText(ForgetPayPasswordActivity.this,modifyPaymentPasswordOut.retMsg,Toast.LENGTH_LONG).show();
                    }else if("0".equals(modifyPaymentPasswordOut.retStatus)){
                        Toast.makeText(ForgetPayPasswordActivity.this,modifyPaymentPasswordOut.retMsg,Toast.LENGTH_LONG).show();
                    }
                }
                Log.d(tag, "onRequestSuccess:"+service_name+":"+message);
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failed request is only logged; the user gets no message and stays on the form.
            Log.d(tag, "onRequestFailed:"+service_name+":"+resultMessage);
        }

    };
    private Gson gson;
    /**
     * Stays null when there is no stored login result, and changePassword then sends a null id.
     */
    private Long accountId;
    private EditText et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置中心的布局
        setContentView(R.layout.person_center_pay_password);
        getSupportActionBar().setTitle("设置支付密码");
        // Registering and binding must happen before any requestService call; onDestroy reverses
        // both.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson=new Gson();
        try {
            // Any exception while reading the login result is caught, so the screen still opens,
            // with accountId left null.
            if(Tools.GetLoginOut()!=null){
                LoginOut loginOut=Tools.GetLoginOut();
                accountId = loginOut.accountId;
                Log.e("accountId        ", "accountId    -----------------    " + accountId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindView();
        bindListener();
    }
    /**
     * 绑定控件
     */
    private void bindView() {
        et_now_password=(EditText) findViewById(R.id.et_now_password);
        //设置密码
        et_password=(EditText) findViewById(R.id.et_password);
        // The shared layout also holds this field, but this form only uses the new-password and
        // confirm fields, so it is hidden.
        et_password.setVisibility(View.GONE);
        //确认密码et_confirm_password
        et_confirm_password=(EditText) findViewById(R.id.et_confirm_password);
        //提交
        bt_up=(Button) findViewById(R.id.bt_up);
        //取消
        bt_back=(Button) findViewById(R.id.bt_back);
    }
    /**
     * 绑定监听器
     */
    private void bindListener() {
        bt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证输入信息
                if(isValidateSuccessInfo()){
                    //关闭输入法
                    MTools.closeKeyboard(ForgetPayPasswordActivity.this, et_confirm_password.getWindowToken());
                    //请求接口数据
                    changePassword(remote,accountId);
                }

            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 验证用户输入的信息是否合法
     *
     */
    private boolean isValidateSuccessInfo() {
        // Checks run in order: new password filled, exactly 6 characters long, confirmation
        // filled, both equal. The first failing check sets errorMsg and the later ones are
        // skipped. For example, "12345" stops at the length check, and "123456" with "123457"
        // stops at the equality check. Only passing every check sets is to true, so a toast always
        // means false is returned. The length counts characters, not digits.
        String errorMsg = null;
        boolean is = false;
        try {
            if (MTools.isEmptyOrNull(et_now_password.getText().toString()) ) {
                // 若第一项为空
                errorMsg = "请填写手机号/账号";
            } else {
                // 不为空 并检验长度
                if (6 == et_now_password.getText().toString().length()) {
                    if (MTools.isEmptyOrNull(et_confirm_password.getText().toString())) {
                        errorMsg = "请填写确认新密码";
                    } else {
                        if(et_now_password.getText().toString().equals(et_confirm_password.getText().toString())){
                            is=true;
                        }else {
                            errorMsg = "两次输入密码不一致";
                        }
                    }
                } else {
                    errorMsg = "密码长度为6";
                }

            }
            if (errorMsg != null) {
                Toast toast = Toast.makeText(ForgetPayPasswordActivity.this, errorMsg,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 请确认信息
            Toast toast = Toast.makeText(ForgetPayPasswordActivity.this, "请确认信息",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        return is;
    }


    /**
     * Sends the confirmation text as the new password; validation has already made it equal to the
     * new-password field. The one-entry map is iterated so that its key becomes the service name
     * and its value the request DTO. The literal "1" is passed as the third argument, and the
     * reply goes to callBackListener.
     */
    private void changePassword(RemoteServiceManager remote, Long accountId) {
        Map<String, Object> map = new HashMap<String, Object>();
        ModifyShopPaymentPasswordIn modifyPaymentPasswordIn = new ModifyShopPaymentPasswordIn();
        modifyPaymentPasswordIn.accountId = accountId;
        modifyPaymentPasswordIn.newPassword = et_confirm_password.getText().toString();
        map.put("modifyShopPaymentPassword", modifyPaymentPasswordIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object data = entry.getValue();
            try {
                remote.requestService(ForgetPayPasswordActivity.this, key, "1", data, callBackListener);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only logged, so the user sees no message.
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        remote.unRegisterRequestReceiver(this);
        remote.unBindService(this);
        super.onDestroy();
    }
}
