/*
 * Builds a ResultBundle from a Settings value and a PlaybackInfo, each read from its own provider
 * on every get call.
 */
package unnamed;

public final class CombinedProvider implements SetProvider {
    public final ItemFunction configProvider;
    public final ItemFunction playbackProvider;

    public CombinedProvider(ItemFunction configProvider, ItemFunction playbackProvider) {
        this.configProvider = configProvider;
        this.playbackProvider = playbackProvider;
    }

    @Override
    public final Object get() {
        Settings config = (Settings) configProvider.get();
        // playbackProvider must be a PlaybackHolder, or this cast throws ClassCastException.
        PlaybackInfo playback = ((PlaybackHolder) playbackProvider).getPlaybackInfo();

        return new ResultBundle(config, playback);
    }
}
