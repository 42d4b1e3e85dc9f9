/*
 * Keeps the guide flag and guide show counter in a private shared preferences file, and finds
 * unused file paths for recordings in the configured save folder. Both path methods pick and
 * create the folder in the same way. They then try candidate names by opening each read-only until
 * an open fails. newRecordFilePath also saves its counter, so the next call resumes numbering
 * where this one stopped.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.UtilsFun;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class RecordFiles {

    public static final String PREF_NAME = "ringtonemaker_preference";

    public static final String SHOW_GUIDE_TAG = "Show_Guide";
    public static final String SHOW_COUNT_TAG = "Count_Show_Guide";

    /**
     * Returns the stored count from before the increment, so the first call returns 0 and stores
     * 1; commit writes synchronously.
     */
    public static int nextGuideShowCount(Context cxt) {
        int guideShowCount = cxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(SHOW_COUNT_TAG, 0);
        setGuideShowCount(cxt, guideShowCount + 1);
        return guideShowCount;
    }

    public static boolean isGuideShown(Context cxt) {
        return cxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(SHOW_GUIDE_TAG, false);
    }

    /**
     * Returns a free path in the save folder for a new recording, named by the custom prefix
     * or the current time plus a counter, or an empty string when no free name is found.
     */
    public static String newRecordFilePath(Context cxt) {
        String changSavePath = RecorderPreference.getChangSavePath(cxt);
        // Under scoped storage the saved folder preference is ignored and the music directory is
        // used.
        if (FileUtils.isScopedStorageRequired()){
            changSavePath = FileUtils.getMusicDirPath();
        }
        new File(changSavePath).mkdirs();

        String extension = ".mp3";

        // The extension is .mp3 unless the WAV preference is set.
        boolean isWavFormat = RecorderPreference.getIsWav(cxt);
        if (isWavFormat) {
            extension = ".wav";
        }

        String newPath;
        String newTempPath;
        int fileCount = 0;
        try {
            String nameFile = "";
            boolean isCustomPrefix = RecorderPreference.getIsPrefix(cxt);
            if (isCustomPrefix) {
                nameFile = RecorderPreference.getPrefixFile(cxt);
            } else {
                // Locale.US keeps the formatted digits ASCII whatever the device locale is.
                DateFormat mFileNameFormatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
                nameFile = mFileNameFormatter.format(new Date());
            }

            // Numbering resumes from the saved counter, so the bare name without a suffix is tried
            // only when that counter is 0.
            fileCount = RecorderPreference.getCountPrefixFile(cxt);

            while (fileCount <= 10000) {
                String nameTempFile;
                // Count 0 uses the bare name; a positive count appends an underscore and the
                // number, so count 3 gives name_3 plus the extension.
                if (fileCount > 0) {
                    nameTempFile = nameFile + "_" + fileCount;
                } else {
                    nameTempFile = nameFile;
                }
                newPath = changSavePath + "/" + nameTempFile + extension;
                newTempPath = changSavePath + "/" + nameTempFile + ".temp";
                RandomAccessFile existingFile = null;
                try {
                    // A successful read-only open means the file exists, so the counter moves on
                    // to the next candidate.
                    existingFile = new RandomAccessFile(new File(newPath), "r");
                    fileCount ++;
                    existingFile.close();
                } catch (Exception ioe) {
                    // A failed open is double-checked with exists(). For .mp3 a missing file is
                    // returned at once. For .wav the matching .temp name is tried the same way,
                    // and the path is returned only if that is missing too.
                    boolean fileExistsPath = new File(newPath).exists();
                    if (!fileExistsPath) {
                        if (!TextUtils.equals(extension, ".wav")) {
                            // Returning still runs the finally block, which saves this number, so
                            // the next call starts here and moves on if the file now exists.
                            return newPath;
                        }
                        try {
                            existingFile = new RandomAccessFile(new File(newTempPath), "r");
                            fileCount ++;
                            existingFile.close();
                            // An existing .temp file means this number is skipped; continue avoids
                            // the extra increment further down.
                            continue;
                        } catch (Exception io) {
                            boolean fileExistsTempPath = new File(newTempPath).exists();
                            if ( !fileExistsTempPath ) {
                                return newPath;
                            }
                        }
                    }
                    // Reached when the open failed but exists() still finds the file, or when the
                    // .temp open failed but the .temp file exists; either way the number is
                    // skipped.
                    fileCount ++;
                }
            }
        } finally {
            // Save Count Prefix Ringtone for next instance
            RecorderPreference.setCountPrefixFile(cxt, fileCount);
        }

        // Reached when the counter passes 10000 with no free name. The finally block has already
        // saved 10001, so later calls skip the loop until the counter is reset.
        return "";
    }

    /**
     * Tries the trimmed name, then name_1 through name_99. Returns null when the result of
     * UtilsFun.cutSpaceCharFirst is blank or when all 100 names are taken.
     */
    public static String buildUniqueFilePath(Context cxt, CharSequence fileName, String extension) {
        String changSavePath = RecorderPreference.getChangSavePath(cxt);
        if (FileUtils.isScopedStorageRequired()){
            changSavePath = FileUtils.getMusicDirPath();
        }
        new File(changSavePath).mkdirs();

        String fileNamePrefix = UtilsFun.cutSpaceCharFirst(fileName.toString());
        if (UtilsFun.isBlank(fileNamePrefix)) {
            return null;
        }

        String path;
        int index = 0;
        while (index < 100) {
            path = index > 0
                    ? changSavePath + "/" + fileNamePrefix + "_" + index + extension
                    : changSavePath + "/" + fileNamePrefix + extension;

            try {
                // Unlike newRecordFilePath, any failed open counts as free, with no exists()
                // check, and no counter is saved.
                RandomAccessFile existingFile = new RandomAccessFile(new File(path), "r");
                index++;
                existingFile.close();
            } catch (Exception e) {
                return path;
            }
        }
        return null;
    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public static void setGuideShowCount(Context cxt, int guideShowCount) {
        cxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(SHOW_COUNT_TAG, guideShowCount).commit();
    }

    public static void setGuideShown(Context cxt, boolean show) {
        cxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SHOW_GUIDE_TAG, show).commit();
    }
}
