/*
 * Drives MainActivity's speech channel against Robolectric's text-to-speech shadow. installEngine
 * registers a system engine as the default, adds four voices and replaces the Dart side with a
 * list of call arguments. Each test waits for the engine connection of a given generation and
 * fires its init callback by hand. It then sends requests through the stub engine and plays engine
 * progress through the saved listener. The main looper is idled after each step so that posted
 * answers arrive.
 */
package app.drabetro.aac_context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import app.channels.MethodCall;
import app.speech.TtsEngine;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechOutTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * The activity's own listener, saved by connected so that engineProgress can call it directly.
     */
    UtteranceProgressListener progress;
    final List<Object> toDart = new ArrayList<>();

    @Before
    public void installEngine() {
        installEngine("test.tts");
        // The voices are added out of name order and include an English one, so the listVoices
        // assertions depend on the activity sorting and filtering them.
        voice("es-ar-b", "es-AR", false);
        voice("es-ar-a", "es-AR", false);
        voice("es-us-net", "es-US", true);
        voice("en-us", "en-US", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Whole argument maps are recorded, so progress messages can be compared as maps of id and
        // phase.
        activity.flutterEngine.dart = (channel, call, callback) -> toDart.add(call.arguments);
    }

    /** Installs an engine and makes it the default. */
    static void installEngine(String name) {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = name;
        engine.serviceInfo.name = name + ".Engine";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        // The engine is registered both for the bare TTS service intent and for the intent bound
        // to its package, so lookups with or without a package find it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(name), engine);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "tts_default_synth", name);
    }

    static void voice(String name, String tag, boolean network) {
        // network becomes the voice's requiresNetwork flag, and no features are set.
        ShadowTextToSpeech.addVoice(new Voice(name, Locale.forLanguageTag(tag), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, network, Set.of()));
    }

    /** Waits for the connection made on the executor and keeps its progress listener for the test. */
    TextToSpeech connected(int generation) throws InterruptedException {
        // The connection is made on an executor, so this sleeps and idles the main looper until an
        // engine of the wanted generation appears. The tests expect 1 for the first connection and
        // 2 after a release or an engine change. The loop never ends if that generation never
        // comes.
        while (activity.tts.engine == null || activity.tts.generation != generation) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        TextToSpeech created = activity.tts.engine;
        // The real listener is kept and replaced with one that does nothing, so progress reaches
        // the activity only through engineProgress.
        progress = ReflectionHelpers.getField(created, "mUtteranceProgressListener");
        ReflectionHelpers.setField(created, "mUtteranceProgressListener", new UtteranceProgressListener() {
            public void onStart(String utteranceId) {
            }

            public void onDone(String utteranceId) {
            }

            public void onError(String utteranceId) {
            }
        });
        return created;
    }

    void initialize(TextToSpeech created) {
        // Init is reported by calling the shadow's saved OnInitListener with SUCCESS. Idling then
        // runs whatever the callback posted to the main thread.
        Shadows.shadowOf(created).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    Answer speech(String method, Map<String, Object> args) {
        Answer answer = new Answer();
        activity.flutterEngine.dispatch(activity.channelName, new MethodCall(method, args), answer);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    void engineProgress(boolean done) {
        // The id is rebuilt from TtsEngine.utteranceCounter, so the event matches the activity's
        // utterance only while the counter still names it.
        String id = "aac-" + TtsEngine.utteranceCounter;
        if (done) {
            progress.onDone(id);
        } else {
            progress.onStart(id);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speakSendsProgressAndAnswersWhenDone() throws Exception {
        initialize(connected(1));
        Answer spoken = speech("speak", Map.of("id", "r1", "text", "hola"));
        // A start event sends a started message to Dart but leaves the speak call unanswered, so
        // count stays 0. Done answers it with done.
        engineProgress(false);
        assertEquals(0, spoken.count);
        engineProgress(true);
        assertEquals("done", spoken.value);
        assertEquals(List.of(Map.of("id", "r1", "phase", "started"), Map.of("id", "r1", "phase", "done")), toDart);
        // Stopping answers the stop request with null and the pending speak with stopped.
        Answer stopped = speech("speak", Map.of("id", "r2", "text", "chau"));
        assertEquals(null, speech("stopSpeaking", null).value);
        assertEquals("stopped", stopped.value);
    }

    @Test
    public void listVoicesGivesTheInstalledSpanishVoicesInOrder() throws Exception {
        initialize(connected(1));
        // For es-AR, both es-AR voices come first, sorted by name, then the es-US network voice,
        // and the en-US voice is left out. That makes 3 entries, each a map of id, engine, locale,
        // requiresNetwork and quality.
        List<?> voices = (List<?>) speech("listVoices", Map.of("locale", "es-AR")).value;
        assertEquals(Map.of("id", "es-ar-a", "engine", "test.tts", "locale", "es-AR", "requiresNetwork", false, "quality", Voice.QUALITY_NORMAL), voices.get(0));
        assertEquals("es-ar-b", ((Map<?, ?>) voices.get(1)).get("id"));
        assertEquals("es-us-net", ((Map<?, ?>) voices.get(2)).get("id"));
        assertEquals(3, voices.size());
    }

    @Test
    public void openTtsSettingsOpensTheSettingsScreen() {
        assertEquals(null, speech("openTtsSettings", null).value);
        assertEquals("com.android.settings.TTS_SETTINGS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedRequests() throws Exception {
        initialize(connected(1));
        assertEquals("error:tts_invalid_request", speech("speak", Map.of("id", "r1", "text", "  ")).value);
        // Previewing the network voice es-us-net is refused as unavailable.
        assertEquals("error:tts_voice_unavailable", speech("previewVoice", Map.of("id", "r2", "text", "hola", "voiceName", "es-us-net")).value);
        // A voiceEngine other than the connected test.tts is refused as an engine change.
        assertEquals("error:tts_engine_changed", speech("speak", Map.of("id", "r3", "text", "hola", "voiceEngine", "other.tts")).value);
        Answer late = speech("speak", Map.of("id", "r4", "text", "hola"));
        // With no progress at all, the speak request must end with a timeout within 1500 ms of
        // main-looper time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("error:tts_timeout", late.value);
    }

    @Test
    public void aStaleInitResultIsDropped() throws Exception {
        TextToSpeech first = connected(1);
        activity.tts.release();
        // Right after release, requests answer tts_unavailable.
        assertEquals("error:tts_unavailable", speech("listVoices", null).value);
        TextToSpeech second = connected(2);
        // The init result of the released first engine arrives late and must be ignored: the
        // service stays uninitialized and speak is still refused. Only the second engine's init
        // makes listVoices work again, and with no locale it returns three of the four voices.
        initialize(first);
        assertFalse(activity.tts.initialized);
        assertEquals("error:tts_unavailable", speech("speak", Map.of("id", "r1", "text", "hola")).value);
        initialize(second);
        assertEquals(3, ((List<?>) speech("listVoices", null).value).size());
    }

    @Test
    public void anEngineChosenInSettingsIsTakenOnReturn() throws Exception {
        initialize(connected(1));
        speech("openTtsSettings", null);
        // Leaving for settings, switching the default to other.tts and coming back makes the
        // activity reconnect, which shows as generation 2.
        controller.pause().stop();
        installEngine("other.tts");
        controller.restart().resume();
        assertEquals(2, activity.tts.generation);
        initialize(connected(2));
        assertEquals("other.tts", ((Map<?, ?>) ((List<?>) speech("listVoices", null).value).get(0)).get("engine"));
        // After the switch, a request naming the old engine is refused.
        assertEquals("error:tts_engine_changed", speech("speak", Map.of("id", "r1", "text", "hola", "voiceEngine", "test.tts")).value);
    }
}
