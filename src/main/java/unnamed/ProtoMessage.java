/*
 * Defines a message type with one shared default instance, registered with ProtoBase when the
 * class initialises. dispatchMethod answers ProtoBase's numbered requests.
 */
package unnamed;

public final class ProtoMessage extends ProtoBase implements ProtoMarker {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private int count;
    private boolean enabled;
    private boolean active;

    static {
        ProtoBase.registerDefault(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    @Override
    public final Object dispatchMethod(int method, Object arg1, Object arg2) {
        // Cases are offset by one: request 1 returns byte 1, 3 builds the message info, 4 a new
        // message, 5 a new builder and 6 the default instance. Request 2 and any other value reach
        // throw null, which raises NullPointerException.
        switch (method - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] info = new Object[]{"", "", ""};
                return ProtoBase.buildMessageInfo(DEFAULT_INSTANCE, "",  info);
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4: {
                return new ProtoBuilder(null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
        }
        throw null;
    }
}
