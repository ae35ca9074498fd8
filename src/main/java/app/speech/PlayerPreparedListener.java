/*
 * Starts playback once a MediaPlayer is prepared, but only if that player is still the one held by
 * the AudioPlayer and its duration is 1 to 10000 ms.
 */
package app.speech;

import android.media.MediaPlayer;

import channels.AudioPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayer player;

    public PlayerPreparedListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        AudioPlayer audioPlayer = this.player;
        // Callbacks from a player that has since been replaced are ignored.
        if (audioPlayer.mediaPlayer == mediaPlayer) {
            try {
                int duration = mediaPlayer.getDuration();
                // Durations outside the range, including -1 when unknown, throw and end in
                // finish(true), as does any runtime failure from start.
                if (1 > duration || duration >= 10001) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                mediaPlayer.start();
            } catch (RuntimeException e) {
                audioPlayer.finish(true);
            }
        }
    }
}
