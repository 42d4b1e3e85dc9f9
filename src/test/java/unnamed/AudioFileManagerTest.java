/*
 * Robolectric tests for how AudioFileManager lists recordings from the music directory and orders
 * them by the sort preferences. The first test writes real files with set sizes and timestamps,
 * starts the asynchronous load, then pumps the main looper until the registered listener receives
 * a list. The second test calls sortList directly, changing the preference between calls. Both
 * read sort type and direction from RecorderPreference, so those must be set before loading or
 * sorting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.misoundrecorder.RecorderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioFileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadListsMp3AndWavRecordingsNewestFirst() throws Exception {
        File dir = new File(FileUtils.getMusicDirPath());
        dir.mkdirs();
        // Timestamps are in milliseconds, so these files are 1000, 2000, 3000 and 4000 seconds
        // after the epoch. The test expects the 10-byte mp3 and the .txt file to be left out of
        // the result.
        write(new File(dir, "old.mp3"), 2000, 1000_000L);
        write(new File(dir, "new.wav"), 2000, 2000_000L);
        write(new File(dir, "empty.mp3"), 10, 3000_000L);
        write(new File(dir, "notes.txt"), 2000, 4000_000L);
        RecorderPreference.setSortType(context, RecorderPreference.SORT_TYPE_DATE);
        RecorderPreference.setSortAscending(context, false);

        AudioFileManager manager = new AudioFileManager(context);
        List<List<RecordItem>> results = new ArrayList<>();
        manager.addListener(results::add);
        manager.loadAudio();
        // Polls at most 200 times at 10 ms, about two seconds, idling the main looper each time so
        // the listener callback posted there can run.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Throws if no list arrived within the polling window.
        List<RecordItem> list = results.get(0);
        assertEquals(Arrays.asList("new.wav", "old.mp3"), Arrays.asList(list.get(0).name, list.get(1).name));
        assertEquals(2, list.size());
    }

    @Test
    public void sortFollowsTheFilesTabCodes() {
        // Dates are 300, 100 and 200 and sizes are 10, 30 and 20. This gives the traces below: by
        // date b, c, a; by name a.mp3, b.mp3, c.mp3, that is b, a, c; by size a, c, b; and by size
        // descending b, c, a.
        RecordItem a = item("b.mp3", 300, 10);
        RecordItem b = item("a.mp3", 100, 30);
        RecordItem c = item("c.mp3", 200, 20);
        AudioFileManager manager = new AudioFileManager(context);
        ArrayList<RecordItem> list = new ArrayList<>(Arrays.asList(a, b, c));
        RecorderPreference.setSortAscending(context, true);
        RecorderPreference.setSortType(context, RecorderPreference.SORT_TYPE_DATE);
        manager.sortList(list);
        assertEquals(Arrays.asList(b, c, a), list);
        RecorderPreference.setSortType(context, RecorderPreference.SORT_TYPE_NAME);
        manager.sortList(list);
        assertEquals(Arrays.asList(b, a, c), list);
        RecorderPreference.setSortType(context, RecorderPreference.SORT_TYPE_SIZE);
        manager.sortList(list);
        assertEquals(Arrays.asList(a, c, b), list);
        RecorderPreference.setSortAscending(context, false);
        manager.sortList(list);
        assertEquals(Arrays.asList(b, c, a), list);
    }

    private static RecordItem item(String name, long date, long size) {
        RecordItem item = new RecordItem("/music/" + name);
        item.name = name;
        item.lastModified = date;
        item.size = size;
        return item;
    }

    private static void write(File file, int bytes, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // Set after the stream closes, since writing would update the modification time again.
        file.setLastModified(modified);
    }
}
