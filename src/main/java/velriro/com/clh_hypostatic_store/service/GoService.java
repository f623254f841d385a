/*
 * Forwards an action string to MainService as a start intent. The action comes either from a start
 * intent of its own or from a bound client calling goService through the binder. Only the action
 * travels on; extras of the incoming intent are not copied.
 */
package velriro.com.clh_hypostatic_store.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Entry point for CONNECT: hands the action on to MainService, which holds the connection.
 */
public class GoService extends Service
{
    private final IGoInterface.Stub mBinder = new IGoInterface.Stub()
    {
        @Override
        public void goService(String action)
        {
            GoService.this.goService(action);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY lets the system restart this service with a null intent, so both the intent
        // and its action are checked.
        if (intent != null && intent.getAction() != null)
        {
            goService(intent.getAction());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    private void goService(String action)
    {
        startService(new Intent(this, MainService.class).setAction(action));
    }
}
