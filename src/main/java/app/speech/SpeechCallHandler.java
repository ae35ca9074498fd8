/*
 * Answers method calls whose name is in methodCall.method, with arguments read through methodCall.argument or
 * methodCall.arguments, and picks one of two call sets by mode. Mode 0 reports the platform level and arms
 * or disarms the touchNavPending flag that HoverNavigationListener later consumes. Any other mode
 * serves speech. listen and requestMicrophonePermission go through the activity's
 * SpeechController, whose session and pending-permission state make overlapping requests fail.
 * speak, previewVoice, listVoices and stopSpeaking go through the activity's TtsEngine, whose
 * currentUtterance carries a speak result until progress callbacks finish it.
 */
package app.speech;

import plugin.MethodResult;
import app.channels.MethodCall;
import messaging.CallHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;
import java.util.Comparator;

import app.drabetro.aac_context.MainActivity;



import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SpeechCallHandler implements CallHandler {
    /**
     * Selects the call set in onMethodCall: 0 for the platform calls, every other value for the speech calls.
     */
    public final int mode;

    /**
     * Host whose tts, getPermissionHandler() and touchNavPending the calls act on.
     */
    public final MainActivity activity;

    public SpeechCallHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;

        this.activity = mainActivity;
    }

    /**
     * Dispatches on mode, then on the method name. Within a branch the checks run in order and the
     * first failing one returns, so later steps can assume the earlier conditions hold.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String method = methodCall.method;
                boolean isSdkLevel = Intrinsics.areEqual(method, "androidSdkLevel");
                MainActivity mainActivity = this.activity;
                if (isSdkLevel) {
                    // The platform API level from Build.VERSION.SDK_INT is passed to
                    // methodResult.success as an Integer.
                    methodResult.success(Integer.valueOf(Build.VERSION.SDK_INT));
                } else if (Intrinsics.areEqual(method, "keyboardNavigation")) {
                    // Arms or disarms the one-shot flag that HoverNavigationListener clears on the
                    // next touchscreen hover event.
                    mainActivity.touchNavPending = Intrinsics.areEqual(methodCall.arguments, Boolean.TRUE);
                    methodResult.success(null);
                } else {
                    // Names outside this set in mode 0 end here.
                    methodResult.notImplemented();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String methodName = methodCall.method;
                // A null name skips the switch and reaches methodResult.notImplemented() below.
                if (methodName != null) {
                    MainActivity hostActivity = this.activity;
                    // The equals test inside each case is what actually selects a branch; a name
                    // that fails it breaks out to methodResult.notImplemented().
                    switch (methodName.hashCode()) {
                        case -1371133366:
                            // A preview is spoken like any other phrase
                            if (methodName.equals("previewVoice")) {
                                speak(hostActivity, methodCall, methodResult);
                                return;
                            }
                            break;
                        case -1348546932:
                            if (methodName.equals("openTtsSettings")) {
                                // The outer try also catches a failure of the fallback start,
                                // since ActivityNotFoundException is a RuntimeException, and turns
                                // it into tts_settings_unavailable instead of a crash.
                                try {
                                    try {
                                        // The TTS settings screen is tried first; where no
                                        // activity handles it, the general settings screen is
                                        // opened instead.
                                        hostActivity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                    } catch (ActivityNotFoundException notFound) {
                                        hostActivity.startActivity(new Intent("android.settings.SETTINGS"));
                                    }
                                    methodResult.success(null);
                                    return;
                                } catch (RuntimeException ignored) {
                                    methodResult.error("tts_settings_unavailable", "Open the Android voice settings manually", null);
                                    return;
                                }
                            }
                            break;
                        case -1102508601:
                            if (methodName.equals("listen")) {
                                SpeechController permissionHandler = hostActivity.getPermissionHandler();
                                // The recognition language defaults to es-AR when the call carries
                                // no locale.
                                String localeTag = methodCall.argument("locale");
                                if (localeTag == null) {
                                    localeTag = "es-AR";
                                }
                                // The checks run in a fixed order. An inactive session reports
                                // speech_cancelled even when permission is also missing, and a
                                // busy recognizer is reported before availability is queried.
                                if (permissionHandler.inactive || !permissionHandler.available) {
                                    methodResult.error("speech_cancelled", "Microphone session is inactive", null);
                                    return;
                                }
                                if (!permissionHandler.hasRecordAudioPermission()) {
                                    methodResult.error("microphone_permission_denied", "Microphone permission is required", null);
                                    return;
                                }
                                // Only one recognition session may exist; the reference stays set
                                // until finishSession or cancelListening clears it.
                                if (permissionHandler.session != null) {
                                    methodResult.error("speech_busy", "A recognition request is already pending", null);
                                    return;
                                }
                                Activity activity = permissionHandler.activity;
                                if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
                                    methodResult.error("speech_unavailable", "Speech recognition is unavailable", null);
                                    return;
                                }
                                // The session is registered before the recognizer is created so
                                // that the catch blocks below can end it through finishSession,
                                // whose identity check against session depends on this.
                                SpeechSession speechSession = new SpeechSession(methodResult);
                                permissionHandler.session = speechSession;
                                // The listener keeps both controller and session, which lets
                                // finishSession ignore callbacks from a session that has already
                                // been replaced or cancelled.
                                speechSession.listener = new SpeechResultListener(permissionHandler, speechSession);
                                // SecurityException is caught before the general RuntimeException
                                // because it is a subclass of it. Both paths pass flag 2, which
                                // turns the null transcript into an empty string while keeping the
                                // error code.
                                try {
                                    SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                                    speechSession.recognizer = recognizer;
                                    SpeechResultListener listener = speechSession.listener;
                                    if (listener == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("listener");
                                        throw null;
                                    }
                                    recognizer.setRecognitionListener(listener);
                                    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                                    // One free-form result without partial results is requested,
                                    // matching SpeechResultListener, which reads only index 0 of
                                    // the final results; offline recognition is preferred.
                                    intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                                    intent.putExtra("android.speech.extra.LANGUAGE", localeTag);
                                    intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                                    intent.putExtra("android.speech.extra.PARTIAL_RESULTS", false);
                                    intent.putExtra("android.speech.extra.PREFER_OFFLINE", true);
                                    // No reply is sent here; methodResult waits in the session
                                    // until a listener callback, a catch block or cancelListening
                                    // answers it.
                                    recognizer.startListening(intent);
                                    return;
                                } catch (SecurityException denied) {
                                    SpeechController.finishSession(permissionHandler, speechSession, null, "microphone_permission_denied", 2);
                                    return;
                                } catch (RuntimeException failed) {
                                    SpeechController.finishSession(permissionHandler, speechSession, null, "speech_unavailable", 2);
                                    return;
                                }
                            }
                            break;
                        case -957908127:
                            if (methodName.equals("cancelListening")) {
                                // cancelListening also answers any pending permission request with
                                // FALSE before cancelling the session.
                                hostActivity.getPermissionHandler().cancelListening();
                                methodResult.success(null);
                                return;
                            }
                            break;
                        case -702507064:
                            if (methodName.equals("requestMicrophonePermission")) {
                                SpeechController permissionHandler = hostActivity.getPermissionHandler();
                                // An inactive or unavailable controller answers FALSE rather than
                                // an error, unlike listen.
                                if (permissionHandler.inactive || !permissionHandler.available) {
                                    methodResult.success(Boolean.FALSE);
                                    return;
                                }
                                // A permission that is already granted answers TRUE at once
                                // without asking again.
                                if (permissionHandler.hasRecordAudioPermission()) {
                                    methodResult.success(Boolean.TRUE);
                                    return;
                                }
                                // A second request while one is pending is refused so the stored
                                // callback is not overwritten.
                                if (permissionHandler.permissionPending) {
                                    methodResult.error("microphone_permission_busy", "A permission request is already pending", null);
                                    return;
                                }
                                // The callback is kept so it can be answered later;
                                // cancelListening answers it with FALSE.
                                permissionHandler.permissionPending = true;
                                permissionHandler.permissionCallback = methodResult;
                                try {
                                    permissionHandler.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 7301);
                                    return;
                                } catch (RuntimeException ignored) {
                                    // Both fields are rolled back so a later request is not
                                    // refused as busy.
                                    permissionHandler.permissionPending = false;
                                    permissionHandler.permissionCallback = null;
                                    methodResult.error("microphone_permission_denied", "Could not request microphone permission", null);
                                    return;
                                }
                            }
                            break;
                        case 109641682:
                            if (methodName.equals("speak")) {
                                speak(hostActivity, methodCall, methodResult);
                                return;
                            }
                            break;
                        case 446002111:
                            if (methodName.equals("listVoices")) {
                                TtsEngine ttsEngine = hostActivity.tts;
                                if (ttsEngine == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("tts");
                                    throw null;
                                }
                                String localeTag = methodCall.argument("locale");
                                if (localeTag == null) {
                                    localeTag = "es-AR";
                                }
                                // ensureEngine already holds methodResult, so a null return ends
                                // this branch without another reply here.
                                TextToSpeech speech = ttsEngine.ensureEngine(methodResult);
                                if (speech == null) {
                                    return;
                                }
                                try {
                                    String language = Locale.forLanguageTag(localeTag).getLanguage();
                                    Set<Voice> voices = speech.getVoices();
                                    // A null voice set releases the engine before tts_unavailable
                                    // is reported.
                                    if (voices == null) {
                                        ttsEngine.release();
                                        methodResult.error("tts_unavailable", "The engine disconnected; refresh voices", null);
                                        return;
                                    }
                                    // The functions given to this chain are as follows.
                                    // VoiceMapper(1, language) yields true for voices whose
                                    // language matches, ignoring case. VoiceAttribute(1) yields
                                    // true when the features lack notInstalled. VoiceMapper(2,
                                    // ttsEngine) maps a voice to its id, engine, locale,
                                    // requiresNetwork and quality.
                                    Sequence voiceSequence = CollectionsKt.asSequence(voices);
                                    Sequence sameLanguage = SequencesKt.filter(voiceSequence, new VoiceMapper(1, language));
                                    Sequence installed = SequencesKt.filter(sameLanguage, new VoiceAttribute(1));
                                    // The sort keys in priority order are whether the voice needs
                                    // the network, then its language tag, then its name.
                                    Function1[] sortKeys = {new VoiceAttribute(2), new VoiceAttribute(3), new VoiceAttribute(4)};
                                    Comparator comparator = ComparisonsKt.compareBy(sortKeys);
                                    Sequence ordered = SequencesKt.sortedWith(installed, comparator);
                                    VoiceMapper toDescription = new VoiceMapper(2, ttsEngine);
                                    methodResult.success(SequencesKt.toList(SequencesKt.map(ordered, toDescription)));
                                    return;
                                } catch (RuntimeException ignored) {
                                    // Any runtime failure while querying voices also releases the
                                    // engine.
                                    ttsEngine.release();
                                    methodResult.error("tts_unavailable", "Could not query the TTS engine; retry", null);
                                    return;
                                }
                            }
                            break;
                        case 987035890:
                            if (methodName.equals("stopSpeaking")) {
                                TtsEngine ttsEngine = hostActivity.tts;
                                if (ttsEngine == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("tts");
                                    throw null;
                                }
                                // Here stopSpeaking receives methodResult, whereas speak calls it
                                // with null.
                                ttsEngine.stopSpeaking(methodResult);
                                return;
                            }
                            break;
                    }
                }
                // Reached for a null name or one that no case matches.
                methodResult.notImplemented();
                return;
        }
    }

    /**
     * Shared by speak and previewVoice. Missing arguments default to locale es-AR, rate 0.46 and
     * pitch 0.78, and to empty id and text. methodResult is not answered on success; it travels
     * inside the Utterance.
     */
    private static void speak(MainActivity hostActivity, MethodCall methodCall, MethodResult methodResult) {
        TtsEngine ttsEngine = hostActivity.tts;
        if (ttsEngine == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tts");
            throw null;
        }
        String requestId = methodCall.argument("id");
        if (requestId == null) {
            requestId = "";
        }
        String text = methodCall.argument("text");
        if (text == null) {
            text = "";
        }
        String localeTag = methodCall.argument("locale");
        if (localeTag == null) {
            localeTag = "es-AR";
        }
        Double rateArg = methodCall.argument("rate");
        // Rate arrives as a Double and is narrowed to float; 0.46f applies only when the argument
        // is absent.
        float rate = rateArg != null ? (float) rateArg.doubleValue() : 0.46f;
        Double pitchArg = methodCall.argument("pitch");
        float pitch = pitchArg != null ? (float) pitchArg.doubleValue() : 0.78f;
        String voiceName = methodCall.argument("voiceName");
        String voiceEngine = methodCall.argument("voiceEngine");
        // Requests are rejected before the engine is touched, so an invalid phrase does not stop
        // speech already in progress.
        if (StringsKt.isBlank(requestId) || StringsKt.isBlank(text) || text.length() > TextToSpeech.getMaxSpeechInputLength()) {
            methodResult.error("tts_invalid_request", "The phrase is empty or exceeds the engine limit", null);
            return;
        }
        TextToSpeech speech = ttsEngine.ensureEngine(methodResult);
        if (speech == null) {
            return;
        }
        // Any utterance in progress is stopped before the new one is registered; null means no
        // call result is handed to stopSpeaking.
        ttsEngine.stopSpeaking(null);
        // If ttsEngine.engine is no longer the object ensureEngine returned, the request fails
        // with tts_unavailable rather than speaking on a stale engine.
        if (ttsEngine.engine != speech) {
            methodResult.error("tts_unavailable", "The TTS engine disconnected; retry", null);
            return;
        }
        // A voice chosen under another engine is refused; when voiceEngine is absent, no engine
        // check is made.
        if (voiceEngine != null && !voiceEngine.equals(ttsEngine.engineName)) {
            methodResult.error("tts_engine_changed", "Choose a voice from the current Android engine", null);
            return;
        }
        // The counter is static, so ids stay unique across TtsEngine instances: with
        // utteranceCounter at 4, this utterance gets nativeId aac-5.
        long utteranceNumber = TtsEngine.utteranceCounter + 1;
        TtsEngine.utteranceCounter = utteranceNumber;
        Utterance utterance = new Utterance("aac-" + utteranceNumber, requestId, methodResult);
        // Becoming currentUtterance is what lets UtteranceProgressTask match engine callbacks by
        // nativeId.
        ttsEngine.currentUtterance = utterance;
        try {
            Locale locale = Locale.forLanguageTag(localeTag);
            Set<Voice> voices = speech.getVoices();
            if (voices == null) {
                ttsEngine.finishUtterance(utterance, "error", "tts_unavailable");
                ttsEngine.release();
                return;
            }
            // Candidates must work offline, be installed and share the requested language,
            // ignoring case and region; for example, an es-ES voice qualifies for es-AR.
            ArrayList candidates = new ArrayList();
            for (Object candidate : voices) {
                Voice voice = (Voice) candidate;
                if (!voice.isNetworkConnectionRequired() && !voice.getFeatures().contains("notInstalled")) {
                    String voiceLanguage = voice.getLocale().getLanguage();
                    String requestedLanguage = locale.getLanguage();
                    if (voiceLanguage == null ? requestedLanguage == null : voiceLanguage.equalsIgnoreCase(requestedLanguage)) {
                        candidates.add(candidate);
                    }
                }
            }
            Voice selectedVoice = null;
            // A named voice is looked up only among the candidates. A name that is online-only,
            // not installed or in another language ends in tts_voice_unavailable, with no fallback
            // to the default ordering.
            if (voiceName != null) {
                Iterator iterator = candidates.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((Voice) next).getName(), voiceName)) {
                        selectedVoice = (Voice) next;
                        break;
                    }
                }
            } else {
                // Voices with the exact locale come first, then by name
                Function1[] sortKeys = {new VoiceMapper(0, locale), new VoiceAttribute(0)};
                Comparator comparator = ComparisonsKt.compareBy(sortKeys);
                List ordered;
                // Zero or one candidate needs no sort; otherwise a copy is sorted, so candidates
                // keeps its order.
                if (candidates.size() <= 1) {
                    ordered = CollectionsKt.toList(candidates);
                } else {
                    Object[] array = candidates.toArray(new Object[0]);
                    Arrays.sort(array, comparator);
                    ordered = Arrays.asList(array);
                }
                if (!ordered.isEmpty()) {
                    selectedVoice = (Voice) ordered.get(0);
                }
            }
            if (selectedVoice == null) {
                ttsEngine.finishUtterance(utterance, "error", "tts_voice_unavailable");
                return;
            }
            // The setters short-circuit, so after a failing setVoice the rate and pitch are not
            // applied. Rate passes through coerceIn with bounds 0.1 and 1.0, pitch with 0.5 and 1.5.
            if (speech.setVoice(selectedVoice) == TextToSpeech.ERROR || speech.setSpeechRate(RangesKt.coerceIn(rate, 0.1f, 1.0f)) == TextToSpeech.ERROR || speech.setPitch(RangesKt.coerceIn(pitch, 0.5f, 1.5f)) == TextToSpeech.ERROR) {
                ttsEngine.finishUtterance(utterance, "error", "tts_voice_unavailable");
                ttsEngine.release();
                return;
            }
            // The nativeId is passed as the utterance id so that progress callbacks can be matched
            // against currentUtterance.
            if (speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utterance.nativeId) != TextToSpeech.ERROR) {
                // The one-second timeoutTask is posted only if the utterance is still current
                // after speak returns.
                if (ttsEngine.currentUtterance == utterance) {
                    ttsEngine.handler.postDelayed(ttsEngine.timeoutTask, 1000L);
                }
                return;
            } else {
                ttsEngine.finishUtterance(utterance, "error", "tts_error");
                ttsEngine.release();
                return;
            }
        } catch (RuntimeException ignored) {
            // Any runtime failure ends the utterance as tts_unavailable and releases the engine.
            ttsEngine.finishUtterance(utterance, "error", "tts_unavailable");
            ttsEngine.release();
            return;
        }
    }
}
