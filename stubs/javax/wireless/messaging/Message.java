/*
 * Stand-in for the Wireless Messaging API (JSR 120): a message to send (see MessageConnection).
 */
package javax.wireless.messaging;

/**
 * Empty here, unlike JSR 120, which declares address and timestamp methods.
 */
public interface Message {
}
