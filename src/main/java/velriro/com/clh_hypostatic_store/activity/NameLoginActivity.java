/*
 * Runs the login screen, which starts with its form hidden behind a message and reveals it either
 * when a version check allows it or when a background thread posts a reveal message every five
 * seconds. A connection-changed broadcast with state 3 sends one client-version check through
 * RemoteServiceManager. The user-name/password button sends a "login" request through the same
 * manager. Both replies come back through callBackListener, which reads the JSON with Gson, stores
 * the login reply in SharedPreferences and opens the next screen based on the audit flag and role.
 * A 60-second verification-code countdown and a press-back-twice-to-exit rule are also kept here.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Constant;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.update.AutoUpdate;
import velriro.com.clh_hypostatic_store.widget.ClearEditText;

public class NameLoginActivity extends BaseFlingRightActivity {
    /**
     * Prefix for every log line written by this screen.
     */
    public static final String tag = NameLoginActivity.class.getSimpleName();

    private ClearEditText account;
    private ClearEditText password;
    private Button login;
    private TextView tv_name_register;
    private TextView tv_forget_pass;
    private View login_loading_view;

    private Button bt_get_validate_code;
    private Button bt_login;
    private EditText et_phone;
    private EditText et_validate_code;
    private TextView tv_get_validate_code;
    private TextView tv_message;

    private View i_login_activity_phone_number;
    private View i_login_activity_name;
    private LinearLayout rl_1;
    private LinearLayout rl_2;
    /**
     * Created by startCount; timerTask is cancelled by the handler's message 113 when the
     * countdown reaches zero.
     */
    private Timer timer;
    private TimerTask timerTask;
    private String number;
    /**
     * Time of the last accepted login click; it starts at 0, so the first click is always
     * accepted.
     */
    private long lastClickTime;
    Gson gson;
    private boolean mFlag = false;
    RemoteServiceManager remote;
    /**
     * Becomes true once the version check has been sent or the screen is destroyed; it stops
     * ThreadShow's loops and makes the receiver ignore later broadcasts.
     */
    private boolean isNoContinue = false;
    /**
     * Delay in milliseconds between reveal messages posted by ThreadShow.
     */
    private Integer sleeptime = 5000 ;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * can touch views; message 1 comes from ThreadShow.
     */
    Handler showhandler = new Handler() {

        public void handleMessage(Message msg) {
            // 操作页面的代码，主线程中运行

            switch (msg.what) {
                case 1:
                    allowLogin();
                    break;
            }
        }
    };
    /**
     * One listener serves both requests this screen sends, so each branch is selected by the
     * service name that was used as the request key ("login" or "checkClientVersion").
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token,
                                     String message) {
            if ("login".equals(service_name)) {
                if (login_loading_view != null) {
                    login_loading_view.setVisibility(View.GONE);
                }
                // If Gson yields null, nothing is shown beyond hiding the loading view, and the
                // reply is still logged below.
                LoginOut lo = gson.fromJson(message, LoginOut.class);
                if (lo != null) {
                    if ("1".equals(lo.retStatus)) {
                        // Only the user name is saved, and bindView reads it back to prefill the
                        // field on the next visit.
                        final SharedPreferences sf_account = NameLoginActivity.this.getSharedPreferences("Account", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor sf_account_et = sf_account.edit();
                        sf_account_et.putString("Account", String.valueOf(account.getText()));
                        // the password is not kept on the device
                        sf_account_et.remove("Password");
                        sf_account_et.commit();
                        // The whole raw login reply is kept as JSON under "MyLoginOut"/"LoginOut".
                        SharedPreferences sfp = NameLoginActivity.this.getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sfp.edit();
                        et.putString("LoginOut", message); // 设置参数
                        et.commit();
                        // Routing by audit flag: "0" opens the waiting screen, "1" opens the main
                        // screen, "2" opens the failure screen, and any other value shows retMsg;
                        // a null flag opens nothing.
                        if (lo.auditFlag != null) {
                            if (lo.auditFlag.equals("0")) {
                                Intent rintent = new Intent(NameLoginActivity.this,
                                        RegisterWaitingActivity.class)
                                        .setPackage("velriro.com.clh_hypostatic_store");
                                NameLoginActivity.this.startActivity(rintent);

                            } else if (lo.auditFlag.equals("1")) {
                                // Only roles 5, 6, 8, 9 and 12 open MainSlidingActivity, each
                                // passing MainJump 1 and the role as an int extra, e.g. roleId "8"
                                // gives extra role = 8; a null or other roleId opens nothing.
                                if (lo.roleId != null) {
                                    if (lo.roleId.equals("5")) {
                                        Intent mintent = new Intent(NameLoginActivity.this, MainSlidingActivity.class).setPackage
                                                ("velriro.com.clh_hypostatic_store");
                                        mintent.putExtra(Constant.MainJump, 1);
                                        mintent.putExtra("role", 5);
                                        NameLoginActivity.this.startActivity(mintent);
                                    } else if (lo.roleId.equals("6")) {
                                        Intent mintent = new Intent(NameLoginActivity.this, MainSlidingActivity.class).setPackage
                                                ("velriro.com.clh_hypostatic_store");
                                        mintent.putExtra(Constant.MainJump, 1);
                                        mintent.putExtra("role", 6);
                                        NameLoginActivity.this.startActivity(mintent);
                                    } else if (lo.roleId.equals("8")) {
                                        Intent mintent = new Intent(NameLoginActivity.this, MainSlidingActivity.class).setPackage
                                                ("velriro.com.clh_hypostatic_store");
                                        mintent.putExtra(Constant.MainJump, 1);
                                        mintent.putExtra("role", 8);
                                        NameLoginActivity.this.startActivity(mintent);
                                    } else if (lo.roleId.equals("9")) {
                                        Intent mintent = new Intent(NameLoginActivity.this, MainSlidingActivity.class).setPackage
                                                ("velriro.com.clh_hypostatic_store");
                                        mintent.putExtra(Constant.MainJump, 1);
                                        mintent.putExtra("role", 9);
                                        NameLoginActivity.this.startActivity(mintent);
                                    } else if (lo.roleId.equals("12")) {
                                        Intent mintent = new Intent(NameLoginActivity.this, MainSlidingActivity.class).setPackage
                                                ("velriro.com.clh_hypostatic_store");
                                        mintent.putExtra(Constant.MainJump, 1);
                                        mintent.putExtra("role", 12);
                                        NameLoginActivity.this.startActivity(mintent);
                                    }
                                }
                            } else if (lo.auditFlag.equals("2")) {
                                Intent rintent = new Intent(NameLoginActivity.this,
                                        RegisterFailedActivity.class)
                                        .setPackage("velriro.com.clh_hypostatic_store");
                                NameLoginActivity.this.startActivity(rintent);
                            } else {
                                Toast.makeText(NameLoginActivity.this, lo.retMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if ("2".equals(lo.retStatus)) {
                        MTools.retStatus(gson, lo.retMsg, NameLoginActivity.this);
                    } else {
                        Toast.makeText(NameLoginActivity.this, lo.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.e(tag, "onRequestSuccess:" + service_name + ":"
                        + message);
            }
            // The version branch sits in a try block so that a bad reply or a failing version
            // comparison still ends in allowLogin through the catch.
            try {
                if ("checkClientVersion".equals(service_name)) {
                    CheckClientVersionOut checkClientVersionOut = gson.fromJson(message, CheckClientVersionOut.class);
                    if (checkClientVersionOut != null) {
                        if ("1".equals(checkClientVersionOut.retStatus)) {
                            // allowLogin is not called here only when the installed version
                            // compares below the server's verCode and forceUpdate is "1"; then
                            // AutoUpdate.checkUpdate takes over. Status "0", a null reply, a
                            // non-forced update or a non-negative comparison reveal the form, and
                            // any other status does nothing.
                            if (AutoUpdate.compareVersions(AutoUpdate.getInstance().getVersionName(NameLoginActivity.this),
                                    checkClientVersionOut.verCode) < 0) {
                                if ("1".equals(checkClientVersionOut.forceUpdate)) {
                                    AutoUpdate.getInstance().checkUpdate(NameLoginActivity.this, checkClientVersionOut);
                                } else {
                                    allowLogin();
                                }
                            } else {
                                allowLogin();
                            }
                        } else if ("0".equals(checkClientVersionOut.retStatus)) {
                            allowLogin();
                        }
                    } else {
                        allowLogin();
                    }
                    Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                allowLogin();
            }
        }

        // Only login failures hide the loading view and show the message; a failed version check
        // is only logged.
        @Override
        public void onRequestFailed(String service_name, String token,
                                    String resultMessage) {
            if ("login".equals(service_name)) {
                login_loading_view.setVisibility(View.GONE);
                Toast.makeText(NameLoginActivity.this, resultMessage, Toast.LENGTH_LONG).show();
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }

    };
    /**
     * Created on the main thread, so the countdown messages from the timer thread update the
     * button text there: 909 starts the countdown, 112 shows the seconds left and disables the
     * button, and 113 restores the label and cancels the task.
     */
    private final Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 909) {
                startCount();
            } else if (msg.what == 112) {
                // The number is read from the shared count field when the message is handled, not
                // carried in the message, so it shows whatever value the timer thread has left
                // there by then.
                tv_get_validate_code.setText(count + "");
                tv_get_validate_code.setEnabled(false);
            } else if (msg.what == 113) {
                tv_get_validate_code.setText("获取验证码");
                tv_get_validate_code.setEnabled(true);
                timerTask.cancel();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Seconds left in the verification-code countdown; written by the timer thread and read by
     * timeHandler.
     */
    int count = 60;
    /**
     * True for three seconds after the first back press; a second press in that window exits.
     */
    protected boolean isExitApp = false;
    /**
     * Listens for connection-state changes; only state 3 acts, sending the version check once.
     * States 1, 2 and 4 to 6 are ignored, and any other value, including a missing extra (default
     * 0), throws IllegalStateException.
     */
    private final BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("velriro.com.clh_hypostatic_store.action.XMPP.CONNECTION_CHANGED") && !isNoContinue) {
                int status = intent.getIntExtra("new_state", 0);
                switch (status) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        try {
                            checkClientVersion(remote);
                            // Set only after the request call returns without throwing, so a
                            // failed attempt lets a later state-3 broadcast try again; setting it
                            // also stops ThreadShow.
                            isNoContinue = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                        }
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    default:
                        throw new IllegalStateException();
                }

            }
        }

    };

    /**
     * bindView must run before initMessage and the reveal thread, since both use the views it
     * looks up, and the Gson instance must exist before any reply is parsed in callBackListener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Registered in the app-wide set so exitApp can finish this screen together with the
        // others.
        MyApplication.setActivities.add(this);
        setContentView(R.layout.login_activity);
        registerRequestReceiver();
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        bindListener();
        initMessage();
        new  Thread(new ThreadShow()).start();

    }

    /**
     * Hides the whole login form and shows tv_message until allowLogin reverses it.
     */
    private void initMessage() {
        account.setVisibility(View.GONE);
        rl_2.setVisibility(View.GONE);
        rl_1.setVisibility(View.GONE);
        tv_name_register.setVisibility(View.GONE);
        tv_forget_pass.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
            tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Sets fixed visibilities, so repeated calls from ThreadShow and from the version reply leave
     * the same state.
     */
    private void allowLogin() {
        account.setVisibility(View.VISIBLE);
        rl_2.setVisibility(View.VISIBLE);
        rl_1.setVisibility(View.VISIBLE);
        tv_name_register.setVisibility(View.VISIBLE);
        tv_forget_pass.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    /**
     * Both included layouts contain an R.id.bt_login, so each button is looked up inside its own
     * include to get two separate buttons.
     */
    private void bindView() {
        login_loading_view = findViewById(R.id.login_loading_view);
        rl_2 = (LinearLayout) findViewById(R.id.rl_2);
        rl_1 = (LinearLayout) findViewById(R.id.rl_1);

        i_login_activity_name = findViewById(R.id.i_login_activity_name);
        account = (ClearEditText) i_login_activity_name.findViewById(R.id.et_username);
        password = (ClearEditText) i_login_activity_name.findViewById(R.id.et_password);
        tv_name_register = (TextView) i_login_activity_name.findViewById(R.id.tv_name_register);
        tv_forget_pass = (TextView) i_login_activity_name.findViewById(R.id.tv_forget_pass);
        login = (Button) i_login_activity_name.findViewById(R.id.bt_login);
        tv_message = (TextView) i_login_activity_name.findViewById(R.id.tv_message);

        i_login_activity_phone_number = findViewById(R.id.i_login_activity_phone_number);
        bt_login = (Button) i_login_activity_phone_number.findViewById(R.id.bt_login);
        et_phone = (EditText) i_login_activity_phone_number.findViewById(R.id.et_phone);
        et_validate_code = (EditText) i_login_activity_phone_number.findViewById(R.id.et_validate_code);
        tv_get_validate_code = (TextView) i_login_activity_phone_number.findViewById(R.id.tv_get_validate_code);

        // Prefills the saved user name; after a successful login the Password entry is removed, so
        // the password field is left blank.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("Account", Context.MODE_PRIVATE);
        String Account = sp.getString("Account", "");
        String Password = sp.getString("Password", "");
        account.setText(Account);
        password.setText(Password);

    }

    private void bindListener() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before validation so that toasts and the loading view are
                // not hidden behind it.
                MTools.closeKeyboard(NameLoginActivity.this, password.getWindowToken());
                if (!isFastDoubleClick()) {
                    if (isValidateLoginInfo()) {
                        LoginService(remote);
                    }
                }
            }
        });
        tv_forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NameLoginActivity.this,
                        ForgetPasswordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                startActivity(intent);
            }
        });
        tv_name_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rintent = new Intent(NameLoginActivity.this,
                        RegisterBasicActivity.class)
                        .setPackage("velriro.com.clh_hypostatic_store");
                NameLoginActivity.this.startActivity(rintent);
            }
        });
        // The phone-panel button opens the main screen directly with CLEAR_TOP and finishes this
        // screen without sending any request.
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NameLoginActivity.this, MainSlidingActivity.class)
                        .setPackage("velriro.com.clh_hypostatic_store");
                intent.putExtra(Constant.MainJump, 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NameLoginActivity.this.startActivity(intent);
                NameLoginActivity.this.finish();
            }
        });

    }


    /**
     * A click counts as a double click when it comes within 2500 ms of the last accepted click;
     * rejected clicks do not move lastClickTime. Example: accepted at 10000, a click at 12000 is
     * rejected, and a click at 12600 is accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 2500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Requires a non-empty user name and a password of 6 to 16 characters inclusive, e.g. 5 or 17
     * characters show the password toast and 16 pass. Any exception shows a generic toast and
     * returns false.
     */
    private boolean isValidateLoginInfo() {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(account.getText())) {
                if (!TextUtils.isEmpty(password.getText())&&  password.getText().length()>= 6&& password.getText().length()<= 16) {
                    flag = true;
                } else {
                    Toast.makeText(this, "请输入6至16位密码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Returns a single-entry map whose key "login" is used as the service name, which is what
     * callBackListener matches. The push token is read from the "login" entry of the
     * "clh_hypostatic_store" preferences.
     */
    public Map<String, Object> getLoginMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        LoginIn loginIn = new LoginIn();
        loginIn.loginType = 1;
        loginIn.username = account.getText().toString();
        loginIn.password = password.getText().toString();
        loginIn.platform = 4;
        loginIn.mobileType = 1;
        loginIn.pushToken = getSharedPreferences("clh_hypostatic_store", Context.MODE_PRIVATE).getString("login", "");
        // 获取手机信息
        LoginIn.MobileInfo lm = new LoginIn.MobileInfo();
        // Each device field falls back to "" when its source is empty. Any exception, such as a
        // SecurityException from getDeviceId without phone-state permission, is logged and leaves
        // mobileInfo unset, but the map is still returned.
        try {
            TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(mTm.getDeviceId()))
                lm.imei = mTm.getDeviceId().toString();
            else
                lm.imei = "";
            if (!TextUtils.isEmpty(mTm.getSubscriberId()))
                lm.imsi = mTm.getSubscriberId().toString();
            else
                lm.imsi = "";
            if (!TextUtils.isEmpty(Build.MODEL))
                lm.osName = Build.MODEL;
            else
                lm.osName = "";
            if (!TextUtils.isEmpty(Build.VERSION.RELEASE))
                lm.osVersion = Build.VERSION.RELEASE;
            else
                lm.osVersion = "";
            if (!TextUtils.isEmpty(MTools.getVersionName(this)))
                lm.appVersion = MTools.getVersionName(this);
            else
                lm.appVersion = "";
            loginIn.mobileInfo = lm;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        map.put("login", loginIn);
        // the request carries the password, so only the user name is logged
        Log.e(tag, "login           =                " + loginIn.username);
        return map;
    }

    /**
     * Shows the loading view that callBackListener hides later, then sends each map entry using
     * its key as the service name and this screen's callBackListener.
     */
    private void LoginService(RemoteServiceManager remote) {
        if (login_loading_view != null) {
            login_loading_view.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = getLoginMap();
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

    /**
     * Sends the same kind of request under the key "checkClientVersion", with fixed platform and
     * source codes; the reply decides in callBackListener whether the form is revealed.
     */
    private void checkClientVersion(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<String, Object>();
        CheckClientVersionIn checkClientVersionIn = new CheckClientVersionIn();
        checkClientVersionIn.platform = "1";
        checkClientVersionIn.source = "2";
        Log.e(tag, "checkClientVersion                    " + gson.toJson(checkClientVersionIn));
        map.put("checkClientVersion", checkClientVersionIn);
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

    /**
     * Restarts the count at 60 and schedules a new task that fires at once and then every 1000 ms.
     * It posts 112 while count is above 0 and 113 once it reaches 0, which is the 61st tick at
     * about 60 s.
     */
    public void startCount() {
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    timeHandler.sendEmptyMessage(112);
                } else {
                    timeHandler.sendEmptyMessage(113);
                }
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The first back press shows a toast and opens a 3000 ms window, which a timer thread closes
     * by resetting isExitApp. A second press within it finishes every registered activity, clears
     * the session and kills the process.
     */
    protected void exitApp() {
        if (isExitApp) {
            try {
                for (Activity activity : MyApplication.setActivities) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                MyApplication.session = "";
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            isExitApp = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExitApp = false;
                }
            }, 3000);
        }
    }


    /**
     * For a non-repeated back press the result is isExitApp after exitApp runs: true after the
     * first press, so the event is consumed and the screen stays; other keys get the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitApp();
            flag = this.isExitApp;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ;

    @Override
    protected void onStart() {
        super.onStart();
    }

    ;

    /**
     * isNoContinue is set first so the reveal thread ends and late broadcasts are ignored; then
     * the manager's receiver and binding from onCreate are released, followed by this screen's own
     * receiver.
     */
    @Override
    protected void onDestroy() {
        isNoContinue = true;
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        unRegisterRequestReceiver();
        super.onDestroy();
    }

    ;

    /**
     * Paired with unRegisterRequestReceiver in onDestroy; it feeds mRequestReceiver the
     * connection-state broadcasts.
     */
    public void registerRequestReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "velriro.com.clh_hypostatic_store.action.XMPP.CONNECTION_CHANGED");
        registerReceiver(mRequestReceiver, intentFilter);
    }

    public void unRegisterRequestReceiver() {
        unregisterReceiver(mRequestReceiver);
    }


    /**
     * Each pass posts message 1, so showhandler calls allowLogin and the form appears about
     * sleeptime ms after start even without a connection event. The outer loop restarts the inner
     * one after an exception such as an interrupted sleep.
     */
    class ThreadShow implements  Runnable {
        public void run() {
            // polls until the connection is up or the screen is destroyed, then the thread ends
            while (!isNoContinue) {
                try {
                    while (!isNoContinue) {
                        Thread.sleep(sleeptime);
                        Message msg = new Message();
                        msg.what = 1;
                        showhandler.sendMessage(msg);
                        System.out.println("send...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }

        }
    }
}
