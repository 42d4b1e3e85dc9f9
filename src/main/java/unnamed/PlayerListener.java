/*
 * Callback interface for player state changes: timeline, errors, playback state, tracks, repeat
 * and shuffle modes, audio attributes, volume, cues, discontinuities and batched events. It has no
 * default methods, so an implementer must define every callback, even ones it ignores.
 */
package unnamed;

public interface PlayerListener {
    void onTimelineChanged(PlayerTimeline timeline, int timelineChanged);

    void onPlayerError(PlaybackError error);

    void onPlaybackStateChanged(int playbackState);

    void onIsPlayingChanged(boolean isPlaying);

    void onMediaItemChanged(HandlerType mediaItem);
    
    void onTracksChanged(TrackInfo tracks);

    void onRepeatModeChanged(int repeatMode);
    
    void onPlaylistMetadataChanged(HandlerType mediaMetadata);

    void onAudioAttributesChanged(AudioAttrs audioAttributes);

    void onLoadingChanged(boolean isLoading);

    void onDeviceInfoChanged(PlaybackDeviceInfo deviceInfo);

    void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);
    
    /**
     * Receives the positions before and after the jump and an int reason code.
     */
    void onPositionDiscontinuity(PlaybackPosition oldPosition, PlaybackPosition newPosition, int reason);

    void onPlayWhenReadyChanged(boolean playWhenReady, int reason);
    
    void onVideoSizeChanged(int videoSize, int deviceInfo);

    void onVolumeChanged(float volume);

    void onCues(SubtitleCues cues);
    
    void onPlaybackSuppressionChanged(boolean playbackSuppression, int playbackState);

    void onEvents(PlaybackEvents events, int playbackState);
}
