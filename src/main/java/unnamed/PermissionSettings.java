package unnamed;

import android.content.Context;

/**
 * The first-run flag of the permission screen: true until that screen has been shown once.
 */
public class PermissionSettings {
    public static final String PREFS_NAME = "permission_pref";
    public static final String KEY_PERMISSION_FLAG = "show_permission_screen";

    public static boolean getPermissionFlag(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PERMISSION_FLAG, true);
    }

    public static void setPermissionFlag(Context context, boolean flag) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PERMISSION_FLAG, flag).apply();
    }
}
