/*
 * Reacts to content change notifications in one of three ways selected by kind. Kind 0 pushes user
 * settings to a FlutterHostView, kind 1 requeries a CursorListAdapter's cursor, and kind 2
 * recomputes a flag on an AccessibilityBridge from the system transition animation scale. The two
 * onChange overloads hand off to each other, so a notification arriving through either one reaches
 * the branch for its kind.
 */
package app.channels;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import cursor.CursorBackedAdapter;

import io.flutter.view.AccessibilityBridge;

import widget.CursorListAdapter;

public final class ContentChangeObserver extends ContentObserver {

    public final int kind;

    public final Object target;

    /**
     * target must match kind: a FlutterHostView for 0, a CursorListAdapter for 1, and an
     * AccessibilityBridge for 2. A mismatch fails with ClassCastException on the first change.
     */
    public ContentChangeObserver(Object target, Handler handler, int kind) {
        super(handler);
        this.kind = kind;
        this.target = target;
    }

    @Override // android.database.ContentObserver
    public boolean deliverSelfNotifications() {
        // Kinds 0 and 1 also receive changes made through their own observer, while kind 2 keeps
        // the platform default.
        switch (this.kind) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                super.onChange(selfChange);
                FlutterHostView flutterHostView = (FlutterHostView) target;
                // Settings are sent only once the view has an engine; before that the change is
                // dropped.
                if (flutterHostView.engine != null) {
                    flutterHostView.sendUserSettings();
                    break;
                }
                break;
            case 1:
                CursorBackedAdapter adapter = (CursorListAdapter) target;
                // The cursor is requeried only when the adapter asked for automatic requery and
                // the cursor is still open, and dataValid records whether requery succeeded.
                if (adapter.autoRequery) {
                    Cursor cursor = adapter.cursor;
                    if (cursor != null && !cursor.isClosed()) {
                        Cursor current = adapter.cursor;
                        adapter.dataValid = current.requery();
                        break;
                    }
                }
                break;
            default:
                // Kind 2 does its work in the two-argument overload, so the change is forwarded
                // there with no Uri.
                onChange(selfChange, null);
                break;
        }
    }

    /**
     * Kind 1 constructor; new Handler() binds to the calling thread's Looper, so that thread must
     * have one.
     */
    public ContentChangeObserver(CursorListAdapter adapter) {
        super(new Handler());
        this.kind = 1;
        this.target = adapter;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                super.onChange(selfChange, uri);
                break;
            case 1:
            default:
                // For kinds 0 and 1 the platform default forwards to the one-argument onChange,
                // where their handling lives.
                super.onChange(selfChange, uri);
                break;
            case 2:
                AccessibilityBridge bridge = (AccessibilityBridge) target;
                if (!bridge.released) {
                    // Flag 4 mirrors whether system animations are turned off.
                    if (Settings.Global.getFloat(bridge.contentResolver, "transition_animation_scale", 1.0f) == 0.0f) {
                        bridge.accessibilityFeatureFlags = 4 | bridge.accessibilityFeatureFlags;
                    } else {
                        // -5 has every bit set except the 4 bit, so only that flag is cleared; the
                        // whole value is then passed to setAccessibilityFeatures.
                        bridge.accessibilityFeatureFlags &= -5;
                    }
                    bridge.accessibilityChannel.flutterJNI.setAccessibilityFeatures(bridge.accessibilityFeatureFlags);
                    break;
                }
                break;
        }
    }
}
