/*
 * Shows the reason a shop registration failed audit and lets the user register again. onCreate
 * reads the saved login data for the audit flag and account id and requests the unaudited
 * registration info. A reply with status "1" shows its memo and enables Next. Next then passes the
 * reply, serialized back to JSON, to RegisterBasicActivity.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 重新注册
 * 
 */
public class RegisterFailedActivity extends BaseFlingRightActivity {
	
	private Button bt_next;
	
	private TextView tv_failure_reason;
	
	/**
	 * Both start empty, so queryNotAuditShopRegisterInfo sends nothing if the login data never
	 * fills them.
	 */
	String flag = "",id = "";
	
	/**
	 * Holds the last parsed reply; the Next click reads it.
	 */
	QueryNotAuditShopRegisterInfoOut queryNotAuditShopRegisterInfoOut = null;
	
	Gson gson;
	
	RemoteServiceManager remote;
	
	public CallBackListener callBackListener = new CallBackListener() {
		
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if("queryNotAuditShopRegisterInfo".equals(service_name)){
				queryNotAuditShopRegisterInfoOut = gson.fromJson(message, QueryNotAuditShopRegisterInfoOut.class);
				if(queryNotAuditShopRegisterInfoOut != null){
					if("1".equals(queryNotAuditShopRegisterInfoOut.retStatus)){
						// This is the only place Next is enabled, so its click handler runs only
						// after a status "1" reply.
						bt_next.setEnabled(true);
						tv_failure_reason.setText("审核失败原因:  "+queryNotAuditShopRegisterInfoOut.memo);
					}else if("0".equals(queryNotAuditShopRegisterInfoOut.retStatus)){
						Toast.makeText(RegisterFailedActivity.this, queryNotAuditShopRegisterInfoOut.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}
		
		// Failures are ignored silently; Next stays disabled and the reason text is left
		// unchanged.
		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_failure_activity);
		getSupportActionBar().hide();
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();
		bindListener();
		
		// The broad catch also covers a null accountId, whose toString() throws before any request
		// is sent.
		try {
			if(Tools.GetLoginOut() != null){
				LoginOut loginOut = Tools.GetLoginOut();
				flag = loginOut.auditFlag;
				id = loginOut.accountId.toString();
				Log.e("flag       id      ", "    flag --------------------- "+flag+"         id    -----------------    "+id);
				queryNotAuditShopRegisterInfo(remote);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 private void bindView(){
		 bt_next = (Button) findViewById(R.id.bt_next);
		 bt_next.setEnabled(false);
		 tv_failure_reason = (TextView) findViewById(R.id.tv_failure_reason);
	 }
	 
	 private void bindListener(){
		
		 bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(queryNotAuditShopRegisterInfoOut != null){
					// The "flag" extra tells RegisterBasicActivity it was opened after a failed
					// audit. The reply travels as a Gson JSON string extra.
					Intent rintent = new Intent(RegisterFailedActivity.this, RegisterBasicActivity.class).setPackage("velriro.com.clh_hypostatic_store");
					rintent.putExtra("flag", "Registration_failed");
					rintent.putExtra("QueryNotAuditShopRegisterInfoOut", gson.toJson(queryNotAuditShopRegisterInfoOut));
					startActivity(rintent);
				}
			}
		});
	 }
	 
	 private void queryNotAuditShopRegisterInfo(RemoteServiceManager remote){
		 Map<String, Object> map = new HashMap<String, Object>();
		 QueryNotAuditShopRegisterInfoIn queryNotAuditShopRegisterInfoIn = new QueryNotAuditShopRegisterInfoIn();
		 // Both values must be non-empty, or no request is sent and Next stays disabled.
		 if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(id)) {
			 queryNotAuditShopRegisterInfoIn.accountId = id;
			 queryNotAuditShopRegisterInfoIn.auditFlag = flag;
			 Log.e(tag, "queryNotAuditShopRegisterInfoIn     ----------------------     =     " + gson.toJson(queryNotAuditShopRegisterInfoIn));
			 map.put("queryNotAuditShopRegisterInfo", queryNotAuditShopRegisterInfoIn);
			 // The map has one entry, so one request is sent.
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
	 }
	 
	 @Override
	 protected void onDestroy() {
		 // Guarded in case onCreate did not get as far as fetching the manager.
		 if (remote != null) {
			 remote.unRegisterRequestReceiver(this);
			 remote.unBindService(this);
		 }
		 super.onDestroy();
	 }
}
