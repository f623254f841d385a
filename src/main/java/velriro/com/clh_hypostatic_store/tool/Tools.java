package velriro.com.clh_hypostatic_store.tool;

import android.content.Context;

import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.google.gson.Gson;

import velriro.com.clh_hypostatic_store.MyApplication;

public class Tools
{
    /** The login saved by NameLoginActivity (prefs "MyLoginOut", key "LoginOut"), or null when none. */
    public static LoginOut GetLoginOut()
    {
        // A missing key reads as null, which isEmptyOrNull turns into "no login".
        String json = MyApplication.getInstance().getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE).getString("LoginOut", null);
        if (MTools.isEmptyOrNull(json))
        {
            return null;
        }
        // Malformed JSON makes Gson throw rather than return null.
        return new Gson().fromJson(json, LoginOut.class);
    }
}
