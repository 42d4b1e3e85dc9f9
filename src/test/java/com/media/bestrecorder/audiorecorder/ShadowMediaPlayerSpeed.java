package com.media.bestrecorder.audiorecorder;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's media player with playback parameters, which Robolectric's own shadow leaves to the
 * native player (null). A new player runs at speed 1; a set speed is kept and read back.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayerSpeed extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
