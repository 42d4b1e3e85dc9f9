package unnamed;

import java.io.File;
import java.util.Objects;

/**
 * One recording in a list: its path, file name, date and size. Items are equal when their paths
 * are.
 */
public class RecordItem implements Cloneable {
    public String path;
    public String name;
    public long lastModified;
    public long size;
    public boolean selected;

    public RecordItem(String path) {
        this.path = path;
    }

    public File getFile() {
        return new File(path);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public RecordItem clone() {
        try {
            return (RecordItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecordItem && Objects.equals(path, ((RecordItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
