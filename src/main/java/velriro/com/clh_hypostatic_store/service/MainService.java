/*
 * Keeps one XMPP connection and turns intents into traffic on it. A CONNECT start intent logs in
 * anonymously on a worker thread, reporting state 2 while connecting, 3 once logged in, and 1 on
 * failure or loss, as CONNECTION_CHANGED broadcasts. A REQUEST start intent, or a message 2 from a
 * bound Messenger client, becomes a NotificationIQ to the remote service, or an immediate error
 * reply when offline. All broadcasts pass through the handler held in the static sHandler, which
 * other classes reach through sendToServiceHandler. sHandler is set in onCreate and cleared in
 * onDestroy.
 */
package velriro.com.clh_hypostatic_store.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.NotificationIQ;
import velriro.com.clh_hypostatic_store.component.NotificationIQProvider;
import velriro.com.clh_hypostatic_store.component.ServerComponentBackListener;
import velriro.com.clh_hypostatic_store.component.ServerMessageListener;
import velriro.com.clh_hypostatic_store.component.ServiceConstants;

/**
 * Holds the one XMPP connection: sends each REQUEST intent as a NotificationIQ, and broadcasts the
 * connection state and every intent handed to its handler to this app's own package.
 */
public class MainService extends Service
{
    private static final String TAG = "MainService";
    private static final String ACTION_CONNECT = "velriro.com.clh_hypostatic_store.action.CONNECT";
    private static final String ACTION_REQUEST = "velriro.com.clh_hypostatic_store.action.REQUEST";
    private static final String ACTION_BACK = "velriro.com.clh_hypostatic_store.action.REQUEST.BACK_RECEIVED";

    /**
     * Static so that code holding no reference to the service can post to it through
     * sendToServiceHandler. It is null while no instance is alive.
     */
    private static Handler sHandler;

    /**
     * Written only under the service's lock. sendRequest reads it without the lock, through a
     * local copy.
     */
    private XMPPConnection mConnection;
    /**
     * True from the start of a login attempt until connected() runs, so that a second CONNECT does
     * not start a parallel login.
     */
    private boolean mConnecting;

    /**
     * 1 broadcasts the intent in obj, 2 sends the REQUEST intent in obj. A client's 3 and 4
     * (register and unregister its messenger) need nothing: replies go out as broadcasts.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Intent intent = (Intent) msg.obj;
                    // RemoteServiceManager throws on a reply without a result.
                    if (ACTION_BACK.equals(intent.getAction()) && intent.getStringExtra(ServiceConstants.SERVICE_RESULT_KEY) == null)
                    {
                        intent.putExtra(ServiceConstants.SERVICE_RESULT_KEY, ServiceConstants.SERVICE_ERROR);
                    }
                    // setPackage limits delivery to receivers inside this app.
                    sendBroadcast(intent.setPackage(getPackageName()));
                    break;
                case 2:
                    // The request is sent on the handler's own thread, not on the caller's.
                    sendRequest((Intent) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public static void sendToServiceHandler(Intent intent)
    {
        // The field is copied once, so that an onDestroy clearing it cannot null it between the
        // check and the post.
        Handler handler = sHandler;
        if (handler != null)
        {
            // Posting instead of broadcasting directly moves the broadcast onto the handler's
            // thread. It also lets case 1 fill a missing result on BACK replies.
            handler.obtainMessage(1, intent).sendToTarget();
        } else
        {
            Log.w(TAG, "MainService is not running, dropped " + intent.getAction());
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sHandler = mHandler;
        // Registers the parser for "notification" IQs in "androidpn:iq:notification", so incoming
        // ones arrive as NotificationIQ and match the PacketTypeFilter used in connect. onCreate
        // runs before any onStartCommand, so this is in place before the first connection.
        ProviderManager.getInstance().addIQProvider("notification", "androidpn:iq:notification", new NotificationIQProvider());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // After a sticky restart the intent is null, and nothing is done.
        if (intent != null && ACTION_CONNECT.equals(intent.getAction()))
        {
            connect();
        } else if (intent != null && ACTION_REQUEST.equals(intent.getAction()))
        {
            sendRequest(intent);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind wraps the same mHandler, so messages from all clients share one queue.
        return new Messenger(mHandler).getBinder();
    }

    @Override
    public void onDestroy()
    {
        // Clears sHandler only if it still holds this instance's handler, leaving alone any
        // handler a later instance has set.
        if (sHandler == mHandler)
        {
            sHandler = null;
        }
        XMPPConnection connection = mConnection;
        // The field is cleared before disconnecting. The connectionClosed listener's call to
        // disconnected() then no longer matches the current connection, and no state 1 is sent
        // from there.
        mConnection = null;
        if (connection != null)
        {
            connection.disconnect();
        }
        super.onDestroy();
    }

    private void changeState(int state)
    {
        sendToServiceHandler(new Intent("velriro.com.clh_hypostatic_store.action.XMPP.CONNECTION_CHANGED").putExtra("new_state", state));
    }

    private synchronized void connect()
    {
        // Already logged in: state 3 is announced again, so a newly interested screen learns the
        // state without a reconnect.
        if (mConnection != null && mConnection.isAuthenticated())
        {
            changeState(3);
            return;
        }
        // An attempt is already running; its outcome will be broadcast when it finishes.
        if (mConnecting)
        {
            return;
        }
        mConnecting = true;
        changeState(2);
        // Host and port come from resources, and with security mode disabled the stream is not
        // encrypted.
        ConnectionConfiguration config = new ConnectionConfiguration(getString(R.string.xmpp_host), getResources().getInteger(R.integer.xmpp_port));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        final XMPPConnection connection = new XMPPConnection(config);
        // Connecting and logging in block on the network, so they run on their own thread.
        // connect() returns, and releases the lock, once the thread is started, and connected()
        // takes the lock later.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    connection.connect();
                    // Listeners are added before loginAnonymously, so packets arriving right after
                    // login are already dispatched. NotificationIQ replies go to
                    // ServerComponentBackListener, and chat messages go to ServerMessageListener.
                    connection.addPacketListener(new ServerComponentBackListener(MainService.this), new PacketTypeFilter(NotificationIQ.class));
                    connection.addPacketListener(new ServerMessageListener(), new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
                    // Both close callbacks pass this exact connection, and disconnected() acts
                    // only while it is still the current one.
                    connection.addConnectionListener(new AbstractConnectionListener()
                    {
                        @Override
                        public void connectionClosed()
                        {
                            disconnected(connection);
                        }

                        @Override
                        public void connectionClosedOnError(Exception e)
                        {
                            disconnected(connection);
                        }
                    });
                    connection.loginAnonymously();
                    // NameLoginActivity sends this name as the login's push token.
                    getSharedPreferences("clh_hypostatic_store", MODE_PRIVATE).edit().putString("login", connection.getUser()).commit();
                    connected(connection);
                } catch (XMPPException e)
                {
                    Log.e(TAG, "connect failed", e);
                    // Drops whatever socket the partial connect or login left open.
                    // connected(null) then clears mConnecting, so a later CONNECT can retry, and
                    // publishes state 1.
                    connection.disconnect();
                    connected(null);
                }
            }
        }.start();
    }

    private synchronized void connected(XMPPConnection connection)
    {
        mConnecting = false;
        mConnection = connection;
        // A live connection gives state 3; null after a failure gives state 1.
        changeState(connection != null ? 3 : 1);
    }

    private synchronized void disconnected(XMPPConnection connection)
    {
        // Identity check: a connection that closes after onDestroy or a newer login has replaced
        // it changes nothing.
        if (mConnection == connection)
        {
            mConnection = null;
            changeState(1);
        }
    }

    private void sendRequest(Intent intent)
    {
        XMPPConnection connection = mConnection;
        // isAuthenticated is also false between connect and login, so requests made in that window
        // fail here too.
        if (connection == null || !connection.isAuthenticated())
        {
            // The error reply copies the request's name and token, so the requester can pair it
            // with its request. It goes out through handler case 1 as a BACK broadcast.
            Intent back = new Intent(ACTION_BACK);
            back.putExtra(ServiceConstants.SERVICE_NAME_KEY, intent.getStringExtra(ServiceConstants.SERVICE_NAME_KEY));
            back.putExtra(ServiceConstants.SERVICE_TOKEN_KEY, intent.getStringExtra(ServiceConstants.SERVICE_TOKEN_KEY));
            back.putExtra(ServiceConstants.SERVICE_RESULT_KEY, ServiceConstants.SERVICE_ERROR);
            back.putExtra(ServiceConstants.SERVICE_RESULT_MESSAGE_KEY, "未连接到服务器");
            sendToServiceHandler(back);
            return;
        }
        // cmd, token, version and data come from the intent's extras, and the session comes from
        // MyApplication.session.
        NotificationIQ iq = new NotificationIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(ServiceConstants.REMOTE_SERVICE);
        iq.setCmd(intent.getStringExtra(ServiceConstants.SERVICE_NAME_KEY));
        iq.setToken(intent.getStringExtra(ServiceConstants.SERVICE_TOKEN_KEY));
        iq.setS(MyApplication.session);
        iq.setV(intent.getStringExtra(ServiceConstants.SERVICE_VERSION_KEY));
        iq.setData(intent.getStringExtra(ServiceConstants.SERVICE_MESSAGE_KEY));
        // Only sends; the answer comes back later as a NotificationIQ to the listener registered
        // in connect.
        connection.sendPacket(iq);
    }
}
