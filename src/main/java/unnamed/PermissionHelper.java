package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests what recording needs: the microphone, and before Android 10 the external
 * storage the recordings are written to. Requests go through the activity, so its
 * onRequestPermissionsResult gets the answer.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE_STARTUP = 2368;

    private static String[] required() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    private static String[] missing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : required()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean hasPermissions(Activity activity) {
        return missing(activity).length == 0;
    }

    /** Returns true when everything is granted; otherwise requests the missing ones with requestCode. */
    public static boolean checkOrRequest(Activity activity, int requestCode) {
        String[] missing = missing(activity);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    public static void requestPermissions(Activity activity) {
        checkOrRequest(activity, REQUEST_CODE_STARTUP);
    }
}
