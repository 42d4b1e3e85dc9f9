/*
 * Holds settings fields, with a bit field recording which ones the static setters have set, and
 * answers generic requests through dispatch. A single default instance, built and registered in
 * the static block, backs newBuilder and getDefaultInstance.
 */
package unnamed;

public final class SettingsMessage extends BaseMessage implements MessageLike {

    /**
     * Presence bits: 1 for name, 2 for sizeValue, 4 for enabled; the setters only ever set bits,
     * never clear them.
     */
    private int bitField;
    private String name;
    private long sizeValue;
    private boolean enabled;
    private int count;
    private String detail;
    private String label;
    private static final SettingsMessage DEFAULT_INSTANCE;

    /**
     * String fields start empty, not null.
     */
    public SettingsMessage() {
        this.name = "";
        this.label = "";
        this.detail = "";
    }

    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setName(SettingsMessage instance, String val) {
        // Records presence even when val equals the default.
        instance.bitField |= 1;
        instance.name = val;
    }

    public static void setSizeValue(SettingsMessage instance, long val) {
        instance.bitField |= 2;
        instance.sizeValue = val;
    }

    public static void setEnabled(SettingsMessage instance, boolean val) {
        instance.bitField |= 4;
        instance.enabled = val;
    }

    @Override
    public final Object dispatch(int method, Object input, Object extra) {
        int implMethodId = method;

        switch (implMethodId) {
            case 1: {
                return (byte) 1;
            }
            case 3:
                return BaseMessage.messageInfo(DEFAULT_INSTANCE, "",
                        new Object[]{"", "", "", "", "", SettingsEnumCheck.INSTANCE, "", ""});

            case 4:
                return new SettingsMessage();

            case 5:
                return new SettingsBuilder(null);

            case 6:
                return DEFAULT_INSTANCE;

            // Codes not listed, 2 among them, yield null.
            default:
                return null;
        }
    }

    static {
        // The instance is registered before DEFAULT_INSTANCE is assigned; newBuilder and dispatch
        // codes 3 and 6 read DEFAULT_INSTANCE, so they work only once this block has finished.
        SettingsMessage message = new SettingsMessage();
        BaseMessage.registerDefault(SettingsMessage.class, message);
        DEFAULT_INSTANCE = message;
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
