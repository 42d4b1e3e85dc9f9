/*
 * Resolves schema info for message classes by asking the class's registered default instance
 * through its dispatch method. Only BaseMessage subclasses are accepted, and isSupported applies
 * the same test without doing the lookup.
 */
package unnamed;

public final class GeneratedInfoFactory implements MessageInfoSource {
    public static final GeneratedInfoFactory INSTANCE = new GeneratedInfoFactory();

    public static GeneratedInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final MessageSchemaInfo messageInfoFor(Class<?> messageType) {
        if (!BaseMessage.class.isAssignableFrom(messageType)) {
            throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
        }

        try {
            // Dispatch code 3 is the request that SettingsMessage answers with its message info; a
            // subclass that returns anything else makes this cast fail.
            return (MessageSchemaInfo) BaseMessage.defaultInstanceOf(messageType.asSubclass(BaseMessage.class)).dispatch(3, null, null);
        } catch (Exception e) {
            String typeName = String.valueOf(messageType.getName());
            // Any failure, a bad cast included, is rethrown as a RuntimeException carrying the
            // type name, with the original exception as its cause.
            throw new RuntimeException(typeName.length() != 0 ? "Unable to get message info for ".concat(typeName) : new String("Unable to get message info for "), e);
        }
    }

    @Override
    public final boolean isSupported(Class<?> messageType) {
        return BaseMessage.class.isAssignableFrom(messageType);
    }
}
