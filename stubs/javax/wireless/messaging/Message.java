package javax.wireless.messaging;

/**
 * Stand-in for the WMA message type, which neither MicroEmulator 2.0.4 nor a registry serves. Only
 * the members the game calls.
 */
public interface Message {
    void setAddress(String address);
}
