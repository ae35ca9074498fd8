/* Stand-in for the Flutter engine's image view shown over the host view until the first frame (not served). */
package app.channels;

import android.content.Context;
import android.view.View;

public class SplashOverlay extends View {
    /** The image source behind the overlay. */
    public static final class Reader {
        public boolean closed;

        public void close() {
            closed = true;
        }
    }

    public final Reader reader = new Reader();
    public boolean attached = true;

    public SplashOverlay(Context context) {
        super(context);
    }

    public void detach() {
        attached = false;
    }
}
