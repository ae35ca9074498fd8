/* Stand-in for the Flutter engine's key event responder (not served): keeps the last answer. */
package app.channels;

public class KeyEventResponder {
    public Boolean handled;

    public void onKeyEventHandled(boolean handled) {
        this.handled = handled;
    }
}
