/*
 * Displays one shop message handed over as JSON in the "ShopMessageInfo" intent extra. It then
 * sends a modifyShopMessageState request with the account id and that message's id. onCreate
 * registers and binds with the RemoteServiceManager singleton, parses the extra, fills the three
 * text views, and sends the request only when a login result exists. The reply handler shows
 * retMsg when the status is not "1", and onDestroy undoes the registration.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.channel.QueryChannelMessageInfoOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopMessageStateIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class PersonCenterMessageDetailsActivity extends BaseFlingRightActivity {
	private TextView tv_msg_details_title;
	private TextView tv_msg_details_contant;
	private TextView tv_msg_details_time;
	private String accountId;
	RemoteServiceManager remote;
	String ShopMessageInfoStr;
	QueryShopMessageListOut.ShopMessageInfo aShopMessageInfo;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_center_message_details_activity);
		super.onCreate(savedInstanceState);
		// 注册广播接收器
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);

		gson = new Gson();

		// 获取输入数据
		ShopMessageInfoStr = getIntent().getStringExtra("ShopMessageInfo");
		// Must run before bindView, which reads the title, content and send date from the parsed
		// object.
		aShopMessageInfo = gson.fromJson(ShopMessageInfoStr, QueryShopMessageListOut.ShopMessageInfo.class);
		bindView();

		LoginOut loginOut = Tools.GetLoginOut();
		// Without a stored login result the message is still shown, but no state request is sent.
		if (loginOut != null) {
			try {
				accountId = loginOut.accountId.toString();
				Log.e("accountId        ", "accountId    -----------------    " + accountId);
				modifyShopMessageState(remote);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void bindView() {
		tv_msg_details_title = (TextView) findViewById(R.id.tv_msg_details_title);
		tv_msg_details_contant = (TextView) findViewById(R.id.tv_msg_details_contant);
		tv_msg_details_time = (TextView) findViewById(R.id.tv_msg_details_time);
		tv_msg_details_title.setText(aShopMessageInfo.title);
		tv_msg_details_contant.setText(aShopMessageInfo.content);
		tv_msg_details_time.setText(aShopMessageInfo.sendDate);
	}

	/**
	 * 修改消息状态
	 */
	public void modifyShopMessageState(RemoteServiceManager remote) {
		// The map has a single entry, so exactly one request is sent. It carries the accountId set
		// in onCreate and the messageId of the parsed message.
		Map<String, Object> map = new HashMap<String, Object>();
		ModifyShopMessageStateIn mi = new ModifyShopMessageStateIn();
		mi.accountId = accountId;
		mi.messageId = aShopMessageInfo.messageId;
		map.put("modifyShopMessageState", mi);
		Log.e(tag, "modifyShopMessageState         " + gson.toJson(mi));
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

	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("modifyShopMessageState".equals(service_name)) {

				// Only retStatus and retMsg are read from this reply. A status of "1" gives no
				// feedback; any other status shows the server's message.
				QueryChannelMessageInfoOut qo = gson.fromJson(message, QueryChannelMessageInfoOut.class);

				if (qo != null) {
					if (!"1".equals(qo.retStatus)) {
						Toast.makeText(PersonCenterMessageDetailsActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// A failed request is only logged; the message stays on screen and nothing is retried.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	protected void onDestroy() {

		// 注销广播接收器
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}

}
