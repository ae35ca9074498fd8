/*
 * One recognition request: the listen call's result, the recognizer once created, and the
 * listener that ends the session.
 */
package app.speech;

import android.speech.SpeechRecognizer;

import plugin.MethodResult;

public final class SpeechSession {
    public final MethodResult result;
    public SpeechRecognizer recognizer;
    public SpeechResultListener listener;

    public SpeechSession(MethodResult result) {
        this.result = result;
    }
}
