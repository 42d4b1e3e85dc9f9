/*
 * Builds a ConfigBase around ConfigMessage's default instance; the marker argument is never read.
 */
package unnamed;

public final class DefaultConfigSource extends ConfigBase implements ProtoMarker {

    public DefaultConfigSource(ConfigBuilderMarker marker) {
        super(ConfigMessage.getDefaultInstance());
    }
}
