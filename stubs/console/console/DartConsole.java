/*
 * Stand-in for the Dart side of the Flutter engine (not rebuilt): starts MainActivity under
 * Robolectric and reads one call a line from standard input, "channel method {json}", printing
 * each answer and every call that the app sends to Dart. Lines starting with "!" play the device.
 */
package console;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.channels.MethodCall;
import app.drabetro.aac_context.MainActivity;
import app.speech.FilePicker;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import plugin.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {
    static final String HELP = "!touch | !hover | !wait MS | !stop | !resume | !destroy | !voice NAME LOCALE [network] [notInstalled]"
            + " | !ttsinit | !tts start|done|error | !recognizer | !mic grant|deny | !permission granted|denied [rationale]"
            + " | !results WORD... | !speecherror CODE | !pick PATH | !pickcancel | !prepared | !completed";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(DartConsole.class).wasSuccessful() ? 0 : 1);
    }

    MainActivity activity;
    UtteranceProgressListener progress;
    ActivityController<MainActivity> controller;

    /** The bytes of the last call that carried contents, so the media player knows their length. */
    static byte[] lastContents = new byte[0];

    @Test
    public void console() throws Exception {
        // A WAV file lasts its data bytes over its byte rate; the player is prepared by "!prepared".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lastContents.length < 44 ? -1 : (int) ((lastContents.length - 44) * 1000L / java.nio.ByteBuffer.wrap(lastContents, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt()), -1));
        // The device's TTS engine: installed and chosen as the default.
        android.content.pm.ResolveInfo engine = new android.content.pm.ResolveInfo();
        engine.serviceInfo = new android.content.pm.ServiceInfo();
        engine.serviceInfo.packageName = "console.tts";
        engine.serviceInfo.name = "console.tts.Engine";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), "tts_default_synth", "console.tts");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Calls to Dart are only printed and their callback is never answered. The real Dart side
        // replies to each call, with not implemented when it has no handler.
        activity.flutterEngine.dart = (channel, call, callback) -> System.out.println("to dart: " + channel + " " + call.method + " " + call.arguments);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                if (line.startsWith("!")) {
                    device(line.substring(1).split("\\s+"));
                } else {
                    String[] parts = line.split("\\s+", 3);
                    Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
                    activity.flutterEngine.dispatch(parts[0], new MethodCall(parts.length > 1 ? parts[1] : null, arguments), answer(parts.length > 1 ? parts[1] : ""));
                }
                settle();
            } catch (Exception e) {
                System.out.println("console: " + e);
            }
        }
    }

    static MethodResult answer(String method) {
        return new MethodResult() {
            public void success(Object value) {
                System.out.println(method + " -> " + (value instanceof byte[] ? "bytes " + describe((byte[]) value) : String.valueOf(value)));
            }

            public void error(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        };
    }

    static String describe(byte[] bytes) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return bytes.length + (options.outMimeType == null ? "" : " " + options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
    }

    /** Lets background work finish and runs what it posted to the UI thread. */
    void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void device(String[] word) throws Exception {
        switch (word[0]) {
            case "touch":
            case "hover":
                // A hover is aimed at the centre of the host view, where its hover listener sits.
                View host = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                int[] at = new int[2];
                host.getLocationInWindow(at);
                boolean touch = word[0].equals("touch");
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), touch ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_HOVER_MOVE,
                        touch ? 1 : at[0] + host.getWidth() / 2f, touch ? 1 : at[1] + host.getHeight() / 2f, 0);
                event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                if (word[0].equals("touch")) {
                    activity.dispatchTouchEvent(event);
                } else {
                    activity.getWindow().getDecorView().dispatchGenericMotionEvent(event);
                }
                break;
            case "stop":
                controller.pause().stop();
                break;
            case "resume":
                controller.restart().resume();
                break;
            case "destroy":
                controller.destroy();
                break;
            case "voice":
                Set<String> features = new HashSet<>(Arrays.asList(word).subList(3, word.length));
                ShadowTextToSpeech.addVoice(new Voice(word[1], Locale.forLanguageTag(word[2]), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, features.contains("network"), features));
                break;
            case "ttsinit":
                settle();
                TextToSpeech created = ShadowTextToSpeech.getLastTextToSpeechInstance();
                // Progress reaches the app only from "!tts" lines, not from the shadow's own.
                progress = ReflectionHelpers.getField(created, "mUtteranceProgressListener");
                ReflectionHelpers.setField(created, "mUtteranceProgressListener", new UtteranceProgressListener() {
                    public void onStart(String utteranceId) {
                    }

                    public void onDone(String utteranceId) {
                    }

                    public void onError(String utteranceId) {
                    }
                });
                Shadows.shadowOf(created).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                break;
            case "wait":
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(word[1])));
                break;
            case "tts":
                String id = "aac-" + app.speech.TtsEngine.utteranceCounter;
                if (word[1].equals("start")) {
                    progress.onStart(id);
                } else if (word[1].equals("done")) {
                    progress.onDone(id);
                } else {
                    progress.onError(id);
                }
                break;
            case "recognizer":
                Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), new android.content.pm.ResolveInfo() {
                    {
                        serviceInfo = new android.content.pm.ServiceInfo();
                        serviceInfo.packageName = "recognizer";
                        serviceInfo.name = "Recognizer";
                    }
                });
                break;
            case "mic":
                if (word[1].equals("grant")) {
                    Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
                } else {
                    Shadows.shadowOf(activity.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
                }
                break;
            case "permission":
                boolean granted = word[1].equals("granted");
                if (granted) {
                    Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
                }
                Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO", word.length > 2);
                // The dialog's answer comes back as the system gives it, which also ends the request.
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{"android.permission.RECORD_AUDIO"})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1});
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult", ReflectionHelpers.ClassParameter.from(int.class, 7301), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
                break;
            case "results":
                Bundle results = new Bundle();
                results.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList(word).subList(1, word.length)));
                Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
                break;
            case "speecherror":
                Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(Integer.parseInt(word[1]));
                break;
            case "pick":
                File file = new File(word[1]);
                Uri uri = Uri.parse("content://console.files/" + file.getName());
                Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return Files.newInputStream(file.toPath());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                Shadows.shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                    try {
                        return Files.newOutputStream(file.toPath());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                activity.onActivityResult(8211, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            case "pickcancel":
                activity.onActivityResult(8211, Activity.RESULT_CANCELED, null);
                break;
            case "prepared":
            case "completed":
                MediaPlayer player = ((FilePicker) activity.pickerLazy.getValue()).audioPlayer.mediaPlayer;
                if (word[0].equals("prepared")) {
                    Shadows.shadowOf(player).invokePreparedListener();
                } else {
                    Shadows.shadowOf(player).invokeCompletionListener();
                }
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** JSON to the values the Flutter codec gives: maps, lists, Integer, Double; "@path" is that file's bytes. */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // A string starting with @ becomes the bytes of the named file and is kept in lastContents
        // for the media player. Flutter's standard codec has no such rule and would hand the
        // string over unchanged.
        if (json instanceof String && ((String) json).startsWith("@")) {
            lastContents = Files.readAllBytes(new File(((String) json).substring(1)).toPath());
            return lastContents;
        }
        // org.json gives a Long for a whole number beyond int range, and here it becomes a Double.
        // Flutter's standard codec delivers such numbers as Long.
        if (json instanceof Number && !(json instanceof Integer)) {
            return ((Number) json).doubleValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
