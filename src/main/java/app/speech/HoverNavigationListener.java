/*
 * Watches hover events. When the activity's touchNavPending flag is armed, it reports the first
 * one that comes from a touchscreen as a touchNavigation call on the activity channel.
 */
package app.speech;

import kotlin.jvm.internal.Intrinsics;
import messaging.MethodChannel;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import app.drabetro.aac_context.MainActivity;

public final class HoverNavigationListener implements View.OnHoverListener {

    public final MainActivity activity;

    public HoverNavigationListener(MainActivity mainActivity) {

        this.activity = mainActivity;
    }

    @Override // android.view.View.OnHoverListener
    public final boolean onHover(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNull(motionEvent);
        MainActivity mainActivity = this.activity;
        // The flag is cleared even when channel is null, so the report fires at most once per
        // arming.
        if (mainActivity.touchNavPending && motionEvent.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
            mainActivity.touchNavPending = false;
            MethodChannel channel = mainActivity.channel;
            if (channel != null) {
                channel.send("touchNavigation", null, null);
            }
        }
        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }
}
