package unnamed;

/**
 * A change of the recorder: 1 paused, 2 resumed, 3 write error, 4 conflict (microphone busy),
 * 5 stopped, 6 timer tick.
 */
public class RecorderStateEvent {
    public final int state;

    public RecorderStateEvent(int state) {
        this.state = state;
    }

    public boolean isPaused() {
        return state == 1;
    }

    public boolean isResumed() {
        return state == 2;
    }

    public boolean isWriteError() {
        return state == 3;
    }

    public boolean isConflict() {
        return state == 4;
    }

    public boolean isStopped() {
        return state == 5;
    }

    public boolean isTicking() {
        return state == 6;
    }
}
