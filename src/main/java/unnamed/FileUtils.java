/*
 * Static helpers for a recorder app's file handling and screen chores. Recordings move into a
 * trash folder by rename or by copy-and-delete, under names that createTrashTarget and
 * createRestoreTarget probe until they find one that is free. enforceTrashLimit trims the oldest
 * trash before new files move in. On Android 11 and later, the trash and restore folders sit under
 * the public Music directory, and write or delete rights for MediaStore audio entries are
 * requested through system dialogs whose outcome returns to the activity under a request code.
 * Other helpers format sizes and times, load a chosen background through Glide, and read
 * preferences on an RxJava io thread before applying them on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdView;
import com.media.bestrecorder.audiorecorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class FileUtils {
    /**
     * Trash folder for Android 10 and earlier, fixed at class load from the external storage root;
     * getTrashDir returns it only on those versions.
     */
    public static final String trashDir = Environment.getExternalStorageDirectory().toString() + File.separator + "RecordersRecycle";
    public static boolean firstFlag = false, secondFlag = false;
    public static String saveWhereKey = "save_where";
    public static int pendingOp = 0;
    /**
     * Request codes the caller matches in onActivityResult; requestWriteAccess uses
     * writeRequestCode (1177), while requestDeleteAccess uses a literal 1006.
     */
    public static int shareRequestCode = 1155;
    public static int trashRequestCode = 1166;
    public static int writeRequestCode = 1177;
    /**
     * Time in ms of the last accepted click, shared by every caller of isRapidClick.
     */
    public static long lastClickTime = 0;
    /**
     * The stored preference index picks an entry by position, so reordering or removing entries
     * changes which background a saved index shows; applyBackground ignores indexes outside 0 to
     * 12.
     */
    public static List<Integer> backgroundIds = Arrays.asList(
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12,
            R.drawable.bg13);

    public static void setKeepScreenOn(Activity activity, Boolean isKeepScreenOn) {
        // Window calls are skipped once the activity is going away, since subscribeKeepScreenOn
        // may deliver after the io read finishes.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (isKeepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    public static Integer getBackgroundIndex(Activity activity) {
        return RecorderPreference.getIndexBG(activity);
    }
    public static void applyBackground(Activity activity, View view, Integer indexBG) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // An index outside the list, e.g. 13 or -1, leaves the current background in place.
        if (view == null || indexBG < 0 || indexBG >= backgroundIds.size()) return;
        loadBackground(activity, view, backgroundIds.get(indexBG));
    }

    /**
     * Moves a file into the trash as "trash_<millis>_<name>". Where the rename fails, as across
     * volumes, the file is copied and the original deleted only once the copy is whole. Returns
     * whether the file reached the trash; otherwise the original stays.
     */
    public static boolean moveToTrash(Context ctx, File file) {

        // The folder is created on first use; if that fails, the rename and copy below fail too
        // and false is returned.
        File trashDir = new File(getTrashDir());

        if (!trashDir.exists()) {
            trashDir.mkdirs();
        }

        try {


            // A null target, which comes back after 1000 taken names or when there is no trash
            // path, throws on target.first; the catch then handles it and false is returned.
            Pair<String, String> target = createTrashTarget(file);
            String targetPath = target.first;
            File dest = new File(targetPath);

            // Short-circuit order: rename first; only if that fails is the file copied, and the
            // original is deleted only after a full copy.
            if (file.renameTo(dest) || (copyFile(file, dest) && file.delete())) {
                // Both the trash path and the old path are passed to UtilsFun.sendBroadcastFile,
                // so each location is reported.
                UtilsFun.sendBroadcastFile(ctx, targetPath);
                UtilsFun.sendBroadcastFile(ctx, file.getPath());
                return true;
            }
            // Reached when the copy worked but the original could not be deleted; removing dest
            // keeps the file from sitting in two places. If the copy failed, copyFile has already
            // removed dest.
            dest.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // A partial copy is removed.
    public static boolean copyFile(File src, File dest) {
        // try-with-resources closes both streams on every path; opening dest truncates any file
        // already there.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; n is the count filled on this
            // pass, so only those bytes are written.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }
    public static boolean renameFile(String path, String from, String to) {
        // Both names are resolved inside the same folder; the result is File.renameTo's, and
        // nothing is copied on failure.
        return new File(path, from).renameTo(new File(path, to));
    }
    public static boolean requestWriteAccessForFiles(Activity activity, ArrayList<File> files, int requestCode) {
        // Before Android 11 no request is made and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uris = new ArrayList<>();
            for (File file : files) {
                Uri uri = getMediaUri(activity, file);
                // Only entries still lacking a write grant go into the request; if all of them
                // have one, no dialog opens and false is returned.
                if (activity.checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    uris.add(uri);
                }
            }

            if (uris.size() > 0) {
                PendingIntent pi = MediaStore.createWriteRequest(activity.getContentResolver(), uris);

                try {
                    // True means the system dialog was launched; the user's answer arrives later
                    // in onActivityResult under requestCode, not here.
                    activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Single-file form of requestWriteAccessForFiles that always uses writeRequestCode; returns
     * false when the grant is already held or on Android 10 and earlier.
     */
    public static boolean requestWriteAccess(Activity activity, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri uri = FileUtils.getMediaUri(activity, new File(path));
            boolean hasPermission = activity.checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(),
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;

            List<Uri> uriList = new ArrayList<>();
            uriList.add(uri);
            if (!hasPermission) {
                PendingIntent pi = MediaStore.createWriteRequest(activity.getContentResolver(), uriList);

                try {
                    activity.startIntentSenderForResult(pi.getIntentSender(), writeRequestCode, null, 0, 0, 0);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    public static boolean restoreFromTrash(Context ctx, File file) {

        // Null when src is null, when no save folder is set, or when all 1001 candidate names are
        // taken.
        Pair<String, String> target = createRestoreTarget(ctx, file);
        if (target == null) {
            return false;
        }

        String newPath = target.first;
        String newName = target.second;

        if (newPath.isEmpty()) {
            return false;
        }

        File dest = new File(newPath);

        // Only a rename is tried here; unlike moveToTrash there is no copy fallback, so a failed
        // rename leaves the file in the trash and returns false.
        if (file.renameTo(dest)) {
            UtilsFun.sendBroadcastFile(ctx, newPath);
            UtilsFun.sendBroadcastFile(ctx, file.getAbsolutePath());
        } else {
            return false;
        }

        if (file.exists()) {
            file.delete();
        }

        return true;
    }

    public static void loadBackground(Activity activity, View view, int background) {
        // Glide ties the request to the view's lifecycle; RESOURCE caching keeps the decoded image
        // on disk rather than the source.
        Glide.with(view).load(background).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new CustomTarget() {
            @Override
            public void onResourceReady(@NonNull Object o, @Nullable Transition transition) {
                applyDrawable((Drawable) o, transition);
            }

            private void applyDrawable(Drawable drawable, @Nullable Transition transition) {
                // The activity may have finished while the load ran; in that case the view is left
                // untouched.
                if (view == null || activity.isFinishing() || activity.isDestroyed()) return;
                view.setBackground(drawable);
            }

            // Nothing to undo here: the view keeps the drawable it was given.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (view == null || activity.isFinishing() || activity.isDestroyed()) return;
                // On a failed load the resource id is set on the view directly, bypassing Glide.
                view.setBackgroundResource(background);
            }
        });
    }
    public static Disposable subscribeBackground(Activity activity) {
        // Looked up on the calling thread, which must be the main thread, before the preference
        // read moves to io.
        View root = activity.findViewById(R.id.root);
        // The caller holds the Disposable and should dispose it when the activity ends; until then
        // the index is applied on the main thread.
        return Single.fromCallable(() -> FileUtils.getBackgroundIndex(activity)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(indexBG -> FileUtils.applyBackground(activity, root, indexBG));
    }
    public static void shareFiles(Context ctx, List<RecordItem> listRecords) {

        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            share.setType("audio/*");
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (RecordItem record : listRecords) {
                // The authority must match the app's declared FileProvider; a file outside its
                // paths throws and drops to the fallback below.
                Uri contentUri = FileProvider.getUriForFile(ctx, "com.media.bestrecorder.audiorecorder.provider", record.getFile());
                files.add(contentUri);
            }
            // Lets the chosen app read the content URIs in this share.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            ctx.startActivity(Intent.createChooser(share, ctx.getString(R.string.common_share)));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // Fallback after the FileProvider attempt threw: raw path URIs, with no read
                // grant.
                Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                share.setType("audio/*");
                ArrayList<Uri> files = new ArrayList<Uri>();
                for (RecordItem record : listRecords) {
                    files.add(Uri.parse(record.getFile().getPath()));
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                ctx.startActivity(Intent.createChooser(share, ctx.getString(R.string.common_share)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void showMenu(Context ctx, View v) {
        // Shows a menu that has no items added.
        PopupMenu popupMenu = new PopupMenu(ctx, v);
        popupMenu.show();
    }
    public static void sortByDateDesc(ArrayList<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Boxing to Long gives compareTo, and comparing t2 to t1 puts the newest first; a
                // missing file has lastModified 0 and sorts last.
                Long t1 = f1.lastModified();
                Long t2 = f2.lastModified();
                return t2.compareTo(t1);
            }
        });
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        String packageName = activity.getPackageName();

        try {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
            // A requestCode of -1 means no result is wanted.
            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode);
            }
            else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {

            // Used when the app-details screen is absent; this opens the general app list, with no
            // result requested even when requestCode was given.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivity(intent);
        }
    }
    public static String stripTrashPrefix(String oldName) {
        if (oldName.startsWith("trash_")) {
            // The search starts at 6, past the prefix's own underscore, to find the one after the
            // timestamp. E.g. "trash_123_a.mp3" gives idx 9, so the result is "a.mp3". With no
            // second underscore, indexOf gives -1, idx becomes 0, and the whole name comes back.
            int idx = oldName.indexOf("_", 6);
            idx++;
            return oldName.substring(idx);
        }
        return oldName;
    }
    public static void attachAdView(Context ctx, ViewGroup layout, AdView adView) {
        try {
            // With no ad view, or when FeatureGate.canShowAds is false, the container is hidden
            // instead of left as an empty slot.
            if (adView == null || !FeatureGate.canShowAds(ctx)) {
                layout.setVisibility(View.GONE);
                return;
            }
            // A view can have only one parent, so it is detached first; removeAllViews clears
            // every child of the old parent, not just the ad. If the ad is already in this layout,
            // nothing changes.
            if (adView.getParent() != null) {
                if (adView.getParent() == layout) {
                    return;
                }
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            layout.addView(adView);
        } catch (Exception ex) {
        }
    }
    /**
     * Keeps the trash at no more than the preferred file count once the incoming files are added.
     * Example: limit 10, 8 in trash, 5 incoming, so the 3 oldest trash files are deleted. Example:
     * limit 10, 12 incoming, so everything in the trash goes, the first 10 are moved and the last 2
     * deleted outright. Always returns true.
     */
    public static boolean enforceTrashLimit(Context ctx, ArrayList<File> incoming) {
        ArrayList<File> trash = new ArrayList<>();
        try {
            // If listing throws, the trash counts as empty and nothing is trimmed.
            trash = FileUtils.listRecordings(new File(FileUtils.getTrashDir()));
        } catch (Exception e) {
            Log.e("Utils", "getListFiles got ex", e);
        }
        // Newest first, so the tail of the list holds the oldest files, which are the ones to
        // drop.
        FileUtils.sortByDateDesc(trash);

        int maxFileTrash = RecorderPreference.getSizeFileTrash(ctx);

        if ((trash.size() + incoming.size()) > maxFileTrash) {
            // Keeps the newest limit-minus-incoming files. E.g. with limit 10, 8 in trash and 5
            // incoming, subList(5, 8) deletes 3. With more incoming than the limit, the start
            // clamps to 0 and every trash file goes.
            List<File> deleted = trash.subList(Math.max(0, maxFileTrash - incoming.size()), trash.size());
            for (File s : deleted) {
                s.delete();
                UtilsFun.sendBroadcastFile(ctx, s.getPath());
            }
        }
        for (var i = 0; i < incoming.size(); i++) {
            File file = incoming.get(i);
            // Only the first maxFileTrash incoming files fit; the rest are deleted instead of
            // trashed.
            if (i < maxFileTrash) {
                moveToTrash(ctx, file);
            } else {
                file.delete();
                UtilsFun.sendBroadcastFile(ctx, file.getPath());
            }
        }
        return true;
    }
    public static Pair<String, String> createTrashTarget(File src) {
        String dstPath = getTrashDir();
        String dstName = "";
        if (TextUtils.isEmpty(dstPath)) {
            return null;
        }
        // Up to 1000 tries. Each builds a name from the current millisecond, so a retry yields a
        // new name only once the clock has moved.
        int TRY_NUMBER = 1000;
        while (TRY_NUMBER > 0) {
            dstName = "trash_" + System.currentTimeMillis() + "_" + src.getName();
            String targetPath = dstPath + "/" + dstName;
            // Opening succeeds only when the name is already taken
            try {
                new RandomAccessFile(new File(targetPath), "r").close();
                TRY_NUMBER--;
            } catch (Exception e) {
                // Any open failure, most often file-not-found, counts as a free name and returns
                // the full path and the bare name.
                return Pair.create(targetPath, dstName);
            }
        }
        // Null after 1000 taken names.
        return null;
    }
    public static Pair<String, String> createRestoreTarget(Context ctx, File src) {
        if (src == null) {
            return null;
        }

        // On Android 11 and later, the saved-path preference is overridden by Music/Recorders.
        String dstPath = RecorderPreference.getChangSavePath(ctx);
        if (FileUtils.isScopedStorageRequired()) {
            dstPath = FileUtils.getMusicDirPath();
        }
        if (TextUtils.isEmpty(dstPath)) {
            return null;
        }

        // Recovers the name the file had before moveToTrash prefixed it.
        String oldName = FileUtils.stripTrashPrefix(src.getName());
        String dstName = oldName;

        for (int TRY_NUMBER = 0; TRY_NUMBER <= 1000; TRY_NUMBER++) {
            String targetPath;

            // Try 0 reuses the old name; tries 1 to 1000 build the tr_restore string, then _N_,
            // then the name. E.g. N 2 with a.mp3 gives tr_restore + "_2_a.mp3".
            if (TRY_NUMBER > 0) {

                dstName = ctx.getString(R.string.tr_restore) + "_" + TRY_NUMBER + "_" + oldName;
                targetPath = dstPath + "/" + dstName;
            } else {

                targetPath = dstPath + "/" + oldName;
            }

            try {
                new RandomAccessFile(new File(targetPath), "r").close();
            } catch (Exception e) {

                // A failed open alone does not prove the name is free, since a folder also fails
                // to open, so exists() must be false too.
                if (!new File(targetPath).exists()) {
                    return Pair.create(targetPath, dstName);
                }
            }
        }
        // Null once all 1001 names are taken.
        return null;
    }
    public static void deleteAsync(final File file) {
        if (file == null) {
            Log.e("Utils", "deleteAsync: file is null");
            return;
        }

        // Deletes off the calling thread; the caller never learns the result, which is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean deleted = file.delete();
                if (!deleted) {
                    Log.w("Utils", "deleteAsync: Failed to delete file: " + file.getAbsolutePath());
                }
            }
        }).start();
    }
    /**
     * Like requestWriteAccessForFiles, but opens the system delete dialog under request code 1006;
     * returns true only when that dialog was launched.
     */
    public static boolean requestDeleteAccess(Activity activity, ArrayList<File> files) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uris = new ArrayList<>();
            for (File file : files) {
                Uri uri = FileUtils.getMediaUri(activity, file);
                if (activity.checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    uris.add(uri);
                }
            }

            if (uris.size() > 0) {
                try {
                    PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
                    activity.startIntentSenderForResult(pi.getIntentSender(), 1006, null, 0, 0, 0);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    public static Dialog showChooseDialog(Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only what dialog_choose_file draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose_file);

        TextView btnClose = dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Already shown when returned; the caller may keep the dialog to dismiss it.
        dialog.show();
        return dialog;
    }
    public static String formatFileSize(long v) {
        // Below 1 KB the raw byte count is shown, negative values included.
        if (v < 1024) return v + " B";
        // z is the highest set bit divided by 10, i.e. the power of 1024. E.g. 1536 has highest
        // bit 10, so z is 1, and 1536/1024 = 1.5 gives "1.5 KB". Long.MAX_VALUE gives z 6, 'E'.
        int z = (63 - Long.numberOfLeadingZeros(v)) / 10;
        return String.format(Locale.US, "%.1f %sB", (double)v / (1L << (z*10)), " KMGTPE".charAt(z));
    }
    public static float roundTwoDecimals(float d) {
        if (d == 0) return 0;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        // Rounds to at most two decimals with DecimalFormat's half-even mode, e.g. 3.14159 gives
        // "3.14"; US symbols keep the decimal point that Float.parseFloat expects.
        DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
        return Float.parseFloat(df.format(d).replaceAll(",", "."));
    }
    public static String getMusicDirPath() {

        // Save folder used on Android 11 and later, under the public Music directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "Recorders";
    }
    public static String getTrashDir() {

        // Android 11 and later use Music/RecordersRecycle; earlier versions use the root-level
        // folder fixed at class load.
        if (FileUtils.isScopedStorageRequired()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + "RecordersRecycle";
        } else {
            return trashDir;
        }
    }
    /**
     * Returns "00:00" when the source can't be read or has no duration. From an hour on, hours are
     * shown, e.g. 3725 s → "01:02:05".
     */
    public static String formatDuration(String uri) {
        // Kept whenever any step throws, e.g. a missing duration makes parseLong fail.
        String duration = "00:00";
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(uri);

                long dur = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Milliseconds are truncated to whole seconds, e.g. 59999 ms gives "00:59".
                long seconds = dur / 1000;
                if (seconds >= 3600) {
                    duration = String.format(Locale.US,"%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
                } else {
                    // Below an hour, the % 60 on minutes changes nothing.
                    duration = String.format(Locale.US,"%02d:%02d", (seconds / 60) % 60, seconds % 60);
                }
            } finally {

                // Released in finally so the retriever is freed even when reading fails.
                mmr.release();
            }
        } catch (Exception e) { }
        return duration;
    }
    public static int withImmutableFlag(int flags) {
        // From Android 12 a PendingIntent must declare its mutability; on earlier versions the
        // flags pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            return flags | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return flags;
        }
    }
    /**
     * For a PendingIntent that the system fills in when it sends it, such as a media button's key.
     */
    public static int withMutableFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_MUTABLE;
        } else {
            return flags;
        }
    }
    public static ArrayList<File> listRecordings(File dir) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, so the length read below
        // throws; enforceTrashLimit catches that.
        File[] list = dir.listFiles();

        // Walks from the last entry back; listFiles order is not defined, so enforceTrashLimit
        // sorts the result afterwards.
        for (int i = list.length - 1; i >= 0; i--) {
            if (list[i].isDirectory())
                continue;
            // The file an active recording is writing is left out.
            if (RecorderService.isRecording()) {
                if (list[i].getPath().equals(RecorderService.getFilePath())) {
                    continue;
                }
            }
            // Only names ending .mp3 or .wav count, case-sensitively; paths present in
            // ProcessingFiles' map are skipped.
            if (list[i].getName().endsWith(".mp3") || list[i].getName().endsWith(".wav")) {

                if (ProcessingFiles.getMap().size() > 0) {
                    if (ProcessingFiles.getMap().containsKey(list[i].getPath())) {
                        continue;
                    }
                }
                files.add(list[i]);
            }
        }
        return files;
    }
    public static String formatTime(int millis) {
        SimpleDateFormat timeUnitFormat;
        Locale locale = Locale.US;
        timeUnitFormat = new SimpleDateFormat("HH:mm:ss", locale);
        // Millis are formatted as a UTC instant, so 65000 gives "01:05" and 3725000 gives
        // "01:02:05"; from 24 hours on, the hour wraps to 00.
        if (millis >= 3600000) {
            timeUnitFormat = new SimpleDateFormat("HH:mm:ss", locale);
        } else {
            timeUnitFormat = new SimpleDateFormat("mm:ss", locale);
        }
        TimeZone tz = TimeZone.getTimeZone("UTC");
        timeUnitFormat.setTimeZone(tz);
        return timeUnitFormat.format(new Date(millis));
    }
    public static Uri getFileUri(Context ctx, File file) {
        // A null or missing file throws NullPointerException rather than returning null.
        if (file == null || !file.exists()) {
            throw new NullPointerException();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(ctx, "com.media.bestrecorder.audiorecorder.provider", file);
            } catch (Exception e) {
                String trace = Log.getStackTraceString(e).replaceAll("[\n\t]", "").trim();
                throw e;
            }
        } else {
            return Uri.fromFile(file);
        }
    }
    public static Uri getMediaUri(Context ctx, File file) {
        ContentResolver cR = ctx.getContentResolver();
        Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] mediaProjection = { MediaStore.Audio.Media._ID };

        // Looks up the MediaStore audio row whose _data column equals the absolute path.
        Cursor cur = cR.query(mediaUri, mediaProjection, "_data=? ", new String[]{file.getAbsolutePath()}, null);

        // With no match, id stays 0 and the result ends in /0 rather than being null.
        long id = 0;
        if (cur != null && cur.moveToFirst()) {
            int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            id = cur.getLong(idColumn);
        }
        if (cur != null) {
            cur.close();
        }
        return ContentUris.withAppendedId(mediaUri, id);
    }

    public static void hideKeyboard(Context ctx, View view) {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context ctx, View view) {
        // Focus comes first, since showSoftInput acts on the view that has focus.
        view.requestFocus();
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isScopedStorageRequired() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime, so the 500 ms window runs from the last
        // accepted click: clicks at 0, 300 and 600 ms give false, true, false.
        if ((currentTime - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    public static Disposable subscribeKeepScreenOn(Activity activity) {
        // Same pattern as subscribeBackground: the preference is read on io and applied on the
        // main thread; dispose the result when the activity ends.
        return Single.fromCallable(() -> FileUtils.readKeepScreenOn(activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isKeepScreenOn -> FileUtils.setKeepScreenOn(activity, isKeepScreenOn));
    }

    public static Boolean readKeepScreenOn(Activity activity) {
        return RecorderPreference.getKeepScreenOn(activity);
    }
}
