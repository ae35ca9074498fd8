/*
 * Per-voice function whose meaning and argument type depend on kind. Kind 0 takes a Locale and
 * yields a sort key, kind 1 takes a language string and yields a match test, and any other kind
 * takes a TtsEngine and builds the voice description that listVoices returns.
 */
package app.speech;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.speech.tts.Voice;

import java.util.Locale;

public final class VoiceMapper implements Function1 {
    public final int kind;

    public final Object value;

    public VoiceMapper(int kind, Object value) {

        this.kind = kind;

        this.value = value;
    }

    @Override
    public final Object invoke(Object input) {
        boolean sameLanguage;

        int mapperKind = kind;
        Object argument = value;
        Voice voice = (Voice) input;
        switch (mapperKind) {
            case 0:
                Intrinsics.checkNotNullParameter(voice, "it");
                // Yields false for an exact locale match such as es-AR against es-AR and true for
                // es-ES, so exact matches get the smaller key.
                return Boolean.valueOf(!Intrinsics.areEqual(voice.getLocale(), (Locale) argument));
            case 1:
                String language = voice.getLocale().getLanguage();
                String requestedLanguage = (String) argument;
                // A voice language of null matches only a null request; otherwise case is ignored.
                if (language == null) {
                    sameLanguage = requestedLanguage == null;
                } else {
                    sameLanguage = language.equalsIgnoreCase(requestedLanguage);
                }
                return Boolean.valueOf(sameLanguage);
            default:
                // Each description has five entries: id from the voice name, the engine's
                // engineName, the locale tag, requiresNetwork and quality.
                Pair[] pairs = new Pair[5];
                pairs[0] = new Pair("id", voice.getName());
                pairs[1] = new Pair("engine", ((TtsEngine) argument).engineName);
                pairs[2] = new Pair("locale", voice.getLocale().toLanguageTag());
                pairs[3] = new Pair("requiresNetwork", Boolean.valueOf(voice.isNetworkConnectionRequired()));
                pairs[4] = new Pair("quality", Integer.valueOf(voice.getQuality()));
                return MapsKt.mapOf(pairs);
        }
    }
}
