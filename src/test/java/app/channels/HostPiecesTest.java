/*
 * Exercises small host-side pieces under Robolectric by building each one directly and driving it
 * as the framework would: key-event replies, first-frame splash removal, layout delivery, content
 * observers, the animation-scale accessibility flag, window insets, and function references
 * without Kotlin reflection. Observers act only after a setting change or URI notification is
 * followed by draining the main looper.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.KotlinReflectionNotFoundError;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import tasks.DeferredTask;
import widget.CursorListAdapter;
import windowinfo.WindowLayoutState;

@RunWith(RobolectricTestRunner.class)
public class HostPiecesTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ContentResolver resolver = activity.getContentResolver();
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs every task queued on the main looper, so observers that post to the main handler have
     * acted before the next assert.
     */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static Boolean keyReply(byte... reply) {
        KeyEventResponder responder = new KeyEventResponder();
        ByteBuffer buffer = reply == null ? null : ByteBuffer.wrap(reply);
        // A non-empty buffer is read past its first byte before the reply sees it; per the
        // asserts, 1 counts as handled, while 0, an empty reply or a null one do not.
        if (buffer != null && reply.length > 0) {
            buffer.get();
        }
        new KeyEventReply(responder).reply(buffer);
        return responder.handled;
    }

    static Boolean jsonReply(Object message) {
        KeyEventResponder responder = new KeyEventResponder();
        // The reply must cross a router wrapped around a second router before it reaches the
        // responder.
        new MethodCallRouter(0, new MethodCallRouter(0, responder)).reply(message);
        return responder.handled;
    }

    @Test
    public void keyEventRepliesReachTheResponder() throws Exception {
        assertEquals(true, keyReply((byte) 1));
        assertEquals(false, keyReply((byte) 0));
        assertEquals(false, keyReply());
        assertEquals(false, keyReply((byte[]) null));
        // An object counts as handled only with handled true; an empty object or null reads as
        // false.
        assertEquals(true, jsonReply(new JSONObject("{\"handled\":true}")));
        assertEquals(false, jsonReply(new JSONObject("{}")));
        assertEquals(false, jsonReply(null));
    }

    @Test
    public void theFirstFrameRemovesTheSplashOnce() {
        FlutterHostView host = new FlutterHostView(activity);
        host.splashOverlay = new SplashOverlay(activity);
        host.addView(host.splashOverlay);
        FlutterJNI jni = new FlutterJNI();
        DeferredTask task = new DeferredTask();
        // One first frame must run the task, take the overlay out of the host, clear splashOverlay
        // and unregister the listener from the JNI.
        jni.addIsDisplayingFlutterUiListener(new DisplayingUiListener(host, new FlutterRenderer(jni), task));
        jni.onFirstFrame();
        assertTrue(task.ran);
        assertEquals(0, host.getChildCount());
        assertEquals(null, host.splashOverlay);
        assertTrue(jni.displayListeners.isEmpty());

        // With a render surface set, the next first frame leaves the new overlay attached.
        host.splashOverlay = new SplashOverlay(activity);
        host.renderSurface = new SplashOverlay(activity);
        jni.addIsDisplayingFlutterUiListener(new DisplayingUiListener(host, new FlutterRenderer(jni), new DeferredTask()));
        jni.onFirstFrame();
        assertTrue(host.splashOverlay.attached);
    }

    @Test
    public void layoutStateGoesToTheHostViewOrTheChannel() {
        WindowLayoutState state = new WindowLayoutState(List.of("hinge"));
        FlutterHostView host = new FlutterHostView(activity);
        ProducerChannel channel = new ProducerChannel();
        // Kind 0 stores the state in the host's displayFeatures; kind 1 sends it through the
        // channel.
        new ConsumerAdapter(0, host).accept(state);
        new ConsumerAdapter(1, channel).accept(state);
        assertEquals(state, host.displayFeatures);
        assertEquals(List.of(state), channel.sent);
    }

    @Test
    public void settingsChangesReachDartOnceThereIsAnEngine() {
        FlutterHostView host = new FlutterHostView(activity);
        List<Object> toDart = new ArrayList<>();
        // The first change is drained while the host has no engine, so only the second, "24", may
        // reach Dart: one call, carrying alwaysUse24HourFormat=true.
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, new ContentChangeObserver(host, handler, 0));
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
        idle();
        host.engine = new FlutterEngine();
        host.engine.dart = (channel, call, callback) -> toDart.add(call.arguments);
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
        idle();
        assertEquals(1, toDart.size());
        assertTrue(toDart.get(0).toString().contains("alwaysUse24HourFormat=true"));
    }

    @Test
    public void aCursorChangeRequeriesAnOpenCursorOnly() {
        Uri words = Uri.parse("content://test/words");
        MatrixCursor cursor = new MatrixCursor(new String[]{"word"});
        // The notification URI routes notifyChange to the adapter's observer, which requeries and
        // marks the data valid again.
        cursor.setNotificationUri(resolver, words);
        CursorListAdapter adapter = new CursorListAdapter(cursor, true);
        adapter.dataValid = false;
        resolver.notifyChange(words, null);
        idle();
        assertTrue(adapter.dataValid);
        adapter.dataValid = false;
        // Once the cursor is closed it is not requeried, so dataValid stays false.
        cursor.close();
        new ContentChangeObserver(adapter).onChange(false);
        assertEquals(false, adapter.dataValid);
    }

    @Test
    public void theAnimationScaleSetsAccessibilityFlagFour() {
        FlutterJNI jni = new FlutterJNI();
        AccessibilityBridge bridge = new AccessibilityBridge(resolver, jni);
        // Starting at 1 shows the bit is ORed in: scale 0 gives 1 | 4 = 5, and scale 1 clears it
        // back to 1.
        bridge.accessibilityFeatureFlags = 1;
        resolver.registerContentObserver(Settings.Global.getUriFor("transition_animation_scale"), false, new ContentChangeObserver(bridge, handler, 2));
        Settings.Global.putFloat(resolver, "transition_animation_scale", 0f);
        idle();
        assertEquals(5, jni.accessibilityFeatures);
        Settings.Global.putFloat(resolver, "transition_animation_scale", 1f);
        idle();
        assertEquals(1, jni.accessibilityFeatures);
        // A released bridge ignores later changes, so the features stay 1.
        bridge.released = true;
        Settings.Global.putFloat(resolver, "transition_animation_scale", 0f);
        idle();
        assertEquals(1, jni.accessibilityFeatures);
    }

    @Test
    public void windowInsetsAreTheActivityWindows() {
        // The provider's insets must equal those of the activity's current window metrics.
        assertEquals(activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets(), WindowInsetsProvider.INSTANCE.getWindowInsets(activity).insets);
    }

    static FunctionReference reference(Object receiver, String name) {
        // Arity 1, owned by this test class, signature name plus "(I)I", flags 0; the empty body
        // makes an anonymous subclass.
        return new FunctionReference(1, receiver, HostPiecesTest.class, name, name + "(I)I", 0) {
        };
    }

    @Test
    public void functionReferencesWithoutReflection() {
        // Without reflection, toString gives "function <name>", or "constructor" for <init>,
        // followed by the not-available note.
        assertEquals("function bar (Kotlin reflection is not available)", reference(Receivers.NO_RECEIVER, "bar").toString());
        assertEquals("constructor (Kotlin reflection is not available)", reference(Receivers.NO_RECEIVER, "<init>").toString());
        // Equality weighs the receiver but the hash code does not, so these share a hash yet are
        // unequal.
        assertEquals(reference(Receivers.NO_RECEIVER, "bar"), reference(Receivers.NO_RECEIVER, "bar"));
        assertEquals(reference("a", "bar").hashCode(), reference("b", "bar").hashCode());
        assertNotEquals(reference("a", "bar"), reference("b", "bar"));

        Function1<Object, Object> identity = value -> value;
        // A matching arity and a null value pass; a mismatch throws ClassCastException naming
        // Function2 as the target.
        FunctionTypes.checkArity(1, identity);
        FunctionTypes.checkArity(2, null);
        ClassCastException wrongArity = assertThrows(ClassCastException.class, () -> FunctionTypes.checkArity(2, identity));
        assertTrue(wrongArity.getMessage().endsWith("cannot be cast to kotlin.jvm.functions.Function2"));
        // Invoking the synthetic property for View's getId needs Kotlin reflection, which is
        // absent here.
        assertThrows(KotlinReflectionNotFoundError.class, () -> new SyntheticPropertyReference(Receivers.NO_RECEIVER, View.class, "id", "getId()I").invoke(null));
    }
}
