/*
 * Builder for a version message that starts from its default instance. Each setter first calls
 * ensureMutable, then updates the message and returns this builder so calls can be chained.
 */
package unnamed;

public final class VersionBuilder extends ProtoBuilderBase implements ProtoMessageView {
    public VersionBuilder(VersionBuilderAccess config) {
        super(VersionMessage.defaultInstance());
    }

    public final VersionBuilder setCount(int count) {
        ensureMutable();
        VersionMessage.applyCount((VersionMessage) this.message, count);
        return this;
    }

    public final VersionBuilder setConfig(VersionConfig config) {
        ensureMutable();
        VersionMessage.applyConfig((VersionMessage) this.message, config);
        return this;
    }
}
