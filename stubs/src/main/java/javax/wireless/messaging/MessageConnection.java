/*
 * Stand-in for the SMS API (JSR 120), which no registry serves: the members the client calls.
 * Connector.open("sms://NUMBER") gives one through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
