/*
 * Drives the speech channel of a real MainActivity: recognition results, the microphone permission
 * flow and listen errors. Permission answers are fed through the activity's own result dispatch,
 * and a recognizer can only be created once a recognition service is registered with the shadow
 * package manager.
 */
package app.drabetro.aac_context;

import static app.drabetro.aac_context.MainActivityTest.call;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    static final String MIC = "android.permission.RECORD_AUDIO";
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final Map<String, Object> spanish = Map.of("localeId", "es-AR");

    /**
     * Sends one call on the speech channel and returns its recorder, which stays empty while a
     * dialog or recognition is pending.
     */
    Answer speech(String method, Object args) {
        Answer answer = new Answer();
        activity.flutterEngine.dispatch(activity.channelName, new app.channels.MethodCall(method, args), answer);
        return answer;
    }

    /** The permission dialog's answer, delivered the way the system delivers it. */
    void dialog(boolean granted, boolean rationale) {
        if (granted) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(MIC);
        }
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, rationale);
        // Results use the platform's codes, 0 for granted and -1 for denied; the rationale flag
        // set above separates a denial that may be asked again from one that may not.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{MIC})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1});
        // The hidden dispatchRequestPermissionsResult is reached by reflection so the activity
        // receives the answer as it would from the system dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult", ClassParameter.from(int.class, 7301), ClassParameter.from(Intent.class, answer));
    }

    void recognitionService() {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(MIC);
        // Registers a resolvable RecognitionService so a recognizer can be created; the permission
        // is granted first so listen gets past its check.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "recognizer";
        service.serviceInfo.name = "Recognizer";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), service);
    }

    @Test
    public void listenAnswersTheBestResult() {
        recognitionService();
        Answer listen = speech("listen", spanish);
        Bundle results = new Bundle();
        results.putStringArrayList("results_recognition", new ArrayList<>(List.of("hola", "ola")));
        // Of several candidates, the first is the answer.
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("hola", listen.value);
    }

    @Test
    public void permissionRequestAnswersTheDialog() {
        Shadows.shadowOf(activity.getApplication()).denyPermissions(MIC);
        Answer first = speech("requestMicrophonePermission", null);
        // A second request while the dialog is open fails with microphone_permission_busy; a grant
        // then answers the first with true.
        assertEquals("error:microphone_permission_busy", speech("requestMicrophonePermission", null).value);
        dialog(true, false);
        assertEquals(true, first.value);
        Shadows.shadowOf(activity.getApplication()).denyPermissions(MIC);
        Answer permanent = speech("requestMicrophonePermission", null);
        // Denied without a rationale answers permanently_denied; denied with one answers false;
        // cancelListening answers a pending request with false.
        dialog(false, false);
        assertEquals("error:microphone_permission_permanently_denied", permanent.value);
        Answer denied = speech("requestMicrophonePermission", null);
        dialog(false, true);
        assertEquals(false, denied.value);
        Answer cancelled = speech("requestMicrophonePermission", null);
        speech("cancelListening", null);
        assertEquals(false, cancelled.value);
    }

    @Test
    public void listenErrors() {
        Shadows.shadowOf(activity.getApplication()).denyPermissions(MIC);
        // With the permission denied, listen fails at once.
        assertEquals("error:microphone_permission_denied", call(activity, activity.channelName, "listen", spanish));
        recognitionService();
        Answer pending = speech("listen", spanish);
        assertEquals("error:speech_busy", speech("listen", spanish).value);
        // cancelListening answers itself with null and the pending listen with speech_cancelled.
        assertEquals(null, speech("cancelListening", null).value);
        assertEquals("error:speech_cancelled", pending.value);
        Answer refused = speech("listen", spanish);
        // Recognizer error 9 is answered as microphone_permission_denied.
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(9);
        assertEquals("error:microphone_permission_denied", refused.value);
        Answer stopped = speech("listen", spanish);
        // Pausing and stopping the activity cancels the pending listen, answering it exactly once.
        controller.pause().stop();
        assertEquals("error:speech_cancelled", stopped.value);
        assertEquals(1, stopped.count);
    }
}
