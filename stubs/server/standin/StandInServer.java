/*
 * Stand-in for the app's backend (which can't be had): starts and stops the XMPP server and the
 * upload server on 127.0.0.1, over one in-memory store loaded from stubs/server/seed.json.
 */
package standin;

import java.io.IOException;

public final class StandInServer
{
    public static final int HTTP_PORT = 80;

    private static Services services;
    private static XmppServer xmpp;
    private static UploadServer upload;

    private StandInServer()
    {
    }

    /** Starts both servers once; later calls do nothing while they run. */
    public static synchronized void start(int xmppPort) throws IOException
    {
        if (xmpp != null)
        {
            return;
        }
        services = new Services(Store.load());
        upload = new UploadServer(HTTP_PORT);
        try
        {
            xmpp = new XmppServer(xmppPort, services);
        } catch (IOException e)
        {
            upload.stop();
            upload = null;
            throw e;
        }
    }

    public static synchronized void stop()
    {
        if (xmpp != null)
        {
            xmpp.stop();
            upload.stop();
            xmpp = null;
            upload = null;
            services = null;
        }
    }

    /** Reloads the store from the seed and forgets uploaded files. */
    public static synchronized void reset()
    {
        if (services != null)
        {
            services.reset(Store.load());
            upload.clear();
        }
    }

    /** The store the services answer from, for a test that sets what the server holds. */
    public static synchronized Store store()
    {
        return services.store;
    }

    /** The last SMS code the stand-in sent for a phone number or user name (what the user reads on the phone). */
    public static synchronized String sentCode(String to)
    {
        return services == null ? null : services.sentCode(to);
    }

    /** Sends an rCode "3" notification whose data is json to every connected client. */
    public static synchronized void push(String json)
    {
        if (xmpp != null)
        {
            xmpp.push(json);
        }
    }
}
