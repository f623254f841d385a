/*
 * Order details screen that can ask the remote service for one account's order information and
 * show a failing reply. onCreate sets the layout and title, creates the Gson instance, and
 * registers and binds the shared RemoteServiceManager, which onDestroy releases.
 * queryShopPersonOrderInfo sends a single request under the key "queryShopPersonOrderInfo", and
 * callBackListener handles only replies with that name.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonOrderInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonOrderInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;

/**
 * 订单详情页面
 */
public class PersonCenterOrderDetailsActivity extends BaseFlingRightActivity{

	public static final String tag = PersonCenterOrderDetailsActivity.class.getSimpleName();
    RemoteServiceManager remote;
    private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_order_details_activity);
		getSupportActionBar().setTitle("订单管理");
        gson   = new Gson(); 
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
	}
	
	public void queryShopPersonOrderInfo(RemoteServiceManager remote,String accountId) {
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopPersonOrderInfoIn queryShopPersonOrderInfoIn = new QueryShopPersonOrderInfoIn();
		queryShopPersonOrderInfoIn.accountId = accountId;

		Log.e(tag, "queryShopPersonOrderlist    " + gson.toJson(queryShopPersonOrderInfoIn));
		
		// The key must match the service name checked in onRequestSuccess, or the reply is
		// ignored.
		map.put("queryShopPersonOrderInfo", queryShopPersonOrderInfoIn);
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
			if ("queryShopPersonOrderInfo".equals(service_name)) {
				// Gson returns null for an empty message, which skips both status branches and
				// leaves only the log line.
				QueryShopPersonOrderInfoOut queryShopPersonOrderInfoOut = gson.fromJson(message, QueryShopPersonOrderInfoOut.class);
			   	if(queryShopPersonOrderInfoOut!=null){
			   		if("1".equals(queryShopPersonOrderInfoOut.retStatus)){
			   			
			   		}else if(!"1".equals(queryShopPersonOrderInfoOut.retStatus)){
			   			Toast.makeText(PersonCenterOrderDetailsActivity.this, queryShopPersonOrderInfoOut.retMsg, Toast.LENGTH_LONG).show();
			   		}
			   	}
				Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		// Failures are only logged; no message reaches the user.
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
    };
	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
}
