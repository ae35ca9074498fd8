/*
 * Per-voice function whose meaning and argument type depend on kind. Kind 0 takes a Locale and
 * yields a sort key, kind 1 takes a language string and yields a match test, and any other kind
 * takes a TtsEngine and builds the voice description that listVoices returns.
 */
package app.speech;

import android.speech.tts.Voice;

import java.util.Locale;

public final class VoiceMapper implements b1.l_2 {
    public final int kind;

    public final Object value;

    public VoiceMapper(int kind, Object value) {

        this.kind = kind;

        this.value = value;
    }

    @Override
    public final Object i(Object input) {
        boolean sameLanguage;

        int mapperKind = kind;
        Object argument = value;
        Voice voice = (Voice) input;
        switch (mapperKind) {
            case 0:
                c1.h_2.e(voice, "it");
                // Yields false for an exact locale match such as es-AR against es-AR and true for
                // es-ES, so exact matches get the smaller key.
                return Boolean.valueOf(!c1.h_2.a(voice.getLocale(), (Locale) argument));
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
                Q0.b_2[] pairs = new Q0.b_2[5];
                pairs[0] = new Q0.b_2("id", voice.getName());
                pairs[1] = new Q0.b_2("engine", ((TtsEngine) argument).engineName);
                String languageTag = voice.getLocale().toLanguageTag();
                Q0.b_2 localePair = new Q0.b_2("locale", languageTag);
                pairs[2] = localePair;
                pairs[3] = new Q0.b_2("requiresNetwork", Boolean.valueOf(voice.isNetworkConnectionRequired()));
                pairs[4] = new Q0.b_2("quality", Integer.valueOf(voice.getQuality()));
                return R0.p_2.u0(pairs);
        }
    }
}
