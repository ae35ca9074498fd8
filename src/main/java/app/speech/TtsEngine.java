/*
 * The activity's text-to-speech engine: connects a TextToSpeech for the system's default engine on
 * a background thread, tracks its generation so late init results are dropped, and carries the
 * current utterance until its progress, a stop, a release or the start timeout finishes it.
 */
package app.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import plugin.MethodResult;

public final class TtsEngine {
    public static long utteranceCounter;

    public final Context context;
    /** Receives (requestId, phase) for each progress event. */
    public final Function2 events;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
    /** Ends an utterance that has not started a second after speak as tts_timeout. */
    public final Runnable timeoutTask = () -> {
        Utterance utterance = this.currentUtterance;
        if (utterance != null && !utterance.started) {
            finishUtterance(utterance, "error", "tts_timeout");
        }
    };

    public volatile TextToSpeech engine;
    public String engineName;
    public String requestedEngine;
    public boolean initializing;
    public boolean initialized;
    public boolean released;
    public volatile int generation;
    public boolean closed;
    public boolean resumed;
    public Utterance currentUtterance;

    public TtsEngine(Context context, Function2 events) {
        this.context = context;
        this.events = events;
    }

    /** The system's current default TTS engine setting. */
    public final String expectedEngine() {
        return Settings.Secure.getString(context.getContentResolver(), "tts_default_synth");
    }

    /**
     * Connects a new generation's TextToSpeech when none is there or starting, or in place of one
     * made for another default engine than the system's current one.
     */
    public final void start() {
        if (initializing || engine != null && Intrinsics.areEqual(requestedEngine, expectedEngine())) {
            return;
        }
        release();
        released = false;
        initializing = true;
        int connection = ++generation;
        String name = requestedEngine = expectedEngine();
        executor.execute(() -> {
            TextToSpeech speech = new TextToSpeech(context, new TtsInitListener(this, connection), name);
            speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    handler.post(new UtteranceProgressTask(TtsEngine.this, utteranceId, "started", false));
                }

                @Override
                public void onDone(String utteranceId) {
                    handler.post(new UtteranceProgressTask(TtsEngine.this, utteranceId, "done", false));
                }

                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    handler.post(new UtteranceProgressTask(TtsEngine.this, utteranceId, "stopped", false));
                }

                @Override
                public void onError(String utteranceId) {
                    handler.post(new UtteranceProgressTask(TtsEngine.this, utteranceId, "error", true));
                }
            });
            if (connection == generation) {
                engine = speech;
            } else {
                speech.shutdown();
            }
        });
    }

    /** The initialized engine, or null after answering result with tts_unavailable. */
    public final TextToSpeech ensureEngine(MethodResult result) {
        if (!closed && resumed) {
            if (initialized && engine != null) {
                return engine;
            }
            start();
        }
        result.error("tts_unavailable", "The TTS engine is not ready; retry", null);
        return null;
    }

    public final void stopSpeaking(MethodResult result) {
        Utterance utterance = currentUtterance;
        if (utterance != null) {
            finishUtterance(utterance, "stopped", null);
        }
        TextToSpeech speech = engine;
        if (speech != null) {
            try {
                speech.stop();
            } catch (RuntimeException ignored) {
            }
        }
        if (result != null) {
            result.success(null);
        }
    }

    /** For the current utterance only: sends its phase and answers its call. */
    public final void finishUtterance(Utterance utterance, String phase, String errorCode) {
        if (currentUtterance != utterance) {
            return;
        }
        currentUtterance = null;
        handler.removeCallbacks(timeoutTask);
        events.invoke(utterance.requestId, phase);
        if (phase.equals("error")) {
            utterance.callback.error(errorCode, "The phrase could not be spoken", null);
        } else {
            utterance.callback.success(phase);
        }
    }

    public final void release() {
        Utterance utterance = currentUtterance;
        if (utterance != null) {
            finishUtterance(utterance, "error", "tts_unavailable");
        }
        TextToSpeech speech = engine;
        engine = null;
        engineName = null;
        initialized = false;
        initializing = false;
        released = true;
        if (speech != null) {
            try {
                speech.shutdown();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
