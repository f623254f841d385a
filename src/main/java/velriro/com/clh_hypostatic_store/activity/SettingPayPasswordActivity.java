/*
 * Screen that sets the account's order payment password. onCreate takes the shared
 * RemoteServiceManager, registers its reply receiver, starts the connect service and reads the
 * cached login to get the account id. The submit button validates the fields, then sends one
 * setOrderPayPassword request whose reply arrives in callBackListener. On a success status the
 * cached login is marked as having a payment password, written back to SharedPreferences, and the
 * screen closes. onDestroy undoes the receiver registration and binding started in onCreate, so
 * the two methods must stay paired.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.SetOrderPayPasswordIn;
import com.dorbebex.shopex.app.dto.shop.SetOrderPayPasswordOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class SettingPayPasswordActivity extends BaseFlingRightActivity
{
    public final static String tag = PersonCenterPaymentPasswordActivity.class.getSimpleName();

    private EditText et_now_password, et_password, et_confirm_password;
    private View ll_old;
    private Button bt_up, bt_back;

    private RemoteServiceManager remote;
    private Gson gson;
    /**
     * Stays null when no cached login exists.
     */
    private Long accountId;
    /**
     * Set only when a cached login exists; the success callback edits and re-saves this same
     * object.
     */
    LoginOut loginOut;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_center_pay_password);

        getSupportActionBar().setTitle("设置支付密码");

        remote = RemoteServiceManager.getInstance();
        // Registration comes before any request so that reply and connection-changed broadcasts
        // reach the manager; onDestroy must unregister it.
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();

        try
        {
            // Any exception while reading the cached login is only printed, so the screen still
            // builds with accountId left null.
            if (Tools.GetLoginOut() != null)
            {
                loginOut = Tools.GetLoginOut();
                accountId = loginOut.accountId;
                Log.e("accountId        ", "accountId    -----------------    " + accountId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        bindView();
        bindListener();
    }

    private void bindView()
    {

        et_now_password = (EditText) findViewById(R.id.et_now_password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        ll_old = findViewById(R.id.ll_old);
        // The ll_old section is always hidden on this screen.
        ll_old.setVisibility(View.GONE);
        bt_up = (Button) findViewById(R.id.bt_up);
        bt_back = (Button) findViewById(R.id.bt_back);
    }

    private void bindListener()
    {
        bt_up.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard closes and the request goes out only after every validation check
                // passes.
                if (isValidateSuccessInfo())
                {
                    MTools.closeKeyboard(SettingPayPasswordActivity.this, et_confirm_password.getWindowToken());
                    changePassword(remote, accountId);
                }
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Returns true only when et_now_password is non-empty and exactly 6 characters long,
     * et_confirm_password is non-empty, and both match. Checks run in that order, and the first
     * failure shows its toast and leaves false. Only length is checked, so "abc123" passes while
     * "12345" stops at the length toast. Any exception while reading the fields gives a generic
     * toast and false.
     */
    private boolean isValidateSuccessInfo()
    {
        boolean flag = false;
        try
        {
            if (!MTools.isEmptyOrNull(et_now_password.getText().toString()))
            {
                if (6 == et_now_password.getText().toString().length())
                {
                    if (!MTools.isEmptyOrNull(et_confirm_password.getText().toString()))
                    {
                        if (et_now_password.getText().toString().equals(et_confirm_password.getText().toString()))
                        {
                            flag = true;
                        } else
                        {
                            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        Toast.makeText(this, "请填写确认新密码", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    Toast.makeText(this, "密码长度为6", Toast.LENGTH_SHORT).show();
                }

            } else
            {
                Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Wraps the request in a one-entry map keyed by the service name, then sends each entry with
     * version "1". The key is also the service name that callBackListener matches when the reply
     * arrives.
     */
    private void changePassword(RemoteServiceManager remote, Long accountId)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        SetOrderPayPasswordIn setOrderPayPasswordIn = new SetOrderPayPasswordIn();
        // With no cached login, accountId is null and String.valueOf yields the text "null".
        setOrderPayPasswordIn.userId = String.valueOf(accountId);
        // After validation the confirm field equals et_now_password, so either field holds the new
        // password.
        setOrderPayPasswordIn.newPassword = et_confirm_password.getText().toString();
        Log.e(tag, "setOrderPayPassword   ---------------------    " + setOrderPayPasswordIn.userId);
        map.put("setOrderPayPassword", setOrderPayPasswordIn);

        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object obj = entry.getValue();

            try
            {
                // requestService registers callBackListener before the service starts, so the
                // reply can find it. If URL-encoding the body fails, the failure is only logged
                // and the user sees nothing.
                remote.requestService(this, key, "1", obj, callBackListener);
            } catch (UnsupportedEncodingException e)
            {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e.printStackTrace();
            }
        }
    }

    /**
     * Both replies and local time-outs arrive here through the manager's handler. onRequestFailed
     * only logs, so a time-out leaves the screen open with no message.
     */
    public CallBackListener callBackListener = new CallBackListener()
    {

        @Override
        public void onRequestSuccess(String service_name, String token, String message)
        {
            if ("setOrderPayPassword".equals(service_name))
            {
                SetOrderPayPasswordOut setOrderPayPasswordOut = gson.fromJson(message, SetOrderPayPasswordOut.class);
                if (setOrderPayPasswordOut != null)
                {
                    // A retStatus of "1" is success and "0" shows the server's message; any other
                    // status shows nothing.
                    if ("1".equals(setOrderPayPasswordOut.retStatus))
                    {
                        // The updated login is serialized back under the same preferences name and
                        // key, and commit writes it synchronously before the screen finishes.
                        loginOut.orderPassword = "1";
                        SharedPreferences sfp = getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE);
                        SharedPreferences.Editor et = sfp.edit();
                        et.putString("LoginOut", gson.toJson(loginOut));
                        et.commit();
                        finish();
                        Toast.makeText(SettingPayPasswordActivity.this, setOrderPayPasswordOut.retMsg, Toast.LENGTH_LONG).show();
                    } else if ("0".equals(setOrderPayPasswordOut.retStatus))
                    {
                        Toast.makeText(SettingPayPasswordActivity.this, setOrderPayPasswordOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
            }
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage)
        {
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * Unregisters the receiver before unbinding. unBindService acts only if MainService was bound,
     * and unregistering relies on the registration made in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        remote.unRegisterRequestReceiver(this);
        remote.unBindService(this);
        super.onDestroy();
    }
}
