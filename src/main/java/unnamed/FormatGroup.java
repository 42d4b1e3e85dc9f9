/*
 * Groups one or more FormatType entries under an id and takes a track type from the first entry's
 * MIME types. equals compares the id and the formats array element by element. hashCode is
 * computed lazily from the same two values and cached. copyWithId builds a new group over the same
 * formats array with a different id.
 */
package unnamed;

import java.util.Arrays;

public final class FormatGroup {
    public final int length;
    public final String id;
    public final FormatType[] formats;
    public final int type;
    public int hashCode;
    public static final String FIELD_ID;
    public static final String FIELD_TYPE;
    public static final CreatorType CREATOR;

    static {
        // The field keys are the base-36 renderings of 0 and 1, which are "0" and "1".
        FIELD_ID = Integer.toString(0, 36);
        FIELD_TYPE = Integer.toString(1, 36);
        CREATOR = FormatDefaults.CREATOR;
    }

    public FormatGroup(String id, FormatType... formats) {
        this.id = id;
        this.formats = formats;
        this.length = formats.length;
        // formats needs at least one entry, because an empty array throws
        // ArrayIndexOutOfBoundsException here. The sample MIME type is tried first, and the
        // container MIME type only when that gives -1.
        int streamType = StringUtils.getTrackType(formats[0].sampleMimeType);
        if (streamType == -1) {
            streamType = StringUtils.getTrackType(formats[0].containerMimeType);
        }
        this.type = streamType;
        String formatLanguage = FormatGroup.normalizeId(formats[0].language);
        int formatRoleFlags = formats[0].roleFlags;
    }

    public static String normalizeId(String language) {
        // Maps null to an empty string and returns any other value unchanged.
        return language == null || language.equals("") ? "" : language;
    }

    /**
     * Matches by reference, not equals, so an equal but distinct FormatType gives -1.
     */
    public final int indexOfFormat(FormatType format) {
        int index = 0;
        while (index < this.formats.length) {
            if (format == this.formats[index]) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public final FormatType getFormat(int index) {
        return this.formats[index];
    }

    public final FormatGroup copyWithId(String newId) {
        return new FormatGroup(newId, this.formats);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && FormatGroup.class == obj.getClass()) {
            FormatGroup other = (FormatGroup) obj;
            return this.id.equals(other.id) && Arrays.equals(this.formats, other.formats);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a hash that works out to 0 is recomputed on each call.
        // 527 is 17 times 31, and the array hash is then folded in with the usual multiplier of
        // 31.
        if (this.hashCode == 0) {
            this.hashCode = 527 + this.id.hashCode();
            this.hashCode = 31 * this.hashCode + Arrays.hashCode(this.formats);
        }
        return this.hashCode;
    }
}
