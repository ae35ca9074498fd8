/*
 * One-shot callback: once the UI shows, it unregisters itself from the renderer and runs a deferred
 * task. It then tears down the host's splash overlay, unless the host's render surface is itself a
 * SplashOverlay.
 */
package app.channels;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import tasks.DeferredTask;

public final class DisplayingUiListener implements FlutterUiDisplayListener {

    public final FlutterHostView host;

    public final FlutterRenderer renderer;

    public final DeferredTask onDisplayed;

    public DisplayingUiListener(FlutterHostView host, FlutterRenderer renderer, DeferredTask onDisplayed) {
        this.host = host;
        this.renderer = renderer;
        this.onDisplayed = onDisplayed;
    }

    @Override // io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
    public final void onFlutterUiDisplayed() {
        // Unregistering first means later display events no longer reach this listener, so the
        // task and the cleanup run once.
        this.renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
        this.onDisplayed.run();
        FlutterHostView flutterHostView = this.host;
        if (flutterHostView.renderSurface instanceof SplashOverlay) {
            return;
        }
        SplashOverlay splashOverlay = flutterHostView.splashOverlay;
        if (splashOverlay != null) {
            splashOverlay.detach();
            // The field is read again after detach(), so the reader is closed and the view removed
            // only if the field is still set.
            SplashOverlay current = flutterHostView.splashOverlay;
            if (current != null) {
                current.reader.close();
                flutterHostView.removeView(flutterHostView.splashOverlay);
                flutterHostView.splashOverlay = null;
            }
        }
    }

    @Override // io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
    public final void onFlutterUiNoLongerDisplayed() {
    }
}
