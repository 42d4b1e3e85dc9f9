/*
 * A Listenable that also receives OverlayParcel objects through handleParcel.
 */
package unnamed;

public interface ResultListener extends Listenable {
    void handleParcel(OverlayParcel parcel);
}
