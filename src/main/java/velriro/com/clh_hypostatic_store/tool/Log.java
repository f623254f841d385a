/*
 * Writes messages to android.util.Log under one fixed tag, so call sites never pass a tag of their
 * own.
 */
package velriro.com.clh_hypostatic_store.tool;

public class Log
{
    private static final String TAG = "clh_hypostatic_store";

    public static void d(String msg)
    {
        android.util.Log.d(TAG, msg);
    }

    public static void w(String msg)
    {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg)
    {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t)
    {
        android.util.Log.e(TAG, msg, t);
    }
}
