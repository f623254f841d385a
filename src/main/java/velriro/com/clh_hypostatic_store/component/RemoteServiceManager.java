/*
 * Routes app requests to background services and hands each reply to the CallBackListener
 * registered for it. A request goes out either as an explicit REQUEST intent through startService,
 * or as an Intent inside a Messenger message to MainService. Both paths store the listener and
 * send time under the key name-token. Replies arrive as BACK_RECEIVED broadcasts and are re-posted
 * to mHandler, where receiveServiceMessage calls and drops the matching listener. A scheduled scan
 * every 120 s posts time-outs for entries older than 60 s. MainService is bound only when a
 * connection-changed broadcast reports state 3, so registerRequestReceiver must run first.
 */
package velriro.com.clh_hypostatic_store.component;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velriro.com.clh_hypostatic_store.service.GoService;
import velriro.com.clh_hypostatic_store.service.IGoInterface;
import velriro.com.clh_hypostatic_store.service.MainService;
import velriro.com.clh_hypostatic_store.tool.Log;

public class RemoteServiceManager
{
    /**
     * Handler message code for time-outs; code 1 carries replies.
     */
    private static final int MESSAGE_MONITOR = 2;
    /**
     * Seconds used as both the initial delay and the period of the time-out scan.
     */
    private static final int MONITOR_DELAY = 120;

    /**
     * Static but reassigned by every construction; getMessageBean needs at least one instance to
     * exist first.
     */
    private static Gson mGson;

    private static RemoteServiceManager ourInstance = null;
    IGoInterface mIGoService;

    /**
     * Messenger to MainService, set on connect and cleared on disconnect; requestServiceByMessage
     * sends through it.
     */
    private Messenger mService = null;
    /**
     * True only while the MainService connection is live; requestServiceByMessage needs it.
     */
    private boolean mServiceConnected = false;
    /**
     * Set once the connection to MainService is made, even if the registration message failed, and
     * cleared only by unBindService.
     */
    private boolean mIsBound = false;
    private boolean mRemoteServiceConnected = false;
    /**
     * Monitor guarding both maps, which the scheduler thread and the handler both access.
     */
    private String lock = "";

    /**
     * Key name-token to listener. Each entry is removed after its reply or its time-out, so a
     * listener fires at most once per key.
     */
    private Map<String, CallBackListener> mCallBackListenerMap = null;
    /**
     * Key name-token to the send time in milliseconds, scanned by the monitor.
     */
    private Map<String, Long> mServiceTokenTimesMap = null;

    /**
     * Field initializers, including mHandler and mSchedule, run before this body, so the messenger
     * and the monitor can use them here.
     */
    public RemoteServiceManager()
    {
        mCallBackListenerMap = new HashMap<String, CallBackListener>();
        mServiceTokenTimesMap = new HashMap<String, Long>();
        mGson = new Gson();
        mMessenger = new Messenger(mHandler);
        startMonitor();
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static RemoteServiceManager getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new RemoteServiceManager();
        }
        return ourInstance;
    }

    /**
     * Starts GoService with the CONNECT action through startService; it does not bind.
     */
    public void bindService(Context context)
    {
        Intent intent = new Intent(context, GoService.class);
        intent.setAction("velriro.com.clh_hypostatic_store.action.CONNECT");
        context.startService(intent);
    }


    /**
     * Does nothing unless MainService is bound. If the Messenger still exists, sends it message
     * code 4 with replyTo set to this manager's messenger; a RemoteException is ignored and the
     * unbind still goes ahead.
     */
    public void unBindService(Context context)
    {
        if (mIsBound)
        {
            if (mService != null)
            {
                try
                {
                    Message msg = Message.obtain(null, 4);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e)
                {
                    // There is nothing special we need to do if the service has
                    // crashed.
                }
            }
            context.getApplicationContext().unbindService(mMainServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Parses a JSON reply into the given class with the shared Gson.
     */
    public static <T> T getMessageBean(String message, Class<T> classOfT)
    {
        return mGson.fromJson(message, classOfT);
    }



    /**
     * Runs on the thread that delivers broadcasts; it handles the two actions registered by
     * registerRequestReceiver.
     */
    private final BroadcastReceiver mRequestReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("velriro.com.clh_hypostatic_store.action.XMPP.CONNECTION_CHANGED"))
            {
                // A missing new_state reads as 0. Like any value outside 1 to 6, it reaches the
                // default branch and throws inside onReceive.
                int status = intent.getIntExtra("new_state", 0);
                switch (status)
                {
                    case 3:
                        // bound through the application, so any screen's unBindService releases it
                        context.getApplicationContext().bindService(new Intent(context, MainService.class), mMainServiceConnection, Context.BIND_AUTO_CREATE);
                        // Set only here and never reset in this class; requestServiceByMessage
                        // needs it together with a live MainService connection.
                        mRemoteServiceConnected = true;
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }

            // The reply bundle is re-posted as message code 1, so it is processed later in
            // mHandler, which owns the listener callbacks.
            if (action.equals("velriro.com.clh_hypostatic_store.action.REQUEST.BACK_RECEIVED"))
            {
                Bundle bundle = intent.getExtras();
                Message message = mHandler.obtainMessage(1);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * When connected, asks GoService to act on the CONNECT action; a RemoteException is only
     * logged. On disconnect the stub reference is cleared.
     */
    private ServiceConnection mGoServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mIGoService = IGoInterface.Stub.asInterface(service);

            try
            {
                mIGoService.goService("velriro.com.clh_hypostatic_store.action.CONNECT");
            } catch (RemoteException e)
            {
                Log.e("Go Service bind failed", e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Log.e("GoService has unexpectedly disconnected");
            mIGoService = null;
        }
    };

    /**
     * Tied to the Looper of the thread that constructs the manager, so every listener callback
     * runs there. SettingPayPasswordActivity calls getInstance in onCreate, which makes that the
     * main thread in that path.
     */
    Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 1:
                    receiveServiceMessage(msg.getData());
                    break;
                case MESSAGE_MONITOR:
                    removeTimeOutRequest(msg.getData());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Registers the reply and connection-changed actions, so state 3 binds MainService. Only this
     * app can send to the receiver: from API 33 it is not exported, before that a sender must hold
     * the signature permission REPLY.
     */
    public void registerRequestReceiver(Context context)
    {
        IntentFilter intentFilter = new IntentFilter("velriro.com.clh_hypostatic_store.action.REQUEST.BACK_RECEIVED");
        intentFilter.addAction("velriro.com.clh_hypostatic_store.action.XMPP.CONNECTION_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(mRequestReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            context.registerReceiver(mRequestReceiver, intentFilter, "velriro.com.clh_hypostatic_store.permission.REPLY", null);
        }
    }

    /**
     * Must pair with an earlier registerRequestReceiver on the same context; Android throws
     * IllegalArgumentException for a receiver that isn't registered.
     */
    public void unRegisterRequestReceiver(Context context)
    {
        context.unregisterReceiver(mRequestReceiver);
    }

    /**
     * Single worker thread that runs only the time-out scan.
     */
    private ScheduledExecutorService mSchedule = Executors.newScheduledThreadPool(1);

    /**
     * The first scan runs 120 s after construction and then every 120 s, flagging entries at least
     * 60 s old. A request sent just after one scan is flagged at the next; one sent 59 s before a
     * scan waits for the following scan, up to about 180 s in all.
     */
    private void startMonitor()
    {
        mSchedule.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    Iterator it = mServiceTokenTimesMap.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry<String, Long> entry = (Map.Entry<String, Long>) it.next();
                        String key = entry.getKey();
                        Long value = entry.getValue();
                        Long currentTime = System.currentTimeMillis();
                        // For example, a request stored at 1000 ms and scanned at 61000 ms is
                        // 60000 ms old, so it is flagged.
                        if ((currentTime - value) >= 60 * 1000)
                        {
                            // Entries are not removed here. The handler removes them, so the
                            // failure callback runs on the handler's thread and not on the
                            // scheduler's.
                            Message message = mHandler.obtainMessage(MESSAGE_MONITOR);
                            Bundle bundle = new Bundle();
                            bundle.putLong("request_time", value);
                            bundle.putString("key", key);
                            bundle.putLong("current_time", currentTime);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        }, MONITOR_DELAY, MONITOR_DELAY, TimeUnit.SECONDS);
    }

    /**
     * Fails and forgets one request. The service name is passed as empty and the whole key goes in
     * the token slot, so key "setOrderPayPassword-12345" yields onRequestFailed("",
     * "setOrderPayPassword-12345", "Local  time out!"). The callback runs while the lock is held.
     */
    public void removeTimeOutRequest(Bundle bundle)
    {
        String key = bundle.getString("key");
        synchronized (lock)
        {
            if (mCallBackListenerMap.containsKey(key))
            {
                CallBackListener callBackListener = mCallBackListenerMap.get(key);
                if (callBackListener != null)
                {
                    callBackListener.onRequestFailed("", key, "Local  time out!");
                    Log.e("Service: " + key + "! Local  time out!");
                }
                mCallBackListenerMap.remove(key);
            }

            if (mServiceTokenTimesMap.containsKey(key))
            {
                mServiceTokenTimesMap.remove(key);
            }
        }
    }

    /**
     * Rebuilds the key from the reply's name and token to find the listener. A null listener is
     * just removed. A result that is neither success nor error calls nothing but still drops the
     * listener. In every case the send time is removed so the monitor stops tracking the request.
     */
    public void receiveServiceMessage(Bundle bundle)
    {
        String service_name = bundle.getString(ServiceConstants.SERVICE_NAME_KEY);
        String result = bundle.getString(ServiceConstants.SERVICE_RESULT_KEY);
        String token = bundle.getString(ServiceConstants.SERVICE_TOKEN_KEY);

        String message = bundle.getString(ServiceConstants.SERVICE_MESSAGE_KEY);

        String key = getKey(service_name, token);
        synchronized (lock)
        {
            if (mCallBackListenerMap.containsKey(key))
            {
                CallBackListener callBackListener = mCallBackListenerMap.get(key);
                if (callBackListener != null)
                {
                    if (result.equals(ServiceConstants.SERVICE_SUCCESS))
                    {
                        Log.w("RemoteServiceManager message = " + message);
                        callBackListener.onRequestSuccess(service_name, token, message);

                    } else if (result.equals(ServiceConstants.SERVICE_ERROR))
                    {
                        String resultMessage = bundle.getString(ServiceConstants.SERVICE_RESULT_MESSAGE_KEY);
                        callBackListener.onRequestFailed(service_name, token, resultMessage);
                    }
                    mCallBackListenerMap.remove(key);
                } else
                {
                    mCallBackListenerMap.remove(key);
                    Log.e("Service Listener:" + service_name + " is null! ");
                }
            } else
            {
                // Reached by a reply that arrives after its time-out or that has no registered
                // request; nothing is called.
                Log.e("Service :" + service_name + " is not exists! or time out and May be long time no response (" + MONITOR_DELAY + " seconds)!.");
            }

            if (mServiceTokenTimesMap.containsKey(key))
            {
                mServiceTokenTimesMap.remove(key);
            }
        }
    }

    /**
     * Wraps mHandler, so messages sent back through replyTo reach handleMessage, which acts only
     * on codes 1 and 2.
     */
    final private Messenger mMessenger;

    /**
     * Class for interacting with the main interface of the main service.
     */
    private final ServiceConnection mMainServiceConnection = new ServiceConnection()
    {
        // Wraps the binder in a Messenger and sends message code 3 with this manager's messenger
        // as replyTo.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service. We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            Log.d("MainActivity: MainService connected");
            mService = new Messenger(service);
            mServiceConnected = true;


            // Register this client's messenger with the service.
            try
            {
                Message msg = Message.obtain(null, 3);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e)
            {
                // In this case the service has crashed before we could even do
                // anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
                Log.e("MainService Messenger bind failed!");
                e.printStackTrace();
            }
            mIsBound = true;
        }


        // Clears the Messenger and the connected flag but leaves mIsBound. A later unBindService
        // then skips the code-4 message and still unbinds.
        public void onServiceDisconnected(ComponentName className)
        {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process
            // crashed.
            Log.d("mainActivity: MainService disconnected");
            mService = null;
            mServiceConnected = false;
        }
    };

    /**
     * The token is the current time in milliseconds, and the body is URL-encoded JSON; an object
     * serialized as {"a":1} is sent as %7B%22a%22%3A1%7D. Encoding happens before registration, so
     * an encoding failure registers nothing. Two requests for one service in the same millisecond
     * share a key, and the later listener replaces the earlier one.
     */
    public Intent getRequestIntent(String service_name, String version, Object obj, CallBackListener backListener) throws UnsupportedEncodingException
    {
        // setPackage limits the intent to components in that package.
        Intent intent = new Intent("velriro.com.clh_hypostatic_store.action.REQUEST").setPackage("velriro.com.clh_hypostatic_store");
        Long currentTime = System.currentTimeMillis();
        String token = Long.toString(currentTime);
        String message_body = URLEncoder.encode(mGson.toJson(obj), "utf-8");
        intent.putExtra(ServiceConstants.SERVICE_NAME_KEY, service_name);
        intent.putExtra(ServiceConstants.SERVICE_TOKEN_KEY, token);
        intent.putExtra(ServiceConstants.SERVICE_MESSAGE_KEY, message_body);
        intent.putExtra(ServiceConstants.SERVICE_VERSION_KEY, version);

        String key = getKey(service_name, token);
        synchronized (lock)
        {
            mCallBackListenerMap.put(key, backListener);
            mServiceTokenTimesMap.put(key, currentTime);
        }
        return intent;
    }

    /**
     * A null listener throws. A missing connection calls onRequestFailed at once with an empty
     * token and stores nothing. Otherwise the request Intent, already registered, is sent to
     * MainService as the obj of message code 2.
     */
    public void requestServiceByMessage(Context context, String version, String service_name, Object obj, CallBackListener backListener) throws Exception
    {
        if (!mServiceConnected || !mRemoteServiceConnected || backListener == null)
        {
            if (backListener == null)
            {
                throw new Exception("backListener is null");
            }
            backListener.onRequestFailed(service_name, "", "mServiceConnected not Connected or RemoteServer is not Connected");
            return;
        }
        Message message = Message.obtain(null, 2);
        message.obj = getRequestIntent(service_name, version, obj, backListener);
        mService.send(message);
    }

    /**
     * Registers the listener and send time, then starts the service with the request intent,
     * without checking any connection flag.
     */
    public void requestService(Context context, String service_name, String version, Object obj, CallBackListener backListener) throws UnsupportedEncodingException
    {
        Intent ret_Intent = getRequestIntent(service_name, version, obj, backListener);
        context.startService(ret_Intent);
    }

    /**
     * For example, service "setOrderPayPassword" with token "12345" gives
     * "setOrderPayPassword-12345".
     */
    private String getKey(String service_name, String token)
    {
        return service_name + "-" + token;
    }
}
