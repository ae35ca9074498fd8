/*
 * Forwards each init status to the engine's handler as an EngineInitTask, tagged with the
 * generation this listener was created for, so that task can discard stale generations.
 */
package app.speech;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final TtsEngine engine;
    public final int generation;

    public TtsInitListener(TtsEngine ttsEngine, int generation) {

        this.engine = ttsEngine;

        this.generation = generation;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        TtsEngine ttsEngine = this.engine;
        ttsEngine.handler.post(new EngineInitTask(ttsEngine, generation, status));
    }
}
