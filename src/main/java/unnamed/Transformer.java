package unnamed;

/**
 * An interface for a generic transformer that can be used to transform an {@link Object} into another {@link Object}.
 */
public interface Transformer {

    /**
     * Input and output types are unchecked, and the result may differ in type.
     */
    Object transform(Object object);
}
