/* Stand-in for the Flutter engine's reply callback for a decoded message (not served). */
package messaging;

public interface ReplyHandler {
    void reply(Object message);
}
