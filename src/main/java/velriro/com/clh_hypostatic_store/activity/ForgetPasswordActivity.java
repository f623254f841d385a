/*
 * Resets a forgotten password in two requests: first a phone captcha is requested for the entered
 * username, then the username, phone, captcha and new password are submitted. The captcha reply
 * stores the mobile phone number that retrievePassword later sends and starts a countdown. During
 * the countdown a Timer posts messages to timeHandler, which updates or re-enables the captcha
 * button on the main thread. Both requests go through the shared RemoteServiceManager and return
 * to callBackListener, which dispatches on service name. onDestroy cancels the timer and releases
 * the service.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RetrievePasswordIn;
import com.dorbebex.shopex.app.dto.account.RetrievePasswordOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaByUsernameIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaByUsernameOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;

public class ForgetPasswordActivity extends BaseFlingRightActivity {
    public static final String tag = ForgetPasswordActivity.class.getSimpleName();
    private EditText et_name;
    private EditText et_r_password;
    private EditText et_confirm_password;
    private EditText et_validate_code;
    private TextView tv_get_validate_code;
    private Button bt_reset_password;

    RemoteServiceManager remote;
    Gson gson;
    /**
     * Last captcha reply; mobilePhone and captcha are copied from it when its status is "1".
     */
    SendPhoneCaptchaByUsernameOut sendout;
    String captcha;
    String mobilePhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar before the layout is set, so the form shows without a title bar.
        getSupportActionBar().hide();
        setContentView(R.layout.forget_password_activity);

        bindView();
        bindListener();

        // Registration and binding are undone in onDestroy.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        gson = new Gson();
    }

    private void bindView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_r_password = (EditText) findViewById(R.id.et_r_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        tv_get_validate_code = (TextView) findViewById(R.id.tv_get_validate_code);
        bt_reset_password = (Button) findViewById(R.id.bt_reset_password);
    }

    private void bindListener() {
        tv_get_validate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captcha button stays disabled from the click until callBackListener reports
                // success or failure for this request.
                if (!MTools.isEmptyOrNull(et_name.getText().toString())) {
                    sendPhoneCaptchaByUsername(remote);
                    tv_get_validate_code.setEnabled(false);
                } else {
                    toastShort("请输入账号");
                }
            }
        });

        bt_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateInfo()) {
                    retrievePassword(remote);
                    Log.e("yes", "yes");
                }
            }
        });
    }

    private void sendPhoneCaptchaByUsername(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();

        SendPhoneCaptchaByUsernameIn si = new SendPhoneCaptchaByUsernameIn();
        si.username = String.valueOf(et_name.getText());
        // Derived from the countdown state: 600 before any countdown has run (count starts at 60),
        // or ten times the seconds still remaining.
        si.time = this.count * 10;

        map.put("sendPhoneCaptchaByUsername", si);

        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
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

    private void retrievePassword(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();

        RetrievePasswordIn ri = new RetrievePasswordIn();
        ri.username = String.valueOf(et_name.getText());
        // String.valueOf turns a null number into the text "null" if no captcha reply has stored
        // one yet.
        ri.mobilePhone = String.valueOf(this.mobilePhone);
        ri.phoneCaptcha = String.valueOf(et_validate_code.getText());
        // After isValidateInfo passes, the confirm field equals the password field, so either
        // holds the new password.
        ri.password = String.valueOf(et_confirm_password.getText());

        map.put("retrievePassword", ri);

        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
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

    /**
     * 验证用户信息
     */
    private boolean isValidateInfo() {
        // Checks run in a fixed order and stop at the first failure, which shows its own toast;
        // flag becomes true only when every check passes.
        boolean flag = false;
        try {
            if (!MTools.isEmptyOrNull(et_name.getText().toString())) {
                if (!MTools.isEmptyOrNull(et_r_password.getText().toString())) {
                    // Rejects passwords shorter than 6 characters, for example "abc12" with 5.
                    if (et_r_password.getText().toString().length() >= 6) {
                        if (!MTools.isEmptyOrNull(et_confirm_password.getText().toString())) {
                            if (et_r_password.getText().toString().equals(et_confirm_password.getText().toString())) {
                                // Only presence of the captcha is checked here; it is compared on
                                // the server when the password is reset.
                                if (!MTools.isEmptyOrNull(et_validate_code.getText().toString())) {
                                    //验证码由服务器在重置密码时核对
                                    flag = true;
                                } else {
                                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请填写确认登录密码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "密码长度为6-10之间", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            //获取验证码
            if ("sendPhoneCaptchaByUsername".equals(service_name)) {
                // Re-enabled on any reply; a successful reply then disables it again through the
                // countdown messages.
                tv_get_validate_code.setEnabled(true);
                sendout = gson.fromJson(message, SendPhoneCaptchaByUsernameOut.class);
                if (sendout != null) {
                    if ("1".equals(sendout.retStatus)) {
                        // Message 909 makes timeHandler call startCount on the main thread.
                        timeHandler.sendEmptyMessage(909);//开启倒计时操作
                        mobilePhone = sendout.mobilePhone;
                        captcha = sendout.captcha;
                        Toast.makeText(ForgetPasswordActivity.this, "验证码已下发至注册时绑定手机号", Toast.LENGTH_LONG).show();
                    } else if ("2".equals(sendout.retStatus)) {
                        MTools.retStatus(gson, sendout.retMsg, ForgetPasswordActivity.this);
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, sendout.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            //修改密码
            if ("retrievePassword".equals(service_name)) {
                RetrievePasswordOut ro = gson.fromJson(message, RetrievePasswordOut.class);
                if (ro != null) {
                    if ("1".equals(ro.retStatus)) {
                        // The toast uses the application's window, so it still shows after finish
                        // closes this screen.
                        finish();
                        Toast.makeText(ForgetPasswordActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                    } else if ("2".equals(ro.retStatus)) {
                        MTools.retStatus(gson, ro.retMsg, ForgetPasswordActivity.this);
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Only the captcha request disabled a button, so only its failure re-enables one.
            if ("sendPhoneCaptchaByUsername".equals(service_name)) {
                tv_get_validate_code.setEnabled(true);
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }

    };
    //线程控制
    private Timer timer;
    /**
     * Replaced by each startCount call and cancelled by the 113 message or onDestroy.
     */
    private TimerTask timerTask;

    /**
     * Seconds left in the countdown; also read by sendPhoneCaptchaByUsername to build the request
     * time.
     */
    int count = 60;// 记录倒计时

    @SuppressLint("HandlerLeak")
    private final Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 909 starts a countdown, 112 shows the remaining seconds with the button disabled,
            // and 113 restores the label and stops the timer.
            if (msg.what == 909) {
                startCount();
            } else if (msg.what == 112) {
                tv_get_validate_code.setText(count + "");
                tv_get_validate_code.setEnabled(false);
            } else if (msg.what == 113) {
                tv_get_validate_code.setText("获取验证码");
                tv_get_validate_code.setEnabled(true);
                timerTask.cancel();
                timer.cancel();
            }
            super.handleMessage(msg);
        }
    };

    public void startCount() {
        // Reset to 60 so a new countdown always starts from the full length.
        count = 60;
        // Cancels any previous timer so only one countdown ticks at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace: ticks with count 60 down to 1 send 112 (60 ticks), and the tick at count
                // 0 sends 113, whose handler cancels the timer.
                if (count > 0) {
                    timeHandler.sendEmptyMessage(112);
                } else {
                    timeHandler.sendEmptyMessage(113);
                }
                count--;
            }
        };
        // The first tick runs at once, and later ticks follow every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no more messages are posted after the activity is gone, then
        // releases the remote service.
        if (timer != null) {
            timer.cancel();
        }
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
}
