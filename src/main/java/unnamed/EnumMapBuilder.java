/*
 * Collects enum-to-value pairs in two hash maps, one per direction, and turns them into an
 * EnumMapping.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EnumMapBuilder {
    public final Map enumToValue = new HashMap();
    public final Map valueToEnum = new HashMap();

    public EnumMapBuilder(EnumMappingAccess config) {
    }

    /**
     * A repeated enum or key replaces that side's entry, but the reverse map still keeps the older
     * pair.
     */
    public final EnumMapBuilder put(Enum value, Object key) {
        this.enumToValue.put(value, key);
        this.valueToEnum.put(key, value);
        return this;
    }

    /**
     * The unmodifiable maps are views, so later put calls on this builder show through in mappings
     * already built.
     */
    public final EnumMapping build() {
        return new EnumMapping(Collections.unmodifiableMap(this.enumToValue), Collections.unmodifiableMap(this.valueToEnum), null);
    }
}
