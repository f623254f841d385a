/*
 * Lets the signed-in account change its six-character payment password. onCreate binds the remote
 * service, reads the account id from the login data and wires the two buttons. The submit button
 * runs isValidateSuccessInfo and, only if it passes, hides the keyboard and sends one
 * modifyShopPaymentPassword request. The reply comes to callBackListener, which closes the screen
 * on status "1" and toasts the server's message on status "0".
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPaymentPasswordOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 修改支付密码
 */
public class PersonCenterPaymentPasswordActivity extends BaseFlingRightActivity{

	public static final String tag = PersonCenterPaymentPasswordActivity.class.getSimpleName();
    RemoteServiceManager remote;
    private Gson gson;
	
	private EditText et_now_password;
	private EditText et_password;
	private EditText et_confirm_password;
	
	private Button bt_up;
	private Button bt_back;
	/**
	 * Stays null when there is no login data, and is then sent as null in the request.
	 */
	private Long accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_pay_password);
		getSupportActionBar().setTitle("修改支付密码");
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this); 
        remote.bindService(this);
        gson   = new Gson();
		try {
			if (null != Tools.GetLoginOut()) {
				LoginOut loginOut = Tools.GetLoginOut();
				accountId = loginOut.accountId;
				Log.e("accountId        ", "accountId    -----------------    "+ accountId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Views must be found before bindListener runs, because it sets listeners on bt_up and
		// bt_back.
		bindView();
		bindListener();
	}
	private void bindView() {
		et_now_password = (EditText)findViewById(R.id.et_now_password);
		et_password = (EditText)findViewById(R.id.et_password);
		et_confirm_password = (EditText)findViewById(R.id.et_confirm_password);
		bt_up = (Button)findViewById(R.id.bt_up);
		bt_back= (Button)findViewById(R.id.bt_back);
	}
	
	
	private void bindListener() {
		bt_up.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each failed check shows its own toast inside isValidateSuccessInfo, so nothing
				// more is needed here when it returns false.
				if(isValidateSuccessInfo()){
					MTools.closeKeyboard(PersonCenterPaymentPasswordActivity.this, et_confirm_password.getWindowToken());
					changePassword(remote,accountId);
				}
			}
		});
		
		bt_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonCenterPaymentPasswordActivity.this.finish();
			}
		});
	}
	/**
	 * 校验信息填写
	 * @return boolean
	 */
	private boolean isValidateSuccessInfo() {
		// Checks run in a fixed order and stop at the first failure: et_password non-empty and 6
		// long, then et_now_password non-empty and 6 long, then et_confirm_password non-empty,
		// then et_now_password equal to et_confirm_password. Example: "111111", "222222", "222222"
		// passes, while "111111", "222222", "333333" gets the mismatch toast.
		// et_confirm_password's length is checked only through that equality.
		try{
			if (!MTools.isEmptyOrNull(et_password.getText().toString())) {
				if(6==et_password.getText().toString().length()){
					if (!MTools.isEmptyOrNull(et_now_password.getText().toString())) {
						if(6==et_now_password.getText().toString().length()){
							if(!MTools.isEmptyOrNull(et_confirm_password.getText().toString())){
								if(et_now_password.getText().toString().equals(et_confirm_password.getText().toString())){
									return true;
								}else{
									Toast.makeText(PersonCenterPaymentPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(PersonCenterPaymentPasswordActivity.this, "请填写确认新密码", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(PersonCenterPaymentPasswordActivity.this, "密码长度为6", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(PersonCenterPaymentPasswordActivity.this, "请填写新密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PersonCenterPaymentPasswordActivity.this, "密码长度为6", Toast.LENGTH_SHORT).show();
				}
			} else{
					Toast.makeText(PersonCenterPaymentPasswordActivity.this, "请填写旧密码", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e)
		{
			// Any exception while reading the fields ends in a generic toast and a false result.
			e.printStackTrace();
			Toast.makeText(PersonCenterPaymentPasswordActivity.this, "请确认信息", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	private void changePassword(RemoteServiceManager remote,Long accountId) {
		Map<String, Object> map = new HashMap<String, Object>();
		ModifyShopPaymentPasswordIn modifyShopPaymentPasswordIn = new ModifyShopPaymentPasswordIn();
		modifyShopPaymentPasswordIn.accountId = accountId;
		// The old password comes from et_password and the new one from et_confirm_password, which
		// validation has made equal to et_now_password.
		modifyShopPaymentPasswordIn.oldPassword = et_password.getText().toString();
		modifyShopPaymentPasswordIn.newPassword = et_confirm_password.getText().toString();

		map.put("modifyShopPaymentPassword", modifyShopPaymentPasswordIn);
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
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
     * 请求接口回调
     */
    public CallBackListener callBackListener = new CallBackListener() {

		public void onRequestSuccess(String service_name, String token, String message) {
			// Only replies for this service name are handled; others fall through untouched.
			if ("modifyShopPaymentPassword".equals(service_name)) {
				ModifyShopPaymentPasswordOut modifyShopPaymentPasswordOut = gson.fromJson(message, ModifyShopPaymentPasswordOut.class);
			   	if(modifyShopPaymentPasswordOut!=null){
			   		if("1".equals(modifyShopPaymentPasswordOut.retStatus)){
			   			// The toast below is still made after finish, with the closing activity as
			   			// its context.
			   			PersonCenterPaymentPasswordActivity.this.finish();
			   			Toast.makeText(PersonCenterPaymentPasswordActivity.this, modifyShopPaymentPasswordOut.retMsg, Toast.LENGTH_LONG).show();
			   		}else if("0".equals(modifyShopPaymentPasswordOut.retStatus)){
			   			Toast.makeText(PersonCenterPaymentPasswordActivity.this, modifyShopPaymentPasswordOut.retMsg, Toast.LENGTH_LONG).show();
			   		}
			   	}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		// A failed request is only logged, and the form stays filled so the user can submit again.
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
    };
	@Override
	protected void onDestroy() {
		// Pairs with the register and bind done in onCreate.
		remote.unRegisterRequestReceiver(this);
		remote.unBindService(this);
		super.onDestroy();
	}
}
