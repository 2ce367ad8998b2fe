package javax.wireless.messaging;

/**
 * Stand-in for the WMA text message type, which neither MicroEmulator 2.0.4 nor a registry serves.
 * Only the members the game calls.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
