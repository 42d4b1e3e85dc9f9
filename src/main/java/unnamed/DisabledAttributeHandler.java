/*
 * Maps the "disabled" attribute onto the enabled state; a missing or non-"true" value leaves the
 * target enabled.
 */
package unnamed;

import java.util.Map;

public final class DisabledAttributeHandler implements AttributeHandler<Toggleable> {
    @Override // unnamed.AttributeHandler
    public final void handle(Toggleable toggleable, Map<String, String> attributes) {
        boolean disabled = Boolean.parseBoolean(attributes.get("disabled"));
        toggleable.setEnabled(!disabled);
    }
}
