/*
 * Stand-in for the SMS API (JSR 120), which no registry serves: the message type that
 * MessageConnection.newMessage hands out.
 */
package javax.wireless.messaging;

public interface Message {
}
