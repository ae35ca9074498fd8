/*
 * Turns an utterance id and a phase into a two-entry map and sends it as a ttsEvent call on sink.
 */
package app.speech;

import app.drabetro.aac_context.MainActivity;

import java.util.Map;

public final class TtsEventEmitter implements b1.p_2 {
    public final H.n_2 sink;

    public TtsEventEmitter(H.n_2 channel) {

        this.sink = channel;
    }

    @Override
    public final Object g(Object idArg, Object phaseArg) {
        String utteranceId = (String) idArg;
        String phase = (String) phaseArg;
        int flags = MainActivity.DEFAULT_FLAGS;
        c1.h_2.e(utteranceId, "id");
        c1.h_2.e(phase, "phase");
        // The map keys are id and phase; for example, id r1 with phase started.
        Map event = R0.p_2.u0(new Q0.b_2("id", utteranceId), new Q0.b_2("phase", phase));
        sink.j("ttsEvent", event, null);
        return Q0.g_2.a;
    }
}
