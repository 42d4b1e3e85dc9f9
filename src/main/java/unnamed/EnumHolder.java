/*
 * Holds a single EnumTable, created at class initialisation and returned by getInstance.
 */
package unnamed;

public abstract class EnumHolder {
    public static final EnumTable INSTANCE = new EnumTable();

    public static EnumTable getInstance() {
        return INSTANCE;
    }
}
