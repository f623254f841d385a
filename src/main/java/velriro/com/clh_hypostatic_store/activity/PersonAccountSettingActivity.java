/*
 * Shows the logged-in account's name, phone number and email, and lets the user change the
 * password. onCreate gets the RemoteServiceManager singleton, registers and binds this activity,
 * then sends a queryAccountInfo request if a stored login result exists. The update button checks
 * the three password fields and sends a changePassword request. Both replies come back to
 * callBackListener, which routes them by service name. onDestroy unregisters and unbinds, undoing
 * the steps taken in onCreate.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.ChangePasswordIn;
import com.dorbebex.shopex.app.dto.account.ChangePasswordOut;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoIn;
import com.dorbebex.shopex.app.dto.account.QueryAccountInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class PersonAccountSettingActivity extends BaseFlingRightActivity {
    RemoteServiceManager remote;
    /**
     * Taken from the stored login result in onCreate; it stays null when no login result exists,
     * and changePassword sends whatever it holds.
     */
    private Long accountId;
    private Gson gson;
    private TextView tv_login_name;
    private TextView tv_phone_numbers;
    private TextView tv_email;
    private EditText et_now_password;
    private EditText et_password;
    private EditText et_confirm_password;
    private Button bt_up;
    private Button bt_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_setting_activity);
        getSupportActionBar().setTitle("账户设置");

        // 注册广播接收器
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        gson = new Gson();

        try {// 获取参数
            // With no login result, no account query is sent and the three text views keep their
            // layout defaults.
            if (Tools.GetLoginOut()!=null){
                LoginOut loginOut = Tools.GetLoginOut();
                accountId = loginOut.accountId;
                Log.e("accountId        ", "accountId    -----------------    "+accountId);
                // 获取账户信息的服务
                accountService(remote, loginOut.accountId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The queryAccountInfo reply handler writes to the text views looked up here, so these
        // lookups must have run by the time that reply is handled.
        bindView();
        bindListener();

    }

    private void bindView() {
        tv_login_name = (TextView) findViewById(R.id.tv_login_name);
        tv_phone_numbers = (TextView) findViewById(R.id.tv_phone_numbers);
        tv_email = (TextView) findViewById(R.id.tv_email);
        et_now_password = (EditText) findViewById(R.id.et_now_password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        bt_up = (Button) findViewById(R.id.bt_up);
        bt_back = (Button) findViewById(R.id.bt_back);
    }

    private void bindListener() {
        bt_up.setOnClickListener(new View.OnClickListener() {// 点击更新按钮
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; a failed check has already shown its
                // own toast.
                if (isValidateSuccessInfo()) { // 检验成功若为true 关闭键盘  调用修改密码的服务
                    MTools.closeKeyboard(PersonAccountSettingActivity.this, et_confirm_password.getWindowToken()); // 关闭键盘
                    changePassword(remote, accountId);
                }
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {// 点击返回按钮 关闭当前界面
            @Override
            public void onClick(View v) {// 点击返回按钮
                PersonAccountSettingActivity.this.finish();
            }
        });
    }

    /**
     * 校验输入信息
     */
    private boolean isValidateSuccessInfo() {
        // The checks run in a fixed order and the first failure shows its toast and stops. The
        // order is: old password present and at least 6 characters, new password present and at
        // least 6 characters, confirmation present, confirmation equal to the new password. For
        // example, old "12345" fails on length; old "123456", new "abcdef" and confirm "abcdeg"
        // fail only at the equality check. The confirmation gets no length check of its own,
        // because it must equal the new password.
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull(et_now_password.getText().toString())) {
                if (6 <= et_now_password.getText().toString().length()) {
                    if (!MTools.isEmptyOrNull(et_password.getText().toString())) {
                        if (6 <= et_password.getText().toString().length()) {
                            if (!MTools.isEmptyOrNull(et_confirm_password.getText().toString())) {
                                if (et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
                                    flag = true;// 验证成功
                                } else {
                                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "请填写确认新密码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请填写旧密码", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    /**
     * A retStatus of "1" means success and "0" means the server refused, with the reason in
     * retMsg. Any other status, or a null parse result, only leads to logging.
     */
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("queryAccountInfo".equals(service_name)) {

                QueryAccountInfoOut qo = gson.fromJson(message, QueryAccountInfoOut.class);

                if (qo != null) {
                    if ("1".equals(qo.retStatus)) {
                        // A successful account query fills the three read-only fields from the
                        // reply.
                        tv_login_name.setText(qo.username);
                        tv_phone_numbers.setText(qo.mobileNum);
                        tv_email.setText(qo.email);
                    } else if ("0".equals(qo.retStatus)) {
                        Toast.makeText(PersonAccountSettingActivity.this, qo.retMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                    Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
                }
            } else if ("changePassword".equals(service_name)) {
                ChangePasswordOut changePasswordOut = gson.fromJson(message, ChangePasswordOut.class);

                if (changePasswordOut != null) {
                    if ("1".equals(changePasswordOut.retStatus)) {
                        // A successful change closes this screen and shows the server's message,
                        // so the user never sees the filled-in password fields again.
                        PersonAccountSettingActivity.this.finish();
                        Toast.makeText(PersonAccountSettingActivity.this, changePasswordOut.retMsg, Toast.LENGTH_LONG)
                                .show();
                    } else if ("0".equals(changePasswordOut.retStatus)) {
                        Toast.makeText(PersonAccountSettingActivity.this, changePasswordOut.retMsg, Toast.LENGTH_LONG)
                                .show();
                    }

                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }

        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // The user sees why and can press update again.
            if ("changePassword".equals(service_name)) {
                Toast.makeText(PersonAccountSettingActivity.this, resultMessage, Toast.LENGTH_LONG).show();
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * 修改密码的服务
     */
    private void changePassword(RemoteServiceManager remote, Long accountId) {

        // The map always holds this one entry, so the loop sends exactly one request. Both
        // passwords come from the form, and the new one is read from the confirmation field, which
        // validation has required to equal the new-password field.
        Map<String, Object> map = new HashMap<String, Object>();
        ChangePasswordIn ci = new ChangePasswordIn();
        ci.accountId = accountId;
        ci.oldPassword = et_now_password.getText().toString();
        ci.newPassword = et_confirm_password.getText().toString();
        map.put("changePassword", ci);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                // An encoding failure is only logged; no callback follows, and the user gets no
                // message.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取账户信息的服务
     */
    public void accountService(RemoteServiceManager remote, Long accountId) {
        // Builds a single-entry map keyed by the service name "queryAccountInfo", so the loop
        // sends one request; its reply fills the text views through callBackListener.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryAccountInfoIn queryAccountInfoIn = new QueryAccountInfoIn();
        queryAccountInfoIn.accountId = accountId;
        map.put("queryAccountInfo", queryAccountInfoIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // 注销广播接收器
        remote.unRegisterRequestReceiver(this);
        remote.unBindService(this);
        super.onDestroy();
    }
}
