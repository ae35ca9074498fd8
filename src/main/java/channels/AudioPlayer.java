/*
 * Plays one card's audio at a time: mediaPlayer is the current player and pendingResult the
 * playCardAudio call that waits for the end of playback.
 */
package channels;

import android.media.MediaPlayer;

import plugin.MethodResult;

public final class AudioPlayer {
    public MediaPlayer mediaPlayer;
    public MethodResult pendingResult;

    public AudioPlayer(int streamType, boolean looping) {
    }

    /** Stops and releases the current player and answers the waiting call, with card_audio when failed. */
    public final void finish(boolean failed) {
        MediaPlayer player = this.mediaPlayer;
        MethodResult result = this.pendingResult;
        this.mediaPlayer = null;
        this.pendingResult = null;
        if (player != null) {
            try {
                player.stop();
            } catch (RuntimeException ignored) {
            }
            player.release();
        }
        if (result != null) {
            if (failed) {
                result.error("card_audio", "No se pudo reproducir el audio.", null);
            } else {
                result.success(null);
            }
        }
    }
}
