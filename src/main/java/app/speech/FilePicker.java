/*
 * Holds the state behind file picking: the activity, an AudioPlayer, a single-thread executor for
 * document I/O, and the one pending PickRequest. pickRequest is read and cleared on the UI thread
 * by the activity and by delivery tasks, while the executor does document work off that thread.
 * Two static helpers check images. validateJpeg accepts only small, decodable JPEGs.
 * transcodeImage downsamples JPEG or PNG input and re-encodes it as a JPEG of at most 256 KiB.
 */
package app.speech;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import channels.AudioPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class FilePicker {
    public final Activity activity;
    public final AudioPlayer audioPlayer = new AudioPlayer(17, false);
    /**
     * One thread runs document tasks in submission order; MainActivity shuts it down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * At most one pick is pending at a time; MainActivity and PickerTask clear it when they
     * answer.
     */
    public PickRequest pickRequest;

    public FilePicker(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public static void validateJpeg(byte[] bytes) {
        int length = bytes.length;
        // Accepts 4 to 262144 bytes (256 KiB).
        if (4 > length || length >= 262145) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads type and size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (Intrinsics.areEqual(options.outMimeType, "image/jpeg")) {
            int outWidth = options.outWidth;
            // Both sides must be 1 to 512 pixels.
            if (1 <= outWidth && outWidth < 513) {
                int outHeight = options.outHeight;
                if (1 <= outHeight && outHeight < 513) {
                    // A full decode proves the data is more than a valid header, and the bitmap is
                    // freed at once.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    bitmap.recycle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public static byte[] transcodeImage(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Only JPEG and PNG input is accepted, and each side must be 1 to 8192 pixels.
        if (!Intrinsics.areEqual(options.outMimeType, "image/jpeg") && !Intrinsics.areEqual(options.outMimeType, "image/png")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int outWidth = options.outWidth;
        if (1 <= outWidth && outWidth < 8193) {
            int outHeight = options.outHeight;
            if (1 <= outHeight && outHeight < 8193) {
                // Halve the resolution until the longer side is at most 512 pixels.
                while (Math.max(options.outWidth, options.outHeight) / sampleSize > 512) {
                    // For example, 4000x3000 gives 4000/2=2000, /4=1000, /8=500, so sampleSize
                    // ends at 8.
                    sampleSize *= 2;
                }
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                if (bitmap == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // JPEG keeps no transparency: see-through pixels are laid on white, not left black.
                new Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // Re-encodes at JPEG quality 85; the bitmap is recycled whether or not
                    // compression succeeds.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)) {
                        throw new IllegalStateException("Check failed.");
                    }
                } finally {
                    bitmap.recycle();
                }
                byte[] jpeg = stream.toByteArray();
                // Output over 256 KiB fails instead of being retried at lower quality.
                if (jpeg.length > 262144) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return jpeg;
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
