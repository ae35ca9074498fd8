/*
 * Runs the three kinds of picker work that move between threads, chosen by taskType. Type 0 runs
 * on the picker's executor: it writes a request's contents to the picked content URI, or reads the
 * document into memory with a cap by kind, transcoding picked images. It then posts a type 1 task,
 * or a FailureDelivery on error, to the UI thread. Type 1 answers the Dart call with the payload
 * only if the request is still the picker's pending one. Any other type checks a list of JPEG byte
 * arrays and posts a boolean through ResultDelivery.
 */
package app.speech;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import plugin.MethodResult;

import tasks.FailureDelivery;

public final class PickerTask implements Runnable {
    // 0: transfer data with the picked document, 1: deliver a result, otherwise: validate images
    public final int taskType;
    public final FilePicker picker;
    /**
     * A PickRequest for types 0 and 1, a MethodResult otherwise.
     */
    public final Object request;
    /**
     * A Uri for type 0, the Serializable result for type 1, and a List of byte arrays otherwise.
     */
    public final Object payload;

    /**
     * Builds the type 1 delivery; the payload is Boolean.TRUE after a write, or the bytes read.
     */
    public PickerTask(FilePicker filePicker, PickRequest pickRequest, Serializable serializable) {
        this.taskType = 1;
        this.picker = filePicker;
        this.request = pickRequest;
        this.payload = serializable;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                Uri uri = (Uri) this.payload;
                FilePicker filePicker = this.picker;
                Activity activity = filePicker.activity;
                PickRequest pickRequest = (PickRequest) this.request;
                try {
                    // Only content URIs are accepted; anything else fails the request through the
                    // catch below.
                    if (!Intrinsics.areEqual(uri.getScheme(), "content")) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    ContentResolver contentResolver = activity.getContentResolver();
                    Serializable result;
                    // Non-null contents means a save request; null means a load.
                    if (pickRequest.contents != null) {
                        // The stream is closed through CloseableKt.closeFinally on both the success
                        // and failure paths.
                        OutputStream outputStream = contentResolver.openOutputStream(uri, "w");
                        Intrinsics.checkNotNull(outputStream);
                        try {
                            outputStream.write(pickRequest.contents);
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(outputStream, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(outputStream, null);
                        result = Boolean.TRUE;
                    } else {
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        Intrinsics.checkNotNull(inputStream);
                        byte[] bytes;
                        try {
                            // Reads in 16 KiB chunks, and the size check runs before each chunk is
                            // appended.
                            byte[] buffer = new byte[16384];
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            while (true) {
                                int read = inputStream.read(buffer);
                                String kind = pickRequest.kind;
                                if (read != -1) {
                                    // Audio is limited to 1 MiB, everything else to 5 MiB.
                                    int limit = Intrinsics.areEqual(kind, "pickAudio") ? 1048576 : 5242880;
                                    // For example, with 1048000 bytes held, a 1000-byte chunk
                                    // makes 1049000, which is over 1048576, so an audio load fails
                                    // instead of being cut short.
                                    if (byteArrayOutputStream.size() + read > limit) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    byteArrayOutputStream.write(buffer, 0, read);
                                    continue;
                                }
                                bytes = byteArrayOutputStream.toByteArray();
                                // Picked images are re-encoded as JPEG with the longer side
                                // sampled down to at most 512 pixels.
                                if (Intrinsics.areEqual(kind, "pickImage")) {
                                    Intrinsics.checkNotNull(bytes);
                                    bytes = FilePicker.transcodeImage(bytes);
                                }
                                break;
                            }
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(inputStream, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(inputStream, null);
                        result = bytes;
                    }
                    // Success is delivered on the UI thread through a type 1 task.
                    activity.runOnUiThread(new PickerTask(filePicker, pickRequest, result));
                    return;
                } catch (Exception e) {
                    // A failed save must not leave a partial document behind.
                    if (pickRequest.contents != null) {
                        try {
                            DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
                        } catch (Exception ignored) {
                        }
                    }
                    // Any failure, including the size cap or a rejected image, is reported through
                    // FailureDelivery on the UI thread.
                    activity.runOnUiThread(new FailureDelivery(1, filePicker, pickRequest));
                    return;
                }
            }
            case 1: {
                FilePicker filePicker = this.picker;
                PickRequest current = filePicker.pickRequest;
                PickRequest pickRequest = (PickRequest) this.request;
                // A request that was cancelled or cleared in onDestroy no longer matches, so its
                // late result is dropped.
                if (Intrinsics.areEqual(current, pickRequest)) {
                    filePicker.pickRequest = null;
                    pickRequest.result.success(this.payload);
                    return;
                }
                return;
            }
            default: {
                List list = (List) this.payload;
                FilePicker filePicker = this.picker;
                boolean valid = false;
                try {
                    // An empty list passes; otherwise every array must pass validateJpeg.
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            FilePicker.validateJpeg((byte[]) it.next());
                        }
                    }
                    // Any validation exception turns the answer into false rather than an error.
                    valid = true;
                } catch (Exception e) {
                }
                filePicker.activity.runOnUiThread(new ResultDelivery((MethodResult) this.request, valid));
                return;
            }
        }
    }

    public PickerTask(Object payload, FilePicker filePicker, Object request, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
        this.picker = filePicker;
        this.request = request;
    }
}
