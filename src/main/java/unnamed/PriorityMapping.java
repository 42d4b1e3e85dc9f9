/*
 * Maps PriorityLevel constants to small ints and back, with both tables filled once in the static
 * block. toValue and toPriority throw for anything the tables lack instead of returning a default.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {
    public static SparseArray valueToPriority= new SparseArray();
    public static HashMap priorityToValue;

    static {
        priorityToValue = new HashMap();

        priorityToValue.put(PriorityLevel.DEFAULT, 0);
        priorityToValue.put(PriorityLevel.VERY_LOW, 1);
        priorityToValue.put(PriorityLevel.HIGHEST, 2);

        // Builds the reverse table from the forward one so the two agree; SparseArray.append falls
        // back to a sorted insert when HashMap iteration yields keys out of order.
        for (PriorityLevel priority : (Set<PriorityLevel>) priorityToValue.keySet()) {
            int value = (int) priorityToValue.get(priority);
            valueToPriority.append(value, priority);
        }
    }

    public static int toValue(PriorityLevel priority) {
        Integer value = (Integer) priorityToValue.get(priority);

        // Null means the level was never entered in the static block.
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }

        return value;
    }

    public static PriorityLevel toPriority(int value) {
        PriorityLevel priority = (PriorityLevel) valueToPriority.get(value);

        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }

        return priority;
    }
}
