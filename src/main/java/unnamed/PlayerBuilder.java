/*
 * Wraps a PlayerConfig and lets callers replace its media source and track selector suppliers,
 * then builds one PlayerImpl from it. Both setters and build check the config's built flag, so any
 * of these calls made after build fails the state check.
 */
package unnamed;

import android.content.Context;

public final class PlayerBuilder {
    public final PlayerConfig player;

    public final PlayerBuilder setMediaSourceFactory(MediaSourceProvider context) {
        PlayerConfig config = this.player;
        StateChecks.checkState(!config.built);
        // getClass() is called only so that a null argument throws NullPointerException before
        // anything is stored.
        context.getClass();
        config.mediaSourceSupplier = new MediaSourceWrapper(context);
        return this;
    }

    public final PlayerBuilder setTrackSelector(TrackSelectorType context) {
        PlayerConfig config = this.player;
        StateChecks.checkState(!config.built);
        context.getClass();
        config.trackSelectorSupplier = new TrackSelectorWrapper(context);
        return this;
    }

    public final PlayerImpl build() {
        PlayerConfig config = this.player;
        StateChecks.checkState(!config.built);
        // The flag is set before the player is built, so any later setter or build call on this
        // builder fails the check.
        config.built = true;
        return new PlayerImpl(config);
    }

    public PlayerBuilder(Context context, PlayerComponents handler) {
        this.player = new PlayerConfig(context, handler);
    }
}
