/*
 * Drives the files channel of a real MainActivity through its Flutter engine: card audio, image
 * validation, image and audio picks, backup saving and pick errors. A pick stays pending until
 * onActivityResult delivers a document, whose bytes come from stream suppliers on the shadow
 * content resolver; background work then answers through the main looper, which settled drains
 * until an answer arrives.
 */
package app.drabetro.aac_context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import app.channels.MethodCall;
import app.speech.FilePicker;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final Uri document = Uri.parse("content://test.files/document");

    /**
     * Sends one call on the files channel and returns its recorder; picks answer later, so count
     * may still be zero on return.
     */
    Answer files(String method, Object args) {
        Answer answer = new Answer();
        activity.flutterEngine.dispatch(activity.filesChannelName, new MethodCall(method, args), answer);
        return answer;
    }

    /** Waits for the picker's background work to answer. */
    static Answer settled(Answer answer) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds, draining the main looper each round
        // so answers posted from background threads are delivered; if none arrives, count stays
        // zero for the assert to catch.
        for (int i = 0; i < 500 && answer.count == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    static byte[] image(Bitmap.CompressFormat format, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A freshly created ARGB_8888 bitmap is fully transparent, so each image is one flat
        // color; pickImage below reads its corner back as white.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** A mono 8 kHz 8-bit WAV file of 800 samples. */
    static byte[] wav() {
        // 44 header bytes plus 800 data bytes make 844; the RIFF size 836 is 844 minus the 8-byte
        // RIFF header, and the byte rate 8000 is 8000 Hz × 1 channel × 1 byte.
        ByteBuffer wav = ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(836).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(800);
        return wav.array();
    }

    MediaPlayer player() {
        return ((FilePicker) activity.pickerLazy.getValue()).audioPlayer.mediaPlayer;
    }

    @Test
    public void cardAudioAnswersWhenPlaybackEnds() {
        // Every source reports a 100 ms duration, and the test fires the prepared and completion
        // callbacks itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, -1));
        Answer played = files("playCardAudio", Map.of("contents", wav()));
        Shadows.shadowOf(player()).invokePreparedListener();
        // Preparation alone does not answer; the play call waits for completion, which answers it
        // once with null.
        assertEquals(0, played.count);
        Shadows.shadowOf(player()).invokeCompletionListener();
        assertEquals(1, played.count);
        assertEquals(null, played.value);
        Answer stopped = files("playCardAudio", Map.of("contents", wav()));
        // Stopping answers the waiting play once and clears the player.
        assertEquals(null, files("stopCardAudio", null).value);
        assertEquals(1, stopped.count);
        assertEquals(null, player());
        // Forty zero bytes cannot be played, so the call fails with card_audio.
        assertEquals("error:card_audio", files("playCardAudio", Map.of("contents", new byte[40])).value);
    }

    @Test
    public void validateImagesAcceptsOnlySmallJpegs() throws Exception {
        byte[] jpeg = image(Bitmap.CompressFormat.JPEG, 64, 48);
        // Two JPEGs pass; one PNG among them makes the whole list fail.
        assertEquals(true, settled(files("validateImages", Map.of("images", List.of(jpeg, jpeg)))).value);
        assertEquals(false, settled(files("validateImages", Map.of("images", List.of(jpeg, image(Bitmap.CompressFormat.PNG, 64, 48))))).value);
    }

    @Test
    public void pickImageGivesASmallJpeg() throws Exception {
        byte[] png = image(Bitmap.CompressFormat.PNG, 1000, 800);
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(png));
        Answer picked = files("pickImage", null);
        // A result carrying the document's URI completes the pending pick; the 1000×800 PNG comes
        // back as a JPEG whose longest side is at most 512, with its transparent corner turned
        // white.
        activity.onActivityResult(8211, Activity.RESULT_OK, new Intent().setData(document));
        byte[] bytes = (byte[]) settled(picked).value;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertTrue(Math.max(bounds.outWidth, bounds.outHeight) <= 512);
        assertEquals(Color.WHITE, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0));
    }

    @Test
    public void saveBackupWritesTheDocument() throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Shadows.shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(document, () -> written);
        byte[] json = "{\"profiles\":[]}".getBytes();
        Answer saved = files("saveBackup", Map.of("contents", json));
        activity.onActivityResult(8211, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(true, settled(saved).value);
        // The document receives exactly the bytes sent.
        assertArrayEquals(json, written.toByteArray());
    }

    @Test
    public void aRotationKeepsThePendingPick() throws Exception {
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(wav()));
        Answer picked = files("pickAudio", null);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, yet the pick is neither answered nor
        // lost: the new instance from controller.get() answers the original call with the file's
        // bytes.
        controller.configurationChange(landscape);
        assertEquals(0, picked.count);
        controller.get().onActivityResult(8211, Activity.RESULT_OK, new Intent().setData(document));
        assertArrayEquals(wav(), (byte[]) settled(picked).value);
    }

    @Test
    public void pickErrors() throws Exception {
        Answer cancelled = files("pickAudio", null);
        // A second pick while one is pending fails with document_busy; a cancelled result then
        // answers the first with null.
        assertEquals("error:document_busy", files("openBackup", null).value);
        activity.onActivityResult(8211, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.count);
        assertEquals(null, cancelled.value);
        // A stream that throws makes the transfer fail, which answers document_failed and clears
        // the picker's pending request.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document, () -> {
            throw new UncheckedIOException(new java.io.IOException("unreadable"));
        });
        Answer failed = files("pickAudio", null);
        activity.onActivityResult(8211, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("error:document_failed", settled(failed).value);
        assertEquals(null, ((FilePicker) activity.pickerLazy.getValue()).pickRequest);
    }
}
