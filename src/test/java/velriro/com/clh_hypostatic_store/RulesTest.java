/*
 * Checks the rules of the request path through the RemoteServiceManager singleton and the helper
 * tools that the screens rely on. Requests go out by service name with a CallBackListener. Replies
 * come back through MainService, through ServerComponentBackListener or through
 * receiveServiceMessage, and each callback gets one success or one failure. Pushes are sent out as
 * broadcasts and leave MyApplication.session alone. Other tests round-trip a NotificationIQ
 * through its XML and NotificationIQProvider, check that MTools.retStatus logs out, and check the
 * message that HttpPostTool posts when an upload fails. MyApplication.session and the manager
 * instance are shared by all tests.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorbebex.shopex.app.dto.account.LoginIn;
import com.dorbebex.shopex.app.dto.common.CheckClientVersionIn;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import velriro.com.clh_hypostatic_store.activity.AboutUsActivity;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.NotificationIQ;
import velriro.com.clh_hypostatic_store.component.NotificationIQProvider;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.component.ServerComponentBackListener;
import velriro.com.clh_hypostatic_store.component.ServiceConstants;
import velriro.com.clh_hypostatic_store.tool.HttpPostTool;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/** The rules of the request path and the support tools that every job rests on. */
public class RulesTest extends Host
{
    /**
     * Prefix of the broadcast actions; XMPP.CONNECTION_CHANGED and XMPP.MESSAGE_RECEIVED are
     * appended to it.
     */
    private static final String ACTION = "velriro.com.clh_hypostatic_store.action.";

    /** Records each outcome as "ok|failed name token message". */
    private static final class Outcome implements CallBackListener
    {
        /**
         * Entries in the order the callbacks arrived, so a size of 1 proves a request was answered
         * once.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onRequestSuccess(String name, String token, String message)
        {
            // The space-separated form lets tests match name, token and message with a single
            // regular expression.
            calls.add("ok " + name + " " + token + " " + message);
        }

        @Override
        public void onRequestFailed(String name, String token, String message)
        {
            calls.add("failed " + name + " " + token + " " + message);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance for the whole app, shared by every test in this class.
     */
    private final RemoteServiceManager manager = RemoteServiceManager.getInstance();

    @Test
    public void repliesReachTheirOwnCallbacksAndPushesAreBroadcast() throws Exception
    {
        // Cleared first so the 36-character value checked later must come from this login.
        MyApplication.session = "";
        final List<Intent> heard = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter(ACTION + "XMPP.CONNECTION_CHANGED");
        filter.addAction(ACTION + "XMPP.MESSAGE_RECEIVED");
        // Records every connection-change and message broadcast for the later waits.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                heard.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The request receiver is registered before binding, so replies to the requests below have
        // a listener.
        manager.registerRequestReceiver(app);
        manager.bindService(app);
        // A connection-change broadcast with new_state 3 marks the connection as ready to carry
        // requests.
        waitFor(() -> heard.stream().anyMatch(i -> i.getIntExtra("new_state", 0) == 3));

        LoginIn in = new LoginIn();
        in.username = "owner";
        in.password = "123456";
        Outcome login = new Outcome();
        Outcome version = new Outcome();
        Outcome unknown = new Outcome();
        // All three go out with the token argument "1"; only the service name tells their outcomes
        // apart.
        manager.requestService(app, "login", "1", in, login);
        manager.requestService(app, "checkClientVersion", "1", new CheckClientVersionIn(), version);
        manager.requestService(app, "noSuchService", "1", new CheckClientVersionIn(), unknown);
        // The wait counts across all three outcomes; the asserts then prove each one got exactly
        // one call.
        waitFor(() -> login.calls.size() + version.calls.size() + unknown.calls.size() >= 3);
        assertEquals(1, login.calls.size());
        assertTrue(login.calls.get(0), login.calls.get(0).matches("ok login \\d+ .*\"username\":\"owner\".*"));
        assertEquals(1, version.calls.size());
        assertTrue(version.calls.get(0), version.calls.get(0).matches("ok checkClientVersion \\d+ .*\"verCode\":\"1.0\".*"));
        // result "0" fails the callback with the reply's rMsg
        assertTrue(unknown.calls.get(0), unknown.calls.get(0).matches("failed noSuchService \\d+ 未知的服务：noSuchService"));
        String session = MyApplication.session;
        // Login leaves a 36-character session in MyApplication.session.
        assertEquals(36, session.length());

        // the connection's state 3 also bound MainService, which takes requests as messages
        Outcome byMessage = new Outcome();
        // The message-based call takes the token before the service name, the reverse of
        // requestService.
        manager.requestServiceByMessage(app, "1", "checkClientVersion", new CheckClientVersionIn(), byMessage);
        waitFor(() -> !byMessage.calls.isEmpty());
        assertTrue(byMessage.calls.get(0), byMessage.calls.get(0).startsWith("ok checkClientVersion "));

        // a push (rCode "3", empty session) is broadcast and keeps the session
        StandInServer.push("{\"msgId\":\"4\",\"title\":\"新消息\"}");
        // The push arrives as a MESSAGE_RECEIVED broadcast, found among everything heard so far.
        waitFor(() -> heard.stream().anyMatch(i -> i.getAction().endsWith("MESSAGE_RECEIVED")));
        Intent push = heard.stream().filter(i -> i.getAction().endsWith("MESSAGE_RECEIVED")).findFirst().get();
        // The push's JSON is passed on unchanged under SERVICE_MESSAGE_KEY.
        assertEquals("{\"msgId\":\"4\",\"title\":\"新消息\"}", push.getStringExtra(ServiceConstants.SERVICE_MESSAGE_KEY));
        assertEquals(session, MyApplication.session);
    }

    @Test
    public void requestsWithoutAGoodReplyFailOnce() throws Exception
    {
        // Only the receiver is registered here; nothing binds the service or waits for a
        // connection.
        manager.registerRequestReceiver(app);
        // MainService runs but never connected: the request fails at once
        Outcome offline = new Outcome();
        long begin = System.currentTimeMillis();
        manager.requestService(app, "checkClientVersion", "1", new CheckClientVersionIn(), offline);
        waitFor(() -> !offline.calls.isEmpty());
        // The failure must arrive in under two seconds, well before any timeout.
        assertTrue(System.currentTimeMillis() - begin < 2000);
        assertTrue(offline.calls.get(0), offline.calls.get(0).matches("failed checkClientVersion \\d+ 未连接到服务器"));

        // a reply without rCode fails its request instead of reaching the callback without a result
        Outcome noResult = new Outcome();
        manager.requestService(app, "queryShopInfo", "2", new CheckClientVersionIn(), noResult);
        // The request started a service whose intent carries the token, which the hand-built reply
        // below must echo.
        Intent sent = shadowOf(app).getNextStartedService();
        NotificationIQ reply = new NotificationIQ();
        reply.setCmd("queryShopInfo");
        reply.setToken(sent.getStringExtra("token"));
        reply.setData("%7B%7D");
        // The reply has a command, token and data but no rCode, and goes straight to the packet
        // listener.
        new ServerComponentBackListener(app).processPacket(reply);
        waitFor(() -> !noResult.calls.isEmpty());
        // The failure message is the string "null", since the reply carried no message.
        assertEquals("failed queryShopInfo " + sent.getStringExtra("token") + " null", noResult.calls.get(0));

        // the local timeout fails the request; a reply after it reaches nobody
        Outcome late = new Outcome();
        manager.requestService(app, "queryShopInfo", "2", new CheckClientVersionIn(), late);
        String token = shadowOf(app).getNextStartedService().getStringExtra("token");
        Bundle timeout = new Bundle();
        timeout.putString("key", "queryShopInfo-" + token);
        // The timeout is triggered by hand with the key "name-token", here "queryShopInfo-" plus
        // the token.
        manager.removeTimeOutRequest(timeout);
        Bundle answer = new Bundle();
        answer.putString("service_name", "queryShopInfo");
        answer.putString("token", token);
        answer.putString("result", "1");
        answer.putString("message", "{}");
        manager.receiveServiceMessage(answer);
        // Only the timeout's failure is recorded, with an empty name and the key as token, so the
        // answer sent after it reached no callback.
        assertEquals(Arrays.asList("failed  queryShopInfo-" + token + " Local  time out!"), late.calls);
    }

    @Test
    public void theRequestIqParsesBackThroughTheProvider() throws Exception
    {
        NotificationIQ iq = new NotificationIQ();
        iq.setType(IQ.Type.SET);
        iq.setCmd("shopGiveScore");
        iq.setToken("1713600000000");
        // The value in S contains XML special characters, so the round trip checks that they are
        // escaped and unescaped.
        iq.setS("a&b<c>\"'");
        iq.setV("1");
        iq.setData("%7B%22memo%22%3A%22%E8%B5%A0%E9%80%81%22%7D");
        XmlPullParser parser = new MXParser();
        // Namespace processing must be on for getNamespace to return the element's namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(iq.getChildElementXML()));
        // A single next() moves the parser onto the child element's start tag, which the provider
        // expects.
        parser.next();
        assertEquals("androidpn:iq:notification", parser.getNamespace());
        NotificationIQ back = (NotificationIQ) new NotificationIQProvider().parseIQ(parser);
        assertEquals("shopGiveScore", back.getCmd());
        assertEquals("1713600000000", back.getToken());
        assertEquals("a&b<c>\"'", back.getS());
        assertEquals("1", back.getV());
        assertEquals(iq.getData(), back.getData());
        // A request carries no rCode or rMsg, so they must parse back as null.
        assertNull(back.getrCode());
        assertNull(back.getrMsg());
    }

    @Test
    public void retStatusReturnsToTheLoginScreenWithTheLoginForgotten() throws Exception
    {
        login("owner", "123456");
        assertNotNull(Tools.GetLoginOut());
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // retStatus is given the expired-login message, which it shows as a toast.
        MTools.retStatus(new Gson(), "登录已失效，请重新登录", screen);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Both the stored login and the session are cleared.
        assertNull(Tools.GetLoginOut());
        assertEquals("", MyApplication.session);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NameLoginActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set while ignoring any other flags.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedUploadsSendZeroOnce() throws Exception
    {
        // A 3000-byte temporary file serves as the uploaded photo.
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[3000]);
        out.close();
        final List<Integer> whats = new ArrayList<Integer>();
        // The handler records each message's what field on the main looper.
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                whats.add(msg.what);
            }
        };
        // nobody listens there
        HttpPostTool refused = new HttpPostTool("http://127.0.0.1:1/api/fileManage/file/tempUpload");
        refused.addTextParameter("fileType", "1");
        refused.addFileParameter("file", photo);
        refused.uploadFile(handler);
        // Idling the main looper delivers whatever the upload posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message with what 0, not one per failure point.
        assertEquals(Arrays.asList(0), whats);

        // the server refuses a form without a file part
        whats.clear();
        // Only a text part is added, so the server receives a form without a file.
        HttpPostTool noFile = new HttpPostTool("http://files.example/api/fileManage/file/tempUpload");
        noFile.addTextParameter("fileType", "1");
        noFile.uploadFile(handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), whats);
    }
}
