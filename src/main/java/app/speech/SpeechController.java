/*
 * Holds microphone state for one activity: at most one recognition session, at most one stored
 * permission callback, and the inactive and available flags that gate both. SpeechCallHandler's
 * listen creates a session, SpeechResultListener ends it through finishSession, and
 * cancelListening ends it early. Both ending paths clear session before the recognizer is torn
 * down, so later callbacks find no match.
 */
package app.speech;

import plugin.MethodResult;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SpeechController {

    public final Activity activity;

    /**
     * Must be true, with inactive false, for listen to start and for a session to end with a
     * transcript.
     */
    public boolean available;

    public boolean inactive;

    /**
     * Holds the call result of a pending permission request; cancelListening answers it with FALSE
     * and clears it.
     */
    public MethodResult permissionCallback;
    public boolean permissionPending;
    /**
     * The active recognition session; while it is non-null, new listen calls fail with
     * speech_busy.
     */
    public SpeechSession session;

    public SpeechController(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Bit 2 of defaults replaces transcript with an empty string and bit 4 clears errorCode;
     * callers pass 2 for errors and 4 for results. A session that is no longer current is ignored,
     * so each session gets at most one reply from here.
     */
    public static void finishSession(SpeechController speechController, SpeechSession speechSession, String transcript, String errorCode, int defaults) {
        if ((defaults & 2) != 0) {
            transcript = "";
        }
        if ((defaults & 4) != 0) {
            errorCode = null;
        }
        SpeechSession currentSession = speechController.session;

        if (currentSession == speechSession) {
            speechController.session = null;
            SpeechRecognizer speechRecognizer = speechSession.recognizer;

            speechSession.recognizer = null;
            if (speechRecognizer != null) {
                // cancel and destroy are guarded separately, so a failing cancel still lets
                // destroy and the reply run.
                try {
                    speechRecognizer.cancel();
                } catch (RuntimeException ignore) {
                }
            }
            if (speechRecognizer != null) {
                try {
                    speechRecognizer.destroy();
                } catch (RuntimeException ignore) {
                }
            }
            boolean wasInactive = speechController.inactive;

            MethodResult methodResult = speechSession.result;
            // Priority: inactivity beats revoked permission, which beats a recognizer error code;
            // for example, an error while inactive is still reported as speech_cancelled.
            if (wasInactive || !speechController.available) {
                methodResult.error("speech_cancelled", "Microphone session is inactive", null);
            } else if (!speechController.hasRecordAudioPermission()) {
                methodResult.error("microphone_permission_denied", "Microphone permission was revoked", null);
            } else if (errorCode != null) {
                methodResult.error(errorCode, "Recognition could not complete", null);
            } else {
                methodResult.success(transcript);
            }
        }
    }

    /**
     * Answers a pending permission request with FALSE and cancels any active session with
     * speech_cancelled; when neither is pending, it does nothing.
     */
    public final void cancelListening() {
        MethodResult methodResult = this.permissionCallback;

        this.permissionCallback = null;
        if (methodResult != null) {
            methodResult.success(Boolean.FALSE);
        }
        SpeechSession speechSession = this.session;
        if (speechSession == null) {
            return;
        }
        // session is cleared before teardown, so a listener callback during cancel finds no
        // matching session in finishSession.
        this.session = null;
        SpeechRecognizer speechRecognizer = speechSession.recognizer;

        speechSession.recognizer = null;
        if (speechRecognizer != null) {
            try {
                speechRecognizer.cancel();
            } catch (RuntimeException ignore) {
            }
        }
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (RuntimeException ignore) {
            }
        }
        speechSession.result.error("speech_cancelled", "Recognition cancelled", null);
    }

    /**
     * A permission state of 0 counts as granted; for RECORD_AUDIO the state comes from
     * checkPermission with this process's pid and uid.
     */
    public final boolean hasRecordAudioPermission() {
        boolean granted;
        int permissionState;

        int sdkLevel = Build.VERSION.SDK_INT;
        Activity activity = this.activity;
        if (sdkLevel < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO")) {
            android.app.NotificationManager notificationManager = activity.getSystemService(android.app.NotificationManager.class);
            if (sdkLevel >= 24) {
                granted = notificationManager.areNotificationsEnabled();
            } else {
                // Older releases expose the notification app-op only through reflection
                AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService("appops");
                ApplicationInfo applicationInfo = activity.getApplicationInfo();
                String packageName = activity.getApplicationContext().getPackageName();
                int uid = applicationInfo.uid;
                try {
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method method = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field declaredField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    Integer op = (Integer) declaredField.get(Integer.class);
                    int opValue = op.intValue();
                    Object mode = method.invoke(appOpsManager, Integer.valueOf(opValue), Integer.valueOf(uid), packageName);
                    granted = ((Integer) mode).intValue() == 0;
                } catch (ClassNotFoundException ignored) {
                    granted = true;
                } catch (NoSuchFieldException ignored) {
                    granted = true;
                } catch (NoSuchMethodException ignored) {
                    granted = true;
                } catch (InvocationTargetException ignored) {
                    granted = true;
                } catch (RuntimeException ignored) {
                    granted = true;
                } catch (IllegalAccessException ignored) {
                    granted = true;
                }
            }
            if (granted) {
                permissionState = 0;
            } else {
                permissionState = -1;
            }
        } else {
            permissionState = activity.checkPermission("android.permission.RECORD_AUDIO", android.os.Process.myPid(), android.os.Process.myUid());
        }
        return permissionState == 0;
    }
}
