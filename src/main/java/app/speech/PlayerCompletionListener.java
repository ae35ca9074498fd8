/*
 * Ends playback normally through finish(false) when the AudioPlayer's current MediaPlayer
 * completes; completion of any other player is ignored.
 */
package app.speech;

import android.media.MediaPlayer;

import channels.AudioPlayer;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer player;

    public PlayerCompletionListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer.mediaPlayer == mediaPlayer) {
            audioPlayer.finish(false);
        }
    }
}
