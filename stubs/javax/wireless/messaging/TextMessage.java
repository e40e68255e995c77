/*
 * Stand-in for the Wireless Messaging API (JSR 120): a text message (see MessageConnection).
 */
package javax.wireless.messaging;

/**
 * No getPayloadText here, unlike JSR 120's TextMessage, which has it.
 */
public interface TextMessage extends Message {
	void setPayloadText(String data);
}
