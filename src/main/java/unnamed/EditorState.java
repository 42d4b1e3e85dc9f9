package unnamed;

/**
 * The ringtone editor's mode and selection, which PlayerManager plays. mode 0 keeps the
 * selection, 1 cuts it out and 2 duplicates it; preview plays the result instead of the file.
 */
public class EditorState {
    public int mode;
    public boolean preview;
    public int startMs;
    public int endMs;
    public int duration;
}
