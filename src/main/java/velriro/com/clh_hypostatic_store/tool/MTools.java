/*
 * Stateless static helpers. The one with wide effects is retStatus: it wipes the saved login and
 * the in-memory session, then restarts the login screen in a fresh task.
 */
package velriro.com.clh_hypostatic_store.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

public class MTools
{
    public static boolean isEmptyOrNull(String s)
    {
        // Whitespace-only text counts as empty, and so does the exact lowercase text "null", such
        // as a serialized null.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /** Reply status "2": the login is no longer valid; forget it and go back to the login screen. */
    public static void retStatus(Gson gson, String msg, Activity activity)
    {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        // Clears the preferences that Tools.GetLoginOut reads, so it returns null from then on.
        activity.getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE).edit().clear().commit();
        MyApplication.session = "";
        Intent intent = new Intent(activity, NameLoginActivity.class);
        // These flags remove every other activity in the task before the login screen opens, and
        // finish also closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void closeKeyboard(Context context, IBinder windowToken)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Launches the installed app, else opens the address (its download page). */
    public static void openApp(Context context, String packageName, String url)
    {
        // The launch intent is null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // NEW_TASK is required whenever the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isMobile(String s)
    {
        // Needs exactly 11 digits, the first 1 and the second 3 to 9; a number starting "12", or
        // one of 10 digits, fails.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static String getVersionName(Context context)
    {
        try
        {
            // An empty string is returned if the own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static String doubleFormat(String s)
    {
        // For example, "3.456" gives "3.46" and "5" gives "5.00". Null input or non-numeric text
        // throws.
        return new DecimalFormat("0.00").format(Double.parseDouble(s));
    }

    /** "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm". */
    public static String dateFormat(String s) throws ParseException
    {
        if (isEmptyOrNull(s))
        {
            return "";
        }
        // For example, a time part "08:30:59" becomes "08:30": seconds are dropped, not rounded.
        // Text not in the full pattern throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s));
    }
}
