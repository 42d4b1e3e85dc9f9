/*
 * Static helpers for a sound recorder: they estimate how much recording time fits in free space,
 * find storage roots and an external SD card folder, format durations and sizes, rename
 * recordings, and build a few UI and intent objects. Both remaining-time methods turn free space
 * into seconds and pass them to getTimeHour, which builds the " (~ N unit)" suffix. Two pieces of
 * state are shared. The isExists flag is written by getFileSize and read through folderIsExists.
 * RecorderService.pathExtSDCard is written by creatFolderExtSDCard and read by noteStorage, so
 * noteStorage with statusRecord true needs that path to be non-null first.
 */
package com.android.misoundrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.media.bestrecorder.audiorecorder.NavigationActivity;
import com.media.bestrecorder.audiorecorder.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.FileUtils;

public class UtilsFun {
    /**
     * Splits an absolute path on "/" so getStorageDirectories can test whether its last segment is
     * a numeric user id.
     */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
    /**
     * Computed once, when the class loads, from the primary external storage root.
     */
    public static final String PATH_DEFAULT = Environment.getExternalStorageDirectory() + File.separator + "Recorders";
    /**
     * Starts true and only changes through setFolderIsExists, which getFileSize calls on each size
     * check.
     */
    private static boolean isExists = true;

    /**
     * The divisor is bitrate / 8, the KB per second of that bitrate (128 → 16), so freeKb is read
     * as KB and turned into seconds. An unlisted bitrate falls back to 16, the 128 rate.
     */
    public static String caculateRemain(Context context, long freeKb, int bitrate) {
        long kbPerSecond = 16L;
        switch (bitrate) {
            case 16:
                kbPerSecond = 2;
                break;
            case 32:
                kbPerSecond = 4;
                break;
            case 64:
                kbPerSecond = 8;
                break;
            case 128:
                kbPerSecond = 16;
                break;
            case 160:
                kbPerSecond = 20;
                break;
        }
        // Integer division truncates the result. For example, 57600 KB at bitrate 128 is 57600 /
        // 16 = 3600 seconds, which getTimeHour reports in hours as 1.
        return getTimeHour(context, freeKb / kbPerSecond);
    }

    /**
     * Each divisor is the 16-bit PCM data rate in KiB per second, rounded, so freeKb is read as KiB
     * and the result is seconds. For example, 44100 Hz × 2 channels × 2 bytes = 176400 B/s ≈ 172
     * KiB/s, and mono is 86. An unlisted rate or channel mode leaves freeKb undivided.
     */
    public static String caculateRemainWAV(Context context, long freeKb) {
        // The rate and channel mode must match the AudioFormat constants and rates listed below,
        // or no division happens.
        int sampleRate = RecorderPreference.kGetSampleRate(context);
        int chanelRecord = RecorderPreference.getMode(context);
        switch (sampleRate) {
            case 11025: {
                if (chanelRecord == AudioFormat.CHANNEL_IN_STEREO) {
                    freeKb /= 43;
                } else if (chanelRecord == AudioFormat.CHANNEL_IN_MONO) {
                    freeKb /= 22;
                }
                break;
            }
            case 16000:
                if (chanelRecord == AudioFormat.CHANNEL_IN_STEREO) {
                    freeKb /= 62;
                } else if (chanelRecord == AudioFormat.CHANNEL_IN_MONO) {
                    freeKb /= 31;
                }
                break;
            case 22050:
                if (chanelRecord == AudioFormat.CHANNEL_IN_STEREO) {
                    freeKb /= 86;
                } else if (chanelRecord == AudioFormat.CHANNEL_IN_MONO) {
                    freeKb /= 43;
                }
                break;
            case 44100:
                if (chanelRecord == AudioFormat.CHANNEL_IN_STEREO) {
                    freeKb /= 172;
                } else if (chanelRecord == AudioFormat.CHANNEL_IN_MONO) {
                    freeKb /= 86;
                }
                break;
        }

        // freeKb now holds seconds in the matched cases. For example, 44100 Hz mono with 5160 KiB
        // free gives 5160 / 86 = 60 seconds, which is reported as 1 minute.
        return getTimeHour(context, freeKb);
    }

    @SuppressLint("NewApi")
    public static void creatFolderExtSDCard(Context context) {
        String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString();
        String[] storages = getStorageDirectories(context);
        String folderPath = context.getResources().getString(R.string.file_path);
        for (int i = 0; i < storages.length; i++) {
            File store[] = context.getExternalFilesDirs(null);
            for (File file : store) {
                if (file != null) {
                    String path = file.getAbsolutePath();
                    if (!EXTERNAL_STORAGE.equals(storages[i]) && !path.contains(EXTERNAL_STORAGE)) {
                        String extSDCardPath = file.getAbsolutePath() + "/" + folderPath;
                        File extSDCard = new File(extSDCardPath);
                        if (!extSDCard.exists()) {
                            extSDCard.mkdirs();
                        }
                        // mkdirs can fail, so the folder is used only if it really exists after
                        // the attempt.
                        if (extSDCard.exists()) {
                            RecorderService.pathExtSDCard = extSDCardPath;
                            return;
                        }
                    }
                    RecorderService.pathExtSDCard = null;
                }
            }
        }
    }


    public static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NavigationActivity.class);
        // From Android 12 a PendingIntent must declare whether it is mutable. FLAG_UPDATE_CURRENT
        // makes the request-code-0 intent reuse an existing one and refresh its extras. Below
        // Android 12 no flags are set.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
        return pendingIntent;
    }

    /**
     * Drops every File.separatorChar ('/' on Android) and keeps all other characters in order; for
     * example, "a/b/c" becomes "abc".
     */
    public static String cutForwardSlashChar(String string) {
        String result = "";
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != File.separatorChar) {
                result += string.charAt(i);
            }
        }
        return result;
    }

    /**
     * Only leading characters that Character.isSpaceChar accepts (Unicode space separators, not
     * tabs) are skipped. Inner and trailing spaces are kept, and slashes are then stripped; for
     * example, "  my/rec " becomes "myrec ".
     */
    public static String cutSpaceCharFirst(String string) {
        String result = "";
        boolean shorten = false;
        for (int i = 0; i < string.length(); i++) {
            if (Character.isSpaceChar(string.charAt(i))) {
                if (shorten) {
                    result += string.charAt(i);
                }
            } else {
                result += string.charAt(i);
                shorten = true;
            }
        }
        result = cutForwardSlashChar(result);
        return result;
    }

    /**
     * The dialog is shown right away and also returned, so the caller can dismiss it or check
     * whether it is showing.
     */
    public static AlertDialog dialogWarning(Context mContext, String title, String message) {
        AlertDialog warning = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(mContext.getString(android.R.string.ok), (dialog, id) -> {
                    dialog.dismiss();
                }).create();
        warning.show();
        return warning;
    }

    public static boolean folderIsExists() {
        return isExists;
    }

    /**
     * The folder is created if it is missing, because StatFs needs a path that exists. The result
     * is in bytes: free blocks times block size.
     */
    public static long getAvailableExternalMemorySize(String path) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        pathFile = new File(path);
        StatFs stat = new StatFs(pathFile.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same as getAvailableExternalMemorySize, but StatFs gets the raw path string instead of a
     * File's path.
     */
    public static long getAvailableInternalMemorySize(String path) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Unlike the two methods above, this one creates no folder, so the path must already exist.
     */
    public static long getAvailableMemory(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long availableSize = availableBlocks * blockSize;
        return availableSize;
    }

    /**
     * Formats millis as a clock time of day (HH:mm:ss) in the default time zone, not as an elapsed
     * duration.
     */
    private String getDateFromMillis(long millis) {
        String dateFormat = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String date = sdf.format(new Date(millis));
        return date;
    }

    /**
     * Returns the current recording file's length in bytes, or 0 if RecorderService has no path.
     * The exists flag becomes false only when switchStorage is above 1 and the file is missing. In
     * every other case it is set true, even for a missing file, which then has length 0.
     */
    public static long getFileSize(Context context, int switchStorage) {
        String filePath = RecorderService.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        final File file = new File(filePath);
        if (switchStorage > 1 && !file.exists()) {
            UtilsFun.setFolderIsExists(false);
            return 0;
        } else {
            UtilsFun.setFolderIsExists(true);
        }
        return file.length();
    }

    /**
     * A fixed list of common mount points, used only on older devices when neither
     * EXTERNAL_STORAGE nor EMULATED_STORAGE_TARGET is set.
     */
    private static String[] getPhysicalPaths() {
        return new String[]{
                "/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd"
        };
    }

    @SuppressLint("NewApi")
    public static String[] getStorageDirectories(Context context) {
        Set<String> rv = new HashSet<>();
        final String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTarget2 = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget2)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                for (File file : context.getExternalFilesDirs(null)) {
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        // Relies on each app directory containing "Android/data". The prefix
                        // before it is the volume root with a trailing slash; for example,
                        // ".../emulated/0/Android/data/pkg/files" becomes ".../emulated/0/".
                        String applicationPackage = path.substring(0, path.indexOf("Android/data"));
                        rv.add(applicationPackage);
                    }
                }
            } else {
                if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                    rv.addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    rv.add(rawEmulatedStorageTarget);
                }
            }
        } else {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            String[] folders = DIR_SEPORATOR.split(path);
            String lastFolder = folders[folders.length - 1];
            boolean isDigit = false;
            try {
                Integer.valueOf(lastFolder);
                isDigit = true;
            } catch (NumberFormatException ignored) {
            }
            // On multi-user emulated storage, a primary path ending in a number, such as
            // "/storage/emulated/0", makes the result the target plus "/0". Otherwise the target
            // is used alone.
            String rawUserId = isDigit ? lastFolder : "";
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget2);
            } else {
                rv.add(rawEmulatedStorageTarget2 + File.separator + rawUserId);
            }
        }
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // SECONDARY_STORAGE holds several roots joined by File.pathSeparator, which is ':' on
            // Android.
            String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }
        String[] result = rv.toArray(new String[rv.size()]);
        return result;
    }

    /**
     * time is in seconds. For example, 3725 gives hrs 1, min 62 % 60 = 2 and sec 5, which is
     * "1:02:05". Under an hour the hours are left out, so 125 gives "02:05".
     */
    public static String getTime(long time) {
        int hrs = (int) (time / 3600);
        int min = (int) (time / 60);

        if (min >= 60) {
            min = min % 60;
        }

        int sec = (int) (time % 60);
        String durationTxt;
        if (hrs > 0) {
            durationTxt = hrs + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
        } else {
            durationTxt = String.format("%02d", min) + ":" + String.format("%02d", sec);
        }
        return durationTxt;
    }

    /**
     * duration is in seconds, and each unit is truncated, not rounded. For example, 5400 gives 1
     * hour, 90 gives 1.5 minutes shown as 1, and 30 gives 0.5 minutes, times 60, shown as 30
     * seconds. Zero or negative values fall into the seconds branch.
     */
    public static String getTimeHour(Context context, long duration) {
        double hours = duration / 3600.0;
        String text = "";
        if (hours < 1) {
            hours = hours * 60;
            if (hours < 1) {
                hours = hours * 60;
                text = " (~ " + (int) hours + " " + context.getResources().getString(R.string.seconds_infomation) + ")";
            } else {
                text = " (~ " + (int) hours + " " + context.getResources().getString(R.string.minutes_infomation) + ")";
            }
        } else {
            text = " (~ " + duration / 3600 + " " + context.getResources().getString(R.string.hour_infomation) + ")";
        }
        return text;
    }

    /**
     * An Activity counts as valid only while it is neither finishing nor destroyed. Any other
     * non-null Context always counts as valid.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return true;
        }
    }

    /**
     * When recording to the SD card, the stored path is cut just before the package name. For
     * example, "/storage/X/Android/data/pkg/files/Rec" becomes "/storage/X/Android/data/". Paths
     * without the package name are shown whole.
     */
    public static String noteStorage(Context context, boolean statusRecord) {
        String nameApplication = context.getPackageName();
        String message = "";
        String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString();
        if (statusRecord) {
            if (RecorderService.pathExtSDCard.contains(nameApplication)) {
                int index = RecorderService.pathExtSDCard.indexOf(nameApplication);
                String mPathExtSDCard = RecorderService.pathExtSDCard.substring(0, index);
                message = "[" + mPathExtSDCard + context.getResources().getString(R.string.note_location_sdcard);
            } else {
                message = "[" + RecorderService.pathExtSDCard + context.getResources().getString
                        (R.string.note_location_sdcard);
            }
        } else {
            message = "[" + EXTERNAL_STORAGE + context.getResources().getString(R.string.note_location);
        }
        return message;
    }

    /**
     * digitGroups is the whole number of powers of 1024 in size. For example, 1536 gives 1, and
     * 1536 / 1024 = 1.5 is shown as "1.5 kB". Zero and negative sizes return "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static boolean renameFileUtils(Context context, String parentFolder, String file, String name_new, String
            type) {
        boolean isRename = false;
        // The new name is trimmed of leading spaces and slashes before the blank check, so an
        // input of only spaces is rejected.
        name_new = cutSpaceCharFirst(name_new);
        if (isBlank(name_new)) {
            return false;
        }
        String fileName = name_new + type;
        // Despite its name, oldFile is the target path. If a file with the new name already
        // exists, the rename is refused rather than overwriting it.
        File oldFile = new File(parentFolder, fileName);
        // Matches these two strings exactly and ignoring case.
        if (fileName.equalsIgnoreCase("/.mp3") || fileName.equalsIgnoreCase("/.ogg")) {
            return false;
        } else if (oldFile.exists()) {
            return false;
        } else {
            // Whatever FileUtils.renameFile reports is returned as is.
            isRename = FileUtils.renameFile(parentFolder, file, fileName);
            return isRename;
        }
    }

    public static void sendBroadcastFile(Context context, String name) {
        // Asks the media scanner to index the file at this path so media providers can list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(name))));
    }

    public static void setAnimationRecording(Context context, ImageView mAnimationMic) {
        // Only makes the view visible; nothing here starts an animation.
        mAnimationMic.setVisibility(View.VISIBLE);
    }

    public static void setFolderIsExists(boolean exists) {
        isExists = exists;
    }

    @SuppressLint("UseValueOf")
    public static boolean isBlank(String temp) {
        int lenght = temp.length();
        boolean status = true;
        for (int i = 0; i < lenght; i++) {
            Character CHAR = new Character(temp.charAt(i));
            String ch = Character.toString(CHAR.charValue());
            if (!ch.equals(" ")) {
                status = false;
                return status;
            }
        }
        return status;
    }


}
