package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * A test's own "sms" protocol for MicroEmulator: a message goes out only while a test has set paid.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
	/**
	 * Static so a test can set it without the instance; it starts false, so every opening fails.
	 */
	public static boolean	paid;
	public static int		sent;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!paid) {
			throw new IOException("no SMS service");
		}
		return this;
	}

	public Message newMessage(String type) {
		// The text is dropped; only the number of sends is kept.
		return new TextMessage() {
			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message message) {
		sent++;
	}

	public void close() {
	}
}
