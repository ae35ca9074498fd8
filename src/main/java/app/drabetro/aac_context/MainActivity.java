/*
 * Hosts the Flutter UI and ties the activity lifecycle to three helpers: a lazily created
 * FilePicker, a lazily created SpeechController reached through getPermissionHandler, and an
 * optional TtsEngine in tts. onResume marks the controller available and restarts the engine.
 * onStop halts audio, listening and speech. onDestroy also answers any pending pick with null and
 * shuts the executors down. Activity and permission results go to the picker and controller by
 * request code, and a down touch can send one "touchNavigation" event over channel while
 * touchNavPending is true.
 */
package app.drabetro.aac_context;

import kotlin.LazyKt;

import channels.FlutterActivity;
import channels.FlutterEngine;
import app.channels.MethodCallRouter;
import app.speech.SnapshotDatabase;
import app.speech.SpeechCallHandler;
import app.speech.TtsEventEmitter;
import app.channels.FlutterHostView;

import messaging.MethodChannel;

import plugin.MethodResult;

import kotlin.Lazy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import app.speech.FilePicker;
import app.speech.HoverNavigationListener;
import app.speech.PickRequest;
import app.speech.PickerTask;
import app.speech.ProviderFactory;
import app.speech.SpeechController;
import app.speech.TtsEngine;

import permissions.RationaleApi31;
import permissions.RationaleApi32;
import permissions.RationaleLegacy;

public final class MainActivity extends FlutterActivity {
    /**
     * Every lifecycle method here checks this for null before use, so the activity runs without an
     * engine.
     */
    public TtsEngine tts;
    /**
     * When null, the touch-navigation event is dropped, but the pending flag is still cleared.
     */
    public MethodChannel channel;
    /**
     * One-shot flag: dispatchTouchEvent clears it on the first qualifying down event, so each
     * setting yields at most one event.
     */
    public boolean touchNavPending;
    /**
     * The value is cast to FilePicker wherever it is read, so the factory built with argument 0
     * must produce one; it is created on first getValue.
     */
    public final Lazy pickerLazy = LazyKt.lazy(new ProviderFactory(this, 0));
    public final String channelName = "app.drabetro/assistive_speech";
    public final String platformChannelName = "app.drabetro/platform";
    public final String filesChannelName = "app.drabetro/files";
    public final String storageChannelName = "app.drabetro/storage";
    /**
     * Read only through getPermissionHandler, which casts the lazily created value to
     * SpeechController.
     */
    public final Lazy permissionLazy = LazyKt.lazy(new ProviderFactory(this, 1));

    /**
     * Called by the host once its engine exists: joins the four handler sets, each to its channel.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        this.channel = new MethodChannel(flutterEngine, channelName);
        this.tts = new TtsEngine(this, new TtsEventEmitter(this.channel));
        this.channel.setMethodCallHandler(new SpeechCallHandler(this, 1));
        new MethodChannel(flutterEngine, platformChannelName).setMethodCallHandler(new SpeechCallHandler(this, 0));
        new MethodChannel(flutterEngine, filesChannelName).setMethodCallHandler(new MethodCallRouter(2, pickerLazy.getValue()));
        new MethodChannel(flutterEngine, storageChannelName).setMethodCallHandler(new MethodCallRouter(0, new SnapshotDatabase(this)));
    }

    public final SpeechController getPermissionHandler() {
        return (SpeechController) this.permissionLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
        // Starting at the decor view lets the recursion reach Flutter host views nested at any
        // depth.
        attachHoverListeners(decorView);
    }

    /**
     * Depth-first walk: a FlutterHostView gets a new HoverNavigationListener, and any ViewGroup,
     * including a host view that is also a group, has each child visited in turn.
     */
    public final void attachHoverListeners(View view) {
        if (view instanceof FlutterHostView) {
            view.setOnHoverListener(new HoverNavigationListener(this));
        }
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                attachHoverListeners(child);
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only a down event from a touchscreen source, and only while the flag
        // is set, triggers the send; the flag is cleared before sending.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && this.touchNavPending && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
            this.touchNavPending = false;
            MethodChannel channel = this.channel;
            if (channel != null) {
                channel.send("touchNavigation", null, null);
            }
        }
        // The event is always passed on to normal dispatch, so the notification never consumes the
        // touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FilePicker handler = (FilePicker) this.pickerLazy.getValue();
        if (requestCode != 8211) {
            return;
        }
        PickRequest request = handler.pickRequest;
        // No pending request means there is nothing to answer, for example after onDestroy cleared
        // it.
        if (request == null) {
            return;
        }
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }
        // If the result is not RESULT_OK (-1) or no URI came back, the request is cleared and
        // answered with null on the calling thread.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            handler.pickRequest = null;
            request.result.success(null);
            return;
        }
        Executor executor = handler.executor;
        // Task type 0 reads or writes the document on the picker's single background thread;
        // pickRequest stays set so the later delivery can match it.
        Runnable task = new PickerTask(uri, handler, request, 0);
        executor.execute(task);
    }

    @Override
    public final void onDestroy() {
        FilePicker picker = (FilePicker) this.pickerLazy.getValue();
        // A pending pick is answered with null before the executor shuts down, so the Dart caller
        // is not left waiting; shutdown still lets queued tasks run, and their deliveries then
        // find no matching request.
        picker.audioPlayer.finish(false);
        PickRequest request = picker.pickRequest;
        picker.pickRequest = null;
        if (request != null) {
            request.result.success(null);
        }
        picker.executor.shutdown();
        SpeechController permission = getPermissionHandler();
        // inactive is never reset in this class, so onResume and onRequestPermissionsResult treat
        // the controller as gone from here on.
        permission.inactive = true;
        permission.available = false;
        permission.cancelListening();
        TtsEngine engine = this.tts;
        if (engine != null) {
            // closed keeps onResume from restarting the engine; shutdownNow also tries to
            // interrupt running work.
            engine.closed = true;
            engine.resumed = false;
            engine.stopSpeaking(null);
            engine.release();
            engine.executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is taken and cleared first, so each permission request is answered at most
        // once.
        if (requestCode == 7301) {
            SpeechController permissionHandler = getPermissionHandler();
            boolean shouldShowRequestPermissionRationale = false;
            permissionHandler.permissionPending = false;
            MethodResult callback = permissionHandler.permissionCallback;
            permissionHandler.permissionCallback = null;
            if (callback != null) {
                // After destroy or while stopped, the answer is false whatever was granted.
                if (permissionHandler.inactive || !permissionHandler.available) {
                    callback.success(Boolean.FALSE);
                    return;
                }
                // Granted only when the permission check passes and the first result is 0
                // (PERMISSION_GRANTED); an empty result array falls through to a plain false.
                if (permissionHandler.hasRecordAudioPermission()) {
                    Integer firstResult = grantResults.length == 0 ? null : grantResults[0];
                    if (firstResult != null && firstResult.intValue() == PackageManager.PERMISSION_GRANTED) {
                        callback.success(Boolean.valueOf(true));
                        return;
                    }
                }
                // A denial for which no rationale should be shown is reported as a permanent
                // denial through an error code the Dart side can match; otherwise the answer is
                // false.
                if (grantResults.length != 0) {
                    if (Build.VERSION.SDK_INT >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO")) {
                        Activity activity = permissionHandler.activity;
                        // The rationale check goes through a per-API helper: one for 32 and above,
                        // one for exactly 31, and one for older versions.
                        shouldShowRequestPermissionRationale = Build.VERSION.SDK_INT >= 32 ? RationaleApi32.shouldShowRationale(activity, "android.permission.RECORD_AUDIO") : Build.VERSION.SDK_INT == 31 ? RationaleApi31.shouldShowRationale(activity, "android.permission.RECORD_AUDIO") : RationaleLegacy.shouldShowRationale(activity, "android.permission.RECORD_AUDIO");
                    }
                    if (!shouldShowRequestPermissionRationale) {
                        callback.error("microphone_permission_permanently_denied", "Enable microphone permission in Android settings", null);
                        return;
                    }
                }
                callback.success(Boolean.FALSE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SpeechController permission = getPermissionHandler();
        // Availability returns only if onDestroy has not run.
        if (!permission.inactive) {
            permission.available = true;
        }
        TtsEngine engine = this.tts;
        if (engine != null && !engine.closed) {
            engine.resumed = true;
            engine.start();
        }
    }

    @Override
    public final void onStop() {
        ((FilePicker) this.pickerLazy.getValue()).audioPlayer.finish(false);
        SpeechController permission = getPermissionHandler();
        permission.available = false;
        permission.cancelListening();
        TtsEngine engine = this.tts;
        if (engine != null) {
            engine.resumed = false;
            engine.stopSpeaking(null);
        }
        super.onStop();
    }
}
