/*
 * Receives recognizer callbacks for one session and ends that session through
 * SpeechController.finishSession; only onError and onResults act, the other callbacks are empty.
 * Because finishSession compares the session with the controller's current one, callbacks arriving
 * after a cancel or a newer listen change nothing.
 */
package app.speech;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.List;

public final class SpeechResultListener implements RecognitionListener {

    public final SpeechController controller;

    public final SpeechSession session;

    public SpeechResultListener(SpeechController speechController, SpeechSession speechSession) {

        this.controller = speechController;

        this.session = speechSession;
    }

    @Override // android.speech.RecognitionListener
    public final void onBeginningOfSpeech() {
    }

    @Override // android.speech.RecognitionListener
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override // android.speech.RecognitionListener
    public final void onEndOfSpeech() {
    }

    @Override // android.speech.RecognitionListener
    public final void onError(int errorCode) {
        String errorName;
        // Code 9 is reported as microphone_permission_denied and every other code as
        // speech_recognition_error; flag 2 turns the null transcript into an empty string.
        if (errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            errorName = "microphone_permission_denied";
        } else {
            errorName = "speech_recognition_error";
        }
        SpeechController.finishSession(controller, session, null, errorName, 2);
    }

    @Override // android.speech.RecognitionListener
    public final void onEvent(int eventType, Bundle bundle) {
    }

    @Override // android.speech.RecognitionListener
    public final void onPartialResults(Bundle bundle) {
    }

    @Override // android.speech.RecognitionListener
    public final void onReadyForSpeech(Bundle bundle) {
    }

    @Override // android.speech.RecognitionListener
    public final void onResults(Bundle bundle) {
        String firstResult;
        String transcript;
        List<String> stringArrayList;
        // A null bundle, a missing list or an empty list all give an empty transcript. For
        // example, [hola, ola] gives hola and [] gives an empty string.
        if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
            firstResult = null;
        } else if (stringArrayList.isEmpty()) {
            firstResult = null;
        } else {
            firstResult = stringArrayList.get(0);
        }
        if (firstResult == null) {
            transcript = "";
        } else {
            transcript = firstResult;
        }
        // Flag 4 clears the error code, so finishSession answers with the transcript unless the
        // controller became inactive or unavailable or permission was revoked.
        SpeechController.finishSession(controller, session, transcript, null, 4);
    }

    @Override // android.speech.RecognitionListener
    public final void onRmsChanged(float rmsdB) {
    }
}
