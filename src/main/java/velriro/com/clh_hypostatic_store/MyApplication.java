/*
 * Process-wide state for the app: the Application subclass stores itself in a static field on
 * creation, initialises the global image loader with default settings, and holds static session
 * text, the set of open screens and a lazily built BitmapUtils shared by callers.
 */
package velriro.com.clh_hypostatic_store;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application
{
    /** Session issued by the server in the <s> of its replies; sent with every request. */
    public static String session = "";
    /** Screens finished together when the app exits. */
    public static Set<Activity> setActivities = new HashSet<Activity>();
    /**
     * Built on the first getBitmapUtils call with that caller's context; later calls return it
     * whatever context they pass.
     */
    public static BitmapUtils bitmapUtils;
    private static MyApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance returns null until this assignment has run.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance()
    {
        return instance;
    }

    public static BitmapUtils getBitmapUtils(Context context)
    {
        if (bitmapUtils == null)
        {
            bitmapUtils = new BitmapUtils(context);
        }
        return bitmapUtils;
    }
}
