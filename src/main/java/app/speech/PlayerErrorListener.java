/*
 * Sends MediaPlayer errors to finish(true) on the AudioPlayer when the failing player is its
 * current one.
 */
package app.speech;

import android.media.MediaPlayer;

import channels.AudioPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayer player;

    public PlayerErrorListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer.mediaPlayer == mediaPlayer) {
            audioPlayer.finish(true);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; stale players get the same answer.
            return true;
        }
        return true;
    }
}
