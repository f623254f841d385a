/*
 * Stand-in for the app's XMPP server (which can't be had): speaks just what Smack 3.2.1 needs for an
 * anonymous client (stream, SASL ANONYMOUS, bind, session) and answers each notification IQ by its cmd.
 */
package standin;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class XmppServer
{
    private static final String NOTIFICATION = "androidpn:iq:notification";

    private final ServerSocket serverSocket;
    private final Services services;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    public XmppServer(int port, Services services) throws IOException
    {
        this.services = services;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                accept();
            }
        }, "standin-xmpp");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop()
    {
        try
        {
            serverSocket.close();
        } catch (IOException ignored)
        {
        }
        for (Client client : clients)
        {
            client.close();
        }
    }

    /** Sends an rCode "3" notification carrying json to every bound client. */
    public void push(String json)
    {
        for (Client client : clients)
        {
            if (client.jid != null)
            {
                client.write("<iq type='set' id='push" + ids.incrementAndGet() + "' to='" + escape(client.jid) + "'>"
                        + notification("push", "", "", "3", null, encode(json)) + "</iq>");
            }
        }
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        serve(socket);
                    }
                }, "standin-xmpp-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e)
            {
                return;
            }
        }
    }

    private void serve(Socket socket)
    {
        Client client = new Client(socket);
        clients.add(client);
        try
        {
            XmlPullParser parser = new MXParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    if ("stream".equals(name))
                    {
                        openStream(client, parser.getAttributeValue(null, "to"));
                    } else if ("auth".equals(name))
                    {
                        // Any auth element gets success without its mechanism or data being read,
                        // so every client is let in; a standard XMPP server checks the SASL
                        // exchange and may answer with failure.
                        Element.read(parser);
                        client.authenticated = true;
                        client.write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    } else if ("iq".equals(name))
                    {
                        iq(client, Element.read(parser));
                    } else
                    {
                        Element.read(parser);
                    }
                } else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))
                {
                    client.write("</stream:stream>");
                    break;
                }
                event = parser.next();
            }
        } catch (Exception ignored)
        {
            // the client went away
        } finally
        {
            clients.remove(client);
            client.close();
        }
    }

    private void openStream(Client client, String to)
    {
        client.domain = to == null || to.isEmpty() ? "127.0.0.1" : to;
        StringBuilder buf = new StringBuilder();
        buf.append("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'")
                .append(" id='").append(Integer.toHexString(ids.incrementAndGet())).append("'")
                .append(" from='").append(escape(client.domain)).append("' version='1.0'>")
                .append("<stream:features>");
        if (client.authenticated)
        {
            buf.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>")
                    .append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
        } else
        {
            // Only ANONYMOUS is offered, with no STARTTLS feature, so the stream is never upgraded
            // to TLS here.
            buf.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>ANONYMOUS</mechanism></mechanisms>");
        }
        client.write(buf.append("</stream:features>").toString());
    }

    private void iq(Client client, Element iq)
    {
        String type = iq.attrs.get("type");
        if (!"get".equals(type) && !"set".equals(type))
        {
            return;
        }
        String head = "<iq type='result' id='" + escape(iq.attr("id")) + "'"
                + (client.jid == null ? "" : " to='" + escape(client.jid) + "'") + ">";
        Element bind = iq.child("bind");
        Element notification = iq.child("notification");
        if (bind != null)
        {
            String resource = bind.text("resource");
            client.jid = "anon" + ids.incrementAndGet() + "@" + client.domain + "/"
                    + (resource.isEmpty() ? "Smack" : resource);
            client.write("<iq type='result' id='" + escape(iq.attr("id")) + "'>"
                    + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(client.jid) + "</jid></bind></iq>");
        } else if (notification != null && NOTIFICATION.equals(notification.namespace))
        {
            client.write(head + answer(notification) + "</iq>");
        } else
        {
            // Any other get or set IQ, such as session, gets an empty result here; a standard XMPP
            // server answers an IQ it does not support with an error instead.
            client.write(head + "</iq>");
        }
    }

    private String answer(Element request)
    {
        String cmd = request.text("cmd");
        String token = request.text("token");
        String s = "login".equals(cmd) ? UUID.randomUUID().toString() : request.text("s");
        try
        {
            String json = URLDecoder.decode(request.text("data"), "utf-8");
            String reply = services.handle(cmd, json.isEmpty() ? "{}" : json);
            if (reply == null)
            {
                return notification(cmd, token, s, "0", "未知的服务：" + cmd, "");
            }
            return notification(cmd, token, s, "1", null, encode(reply));
        } catch (Exception e)
        {
            return notification(cmd, token, s, "0", String.valueOf(e), "");
        }
    }

    private static String notification(String cmd, String token, String s, String rCode, String rMsg, String data)
    {
        return "<notification xmlns='" + NOTIFICATION + "'>"
                + "<cmd>" + escape(cmd) + "</cmd>"
                + "<token>" + escape(token) + "</token>"
                + "<s>" + escape(s) + "</s>"
                + "<rCode>" + rCode + "</rCode>"
                + (rMsg == null ? "" : "<rMsg>" + escape(rMsg) + "</rMsg>")
                + "<data>" + escape(data) + "</data>"
                + "</notification>";
    }

    private static String encode(String json)
    {
        try
        {
            return URLEncoder.encode(json, "utf-8");
        } catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String value)
    {
        if (value == null)
        {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static final class Client
    {
        private final Socket socket;
        private Writer writer;
        private volatile boolean authenticated;
        private volatile String domain = "127.0.0.1";
        private volatile String jid;

        Client(Socket socket)
        {
            this.socket = socket;
            try
            {
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            } catch (IOException e)
            {
                close();
            }
        }

        synchronized void write(String xml)
        {
            try
            {
                writer.write(xml);
                writer.flush();
            } catch (IOException | RuntimeException e)
            {
                close();
            }
        }

        void close()
        {
            try
            {
                socket.close();
            } catch (IOException ignored)
            {
            }
        }
    }

    /** One received element with its attributes, text and children. */
    private static final class Element
    {
        private String name;
        private String namespace;
        private final Map<String, String> attrs = new HashMap<>();
        private final List<Element> children = new ArrayList<>();
        private final StringBuilder text = new StringBuilder();

        /** Reads the element the parser stands on, up to and including its end tag. */
        static Element read(XmlPullParser parser) throws Exception
        {
            Element element = new Element();
            element.name = parser.getName();
            element.namespace = parser.getNamespace();
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
                element.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            while (true)
            {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG)
                {
                    element.children.add(read(parser));
                } else if (event == XmlPullParser.TEXT)
                {
                    element.text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT)
                {
                    return element;
                }
            }
        }

        String attr(String name)
        {
            String value = attrs.get(name);
            return value == null ? "" : value;
        }

        Element child(String name)
        {
            for (Element child : children)
            {
                if (name.equals(child.name))
                {
                    return child;
                }
            }
            return null;
        }

        /** The text of the named child, "" when there is none. */
        String text(String name)
        {
            Element child = child(name);
            return child == null ? "" : child.text.toString();
        }
    }
}
