package velriro.com.clh_hypostatic_store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part under Robolectric, shared by StartApp and the tests: starts the stand-in servers,
 * runs the services the app starts, idles the main looper while replies arrive from Smack's thread,
 * and answers a screen's request to another app (gallery, crop) with that app's result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host
{
    private static final Map<Class<?>, Service> services = new LinkedHashMap<Class<?>, Service>();
    private static int startId;

    @Before
    public void startServers() throws Exception
    {
        StandInServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.xmpp_port));
        StandInServer.reset();
    }

    @After
    public void stopServices()
    {
        for (Service service : services.values())
        {
            service.onDestroy();
        }
        services.clear();
    }

    /** Creates each service the app started (once, as Android does) and hands it the intent. */
    public static void runServices() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            ComponentName component = intent.getComponent();
            if (component == null)
            {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            Service service = services.get(type);
            if (service == null)
            {
                service = Robolectric.buildService(type).create().get();
                services.put(type, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Runs the host until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the host for the given time, for replies whose effect is that nothing changes. */
    public static void settle(long millis) throws Exception
    {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** Answers the activity's latest startActivityForResult as the other app would; returns its request. */
    public static Intent answer(Activity activity, Intent data) throws Exception
    {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return true;
            }
        });
        return request.intent;
    }
}
