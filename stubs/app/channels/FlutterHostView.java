/* Stand-in for the Flutter engine's host view (not served): the view that shows the Dart screens. */
package app.channels;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import channels.FlutterEngine;
import java.util.HashMap;
import java.util.Map;
import windowinfo.WindowLayoutState;

public class FlutterHostView extends FrameLayout {
    public View renderSurface;
    public SplashOverlay splashOverlay;
    public FlutterEngine engine;
    public WindowLayoutState displayFeatures;

    public FlutterHostView(Context context) {
        super(context);
    }

    /** Sends the user's text scale, clock format and brightness to Dart as a settings message. */
    public void sendUserSettings() {
        Map<String, Object> settings = new HashMap<>();
        Configuration configuration = getResources().getConfiguration();
        settings.put("textScaleFactor", configuration.fontScale);
        settings.put("alwaysUse24HourFormat", DateFormat.is24HourFormat(getContext()));
        settings.put("platformBrightness", (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light");
        engine.sendToDart("flutter/settings", new MethodCall("settings", settings), null);
    }

    public void setWindowInfoListenerDisplayFeatures(WindowLayoutState state) {
        this.displayFeatures = state;
    }
}
