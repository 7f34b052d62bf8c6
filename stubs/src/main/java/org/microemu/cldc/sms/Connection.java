/*
 * Stand-in for a phone's SMS sender, which MicroEmulator lacks: MicroEmulator's Connector opens
 * "sms://NUMBER" through this class. Sending is a device, so each message is written to the device
 * record (stubs.DeviceRecord) with its number and text instead of leaving the phone.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

import stubs.DeviceRecord;

public class Connection implements ClosedConnection, MessageConnection {

    private String number;

    private boolean closed = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.number = name.substring("sms://".length());
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are supported here: " + type);
        }
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        DeviceRecord.write("sms", number + " " + ((TextMessage) msg).getPayloadText());
    }

    public void close() {
        closed = true;
    }
}
