/*
 * Builds a NotificationIQ from a Smack IQ element by pulling parser events until the closing
 * notification tag. The text of each known child element (cmd, token, s, v, rCode, rMsg, data)
 * goes to its matching setter. Unknown start tags are passed over, and parsing stops with the
 * parser at the notification end tag.
 */
package velriro.com.clh_hypostatic_store.component;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Notification IQ Provider
 */
public class NotificationIQProvider implements IQProvider
{

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        NotificationIQ notification = new NotificationIQ();
        boolean done = false;
        while (!done)
        {
            // Each known child is read with nextText, which stops at that element's end tag, so
            // the next call moves past it. nextText needs text-only content, so a child that holds
            // nested elements makes it throw out of parseIQ.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                if ("cmd".equals(parser.getName()))
                {
                    notification.setCmd(parser.nextText());
                }
                if ("token".equals(parser.getName()))
                {
                    notification.setToken(parser.nextText());
                }
                if ("s".equals(parser.getName()))
                {
                    notification.setS(parser.nextText());
                }
                if ("v".equals(parser.getName()))
                {
                    notification.setV(parser.nextText());
                }
                if ("rCode".equals(parser.getName()))
                {
                    notification.setrCode(parser.nextText());
                }
                if ("rMsg".equals(parser.getName()))
                {
                    notification.setrMsg(parser.nextText());
                }
                if ("data".equals(parser.getName()))
                {
                    notification.setData(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG)
            {
                // End tags of child elements don't end the loop; only the notification end tag
                // does.
                if ("notification".equals(parser.getName()))
                {
                    done = true;
                }
            }
        }

        return notification;
    }

}
