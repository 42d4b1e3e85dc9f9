/*
 * Maps long keys to objects using two parallel arrays kept sorted by key and searched by binary
 * search. A delete only marks its slot with TOMBSTONE and sets needsGc, and gc() later slides live
 * entries to the front. Reads by index and size() compact first so positions stay dense, while get
 * and getOrDefault search without compacting and treat tombstones as absent. A key larger than
 * every stored key is appended without a search.
 */
package unnamed;

public class LongObjectSparseMap implements Cloneable {
    // Marks a removed slot until the next gc().
    public static final Object TOMBSTONE = new Object();

    /**
     * Set whenever a slot becomes TOMBSTONE; cleared by gc() and clear().
     */
    public boolean needsGc = false;

    /**
     * Number of used slots at the front of the arrays, tombstones included until gc() runs.
     */
    public int count;
    /**
     * Sorted ascending over the first count slots; capacity can exceed count.
     */
    public long[] keys;
    /**
     * Parallel to keys: values[i] belongs to keys[i].
     */
    public Object[] values;

    public LongObjectSparseMap() {
        // A capacity request of 10, rounded by idealLongArraySize.
        this(10);
    }

    public void put(long key, Object value) {
        // Fast path: the key is larger than every stored key, so it goes at the end.
        if (count == 0 || key > keys[count - 1]) {
            // Compacting when full may free room and avoid growing; the key was compared with the
            // last slot, tombstoned or not, so it is still the largest afterwards.
            if (needsGc && count >= keys.length) {
                gc();
            }

            int pos = count;
            if (pos >= keys.length) {
                // Grows to hold at least pos + 1 entries; old contents are copied and the new tail
                // stays zero and null.
                int n = SparseArrayHelpers.idealLongArraySize(pos + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            keys[pos] = key;
            values[pos] = value;
            count = pos + 1;
        } else {
            // Keys not beyond the last slot go through the search path, which also replaces an
            // existing key.
            insertOrReplace(key, value);
        }
    }

    /**
     * Nulls the stored values so they can be collected; keys and capacity are kept.
     */
    public void clear() {
        int n = count;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        count = 0;
        needsGc = false;
    }

    /**
     * Clones both arrays so later puts and deletes on either map leave the other alone; the stored
     * objects themselves are shared.
     */
    @Override
    public LongObjectSparseMap clone() {
        try {
            LongObjectSparseMap clone = (LongObjectSparseMap) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Moves each live entry down to the next free position o, nulling the slot it left, so key
     * order is kept. Example: values [a, TOMBSTONE, b] with count 3 become [a, b, null] with count
     * 2.
     */
    public final void gc() {
        int n = count;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        needsGc = false;
        count = o;
    }

    /**
     * Returns null both for a missing key and for a deleted one.
     */
    public Object get(long keysIndex) {
        return getOrDefault(keysIndex, null);
    }

    /**
     * Compacts first so the index agrees with keyAt and valueAt; a negative result encodes an
     * insertion point, which insertOrReplace recovers with ~.
     */
    public int indexOfKey(long key) {
        if (needsGc) {
            gc();
        }
        return SparseArrayHelpers.binarySearch(keys, count, key);
    }

    public long keyAt(int index) {
        if (needsGc) {
            gc();
        }
        return keys[index];
    }

    /**
     * Searches without compacting; a match holding TOMBSTONE counts as absent.
     */
    public Object getOrDefault(long keysIndex, Object defaultValue) {
        int i = SparseArrayHelpers.binarySearch(keys, count, keysIndex);

        if (i >= 0) {
            Object val = values[i];
            if (val != TOMBSTONE) {
                return val;
            }
        }

        return defaultValue;
    }

    public void insertOrReplace(long key, Object value) {
        int i = SparseArrayHelpers.binarySearch(keys, count, key);

        // An existing key, even a tombstoned one, is simply overwritten, which makes it live
        // again.
        if (i >= 0) {
            values[i] = value;

        } else {
            // Turns the negative search result back into the insertion point.
            i = ~i;

            // Reuses a deleted slot at the insertion point without shifting; order holds because
            // the new key lies between keys[i - 1] and keys[i].
            if (i < count && values[i] == TOMBSTONE) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (needsGc && count >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~SparseArrayHelpers.binarySearch(keys, count, key);
            }

            // Grows when full, sizing as put does with idealLongArraySize(count + 1).
            if (count >= keys.length) {
                int n = SparseArrayHelpers.idealLongArraySize(count + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail up one slot to open position i; keys [1, 5, 9] with key 4 give i = 1
            // and become [1, 4, 5, 9].
            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }

            keys[i] = key;
            values[i] = value;
            count++;
        }
    }

    /**
     * Marks the slot only; an absent or already deleted key leaves needsGc as it was.
     */
    public void delete(long key) {
        int i = SparseArrayHelpers.binarySearch(keys, count, key);
        if (i >= 0) {
            if (values[i] != TOMBSTONE) {
                values[i] = TOMBSTONE;
                needsGc = true;
            }
        }
    }

    /**
     * Does not compact first, so index refers to the raw slots, pending tombstones included.
     */
    public void removeAt(int index) {
        if (values[index] != TOMBSTONE) {
            values[index] = TOMBSTONE;
            needsGc = true;
        }
    }

    /**
     * Compacts so the count leaves out deleted entries.
     */
    public int size() {
        if (needsGc) {
            gc();
        }

        return count;
    }

    public Object valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return values[index];
    }

    @Override
    public String toString() {
        // size() compacts, so the loop sees only live entries and count is current.
        if (size() <= 0) {
            return "{}";
        }

        // Sizes the buffer at 28 characters per entry.
        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Prints a map stored inside itself as a label, avoiding endless recursion through
            // toString.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Zero capacity uses the helper's empty arrays, which the first put then grows; any other
     * request is rounded by idealLongArraySize.
     */
    public LongObjectSparseMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = SparseArrayHelpers.EMPTY_LONGS;
            values = SparseArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = SparseArrayHelpers.idealLongArraySize(initialCapacity);
            keys = new long[initialCapacity];
            values = new Object[initialCapacity];
        }
    }
}
