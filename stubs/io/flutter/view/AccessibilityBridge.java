/* Stand-in for the Flutter engine's accessibility bridge (not served): what its animation-scale observer reads. */
package io.flutter.view;

import android.content.ContentResolver;

import io.flutter.embedding.engine.FlutterJNI;

public class AccessibilityBridge {
    /** The accessibility channel, which sends the flags through the engine's FlutterJNI. */
    public static final class AccessibilityChannel {
        public final FlutterJNI flutterJNI;

        public AccessibilityChannel(FlutterJNI flutterJNI) {
            this.flutterJNI = flutterJNI;
        }
    }

    public boolean released;
    public final ContentResolver contentResolver;
    public int accessibilityFeatureFlags;
    public final AccessibilityChannel accessibilityChannel;

    public AccessibilityBridge(ContentResolver contentResolver, FlutterJNI flutterJNI) {
        this.contentResolver = contentResolver;
        this.accessibilityChannel = new AccessibilityChannel(flutterJNI);
    }
}
