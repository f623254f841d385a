package velriro.com.clh_hypostatic_store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServer;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

/**
 * The host's part under Robolectric, shared by StartApp and the tests: starts the stand-in servers,
 * runs the services the app starts, idles the main looper while replies arrive from Smack's thread,
 * and answers a screen's request to another app (gallery, crop) with that app's result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host
{
    /**
     * One instance per service class, reused across runServices calls within a test and cleared
     * after it.
     */
    private static final Map<Class<?>, Service> services = new LinkedHashMap<Class<?>, Service>();
    /**
     * Keeps growing across tests; start ids only need to differ.
     */
    private static int startId;

    @Before
    public void startServers() throws Exception
    {
        StandInServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.xmpp_port));
        StandInServer.reset();
        // the device trusts the stand-in's certificate, as it would the real server's
        HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.tls().getSocketFactory());
    }

    @After
    public void stopServices()
    {
        for (Service service : services.values())
        {
            // For MainService this disconnects XMPP and clears its static handler, so the next
            // test starts without either.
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
            // An implicit intent is resolved to its service, as Android would do.
            if (component == null)
            {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            Service service = services.get(type);
            if (service == null)
            {
                // create runs onCreate, which for MainService sets the static handler and
                // registers the IQ provider.
                service = Robolectric.buildService(type).create().get();
                services.put(type, service);
                // a bindService to it is answered with its own binder
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), component, service.onBind(intent));
            }
            // Called on every start, whether the service is new or not, as startService does.
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Runs the host until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Uses wall time, because replies come over real sockets on Smack's threads.
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            // Services come first, so any service the last step started exists before the looper
            // runs.
            runServices();
            // Runs queued main-thread work, including the handler posts from sendToServiceHandler.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the app");
            }
            // Gives the network threads time without spinning.
            Thread.sleep(20);
        }
    }

    /** Opens the launcher and waits until it shows its login form. */
    public static NameLoginActivity launch() throws Exception
    {
        NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
        View form = login.findViewById(R.id.i_login_activity_name);
        waitFor(() -> form.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Opens the launcher, waits for its form, and logs in as a user does; returns the login screen. */
    public static NameLoginActivity login(String user, String password) throws Exception
    {
        final NameLoginActivity login = launch();
        final View form = login.findViewById(R.id.i_login_activity_name);
        ((EditText) form.findViewById(R.id.et_username)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.bt_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Waits until the app's connection to the server is up, as it is once a login screen has shown its form. */
    public static void connected() throws Exception
    {
        // Searches the whole broadcast history, so any earlier state 3 counts, even if a drop came
        // after it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("new_state", 0) == 3));
    }

    /** Takes the server away, as a dropped network does, and waits until the app has seen it go. */
    public static void offline() throws Exception
    {
        StandInServer.stop();
        // An earlier state 1, such as one from a failed first attempt, already satisfies this.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("new_state", 0) == 1));
    }

    /** The screen's listener on a pull-to-refresh list, which a pull calls. */
    @SuppressWarnings("unchecked")
    public static PullToRefreshBase.OnRefreshListener2<ListView> refreshListener(PullToRefreshListView pull) throws Exception
    {
        // getDeclaredField throws if the library has no private field by this name.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull);
    }

    /** Pulls the list down as a user does: the refresh indicator opens and the screen's listener runs. */
    public static void pullDown(PullToRefreshListView pull) throws Exception
    {
        pull.setRefreshing(false);
        refreshListener(pull).onPullDownToRefresh(pull);
    }

    public static void type(Activity screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the given one started last, checking that it is of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type)
    {
        // getNextStartedActivity consumes the intent, so each call sees the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
        {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup runs create, start and resume with the intent the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the host for the given time, for replies whose effect is that nothing changes. */
    public static void settle(long millis) throws Exception
    {
        final long end = System.currentTimeMillis() + millis;
        // Keeps services and the looper running while time passes, which a plain sleep would not.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Answers the activity's latest startActivityForResult as the other app would; returns its request. */
    public static Intent answer(Activity activity, Intent data) throws Exception
    {
        // With nothing started for a result, request is null and this throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // A condition already true runs the services and the looper exactly once.
        waitFor(() -> true);
        return request.intent;
    }
}
