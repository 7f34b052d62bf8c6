/*
 * Stand-in for the SMS API (JSR 120), which no registry serves: a text message's payload.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
