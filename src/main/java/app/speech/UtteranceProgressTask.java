/*
 * Applies a progress report to the current utterance only when its nativeId matches, so reports
 * for stopped or replaced utterances are dropped.
 */
package app.speech;

import kotlin.jvm.internal.Intrinsics;

public final class UtteranceProgressTask implements Runnable {

    public final TtsEngine engine;


    public final String state;

    public final boolean stopOnError;

    public final String utteranceId;

    public UtteranceProgressTask(TtsEngine ttsEngine, String utteranceId, String state, boolean stopOnError) {

        this.engine = ttsEngine;

        this.utteranceId = utteranceId;

        this.state = state;

        this.stopOnError = stopOnError;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TtsEngine ttsEngine = this.engine;
        Utterance utterance = ttsEngine.currentUtterance;
        if (utterance != null && Intrinsics.areEqual(utterance.nativeId, utteranceId)) {
            String phase = this.state;
            // started is emitted at most once per utterance through the started flag. Any other
            // state finishes the utterance with that phase, and stopOnError also releases the
            // engine.
            if (phase.equals("started")) {
                if (!utterance.started) {
                    utterance.started = true;
                    ttsEngine.events.invoke(utterance.requestId, phase);
                }
            } else {
                ttsEngine.finishUtterance(utterance, phase, "tts_error");
                if (stopOnError) {
                    ttsEngine.release();
                }
            }
        }
    }
}
