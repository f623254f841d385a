/*
 * Receives each packet Smack hands it and only writes the packet, serialized with toXML, to the
 * warning log through the app's Log tool; it sends nothing and keeps no state.
 */
package velriro.com.clh_hypostatic_store.component;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

import velriro.com.clh_hypostatic_store.tool.Log;

public class ServerMessageListener implements PacketListener {

	/** 发送广播Message action */
	public final static String NEW_MESSAGE_ACTION = "com.sdy.qhsm.Message.back.action";
	public final static String MESSAGE_INTENT_TAG = "MESSAGE_INTENT_TAG";

	@Override
	public void processPacket(Packet packet) {
		Log.w("NotificationMessageListener.processPacket()...");
		Log.w("NotificationMessageListener.packet.toXML() =" + packet.toXML());
	}

}
