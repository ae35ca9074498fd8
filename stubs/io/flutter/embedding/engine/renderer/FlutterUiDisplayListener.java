/* Stand-in for the Flutter engine's first-frame listener (not served): a() on display, b() when it stops. */
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void a();

    void b();
}
