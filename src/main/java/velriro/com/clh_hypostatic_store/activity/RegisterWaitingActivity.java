/*
 * Waiting-for-audit screen: it asks the server for the customer-service phone number and writes it
 * into the notice text. When a number arrives it also enables a button that opens the dialer with
 * that number. The back key uses a press-twice-to-exit rule: the first press arms a 3-second
 * window, and a second press inside it finishes every registered activity and kills the process.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.common.QueryCustomerServicePhoneIn;
import com.dorbebex.shopex.app.dto.common.QueryCustomerServicePhoneOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;

/**
 * 等待审核
 */
public class RegisterWaitingActivity extends BaseFlingRightActivity {

	private TextView waiting_check_talk; // 提示

	private Button bt_call; // 工作人员电话

	private Gson gson;

	private RemoteServiceManager remote;

	/**
	 * Stays empty until a successful reply supplies a number, and the call button is disabled
	 * until then.
	 */
	private String phoneNumber = "";

	/**
	 * Armed by the first back press and cleared by a timer after 3000 ms.
	 */
	protected boolean isExitApp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		setContentView(R.layout.register_waiting_for_activity);
		waiting_check_talk = (TextView) findViewById(R.id.waiting_check_talk);
		bt_call = (Button) findViewById(R.id.bt_call);
		bt_call.setEnabled(false);
		bt_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL only fills in the number in the dialer; it does not place the call.
				// finish() then closes this screen.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneNumber));
				startActivity(phoneIntent);
				finish();

			}

		});

		queryCustomerServicePhone(remote);

	}

	@Override
	protected void toastShort(String showMsg) {
		Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 退出程序
	 */
	protected void exitApp() {

		// Second press inside the window: every activity in MyApplication.setActivities is
		// finished, PhoneLoginActivity for example, and then the process is killed.
		if (isExitApp) {
			try {
				Iterator<Activity> iterator = MyApplication.setActivities
						.iterator();
				while (iterator.hasNext()) {
					Activity activity = iterator.next();
					if (activity != null) {
						activity.finish();
					}
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// First press: shows the hint and arms the flag. A one-shot Timer clears the flag
			// after 3 s and then cancels itself.
			toastShort("再按一次退出应用");
			isExitApp = true;
			final Timer timer = new Timer();

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExitApp = false;
					timer.cancel();
				}
			}, 3000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held key, so holding back cannot count as
		// the second press.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			// After a first press exitApp has set the flag, so true is returned and the event is
			// consumed, keeping the screen open. Trace: press 1 returns true; press 2 within 3 s
			// never returns, because the process is killed.
			return isExitApp;
		}
		return super.onKeyDown(keyCode, event);
	}

	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token,
				String message) {

			if ("queryCustomerServicePhone".equals(service_name)) {

				QueryCustomerServicePhoneOut queryCustomerServicePhoneOut = gson
						.fromJson(message, QueryCustomerServicePhoneOut.class);
				if (queryCustomerServicePhoneOut != null) {
					// Status "1" with a number enables calling. Status "1" with an empty number,
					// or status "0", shows the text with a blank number and keeps the button
					// disabled. Any other status leaves the screen unchanged.
					if ("1".equals(queryCustomerServicePhoneOut.retStatus)) {
						if (!MTools
								.isEmptyOrNull(queryCustomerServicePhoneOut.customerServicePhone)) {
							phoneNumber = queryCustomerServicePhoneOut.customerServicePhone;
							waiting_check_talk
									.setText("您已成功提交审核，我们将在第一时间为您审核！请耐心等待！如有疑问请致电"
											+ queryCustomerServicePhoneOut.customerServicePhone
											+ "咨询！");
							bt_call.setEnabled(true);
						} else {
							waiting_check_talk
									.setText("您已成功提交审核，我们将在第一时间为您审核！请耐心等待！如有疑问请致电   咨询！");
							bt_call.setEnabled(false);
						}
					} else if ("0".equals(queryCustomerServicePhoneOut.retStatus)) {
						bt_call.setEnabled(false);
						waiting_check_talk
								.setText("您已成功提交审核，我们将在第一时间为您审核！请耐心等待！如有疑问请致电   咨询！");
					}
				}

				Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token,
				String resultMessage) {
			// Only logged; the default notice text and the disabled button remain.
			Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	private void queryCustomerServicePhone(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request object is sent with no fields set.
		QueryCustomerServicePhoneIn queryCustomerServicePhoneIn = new QueryCustomerServicePhoneIn();
		map.put("queryCustomerServicePhone", queryCustomerServicePhoneIn);
		Log.e(tag,
				"queryCustomerServicePhone           "
						+ gson.toJson(queryCustomerServicePhoneIn));
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e1) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}

}
