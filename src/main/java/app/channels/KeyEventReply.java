/*
 * Turns the framework's binary reply to a key event into a handled flag for a KeyEventResponder. A
 * nonzero first byte means handled, while a null or empty buffer counts as not handled.
 */
package app.channels;

import android.util.Log;

import java.nio.ByteBuffer;

import messaging.BinaryReplyHandler;

public final class KeyEventReply implements BinaryReplyHandler {

    public final KeyEventResponder responder;

    public KeyEventReply(KeyEventResponder responder) {
        this.responder = responder;
    }

    @Override // messaging.BinaryReplyHandler
    public final void reply(ByteBuffer buffer) {
        Boolean handled = Boolean.FALSE;
        if (buffer == null) {
            Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
        } else {
            // Rewinding makes the flag come from position 0, wherever the buffer's position was
            // left.
            buffer.rewind();
            if (buffer.capacity() != 0) {
                handled = Boolean.valueOf(buffer.get() != 0);
            }
        }
        this.responder.onKeyEventHandled(handled.booleanValue());
    }
}
