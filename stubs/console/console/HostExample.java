/*
 * Example of the host and runtime pieces (the Flutter host and the Kotlin runtime are not rebuilt):
 * under Robolectric it plays the host's part for each piece once and prints what came back.
 */
package console;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import app.channels.ConsumerAdapter;
import app.channels.ContentChangeObserver;
import app.channels.DisplayingUiListener;
import app.channels.FlutterHostView;
import app.channels.KeyEventReply;
import app.channels.KeyEventResponder;
import app.channels.MethodCallRouter;
import app.channels.SplashOverlay;
import app.insets.WindowInsetsProvider;
import channels.FlutterEngine;
import flow.ProducerChannel;
import internal.FunctionReference;
import internal.FunctionTypes;
import internal.Receivers;
import internal.SyntheticPropertyReference;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.view.AccessibilityBridge;
import java.nio.ByteBuffer;
import java.util.List;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import tasks.DeferredTask;
import widget.CursorListAdapter;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(HostExample.class).wasSuccessful() ? 0 : 1);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        Handler handler = new Handler(Looper.getMainLooper());

        KeyEventResponder responder = new KeyEventResponder();
        for (byte[] reply : new byte[][]{{1}, {0}, {}}) {
            new KeyEventReply(responder).reply(ByteBuffer.wrap(reply));
            System.out.println("key reply " + reply.length + " byte(s) " + (reply.length > 0 ? reply[0] : "") + ": handled " + responder.handled);
        }
        for (String reply : new String[]{"{\"handled\":true}", "{}"}) {
            new MethodCallRouter(0, new MethodCallRouter(0, responder)).reply(new JSONObject(reply));
            System.out.println("key reply " + reply + ": handled " + responder.handled);
        }

        FlutterHostView host = new FlutterHostView(activity);
        host.splashOverlay = new SplashOverlay(activity);
        host.addView(host.splashOverlay);
        FlutterJNI jni = new FlutterJNI();
        DeferredTask task = new DeferredTask();
        jni.addIsDisplayingFlutterUiListener(new DisplayingUiListener(host, new FlutterRenderer(jni), task));
        System.out.println("before the first frame: host views " + host.getChildCount() + ", splash " + (host.splashOverlay != null));
        jni.onFirstFrame();
        System.out.println("after the first frame: host views " + host.getChildCount() + ", splash " + (host.splashOverlay != null) + ", deferred task ran " + task.ran + ", listeners " + jni.displayListeners.size());

        windowinfo.WindowLayoutState state = new windowinfo.WindowLayoutState(List.of("hinge"));
        ProducerChannel channel = new ProducerChannel();
        new ConsumerAdapter(0, host).accept(state);
        new ConsumerAdapter(1, channel).accept(state);
        System.out.println("layout state at the host view: " + host.displayFeatures + ", in the channel: " + channel.sent);

        host.engine = new FlutterEngine();
        host.engine.dart = (name, call, callback) -> System.out.println("to dart: " + name + " " + call.method + " " + call.arguments);
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, new ContentChangeObserver(host, handler, 0));
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
        idle();

        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE words (word TEXT)");
        Cursor cursor = database.rawQuery("SELECT word FROM words", null);
        Uri words = Uri.parse("content://example/words");
        cursor.setNotificationUri(resolver, words);
        CursorListAdapter adapter = new CursorListAdapter(cursor, true);
        System.out.println("cursor rows " + cursor.getCount());
        database.execSQL("INSERT INTO words (word) VALUES (?)", new Object[]{"hola"});
        adapter.dataValid = false;
        resolver.notifyChange(words, null);
        idle();
        System.out.println("after the change: dataValid " + adapter.dataValid + ", cursor rows " + cursor.getCount());

        AccessibilityBridge bridge = new AccessibilityBridge(resolver, jni);
        resolver.registerContentObserver(Settings.Global.getUriFor("transition_animation_scale"), false, new ContentChangeObserver(bridge, handler, 2));
        for (float scale : new float[]{0f, 1f}) {
            Settings.Global.putFloat(resolver, "transition_animation_scale", scale);
            idle();
            System.out.println("animation scale " + scale + ": accessibility flags " + jni.accessibilityFeatures);
        }

        cursor.close();
        database.close();

        android.view.WindowInsets insets = WindowInsetsProvider.INSTANCE.getWindowInsets(activity).insets;
        System.out.println("window insets, system bars: " + insets.getInsets(android.view.WindowInsets.Type.systemBars()) + ", frame " + insets.getFrame());

        FunctionReference bar = new FunctionReference(1, HostExample.class, "bar", "bar(I)I", 0) {
        };
        System.out.println(bar);
        try {
            FunctionTypes.checkArity(2, (Function1<Object, Object>) value -> value);
        } catch (ClassCastException e) {
            System.out.println(e);
        }
        try {
            new SyntheticPropertyReference(Receivers.NO_RECEIVER, HostExample.class, "name", "getName()Ljava/lang/String;").invoke(null);
        } catch (kotlin.jvm.KotlinReflectionNotFoundError e) {
            System.out.println(e);
        }
    }
}
