/*
 * Stores and reads string values in one private preferences file. A missing key reads as the empty
 * string, and a store uses commit, which writes synchronously before returning.
 */
package velriro.com.clh_hypostatic_store.tool;

import android.content.Context;

public class MSharePrefsTools
{
    private static final String PREFS_NAME = "clh_prefs";

    public static void storePrefs(String key, String value, Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStringPrefs(String key, Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
