/*
 * Checks how MainActivity answers calls on its platform channel and when it reports touch
 * navigation to Dart. Calls go straight to the stub engine's handlers, and a replaced dart hook
 * records what the app sends back.
 */
package app.drabetro.aac_context;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.channels.MethodCall;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Hands one Dart-side call to the handler registered on channel and returns what the Answer
     * recorded as its value. With no handler, the stub engine answers not implemented.
     */
    static Object call(MainActivity activity, String channel, String method, Object args) {
        Answer answer = new Answer();
        activity.flutterEngine.dispatch(channel, new MethodCall(method, args), answer);
        return answer.value;
    }

    @Test
    public void startJoinsThePlatformCalls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> toDart = new ArrayList<>();
        // Only the method name of each outgoing call is recorded, so the assertions check the
        // order and number of messages to Dart.
        activity.flutterEngine.dart = (channel, call, callback) -> toDart.add(call.method);
        assertEquals(35, call(activity, activity.platformChannelName, "androidSdkLevel", null));
        assertEquals(null, call(activity, activity.platformChannelName, "keyboardNavigation", true));
        // Keyboard navigation was switched on just before, and two touch-screen downs must yield a
        // single touchNavigation message, not one per event.
        for (int i = 0; i < 2; i++) {
            MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
            down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            activity.dispatchTouchEvent(down);
        }
        assertEquals(List.of("touchNavigation"), toDart);
        View host = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Keyboard navigation is switched on again so the hover path is checked on its own: two
        // hovers on the host view must add exactly one more message.
        call(activity, activity.platformChannelName, "keyboardNavigation", true);
        for (int i = 0; i < 2; i++) {
            MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
            hover.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            host.dispatchGenericMotionEvent(hover);
        }
        assertEquals(List.of("touchNavigation", "touchNavigation"), toDart);
        // vibrate is handled on neither channel, so both calls end as not implemented.
        assertEquals("notImplemented", call(activity, activity.platformChannelName, "vibrate", null));
        assertEquals("notImplemented", call(activity, activity.channelName, "vibrate", null));
    }
}
