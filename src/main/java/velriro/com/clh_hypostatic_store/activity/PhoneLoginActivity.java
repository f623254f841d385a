/*
 * Runs a phone-number login: the user asks for an SMS code, which starts a 60-second countdown on
 * the request label, and then logs in with the phone number and that code through
 * RemoteServiceManager. Both requests share one CallBackListener, which tells the replies apart by
 * service name. A background Timer ticks each second and posts messages to timeHandler, which
 * updates the label on the UI thread. A successful login stores the raw reply JSON and opens
 * MainSlidingActivity. onDestroy cancels the timer and undoes the receiver registration and
 * binding done in onCreate.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Intent;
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
import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaIn;
import com.dorbebex.shopex.app.dto.common.SendPhoneCaptchaOut;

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

public class PhoneLoginActivity extends BaseFlingRightActivity {

	private Button bt_login,bt_get_validate_code;

	private EditText et_phone;

	private EditText et_validate_code;

	/**
	 * Phone number captured when the code is requested; getValidateCode reads it, so it must be
	 * set before that call.
	 */
	private String number;

	Gson gson;

	private TextView tv_get_validate_code;

	/**
	 * Both are replaced on each startCount and cancelled by message 113 or by onDestroy.
	 */
	private TimerTask timerTask;

	private Timer timer;

	RemoteServiceManager remote;

	/**
	 * Any reply whose service name is not "login" is parsed as a SendPhoneCaptchaOut, so the code
	 * request has no explicit name check.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token,
				String message) {
			if ("login".equals(service_name)) {
				LoginOut lo = gson.fromJson(message, LoginOut.class);
				if (lo != null && "1".equals(lo.retStatus)) {
					// Saves the whole reply JSON, not just the parsed fields, under key "LoginOut"
					// in the private "MyLoginOut" preferences.
					getSharedPreferences("MyLoginOut", MODE_PRIVATE).edit().putString("LoginOut", message).commit();
					Intent intent = new Intent(PhoneLoginActivity.this,
							MainSlidingActivity.class).setPackage("velriro.com.clh_hypostatic_store");
					intent.putExtra(Constant.MainJump, 1);
					// CLEAR_TOP together with finish() keeps this login screen from staying on the
					// back stack behind the main screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (lo != null) {
					Toast.makeText(PhoneLoginActivity.this, lo.retMsg, Toast.LENGTH_LONG).show();
				}
				// Returning here means login replies are never logged below.
				return;
			}

			SendPhoneCaptchaOut sendout = gson.fromJson(message,
					SendPhoneCaptchaOut.class);
			if (sendout != null) {
				if ("1".equals(sendout.retStatus)) {
				} else if ("0".equals(sendout.retStatus)) {
					Toast.makeText(PhoneLoginActivity.this, sendout.retMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
			Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);

		}

		@Override
		public void onRequestFailed(String service_name, String token,
				String resultMessage) {

			// A failed request is only logged; a countdown already running keeps going.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);

		}
	};

	/**
	 * Each message code maps to one UI action: 909 starts the countdown, 112 shows count and
	 * disables the label, and 113 restores the label and stops the timer.
	 */
	private final Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				tv_get_validate_code.setText("" + count);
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
	/**
	 * Written by the timer thread and read by the handler on the UI thread; startCount resets it
	 * to 60.
	 */
	int count = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets RegisterWaitingActivity.exitApp finish this screen when the app
		// exits.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.login_activity_phone_number);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		getSupportActionBar().hide();
		gson=new Gson();
		bindView();

	}
	
	private void bindView() {
		bt_login = (Button) findViewById(R.id.bt_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		tv_get_validate_code = (TextView) findViewById(R.id.tv_get_validate_code);
		
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 手机号和验证码由服务器核对，登录成功后进入主页
				if (MTools.isEmptyOrNull(et_validate_code.getText().toString())) {
					Toast.makeText(PhoneLoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				LoginIn loginIn = new LoginIn();
				// Login type 2 with the SMS code carried in the password field; only the code is
				// checked for emptiness before sending.
				loginIn.loginType = 2;
				loginIn.username = et_phone.getText().toString();
				loginIn.password = et_validate_code.getText().toString();
				try {
					remote.requestService(PhoneLoginActivity.this, "login", "1", loginIn, callBackListener);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});
		
		tv_get_validate_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				number = et_phone.getText().toString();
				// Needs exactly 11 characters and a pass from MTools.isMobile; otherwise no
				// request is sent and no countdown starts.
				if(number.length() == 11 && MTools.isMobile(number)) {
					getValidateCode(remote);
					// The code request goes out before the countdown resets count, so the request
					// carries the value count holds at that moment: 60 on the first press.
					timeHandler.sendEmptyMessage(909);
				}else {
					 Toast.makeText(PhoneLoginActivity.this, "请输入正确位手机号码", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	
	private void getValidateCode(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();

		SendPhoneCaptchaIn sendin = new SendPhoneCaptchaIn();
		sendin.phoneNumber = number;
		// count is sent as the request's time field.
		sendin.time = count;
		// The map holds one entry, so the loop below sends exactly one request.
		map.put("sendPhoneCaptcha", sendin);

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
	
	public void startCount() {
		// Any earlier timer is cancelled first so two tasks never tick the shared count together.
		count = 60;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				// Trace: ticks 0 through 59 see count 60 down to 1 and post 112; tick 60 sees 0
				// and posts 113, about 60 s after the start.
				if (count > 0) {
					timeHandler.sendEmptyMessage(112);
				} else {
					timeHandler.sendEmptyMessage(113);
				}
				count--;
			}
		};
		// The first run happens immediately, then once every 1000 ms.
		timer.schedule(timerTask, 0, 1000);

	}
	
	 @Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from posting to a handler whose views belong to a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
		remote.unRegisterRequestReceiver(this);
		remote.unBindService(this);
		super.onDestroy();
	}
}
