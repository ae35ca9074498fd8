/*
 * Applies a TextToSpeech init result on the handler after TtsInitListener posts it, ignoring
 * results for a released engine or an older generation. Status 0 marks the engine initialized and
 * records its default engine name. A mismatch between requestedEngine and expectedEngine(), or
 * between requestedEngine and the reported name, undoes that and releases the engine.
 */
package app.speech;

import kotlin.jvm.internal.Intrinsics;

import android.speech.tts.TextToSpeech;

public final class EngineInitTask implements Runnable {

    public final TtsEngine engine;
    public final int generation;

    public final int status;

    public EngineInitTask(TtsEngine ttsEngine, int generation, int status) {

        this.engine = ttsEngine;

        this.generation = generation;

        this.status = status;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TtsEngine ttsEngine = this.engine;
        if (!ttsEngine.released && generation == ttsEngine.generation) {
            ttsEngine.initializing = false;
            boolean succeeded = this.status == TextToSpeech.SUCCESS;
            ttsEngine.initialized = succeeded;
            TextToSpeech textToSpeech = ttsEngine.engine;
            ttsEngine.engineName = succeeded && textToSpeech != null ? textToSpeech.getDefaultEngine() : null;
            if (!Intrinsics.areEqual(ttsEngine.requestedEngine, ttsEngine.expectedEngine())) {
                ttsEngine.initialized = false;
            }
            String requested = ttsEngine.requestedEngine;
            // For example, a requested engine x with default engine y leaves initialized false, so
            // the engine is released.
            if (requested != null && !Intrinsics.areEqual(ttsEngine.engineName, requested)) {
                ttsEngine.initialized = false;
            }
            if (!ttsEngine.initialized) {
                ttsEngine.release();
            }
        }
    }
}
