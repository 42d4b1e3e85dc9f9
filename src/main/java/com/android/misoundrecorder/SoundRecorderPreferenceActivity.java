/*
 * Static helpers that read and write recorder, playback, sorting, trash and file-naming settings
 * in one private SharedPreferences file named by Preference_Recorder. Each getter supplies its own
 * default when the key is absent. Each method opens that file through the Context it is given, so
 * the methods share no in-memory state and values persist only through the preferences store.
 * Setters write synchronously with commit(), except setUseSDCard, which uses apply(). A few
 * getters normalize stored values (sort type, playback speed) or derive audio parameters and save
 * folders from stored strings and string resources.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Environment;
import android.preference.EditTextPreference;

import com.media.bestrecorder.audiorecorder.R;

/**
 * Everything here is static except the edtPf field, so callers use the class without creating an
 * instance.
 */
public class SoundRecorderPreferenceActivity {

    /**
     * Integer codes persisted under SORT_TYPE; getSortType maps a stored SORT_TYPE_DURATION back
     * to SORT_TYPE_DATE, so reads never return 3.
     */
    public static final int SORT_TYPE_DATE = 1;
    public static final int SORT_TYPE_NAME = 2;
    public static final int SORT_TYPE_DURATION = 3;
    public static final int SORT_TYPE_SIZE = 4;
    /**
     * The string values of these constants are the actual keys on disk, so changing one makes
     * previously saved settings under the old key unreachable.
     */
    public static final String SORT_ASCENDING = "sort_ascending";
    public static final String SORT_TYPE = "pref_soft_type";
    public static final String PREF_KEEP_SCREEN_ALWAY_ON = "pref_keep_screen_alway_on";
    public static final String PREF_KEY_SORT_DIRECTION = "pref_key_sort_direction";
    public static final String PREF_USE_SDCARD = "PREF_USE_SDCARD";
    /**
     * SAMPLE_RATE, QUALITY and MODE hold numbers stored as strings (setSampleRate and
     * setChanelConfig append ""), and their readers convert them back with Integer.parseInt.
     */
    public static final String SAMPLE_RATE = "pref_key_sample_rate";
    public static final String QUALITY = "pref_key_quality";
    public static final String MODE = "pref_key_mode";
    public static final String KEY_LOCATION_RECORDER = "location_recoder";
    public static final String RECORD_TYPE = "pref_key_record_type";
    public static final String PREF_PAUSE_DURING = "pref_pause_during";
    public static final String PREF_KEEP_NOTIFICATION = "pref_keep_notification";
    public static final String PLAY_AUTO_NEXT = "pref_key_auto_next";
    public static final String PLAY_AUTO_REPEAT = "pref_key_auto_repeat";
    public static final String SPEED_PLAY_MEDIA = "pref_key_speed_play_media";
    public static final String KEY_COUNT_SHOW_ADS = "pref_key_show_ads";
    public static final String KEY_IS_PREFIX = "pref_key_is_prefix_file";
    public static final String PREFIX_FILE_RECORDER = "pref_key_prefix_file";
    public static final String COUNT_PREFIX_FILE = "pref_key_count_prefix_file";
    /**
     * Three slots for earlier save paths, filled by setPathRecorderOld; KEY_TURN_PATH_OLD
     * remembers which slot was written last.
     */
    public static final String KEY_SAVE_PATH_OLD_1 = "path_recorder_old_1";
    public static final String KEY_SAVE_PATH_OLD_2 = "path_recorder_old_2";
    public static final String KEY_SAVE_PATH_OLD_3 = "path_recorder_old_3";
    public static final String KEY_TURN_PATH_OLD = "int_turn_path_old";
    public static final String KEY_COUNT_SHOW_ADS_LISTVIEW = "pref_key_show_ads_listview";
    public static final String LOCALIZATION = "pref_key_localization";
    public static final String KEY_SIZE_FILE_TRASH = "pref_size_file_trash";
    public static final String KEY_TOGGLE_TRASH_FUNCTION = "pref_toggle_trash_function";
    public static final String SAVE_FOLDER_NAME = "pref_key_save_path";
    public static final String SAVE_LOCATION = "pref_key_save_location";
    /**
     * Not final, so code can reassign it at runtime, unlike the other keys.
     */
    public static String PREF_NULL_VALUE = "NULL_VALUE";
    /**
     * Name of the single SharedPreferences file every method opens in MODE_PRIVATE.
     */
    public static final String Preference_Recorder = "recorder_preference";
    public static final String KEY_VOLUME = "pref_key_volume_record";
    public static final String KEY_ASK_FOR_NEW_NAME = "pref_key_ask_new_name";
    /**
     * The only instance member; none of the static methods read or write it.
     */
    public EditTextPreference edtPf;

    /**
     * Defaults to SORT_TYPE_DATE when nothing is stored. A stored 3 (duration) is returned as 1
     * without rewriting storage, while names (2) and sizes (4) pass through unchanged.
     */
    public static int getSortType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        int sortType = prefs.getInt(SORT_TYPE, SORT_TYPE_DATE);
        if (sortType == SORT_TYPE_DURATION) {
            sortType = SORT_TYPE_DATE;
        }
        return sortType;
    }

    /**
     * Stores the code without validation, so a stored 3 is still written here even though
     * getSortType hides it.
     */
    public static void setSortType(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SORT_TYPE, type).commit();
    }

    /**
     * Defaults to false, meaning descending unless the user chose otherwise.
     */
    public static boolean getSortAscending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(SORT_ASCENDING, false);
    }

    public static void setSortAscending(Context context, boolean ascending) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SORT_ASCENDING, ascending).commit();
    }

    public static boolean getKeepScreenOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_KEEP_SCREEN_ALWAY_ON, false);
    }

    public static void setKeepScreenOn(Context context, boolean keepOn) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_KEEP_SCREEN_ALWAY_ON, keepOn).commit();
    }

    /**
     * Separate key from SORT_ASCENDING; the two booleans are stored independently and nothing here
     * keeps them consistent.
     */
    public static boolean getSortDirection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_KEY_SORT_DIRECTION, false);
    }

    public static void setSortDirection(Context context, boolean desc) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_KEY_SORT_DIRECTION, desc).commit();
    }

    public static boolean getPauseDuring(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_PAUSE_DURING, false);
    }

    public static void setPauseDuring(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_PAUSE_DURING, b).commit();
    }

    public static boolean getKeepNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_KEEP_NOTIFICATION, false);
    }

    public static void setKeepNotification(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_KEEP_NOTIFICATION, b).commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getUseSDCard(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_USE_SDCARD, false);
    }

    /**
     * apply() updates the in-memory map at once, so a following getUseSDCard in the same process
     * sees the new value, but the disk write happens asynchronously.
     */
    public static void setUseSDCard(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_USE_SDCARD, b).apply();
    }

    public static boolean getAutoNext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PLAY_AUTO_NEXT, false);
    }

    public static void setAutoNext(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PLAY_AUTO_NEXT, b).commit();
    }

    public static boolean getAutoRepeat(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(PLAY_AUTO_REPEAT, false);
    }

    public static void setAutoRepeat(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PLAY_AUTO_REPEAT, b).commit();
    }

    /**
     * The WAV choice is a boolean stored under RECORD_TYPE; false (the default) means the non-WAV
     * format.
     */
    public static boolean getIsWav(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(RECORD_TYPE, false);
    }

    public static void setIsWav(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RECORD_TYPE, b).commit();
    }

    /**
     * Defaults to 1.0. On API 23 (M) and above a stored 2.5 is replaced by 2.0 and written back,
     * so later reads return 2.0 directly; below M, 2.5 is returned unchanged. The exact float
     * comparison works because 2.5 is exactly representable.
     */
    public static float getSpeedPlay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        float speed = prefs.getFloat(SPEED_PLAY_MEDIA, 1.0f);
        if (speed == 2.5f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speed = 2.0f;
            setSpeedPlay(context, speed);
        }
        return speed;
    }

    public static void setSpeedPlay(Context context, float speed) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(SPEED_PLAY_MEDIA, speed).commit();
    }

    /**
     * Unlike most boolean settings here, this one defaults to true, so the naming prompt is on
     * until turned off.
     */
    public static boolean getAskForNewName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_ASK_FOR_NEW_NAME, true);
    }

    public static void setAskForNewName(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ASK_FOR_NEW_NAME, b).commit();
    }

    public static int getCountShowAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_COUNT_SHOW_ADS, 0);
    }

    /**
     * Values above 10000 are reset to 10 before storing; for example 10001 is stored as 10, while
     * 10000 is stored as is. There is no lower bound, so negative values are stored unchanged.
     */
    public static void setCountShowAds(Context context, int b) {
        if (b > 10000)
            b = 10;
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_COUNT_SHOW_ADS, b).commit();
    }

    /**
     * Counter defaults to 1, not 0, when nothing has been stored.
     */
    public static int getCountPrefixFile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(COUNT_PREFIX_FILE, 1);
    }

    public static void setCountPrefixFile(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(COUNT_PREFIX_FILE, b).commit();
    }

    public static boolean getIsPrefix(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_PREFIX, false);
    }

    public static void setIsPrefix(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_PREFIX, b).commit();
    }

    /**
     * Falls back to the app_name string resource when no custom prefix has been saved.
     */
    public static String getPrefixFile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(PREFIX_FILE_RECORDER, context.getString(R.string.app_name));
    }

    public static void setPrefixFile(Context context, String b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFIX_FILE_RECORDER, b).commit();
    }

    /**
     * Persists the turn number before the path, so getTurnPathOld reports the slot even if the
     * later path write fails. Turns 1, 2 and 3 select the matching KEY_SAVE_PATH_OLD_n key.
     */
    public static void setPathRecorderOld(Context context, String path, int turn) {
        setTurnPathOld(context, turn);
        String key = "";
        if (turn == 1)
            key = KEY_SAVE_PATH_OLD_1;
        else if (turn == 2)
            key = KEY_SAVE_PATH_OLD_2;
        else if (turn == 3)
            key = KEY_SAVE_PATH_OLD_3;
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, path).commit();
    }

    /**
     * A missing slot yields a single space rather than null, so callers can compare against " "
     * without a null check; the other two slot getters behave the same way.
     */
    public static String getPathOld_1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SAVE_PATH_OLD_1, " ");
    }

    public static String getPathOld_2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SAVE_PATH_OLD_2, " ");
    }

    public static String getPathOld_3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(KEY_SAVE_PATH_OLD_3, " ");
    }

    /**
     * Defaults to slot 1 before any path has been recorded.
     */
    public static int getTurnPathOld(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TURN_PATH_OLD, 1);
    }

    public static void setTurnPathOld(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TURN_PATH_OLD, type).commit();
    }

    public static int getCountShowAdsListView(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_COUNT_SHOW_ADS_LISTVIEW, 0);
    }

    public static void setCountShowAdsListView(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_COUNT_SHOW_ADS_LISTVIEW, b).commit();
    }

    /**
     * Location is stored as a string code and defaults to "0", the external-storage case handled
     * by getSavePath.
     */
    public static String getSaveLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(SAVE_LOCATION, "" + 0);
    }

    /**
     * Always builds external storage root + "/" + file_path, ignoring the SAVE_LOCATION preference
     * that getSavePath consults.
     */
    public static String getPathDefault(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.file_path);
    }

    public static String getSavePath(Context context) {
        // Only location "0" (external storage) has a base path
        String path = null;
        // The location getter defaults to "0", so an unset preference takes this branch;
        // getAbsolutePath is used here where getPathDefault uses toString.
        if (getSaveLocation(context).equals("0")) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        path += "/" + context.getResources().getString(R.string.file_path);
        return path;
    }

    /**
     * Trash size defaults to 20 when nothing is stored.
     */
    public static int getSizeFileTrash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_SIZE_FILE_TRASH, 20);
    }

    public static void setSizeFileTrash(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_SIZE_FILE_TRASH, b).commit();
    }

    /**
     * The trash feature is enabled by default.
     */
    public static boolean getToggleTrash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_TOGGLE_TRASH_FUNCTION, true);
    }

    public static void setToggleTrash(Context context, boolean b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_TOGGLE_TRASH_FUNCTION, b).commit();
    }

    public static int getVolume(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_VOLUME, 0);
    }

    public static void setVolume(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_VOLUME, b).commit();
    }

    //bitrate
    public static int getBitrate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        // QUALITY is a string code defaulting to "2". The switch maps 9→16, 7→32, 5→64, 2→128 and
        // 0→160; for example, a stored "5" returns 64. Any other number falls through to 128, and
        // a non-numeric string makes parseInt throw NumberFormatException.
        int rate = Integer.parseInt(prefs.getString(QUALITY, "" + 2));
        switch (rate) {
            case 9:
                return 16;
            case 7:
                return 32;
            case 5:
                return 64;
            case 2:
                return 128;
            case 0:
                return 160;
        }
        return 128;
    }

    //chanel
    public static int getMode(Context context) {
        // Fixed at mono regardless of the MODE value written by setChanelConfig, so showQuality's
        // label always begins with "Mono".
        return AudioFormat.CHANNEL_IN_MONO;
    }

    //samplerate
    public static int kGetSampleRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        // Default "44100"; a stored non-numeric string makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(SAMPLE_RATE, "44100"));
    }

    public static int getQuality(Context context) {
        // Returns the constant 5 without reading any preference.
        return 5;
    }

    public static String getChangSavePath(Context context) {
        // When KEY_LOCATION_RECORDER is unset, the default is external storage root + "/" +
        // file_path, the same shape as getPathDefault.
        String path = Environment.getExternalStorageDirectory().toString();
        String folder = context.getResources().getString(R.string.file_path);
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LOCATION_RECORDER, path + "/" + folder);
    }

    public static void setChangSavePath(Context context, String path) {
        // The text after the last '/' is compared with the file_path folder name. For example,
        // with folder "Rec", "/storage/x" becomes "/storage/x/Rec", while "/storage/x/Rec" is
        // stored unchanged. A path without any '/' makes lastIndexOf return -1, so the whole
        // string is compared.
        String cutPath = path.substring(path.lastIndexOf("/") + 1);
        String newPath = path;
        String folder = context.getResources().getString(R.string.file_path);
        if (!cutPath.equals(folder))
            newPath = path + "/" + folder;
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LOCATION_RECORDER, newPath).commit();
    }

    /**
     * Stored as a string so that kGetSampleRate's Integer.parseInt can read it back.
     */
    public static void setSampleRate(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SAMPLE_RATE, b + "").commit();
    }

    /**
     * Writes MODE as a string, but getMode returns a constant and does not read this key.
     */
    public static void setChanelConfig(Context context, int b) {
        SharedPreferences prefs = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MODE, b + "").commit();
    }

    public static float getScale(Context context) {
        // Returns the constant 1.0 without reading any preference.
        return 1.0f;
    }

    /**
     * Builds a label from the channel setting and the sample rate. With defaults the result is
     * "Mono,  44 kHz", with two spaces after the comma.
     */
    public static String showQuality(Context context) {
        String str = "";

        int chanel = getMode(context);
        if (chanel == AudioFormat.CHANNEL_IN_MONO) {
            str = "Mono";
        } else if (chanel == AudioFormat.CHANNEL_IN_STEREO)
            str = "Stereo";
        // Only 11025, 16000, 22050 and 44100 get a label, truncated to whole kHz (22050 shows as
        // "22 kHz"). Any other rate, such as 48000, leaves just "Mono".
        int sampleRate = kGetSampleRate(context);
        if (sampleRate == 11025) {
            str = str + ",  11 kHz";
        } else if (sampleRate == 16000) {
            str = str + ",  16 kHz";
        } else if (sampleRate == 22050)
            str = str + ",  22 kHz";
        else if (sampleRate == 44100)
            str = str + ",  44 kHz";
        return str;
    }

}
