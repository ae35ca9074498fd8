/*
 * Extracts one attribute from a Voice by kind: the name for 0 and for any kind above 3, installed
 * status for 1, network requirement for 2 and language tag for 3.
 */
package app.speech;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.speech.tts.Voice;

public final class VoiceAttribute implements Function1 {
    public final int kind;

    public VoiceAttribute(int kind) {

        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        Voice voice = (Voice) input;

        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(voice, "it");
                return voice.getName();
            case 1:
                // Installed means the features set lacks notInstalled.
                return Boolean.valueOf(!voice.getFeatures().contains("notInstalled"));
            case 2:
                Intrinsics.checkNotNullParameter(voice, "it");
                return Boolean.valueOf(voice.isNetworkConnectionRequired());
            case 3:
                Intrinsics.checkNotNullParameter(voice, "it");
                return voice.getLocale().toLanguageTag();
            default:
                Intrinsics.checkNotNullParameter(voice, "it");
                return voice.getName();
        }
    }
}
