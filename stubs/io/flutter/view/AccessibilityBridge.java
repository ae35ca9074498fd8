/*
 * Stand-in for the Flutter engine's accessibility bridge (not served): t is whether it was
 * released, f the content resolver, k the accessibility flags, b.g the engine's FlutterJNI.
 */
package io.flutter.view;

import android.content.ContentResolver;

public class AccessibilityBridge {
    /** The accessibility channel; g holds the FlutterJNI. */
    public static final class Channel {
        public final Object g;

        public Channel(Object jni) {
            this.g = jni;
        }
    }

    public boolean t;
    public final ContentResolver f;
    public int k;
    public final Channel b;

    public AccessibilityBridge(ContentResolver resolver, Object jni) {
        this.f = resolver;
        this.b = new Channel(jni);
    }
}
