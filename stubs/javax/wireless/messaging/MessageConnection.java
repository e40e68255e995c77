/*
 * Stand-in for the Wireless Messaging API (JSR 120), which phones provide and no registry serves:
 * only the members GameBase.sendSms calls. MicroEmulator has no "sms" protocol, so opening one
 * fails and every send answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Only newMessage and send here; JSR 120 also has receive, listeners, segment counting and binary
 * messages.
 */
public interface MessageConnection extends Connection {
	String	TEXT_MESSAGE	= "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}
