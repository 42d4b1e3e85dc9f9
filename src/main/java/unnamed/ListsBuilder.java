/*
 * Collects input and output items into two lists created with the given capacities, then passes
 * both lists to a new ImmutableRequestList.
 */
package unnamed;

import java.util.List;

public final class ListsBuilder {
    public final List inputs;
    public final List outputs;

    /**
     * The marker argument is never read.
     */
    public ListsBuilder(int capacityIn, int capacityOut, ConstructorMarker marker) {
        this.inputs = ListFactory.createList(capacityIn);
        this.outputs = ListFactory.createList(capacityOut);
    }

    /**
     * Each add method returns this for chaining; duplicates and nulls are not filtered here.
     */
    public final ListsBuilder addOutput(ItemFunction item) {
        this.outputs.add(item);
        return this;
    }

    public final ListsBuilder addInput(ItemFunction item) {
        this.inputs.add(item);
        return this;
    }

    public final ImmutableRequestList build() {
        return new ImmutableRequestList(this.inputs, this.outputs, null);
    }
}
