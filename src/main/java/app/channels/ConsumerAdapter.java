/*
 * Routes each WindowLayoutState value it receives to one of two destinations chosen by kind at
 * construction: kind 0 passes it to a FlutterHostView's display-feature setter, and any other kind
 * sends it into a ProducerChannel.
 */
package app.channels;

import flow.ProducerChannel;

import util.ValueConsumer;

import windowinfo.WindowLayoutState;

public final class ConsumerAdapter implements ValueConsumer {

    public final int kind;
    public final Object target;

    public ConsumerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // util.ValueConsumer
    public final void accept(Object value) {
        int kind = this.kind;
        Object target = this.target;
        // Both branches cast value to WindowLayoutState and target to the type their kind expects,
        // so a mismatch fails with ClassCastException.
        switch (kind) {
            case 0:
                ((FlutterHostView) target).setWindowInfoListenerDisplayFeatures((WindowLayoutState) value);
                break;
            default:
                WindowLayoutState state = (WindowLayoutState) value;
                ((ProducerChannel) target).send(state);
                break;
        }
    }
}
