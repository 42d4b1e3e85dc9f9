/*
 * Casts each accepted object to PlayerListener and passes it the playback error held in the
 * target's state, read at the moment of the call.
 */
package unnamed;

public final class LayoutTarget implements ActionConsumer {
    public final PlayerHolder target;

    public LayoutTarget(PlayerHolder target) {
        this.target = target;
    }

    @Override
    public final void accept(Object object) {
        PlayerListener listener = (PlayerListener) object;
        int n = ResourceKeys.sharedValue;
        listener.onPlayerError(this.target.state.playbackError);
    }
}
