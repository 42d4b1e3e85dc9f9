/*
 * Freezable list interface adding a settable position and slicing from a start index.
 */
package unnamed;

public interface IndexedList extends FreezableList {
    void setPosition(int index);
    IndexedList slice(int start);
}
