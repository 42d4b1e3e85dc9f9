/*
 * Keeps the recorder's user settings in one private SharedPreferences file and exposes each one as
 * a static getter and setter keyed by the string constants below. Every method goes through
 * getShared, which opens the file on the first call and keeps it in a static field, so the first
 * caller's Context decides which file object is used. Some settings are also cached in static
 * fields: their getters read the store only while the cache holds its unset marker, and their
 * setters update the cache before writing. Writes use apply(), which returns before the data
 * reaches disk, so the cache is what lets a read right after a set see the new value. getMode,
 * getQuality and getScale return fixed values and read nothing from the store.
 */
package com.android.misoundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Environment;
import android.text.TextUtils;

import com.media.bestrecorder.audiorecorder.R;

/**
 * Has only static members, so settings and caches are shared by the whole process rather than
 * owned by any instance.
 */
public class RecorderPreference {
    /**
     * Public name of the preferences file, so other code can open the same file and read the
     * public keys declared here.
     */
    public static final String Preference_Recorder = "recorder_preference";

    private static final String SAMPLE_RATE = "pref_key_sample_rate";
    private static final String MODE = "pref_key_mode";
    private static final String QUALITY = "pref_key_quality";
    private static final String KEY_VOLUME = "pref_key_volume_record";
    private static final String LOCALIZATION = "pref_key_localization";
    private static final String SAVE_FOLDER_NAME = "pref_key_save_path";
    private static final String KEY_TOGGLE_TRASH_FUNCTION = "pref_toggle_trash_function";
    public static final String KEY_SIZE_FILE_TRASH = "pref_size_file_trash";
    private static final String KEY_ASK_FOR_NEW_NAME = "pref_key_ask_new_name";

    private static final String PREFIX_FILE_RECORDER = "pref_key_prefix_file"; //Prefix file name
    private static final String COUNT_PREFIX_FILE = "pref_key_count_prefix_file"; //Counter for prefixed file names
    private static final String KEY_IS_PREFIX = "pref_key_is_prefix_file"; //Is prefix file name
    private static final String RECORD_TYPE = "pref_key_record_type"; //Whether recording as wav

    public static final String SORT_TYPE = "pref_soft_type"; //Sort type
    public static final String PREF_KEY_SORT_DIRECTION = "pref_key_sort_direction"; //Sort direction

    /**
     * Codes stored under SORT_TYPE; getSortType never returns SORT_TYPE_DURATION because it maps
     * that code back to SORT_TYPE_DATE.
     */
    public static final int SORT_TYPE_DATE = 1;
    public static final int SORT_TYPE_NAME = 2;
    public static final int SORT_TYPE_DURATION = 3;
    public static final int SORT_TYPE_SIZE = 4;

    private static final String SAVE_LOCATION = "pref_key_save_location";
    public static final String KEY_SAVE_PATH_OLD_1 = "path_recorder_old_1";
    public static final String KEY_SAVE_PATH_OLD_2 = "path_recorder_old_2";
    public static final String KEY_SAVE_PATH_OLD_3 = "path_recorder_old_3";
    public static final String KEY_LOCATION_RECORDER = "location_recoder";
    public static final String KEY_TURN_PATH_OLD = "int_turn_path_old";
    private static final String SPEED_PLAY_MEDIA = "pref_key_speed_play_media";
    private static final String PLAY_AUTO_NEXT = "pref_key_auto_next";
    private static final String PLAY_AUTO_REPEAT = "pref_key_auto_repeat";
    private static final String PREF_INDEX_BG_APP = "PREF_INDEX_BG_APP";
    public static final String KEY_COUNT_SHOW_ADS = "pref_key_show_ads";
    private static final String KEY_COUNT_SHOW_ADS_LISTVIEW = "pref_key_show_ads_listview";
    public static final String PREF_USE_SDCARD = "PREF_USE_SDCARD";
    private static final String SORT_ASCENDING = "sort_ascending";

    public static final String PREF_KEEP_NOTIFICATION = "pref_keep_notification";
    public static final String PREF_KEEP_SCREEN_ALWAY_ON = "pref_keep_screen_alway_on";
    public static final String PREF_COUNT_FILE_NEW = "PREF_COUNT_FILE_NEW";
    public static final String PREF_PAUSE_DURING = "pref_pause_during";

    /**
     * Boxed caches where null means "not yet read", so the matching getter goes to the store only
     * on its first call.
     */
    private static Boolean cacheIsWav;
    private static Boolean askForNewName;
    /**
     * An empty string marks the prefix and save path as unread; a stored empty value therefore
     * never sticks and is read from the store again on each call.
     */
    private static String prefixFile = "";
    private static String cacheSavePath = "";
    /**
     * Zero marks the sample rate and playback speed as unread, and -1 marks the background index
     * as unread, so a stored value equal to its marker is read again on every call.
     */
    private static int cacheSampleRate = 0;
    private static float speedPlay = 0;
    private static int indexBG = -1;
    private static Boolean isScreenOn, toggleTrash, isAscending;

    /**
     * Set on the first getShared call and reused after that, whatever Context later callers pass.
     */
    private static SharedPreferences mShared;

    /**
     * Defaults to true when the key was never written; the result stays cached until
     * setAskForNewName replaces it.
     */
    public static boolean getAskForNewName(Context context) {
        if (askForNewName == null) {
            SharedPreferences shared = getShared(context);
            askForNewName = shared.getBoolean(KEY_ASK_FOR_NEW_NAME, true);
        }
        return askForNewName;
    }

    public static boolean getAutoNext(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(PLAY_AUTO_NEXT, false);
    }

    public static boolean getAutoRepeat(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(PLAY_AUTO_REPEAT, false);
    }

    /**
     * Quality is stored as a string and parsed, so a non-numeric value makes Integer.parseInt
     * throw NumberFormatException. Codes 0, 2, 5, 7 and 9 map to 160, 128, 64, 32 and 16; for
     * example "7" gives 32, and any other number falls back to 128, the same as the default "2".
     */
    public static int getBitrate(Context context) {
        SharedPreferences shared = getShared(context);
        String quality = shared.getString(QUALITY, "2");

        int res;
        switch (Integer.parseInt(quality)) {
            case 0:
                res = 160;
                break;
            case 2:
                res = 128;
                break;
            case 5:
                res = 64;
                break;
            case 7:
                res = 32;
                break;
            case 9:
                res = 16;
                break;
            default:
                res = 128;
                break;
        }

        return res;
    }

    /**
     * When no path is stored, the default is the external storage root plus "/" plus the file_path
     * string resource. The result is cached until setChangSavePath replaces both the cache and the
     * stored value.
     */
    public static String getChangSavePath(Context context) {
        if (TextUtils.isEmpty(cacheSavePath)) {
            String defaultPath = Environment.getExternalStorageDirectory().toString();
            String appName = context.getResources().getString(R.string.file_path);
            SharedPreferences shared = getShared(context);
            cacheSavePath = shared.getString(KEY_LOCATION_RECORDER, defaultPath + "/" + appName);
        }
        return cacheSavePath;
    }

    /**
     * Kept as a string, and an empty string is returned when nothing was stored.
     */
    public static String getCountNew(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getString(PREF_COUNT_FILE_NEW, "");
    }

    /**
     * The counter starts at 1 when it has never been written.
     */
    public static int getCountPrefixFile(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getInt(COUNT_PREFIX_FILE, 1);
    }

    public static int getCountShowAds(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getInt(KEY_COUNT_SHOW_ADS, 0);
    }

    public static int getCountShowAdsListView(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getInt(KEY_COUNT_SHOW_ADS_LISTVIEW, 0);
    }

    /**
     * Reads once, defaulting to 11; setIndexBG keeps the cache and the store in step.
     */
    public static int getIndexBG(Context context) {
        if (indexBG == -1) {
            indexBG = getShared(context).getInt(PREF_INDEX_BG_APP, 11);
        }
        return indexBG;
    }

    public static boolean getIsPrefix(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(KEY_IS_PREFIX, false);
    }

    /**
     * Cached after the first read, defaulting to false; setIsWav updates the cache as well as the
     * store.
     */
    public static boolean getIsWav(Context context) {
        if (cacheIsWav == null) {
            SharedPreferences shared = getShared(context);
            cacheIsWav = shared.getBoolean(RECORD_TYPE, false);
        }
        return cacheIsWav;
    }

    public static boolean getKeepNotification(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(PREF_KEEP_NOTIFICATION, false);
    }

    /**
     * Cached after the first read, so it changes only through setKeepScreenOn.
     */
    public static boolean getKeepScreenOn(Context context) {
        if (isScreenOn == null) {
            isScreenOn = getShared(context).getBoolean(PREF_KEEP_SCREEN_ALWAY_ON, false);
        }
        return isScreenOn;
    }

    /**
     * Always returns mono, whatever value setChanelConfig has stored under MODE, so showQuality
     * always starts with "Mono".
     */
    public static int getMode(Context context) {
        return AudioFormat.CHANNEL_IN_MONO;
    }

    /**
     * Builds the same string as the fallback in getChangSavePath but never reads or caches
     * anything.
     */
    public static String getPathDefault(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.file_path);
    }

    /**
     * An unset slot comes back as a single space rather than an empty string, so TextUtils.isEmpty
     * does not treat it as empty; the same holds for slots 2 and 3.
     */
    public static String getPathOld_1(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getString(KEY_SAVE_PATH_OLD_1, " ");
    }

    public static String getPathOld_2(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getString(KEY_SAVE_PATH_OLD_2, " ");
    }

    public static String getPathOld_3(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getString(KEY_SAVE_PATH_OLD_3, " ");
    }

    public static boolean getPauseDuring(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(PREF_PAUSE_DURING, false);
    }

    public static String getPrefixFile(Context context) {
        if (TextUtils.isEmpty(prefixFile)) {
            SharedPreferences shared = getShared(context);
            prefixFile = shared.getString(PREFIX_FILE_RECORDER, context.getString(R.string.app_name));
        }

        return prefixFile;
    }

    /**
     * Fixed at 5 and does not read QUALITY; getBitrate reads the stored quality code on its own.
     */
    public static int getQuality(Context context) {
        return 5;
    }

    public static float getScale(Context context) {
        return 1;
    }

    /**
     * The location is a string code, and "0" is returned when nothing is stored.
     */
    public static String getSaveLocation(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getString(SAVE_LOCATION, "0");
    }

    /**
     * Joins the folder chosen from getSaveLocation with the file_path resource; unlike
     * getChangSavePath it reads no stored path and caches nothing.
     */
    public static String getSavePath(Context context) {
        String folder = (getSaveLocation(context).equals("0")) ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
        return folder + "/" + context.getResources().getString(R.string.file_path);
    }

    /**
     * Opens the file in MODE_PRIVATE on the first call; every later call returns that same
     * instance.
     */
    private static SharedPreferences getShared(Context context) {
        if (mShared == null)
            mShared = context.getSharedPreferences(Preference_Recorder, Context.MODE_PRIVATE);
        return mShared;
    }

    /**
     * Defaults to 20 when nothing is stored.
     */
    public static int getSizeFileTrash(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getInt(KEY_SIZE_FILE_TRASH, 20);
    }

    /**
     * Separate from getSortDirection: this flag is kept under SORT_ASCENDING and cached, while
     * getSortDirection reads PREF_KEY_SORT_DIRECTION from the store on every call.
     */
    public static boolean getSortAscending(Context context) {
        if (isAscending == null) {
            isAscending = getShared(context).getBoolean(SORT_ASCENDING, false);
        }
        return isAscending;
    }

    public static boolean getSortDirection(Context context) {
        SharedPreferences shared = getShared(context);
        return shared.getBoolean(PREF_KEY_SORT_DIRECTION, false);
    }

    public static int getSortType(Context context) {
        SharedPreferences shared = getShared(context);
        int type = shared.getInt(SORT_TYPE, SORT_TYPE_DATE);
        // A stored SORT_TYPE_DURATION is reported as date order; for example setSortType(3)
        // followed by getSortType returns 1, while the stored value stays 3.
        if (type == SORT_TYPE_DURATION) type = SORT_TYPE_DATE;
        return type;
    }

    /**
     * Reads the store only while the cache is 0, defaulting to 1.
     */
    public static float getSpeedPlay(Context context) {
        if (speedPlay == 0) {
            speedPlay = getShared(context).getFloat(SPEED_PLAY_MEDIA, 1);
        }
        //hardcode for case load app and give speed = 2.5
        if (speedPlay == 2.5f) {
            // A cached 2.5 is rewritten to 2 in both the cache and the store, so later calls no
            // longer meet 2.5. The test is an exact float comparison, so a value such as 2.49
            // passes through unchanged.
            speedPlay = 2f;
            setSpeedPlay(context, 2);
        }
        return speedPlay;
    }

    /**
     * Defaults to true, so the trash feature counts as on until setToggleTrash(false) is called.
     */
    public static boolean getToggleTrash(Context context) {
        if (toggleTrash == null) {
            toggleTrash = getShared(context).getBoolean(KEY_TOGGLE_TRASH_FUNCTION, true);
        }
        return toggleTrash;
    }

    /**
     * Turn 1 is assumed when setPathRecorderOld has never run.
     */
    public static int getTurnPathOld(Context context) {
        return getShared(context).getInt(KEY_TURN_PATH_OLD, 1);
    }

    public static boolean getUseSDCard(Context context) {
        return getShared(context).getBoolean(PREF_USE_SDCARD, false);
    }

    public static int getVolume(Context context) {
        return getShared(context).getInt(KEY_VOLUME, 0);
    }

    /**
     * The rate is stored as a string with a default of "44100" and parsed once, so a non-numeric
     * stored value makes parseInt throw. After that the cached int is returned until setSampleRate
     * replaces it.
     */
    public static int kGetSampleRate(Context context) {
        if (cacheSampleRate == 0) {
            SharedPreferences shared = getShared(context);
            String rate = shared.getString(SAMPLE_RATE, "44100");

            cacheSampleRate = Integer.parseInt(rate);
        }
        return cacheSampleRate;
    }

    /**
     * Updates the cache first, so a getAskForNewName call right after this one sees the new value
     * even before apply() has finished writing.
     */
    public static void setAskForNewName(Context context, boolean askNewName) {
        askForNewName = askNewName;
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(KEY_ASK_FOR_NEW_NAME, askNewName).apply();
    }

    public static void setAutoNext(Context context, boolean auto) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PLAY_AUTO_NEXT, auto).apply();
    }

    public static void setAutoRepeat(Context context, boolean auto) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PLAY_AUTO_REPEAT, auto).apply();
    }

    /**
     * Stores the channel as a decimal string, for example 16 becomes "16"; getMode never reads it
     * back.
     */
    public static void setChanelConfig(Context context, int chanel) {
        SharedPreferences shared = getShared(context);
        shared.edit().putString(MODE, "" + chanel).apply();
    }

    /**
     * Appends the file_path resource as the last path segment unless it is already there. If the
     * resource were "Rec", then "/storage/x" would become "/storage/x/Rec", while "/storage/x/Rec"
     * would stay as it is.
     */
    public static void setChangSavePath(Context context, String path) {
        String appName = context.getResources().getString(R.string.file_path);
        // lastIndexOf returns -1 when there is no slash, so the +1 gives 0 and the whole path is
        // compared with the resource name.
        String appNamePath = path.substring(path.lastIndexOf("/") + 1);

        if (!appNamePath.equals(appName))
            path = path + "/" + appName;

        cacheSavePath = path;

        SharedPreferences shared = getShared(context);
        shared.edit().putString(KEY_LOCATION_RECORDER, path).apply();
    }

    public static void setCountNew(Context context, String count) {
        SharedPreferences shared = getShared(context);
        shared.edit().putString(PREF_COUNT_FILE_NEW, count).apply();
    }

    public static void setCountPrefixFile(Context context, int count) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(COUNT_PREFIX_FILE, count).apply();
    }

    /**
     * Counts above 10000 are stored as 10, so 10001 becomes 10 while 10000 is kept; this keeps the
     * counter from growing without limit.
     */
    public static void setCountShowAds(Context context, int count) {
        if (count > 10000) count = 10;

        SharedPreferences shared = getShared(context);
        shared.edit().putInt(KEY_COUNT_SHOW_ADS, count).apply();
    }

    /**
     * Stored exactly as given, with no reset like the one in setCountShowAds.
     */
    public static void setCountShowAdsListView(Context context, int count) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(KEY_COUNT_SHOW_ADS_LISTVIEW, count).apply();
    }

    public static void setIndexBG(Context context, int indexPreference) {
        indexBG = indexPreference;
        getShared(context).edit().putInt(PREF_INDEX_BG_APP, indexPreference).apply();
    }

    public static void setIsPrefix(Context context, boolean isPrefix) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(KEY_IS_PREFIX, isPrefix).apply();
    }

    public static void setIsWav(Context context, boolean isWav) {
        cacheIsWav = isWav;

        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(RECORD_TYPE, isWav).apply();
    }

    public static void setKeepNotification(Context context, boolean keep) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PREF_KEEP_NOTIFICATION, keep).apply();
    }

    public static void setKeepScreenOn(Context context, boolean keep) {
        isScreenOn = keep;
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PREF_KEEP_SCREEN_ALWAY_ON, keep).apply();
    }

    /**
     * Saves indexPre as the current turn, then stores the path in the matching slot, where 1, 2
     * and 3 select KEY_SAVE_PATH_OLD_1, _2 and _3.
     */
    public static void setPathRecorderOld(Context context, String path, int indexPre) {
        String key = "";

        setTurnPathOld(context, indexPre);

        if (indexPre == 1) {
            key = KEY_SAVE_PATH_OLD_1;
        } else if (indexPre == 2) {
            key = KEY_SAVE_PATH_OLD_2;
        } else if (indexPre == 3) {
            key = KEY_SAVE_PATH_OLD_3;
        }

        SharedPreferences shared = getShared(context);
        shared.edit().putString(key, path).apply();
    }

    public static void setPauseDuring(Context context, boolean pause) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PREF_PAUSE_DURING, pause).apply();
    }

    /**
     * Updates the cache and the store together; passing an empty prefix leaves the cache marked
     * unread, so the next get reads the store again.
     */
    public static void setPrefixFile(Context context, String prefix) {
        prefixFile = prefix;
        SharedPreferences shared = getShared(context);
        shared.edit().putString(PREFIX_FILE_RECORDER, prefix).apply();
    }

    /**
     * Written as a string because kGetSampleRate reads the key with getString and parses it.
     */
    public static void setSampleRate(Context context, int rate) {
        cacheSampleRate = rate;

        SharedPreferences shared = getShared(context);
        shared.edit().putString(SAMPLE_RATE, "" + rate).apply();
    }

    public static void setSizeFileTrash(Context context, int size) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(KEY_SIZE_FILE_TRASH, size).apply();
    }

    /**
     * Changes only SORT_ASCENDING and its cache; PREF_KEY_SORT_DIRECTION is set on its own through
     * setSortDirection.
     */
    public static void setSortAscending(Context context, boolean ASC) {
        isAscending = ASC;
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(SORT_ASCENDING, ASC).apply();
    }

    public static void setSortDirection(Context context, boolean ASC) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PREF_KEY_SORT_DIRECTION, ASC).apply();
    }

    public static void setSortType(Context context, int sortType) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(SORT_TYPE, sortType).apply();
    }

    /**
     * Passing 0 stores 0, and because 0 is also the unread marker, getSpeedPlay then reads 0 from
     * the store again on each call.
     */
    public static void setSpeedPlay(Context context, float speed) {
        speedPlay = speed;
        getShared(context).edit().putFloat(SPEED_PLAY_MEDIA, speed).apply();
    }

    public static void setToggleTrash(Context context, boolean allow) {
        toggleTrash = allow;
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(KEY_TOGGLE_TRASH_FUNCTION, allow).apply();
    }

    /**
     * Also called by setPathRecorderOld, which passes the slot index it is about to write.
     */
    public static void setTurnPathOld(Context context, int path) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(KEY_TURN_PATH_OLD, path).apply();
    }

    public static void setUseSDCard(Context context, boolean useSDCard) {
        SharedPreferences shared = getShared(context);
        shared.edit().putBoolean(PREF_USE_SDCARD, useSDCard).apply();
    }

    public static void setVolume(Context context, int volume) {
        SharedPreferences shared = getShared(context);
        shared.edit().putInt(KEY_VOLUME, volume).apply();
    }

    /**
     * Builds a label from the channel and the sample rate: 44100 gives "Mono,  44 kHz" and 22050
     * gives "Mono,  22 kHz". A rate outside the four listed, such as 48000, adds nothing, which
     * leaves just "Mono".
     */
    public static String showQuality(Context context) {
        int chanelConfig = getMode(context);
        String res = "";

        // The stereo branch can only run if getMode returns CHANNEL_IN_STEREO, and it returns mono
        // on every call.
        if (chanelConfig == AudioFormat.CHANNEL_IN_MONO) {
            res = "Mono";
        } else if (chanelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            res = "Stereo";
        }

        int rate = kGetSampleRate(context);
        if (rate == 11025) {
            res += ( ",  11 kHz");
        } else if (rate == 16000) {
            res += ( ",  16 kHz");
        } else if (rate == 22050) {
            res += ( ",  22 kHz");
        } else if (rate == 44100) {
            res += ( ",  44 kHz");
        }
        return res;
    }
}
