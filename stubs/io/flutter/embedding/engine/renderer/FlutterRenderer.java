/* Stand-in for the Flutter engine's renderer (not served): holds its FlutterJNI in a. */
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public class FlutterRenderer {
    public final FlutterJNI a;

    public FlutterRenderer(FlutterJNI jni) {
        this.a = jni;
    }
}
