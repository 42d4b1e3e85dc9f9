package unnamed;

/**
 * A permission request answer, handed from the main activity to its tab fragments. The short form
 * carries the request code only.
 */
public class PermissionResultEvent {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public PermissionResultEvent(int requestCode) {
        this(requestCode, new String[0], new int[0]);
    }
}
