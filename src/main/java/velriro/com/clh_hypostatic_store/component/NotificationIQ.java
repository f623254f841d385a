/*
 * Smack IQ subclass used as the wire packet: setters fill seven optional string fields, and
 * getChildElementXML writes each non-null one as an XML-escaped child of a notification element in
 * a fixed order. Null fields are left out entirely, while an empty string still yields an empty
 * element.
 */
package velriro.com.clh_hypostatic_store.component;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The request and reply packet exchanged with the server: a notification IQ whose children carry
 * the command, token, session, version, result code and message, and the URL-encoded data.
 */
public class NotificationIQ extends IQ
{
    private String cmd;
    private String token;
    private String s;
    private String v;
    private String rCode;
    private String rMsg;
    private String data;

    @Override
    public String getChildElementXML()
    {
        StringBuilder buf = new StringBuilder("<notification xmlns=\"androidpn:iq:notification\">");
        append(buf, "cmd", cmd);
        append(buf, "token", token);
        append(buf, "s", s);
        append(buf, "v", v);
        append(buf, "rCode", rCode);
        append(buf, "rMsg", rMsg);
        append(buf, "data", data);
        return buf.append("</notification>").toString();
    }

    /**
     * Shared by all seven fields so that a null value omits its element instead of writing null
     * text.
     */
    private static void append(StringBuilder buf, String name, String value)
    {
        if (value != null)
        {
            // Example: name cmd and value a<b gives <cmd>a&lt;b</cmd>; escaping keeps values from
            // breaking the packet's XML.
            buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value)).append("</").append(name).append('>');
        }
    }

    public String getCmd()
    {
        return cmd;
    }

    public void setCmd(String cmd)
    {
        this.cmd = cmd;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getS()
    {
        return s;
    }

    public void setS(String s)
    {
        this.s = s;
    }

    public String getV()
    {
        return v;
    }

    public void setV(String v)
    {
        this.v = v;
    }

    public String getrCode()
    {
        return rCode;
    }

    public void setrCode(String rCode)
    {
        this.rCode = rCode;
    }

    public String getrMsg()
    {
        return rMsg;
    }

    public void setrMsg(String rMsg)
    {
        this.rMsg = rMsg;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}
