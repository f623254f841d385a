/*
 * Stand-in for the app's backend (which can't be had): starts and stops the XMPP server and the
 * upload server (HTTP and HTTPS) on 127.0.0.1, over one in-memory store loaded from stubs/server/seed.json.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer
{
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    private static SSLContext tls;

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
        upload = new UploadServer(HTTP_PORT, HTTPS_PORT, tls());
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

    /**
     * The stand-in's TLS: a key and certificate made once a run by the JDK's keytool for the .example
     * hosts. It trusts that certificate, so a client that uses it accepts the stand-in's HTTPS.
     */
    public static synchronized SSLContext tls() throws IOException
    {
        if (tls == null)
        {
            try
            {
                File store = File.createTempFile("standin", ".p12");
                store.delete();
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(TLS_PASSWORD),
                        "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
                        "-ext", "SAN=dns:files.example,dns:upload.example,dns:common.upload.example,dns:common.shop.example,"
                        + "dns:common.storefront.example").inheritIO().start();
                if (keytool.waitFor() != 0)
                {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(store))
                {
                    keys.load(in, TLS_PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keys, TLS_PASSWORD);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                tmf.init(keys);
                SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e)
            {
                throw new IOException(e);
            }
        }
        return tls;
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
