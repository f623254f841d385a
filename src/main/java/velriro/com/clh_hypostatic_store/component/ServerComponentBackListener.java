/*
 * Handles packets delivered by Smack, acting only on NotificationIQ instances and ignoring any
 * other packet type. A non-empty session value from the packet is stored in MyApplication.session,
 * which the rest of the app shares. When the child XML carries the notification namespace, the
 * data is URL-decoded as UTF-8 and forwarded as an Intent through
 * MainService.sendToServiceHandler. A result code equal to SERVICE_ON_IQ produces a
 * message-received Intent carrying only the text. Any other code produces a back-received Intent
 * carrying the command, code, token, text and result message.
 */
package velriro.com.clh_hypostatic_store.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

import velriro.com.clh_hypostatic_store.MyApplication;
import velriro.com.clh_hypostatic_store.service.MainService;

public class ServerComponentBackListener implements PacketListener {
	private static final String TAG = "NPacketListener";

	private Context mContext;

	public ServerComponentBackListener(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public void processPacket(Packet packet) {
		Log.d(TAG, "receivepacket.toXML() = " + packet.toXML());

		if (packet instanceof NotificationIQ) {
			NotificationIQ notification = (NotificationIQ) packet;
			String session = notification.getS();
			Log.d(TAG, "returnsession = " + session);

			// A null or empty session leaves the stored value unchanged, so a packet without one
			// does not clear the current session.
			if (!TextUtils.isEmpty(session)) {
				MyApplication.session = session;
			}
			String childXML = notification.getChildElementXML();
			// 解析获取返回消息内容
			if (childXML.contains("androidpn:iq:notification")) {
				String data = notification.getData();
				try {
					// URLDecoder turns '+' into a space and each %XX sequence into its byte, then
					// reads the bytes as UTF-8.
					String mess = URLDecoder.decode(data, "utf-8");
					Log.d(TAG, "receive msg =" + mess);
					// Calling equals on the constant keeps a null rCode from throwing; a null code
					// takes the else branch.
					if (ServiceConstants.SERVICE_ON_IQ.equals(notification.getrCode())) {
						Intent intent = new Intent("velriro.com.clh_hypostatic_store.action.XMPP.MESSAGE_RECEIVED");
						intent.putExtra(ServiceConstants.SERVICE_MESSAGE_KEY,
								mess);
						MainService.sendToServiceHandler(intent);
					} else {
						Intent intent = new Intent("velriro.com.clh_hypostatic_store.action.REQUEST.BACK_RECEIVED");
						intent.putExtra(ServiceConstants.SERVICE_NAME_KEY, notification.getCmd());
						intent.putExtra(ServiceConstants.SERVICE_RESULT_KEY, notification.getrCode());
						// The token lets the receiver match this reply to the request that caused
						// it.
						intent.putExtra(ServiceConstants.SERVICE_TOKEN_KEY, notification.getToken());
						intent.putExtra(ServiceConstants.SERVICE_MESSAGE_KEY,
								mess);
						intent.putExtra(ServiceConstants.SERVICE_RESULT_MESSAGE_KEY, notification.getrMsg());
						MainService.sendToServiceHandler(intent);
					}

				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run; if it does, the packet is logged and dropped.
					e.printStackTrace();
				}
			}
		}
	}
}
