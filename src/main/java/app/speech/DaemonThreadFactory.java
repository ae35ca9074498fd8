/*
 * Creates daemon threads named aac-tts-connection, so these threads never keep the process from
 * exiting.
 */
package app.speech;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "aac-tts-connection");

        thread.setDaemon(true);
        return thread;
    }
}
