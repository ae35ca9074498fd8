/* Stand-in for the Flutter engine's native bridge (not served): keeps its display listeners and flags. */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import java.util.ArrayList;
import java.util.List;

public class FlutterJNI {
    public final List<FlutterUiDisplayListener> displayListeners = new ArrayList<>();
    public int accessibilityFeatures;

    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        displayListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        displayListeners.remove(listener);
    }

    /** The first frame: each listener registered now is told once. */
    public void onFirstFrame() {
        for (FlutterUiDisplayListener listener : new ArrayList<>(displayListeners)) {
            listener.onFlutterUiDisplayed();
        }
    }

    public void setAccessibilityFeatures(int flags) {
        accessibilityFeatures = flags;
    }
}
