/*
 * Turns an utterance id and a phase into a two-entry map and sends it as a ttsEvent call on channel.
 */
package app.speech;

import kotlin.jvm.functions.Function2;
import messaging.MethodChannel;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class TtsEventEmitter implements Function2 {
    public final MethodChannel channel;

    public TtsEventEmitter(MethodChannel channel) {

        this.channel = channel;
    }

    @Override
    public final Object invoke(Object idArg, Object phaseArg) {
        String utteranceId = (String) idArg;
        String phase = (String) phaseArg;
        Intrinsics.checkNotNullParameter(utteranceId, "id");
        Intrinsics.checkNotNullParameter(phase, "phase");
        // The map keys are id and phase; for example, id r1 with phase started.
        Map event = MapsKt.mapOf(new Pair("id", utteranceId), new Pair("phase", phase));
        channel.send("ttsEvent", event, null);
        return Unit.INSTANCE;
    }
}
