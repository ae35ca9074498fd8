/* Stand-in for the Flutter engine's reply callback for a binary message (not served). */
package messaging;

import java.nio.ByteBuffer;

public interface BinaryReplyHandler {
    void reply(ByteBuffer buffer);
}
