/*
 * Sorts a recordings list in place by date, size or name; each sort goes through one shared step
 * that flips the comparator when the order is descending.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders the recordings list by date, size or name, each ascending or descending.
 */
public class RecordSorter {
    public static void sortByDate(ArrayList<RecordItem> items, boolean ascending) {
        sort(items, (a, b) -> Long.compare(a.lastModified, b.lastModified), ascending);
    }

    public static void sortBySize(ArrayList<RecordItem> items, boolean ascending) {
        sort(items, (a, b) -> Long.compare(a.size, b.size), ascending);
    }

    public static void sortByName(ArrayList<RecordItem> items, boolean ascending) {
        sort(items, (a, b) -> a.name.compareToIgnoreCase(b.name), ascending);
    }

    public static void sort(ArrayList<RecordItem> items, Comparator<RecordItem> order, boolean ascending) {
        // Collections.sort is stable, so items that compare equal keep their current relative
        // order in both directions; reverseOrder only swaps the comparator's sign.
        Collections.sort(items, ascending ? order : Collections.reverseOrder(order));
    }
}
