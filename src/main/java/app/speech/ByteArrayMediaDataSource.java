/*
 * Serves an in-memory byte array to MediaPlayer through MediaDataSource; close does nothing
 * because no stream or handle is held.
 */
package app.speech;

import android.media.MediaDataSource;

import kotlin.jvm.internal.Intrinsics;

public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;

    @Override // android.media.MediaDataSource, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    public ByteArrayMediaDataSource(byte[] data) {
        this.data = data;
    }

    @Override // android.media.MediaDataSource
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // A read at or past the end returns -1 to signal end of data.
        if (position < 0 || position >= this.data.length) {
            return -1;
        }
        // Copies at most size bytes; for example, a 100-byte array read at 90 with size 32 copies
        // 10 bytes and returns 10.
        int read = Math.min(size, this.data.length - ((int) position));
        System.arraycopy(this.data, (int) position, buffer, offset, read);
        return read;
    }

    @Override // android.media.MediaDataSource
    public final long getSize() {
        return this.data.length;
    }
}
