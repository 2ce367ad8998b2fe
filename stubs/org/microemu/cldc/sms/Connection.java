package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the paid-SMS billing service behind "sms://" addresses. MicroEmulator opens it by
 * this class name for the sms scheme. It opens and makes text messages, and refuses every send, so
 * every purchase ends unpaid; only a test's own call sets {@link #accepting}.
 */
public class Connection implements ClosedConnection, MessageConnection {
    /** Set by tests alone; nothing in a start, setting or file changes it. */
    public static boolean accepting = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        // Both setters drop their argument, unlike a WMA TextMessage, which keeps the address and
        // text for getAddress and getPayloadText.
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!accepting) {
            throw new IOException("payment refused");
        }
    }

    public void close() {
    }
}
