/*
 * Shows the shop details for the logged-in account. onCreate registers with and binds the shared
 * remote service, then sends one queryShopInfo request for the account id, and then looks up the
 * form fields. The reply comes back through callBackListener, which parses it with Gson and shows
 * the server message when the status is "0". onDestroy undoes the registration and binding made in
 * onCreate.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class PersonCenterShopDetailedActivity extends BaseFlingRightActivity{
    /**
     * Log tag used by every log call in this activity, including those inside the callback.
     */
    public static final String tag = PersonCenterShopDetailedActivity.class.getSimpleName();
    /**
     * Shared service singleton; it is registered and bound in onCreate and released in onDestroy.
     */
    RemoteServiceManager remote;
    private TextView tv_shop_details_stacks,
            tv_recommend_shop_employee,
            tv_recommend_shop_license_pic,
            tv_recommend_shop_user_id_pic,
            tv_recommend_shop_user_id_pic2;

    private EditText et_recommend_shop_contact,
                     et_recommend_shop_contact_telphone,
                     et_recommend_shop_email,
                     et_recommend_shop_legal_number,
                     et_recommend_shop_legal_person,
                     et_recommend_shop_license_number,
                     et_recommend_shop_name,
                     et_recommend_shop_province,
                     et_recommend_shop_scope1;

    /**
     * Used both to log the outgoing request and to parse the reply, so it is created before any
     * request is sent.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("店铺详情");
        setContentView(R.layout.person_center_shop_details);
        gson = new Gson();

        remote = RemoteServiceManager.getInstance();
        // Registration and binding happen before the query is sent, and onDestroy reverses both in
        // the same order.
        remote.registerRequestReceiver(this);
        remote.bindService(this);

        // Any exception here is printed and swallowed, so the screen still opens with empty
        // fields. A null accountId, for example, throws on toString.
        try {
            // When nobody is logged in, no request is sent.
            if (Tools.GetLoginOut() != null){
                LoginOut loginOut = Tools.GetLoginOut();

                String id = loginOut.accountId.toString();
                queryShopInfo( remote , id) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        et_recommend_shop_name = (EditText) findViewById(R.id.et_recommend_shop_name);
        et_recommend_shop_province = (EditText) findViewById(R.id.et_recommend_shop_province);
        et_recommend_shop_scope1 = (EditText) findViewById(R.id.et_recommend_shop_scope1);
        et_recommend_shop_contact = (EditText) findViewById(R.id.et_recommend_shop_contact);
        et_recommend_shop_contact_telphone = (EditText) findViewById(R.id.et_recommend_shop_contact_telphone);
        et_recommend_shop_email = (EditText) findViewById(R.id.et_recommend_shop_email);
        et_recommend_shop_license_number = (EditText) findViewById(R.id.et_recommend_shop_license_number);
        et_recommend_shop_legal_person = (EditText) findViewById(R.id.et_recommend_shop_legal_person);
        et_recommend_shop_legal_number = (EditText) findViewById(R.id.et_recommend_shop_legal_number);
        tv_recommend_shop_license_pic = (TextView) findViewById(R.id.tv_recommend_shop_license_pic);
        tv_recommend_shop_user_id_pic= (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic);
        tv_recommend_shop_user_id_pic2= (TextView) findViewById(R.id.tv_recommend_shop_user_id_pic2);


    }

    /**
     * 获取店铺信息
     *
     * @param remote
     * @param id
     */
    public void queryShopInfo(RemoteServiceManager remote, String id) {
        // The input is wrapped in a one-entry map keyed by the service name, so the loop below
        // sends exactly one request, and the callback recognises the reply by that same name.
        Map<String, Object> map = new HashMap<String, Object>();
        QueryShopInfoIn queryShopInfoIn = new QueryShopInfoIn();
        queryShopInfoIn.accountId = id;

        map.put("queryShopInfo", queryShopInfoIn);

        Log.e(tag, "queryShopInfo           " + gson.toJson(queryShopInfoIn));
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                try {
                    remote.requestService(this, key, "1", obj, callBackListener);

                } catch (UnsupportedEncodingException e) {
                    // On an encoding failure the entry is only logged, and the request is not sent
                    // or retried.
                    Log.d(tag, "UnsupportedEncodingException:" + key);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only queryShopInfo replies are parsed. A retStatus of "0" logs retMsg and shows it as a long
     * toast, and any other status produces no UI. Every reply, for any service, is logged at the
     * end.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ( "queryShopInfo".equals(service_name)) {
                QueryShopInfoOut queryShopInfoOut = gson.fromJson(message, QueryShopInfoOut.class);

                // Gson returns null for an empty message, so an empty reply is skipped without a
                // toast.
                if (queryShopInfoOut != null) {
                    if ("0".equals(queryShopInfoOut.retStatus)) {
                        Log.e(tag, queryShopInfoOut.retMsg);
                        Toast.makeText(PersonCenterShopDetailedActivity.this, queryShopInfoOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // Failures are only logged, and the user sees nothing.
            Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };
    @Override
    protected void onDestroy() {
        //解除bind
        if (remote != null) {
            // Unregistering before super.onDestroy stops replies from being delivered to a
            // destroyed activity.
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }

        super.onDestroy();
    }
}
