/*
 * Keeps a cached list of recordings found on disk and hands it, sorted and optionally filtered by
 * name, to registered listeners. loadAudio scans the configured folders on an IO thread, stores
 * the sorted result in allAudio and then, on the main thread, either delivers it or re-runs the
 * current search. search filters allAudio in the background and delivers its result only if
 * neither the cache nor the query changed in the meantime.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AudioFileManager {
    /**
     * Created lazily by getInstance and volatile, so the double-checked lock sees a fully built
     * object.
     */
    public static volatile AudioFileManager instance;
    public final ArrayList<AudioListener> listeners = new ArrayList<>();
    public final Context context;
    public boolean loading = false;
    /**
     * An empty value means no filter; onAudioLoaded and notifyListeners compare against it to
     * decide what to deliver.
     */
    public String searchQuery = "";
    public ArrayList<RecordItem> allAudio = new ArrayList<>(); // dữ liệu gốc

    public interface AudioListener {
        void onResult(ArrayList<RecordItem> list);
    }

    public AudioFileManager(Context context) {
        // Keeps only the application context, so the long-lived singleton holds no reference to an
        // Activity passed in; the first caller's context is the one kept.
        this.context = context.getApplicationContext();
    }

    public static AudioFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioFileManager.class) {
                if (instance == null) {
                    instance = new AudioFileManager(context);
                }
            }
        }
        return instance;
    }

    // -----------------------------
    // LOAD FILE AUDIO
    // -----------------------------
    public void loadAudio() {
        if (loading) {
            Log.d("Manager", "Devon: getAllAudio  Đang trong quá trình preLoad ở màn Main, không cần thực hiện nữa");
            return;
        }

        // A file that is still being recorded is left out of the scan results by its path.
        String pathToExclude = RecorderService.isRecording() ? RecorderService.getFilePath() : "";
        String extraPath = RecorderService.pathExtSDCard;

        // Scanning runs on the IO scheduler, and results and errors come back on the main thread,
        // where listeners are called.
        Single.<ArrayList<RecordItem>>create(emitter -> loadAllAudio(extraPath, pathToExclude, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAudioLoaded, this::onLoadError);
    }

    public final void onAudioLoaded(ArrayList<RecordItem> data) {
        loading = false;
        // When a query is active, the fresh data is not sent unfiltered; search re-filters the new
        // allAudio and delivers the result through notifyListeners.
        if (TextUtils.isEmpty(searchQuery)) {
            for (AudioListener listener : listeners) listener.onResult(data);
        } else {
            search(searchQuery); // nếu có query, lọc lại
        }
    }

    public final void onLoadError(Throwable throwable) {
        loading = false;
        Log.e("FileManager", "Devon: getAllAudio ", throwable);
    }

    // -----------------------------
    // SEARCH
    // -----------------------------
    public void search(String query) {
        this.searchQuery = query;
        final ArrayList<RecordItem> sourceList = this.allAudio; // snapshot dữ liệu để nếu load lại thì không ảnh hưởng

        Single.<ArrayList<RecordItem>>create(emitter -> filterAudio(query, sourceList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifyListeners(sourceList, query, result),
                        AudioFileManager::logError);
    }

    public final void filterAudio(String query, ArrayList<RecordItem> cacheData, SingleEmitter<ArrayList<RecordItem>> emitter) {
        long startTime = System.currentTimeMillis();
        ArrayList<RecordItem> listSearch = new ArrayList<>();
        // Reads allAudio as it stands when the filter runs, not cacheData, which only feeds the
        // log line below.
        ArrayList<RecordItem> listAll = new ArrayList<>(allAudio); // clone snapshot

        if (TextUtils.isEmpty(query)) {
            listSearch = new ArrayList<>(listAll);
        } else {
            for (RecordItem obj : listAll) {
                // Matches case-insensitively against either the name with diacritics removed or
                // the raw name; the query itself is not stripped, so "viet" matches "Việt.mp3"
                // through "Viet".
                if (removeDiacritics(obj.name).toLowerCase().contains(query.toLowerCase())
                        || obj.name.toLowerCase().contains(query.toLowerCase())) {
                    listSearch.add(obj);
                }
            }
        }

        sortList(listSearch);

        Log.d("Manager", "Devon: filterAudio  time = " + (System.currentTimeMillis() - startTime) + " size = " + listSearch.size() + " cacheData " + cacheData.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(listSearch);
        }
    }

    public final void notifyListeners(ArrayList<RecordItem> sourceList, String query, ArrayList<RecordItem> result) {
        // Drops the result if a reload replaced allAudio or the query changed while filtering; for
        // example, typing "ab" then "abc" discards a late "ab" result.
        if (sourceList == allAudio && TextUtils.equals(query, searchQuery)) {
            for (AudioListener listener : listeners) listener.onResult(result);
        }
    }

    public static void logError(Throwable e) {
        Log.e("FileManager", "Devon: filterAudio ", e);
    }

    // -----------------------------
    // LOAD FULL FILE FROM FOLDER
    // -----------------------------
    public final void loadAllAudio(String extraSdPath, String pathToExclude, SingleEmitter<ArrayList<RecordItem>> emitter) {
        long startTime = System.currentTimeMillis();
        ArrayList<RecordItem> listAll = new ArrayList<>(scanAudioDirs(extraSdPath));

        if (!TextUtils.isEmpty(pathToExclude)) {
            // The match depends on RecordItem.equals against an item built from the path alone.
            listAll.remove(new RecordItem(pathToExclude));
            Log.i("Manager", "Devon: getAllAudio  listAll.remove = " + pathToExclude);
        }

        sortList(listAll);
        // Stores a new list object, so any search started before this reload fails the identity
        // check in notifyListeners and its result is dropped.
        allAudio = new ArrayList<>(listAll); // cập nhật cache gốc
        Log.i("Manager", "Devon: getAllAudio  time = " + (System.currentTimeMillis() - startTime) + " size = " + listAll.size());

        if (!emitter.isDisposed()) {
            emitter.onSuccess(listAll);
        }
    }

    // -----------------------------
    // HELPER
    // -----------------------------
    public void addListener(AudioListener listener) {
        // A listener registered twice is still called once per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioListener listener) {
        listeners.remove(listener);
    }

    public void clearSearch() {
        // Only clears the query; no listener is notified and nothing is reloaded.
        searchQuery = "";
    }

    public final String removeDiacritics(String src) {
        try {
            // NFD splits an accented letter into a base letter plus combining marks, which the
            // replacements below remove.
            src = Normalizer.normalize(src, Normalizer.Form.NFD);
            // đ and Đ have no NFD decomposition, so they are mapped to d and D by hand.
            src = src.replaceAll("đ", "d");
            src = src.replaceAll("Đ", "D");
            src = src.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            src = src.replaceAll("[^\\p{ASCII}]", "");
            src = src.replaceAll("\\p{M}", "");
        } catch (Exception e) {
            // ignore
        }
        return src;
    }

    public final ArrayList<RecordItem> scanAudioDirs(String extraSdPath) {
        ArrayList<RecordItem> items = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Folders are scanned in this order: the changed save path, three older paths, the
        // external SD path, the default path, and the music folder when scoped storage applies.
        // This order sets the item order before sorting.
        String pathChange = RecorderPreference.getChangSavePath(context);
        String path1 = RecorderPreference.getPathOld_1(context);
        String path2 = RecorderPreference.getPathOld_2(context);
        String path3 = RecorderPreference.getPathOld_3(context);
        String pathDef = RecorderPreference.getPathDefault(context);

        addIfAbsent(paths, pathChange);
        addIfAbsent(paths, path1);
        addIfAbsent(paths, path2);
        addIfAbsent(paths, path3);
        addIfAbsent(paths, extraSdPath);
        addIfAbsent(paths, pathDef);

        if (FileUtils.isScopedStorageRequired()) {
            addIfAbsent(paths, FileUtils.getMusicDirPath());
        }

        for (String path : paths) {
            try {
                items.addAll(scanDirectory(new File(path)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public final void addIfAbsent(ArrayList<String> paths, String path) {
        // Skips empty values and exact string duplicates only.
        if (!TextUtils.isEmpty(path) && !paths.contains(path)) {
            paths.add(path);
        }
    }

    public final ArrayList<RecordItem> scanDirectory(File directory) {
        ArrayList<RecordItem> items = new ArrayList<>();
        // Lists only the folder's direct children, so subfolders are not entered; listFiles gives
        // null for a missing or unreadable folder.
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                if (!file.isDirectory()
                        && (file.getName().endsWith(".mp3") || file.getName().endsWith(".wav"))
                        && file.length() > 1000
                        && (ProcessingFiles.getMap().isEmpty()
                        || !ProcessingFiles.getMap().containsKey(file.getPath()))) {

                    RecordItem item = new RecordItem(file.getPath());
                    item.lastModified = file.lastModified();
                    item.name = file.getName();
                    item.size = file.length();
                    item.setSelected(false);
                    items.add(item);
                }
            }
        }
        return items;
    }

    public final void sortList(ArrayList<RecordItem> items) {
        // Reads the preferences on each call, so a changed sort setting applies to the next load
        // or search.
        boolean sortAscending = RecorderPreference.getSortAscending(context);
        int sortType = RecorderPreference.getSortType(context);

        // 1 sorts by date, 4 by size and 2 by name. Any other value leaves the list unsorted.
        if (sortType == RecorderPreference.SORT_TYPE_DATE) {
            RecordSorter.sortByDate(items, sortAscending);
        } else if (sortType == RecorderPreference.SORT_TYPE_SIZE) {
            RecordSorter.sortBySize(items, sortAscending);
        } else if (sortType == RecorderPreference.SORT_TYPE_NAME) {
            RecordSorter.sortByName(items, sortAscending);
        }
    }
}
