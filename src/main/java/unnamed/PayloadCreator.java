/*
 * Rebuilds a zzfpk from a tagged parcel in which each field carries a header with its id. Fields
 * are read in whatever order they arrive until the object's end position, and unknown ids are
 * skipped. newArray only allocates the typed array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzfpk;

public final class PayloadCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzfpk[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel1) {
        // Despite its name, this holds the position where the object's data ends, which bounds the
        // loop below.
        int validateObjectHeader = ParcelReader.readHeaderEnd(parcel1);
        // Fields missing from the parcel keep these defaults of 0 or null.
        int statusCode = 0;
        String key = null;
        String value = null;
        int stateCode = 0;
        int typeCode = 0;
        while (parcel1.dataPosition() < validateObjectHeader) {
            int objectHeader = ParcelReader.readHeader(parcel1);
            switch (ParcelReader.getFieldId(objectHeader)) {
                case 1:
                    typeCode = ParcelReader.readInt(parcel1, objectHeader);
                    break;
                case 2:
                    stateCode = ParcelReader.readInt(parcel1, objectHeader);
                    break;
                case 3:
                    key = ParcelReader.readString(parcel1, objectHeader);
                    break;
                case 4:
                    value = ParcelReader.readString(parcel1, objectHeader);
                    break;
                case 5:
                    statusCode = ParcelReader.readInt(parcel1, objectHeader);
                    break;
                default:
                    ParcelReader.skipField(parcel1, objectHeader);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel1, validateObjectHeader);
        // Constructor order differs from the field ids: field 5 goes third, so ids 1, 2, 5, 3 and
        // 4 fill positions one to five.
        return new zzfpk(typeCode, stateCode, statusCode, key, value);
    }
}
