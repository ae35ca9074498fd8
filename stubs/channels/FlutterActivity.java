/*
 * Stand-in for the Flutter host activity (not served): creates the engine and its host view as
 * the content, then gives the engine to configureFlutterEngine, as the real host does.
 */
package channels;

import android.app.Activity;
import android.os.Bundle;
import app.channels.FlutterHostView;

public class FlutterActivity extends Activity {
    public FlutterEngine flutterEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        FlutterHostView hostView = new FlutterHostView(this);
        hostView.engine = flutterEngine;
        setContentView(hostView);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }
}
