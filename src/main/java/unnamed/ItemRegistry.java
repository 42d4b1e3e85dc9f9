/*
 * Holds one static, mutable list that any code can read or replace.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ItemRegistry {

    public static ArrayList items = new ArrayList<>();

}
