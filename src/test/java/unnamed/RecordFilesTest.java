/*
 * Robolectric tests for the recording file names built in the music directory. newRecordFilePath
 * combines a prefix, or the current time when prefixing is off, with a counter and an mp3 or wav
 * extension chosen by RecorderPreference. buildUniqueFilePath trims the given name and adds a
 * suffix when a file already exists. Later assertions rely on files the earlier ones created.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.misoundrecorder.RecorderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newRecordingIsNamedByPrefixOrTimeWithCounterAndTypeExtension() throws Exception {
        String dir = FileUtils.getMusicDirPath();
        RecorderPreference.setIsWav(context, false);
        RecorderPreference.setIsPrefix(context, true);
        RecorderPreference.setPrefixFile(context, "Memo");
        RecorderPreference.setCountPrefixFile(context, 1);
        String first = RecordFiles.newRecordFilePath(context);
        // With prefix Memo and count 1 the first free name is Memo_1.mp3; once it exists on disk
        // the next call must give Memo_2.mp3.
        assertEquals(dir + "/Memo_1.mp3", first);
        assertTrue(new File(first).createNewFile());
        assertEquals(dir + "/Memo_2.mp3", RecordFiles.newRecordFilePath(context));
        RecorderPreference.setIsWav(context, true);
        // Switching to WAV keeps the counter at 2 and changes only the extension.
        assertEquals(dir + "/Memo_2.wav", RecordFiles.newRecordFilePath(context));

        RecorderPreference.setIsWav(context, false);
        RecorderPreference.setIsPrefix(context, false);
        RecorderPreference.setCountPrefixFile(context, 1);
        String timed = RecordFiles.newRecordFilePath(context);
        // Without a prefix the name is a four-digit year, then five two-digit fields joined by
        // underscores, then the counter and extension.
        assertTrue(timed, timed.matches(dir + "/\\d{4}(_\\d{2}){5}_1\\.mp3"));
    }

    @Test
    public void editorOutputPathSkipsTakenNames() throws Exception {
        String dir = FileUtils.getMusicDirPath();
        // Leading spaces are trimmed, so "  Ring" becomes Ring.mp3. Once that file exists the same
        // name gets _1, and a blank name gives null.
        assertEquals(dir + "/Ring.mp3", RecordFiles.buildUniqueFilePath(context, "  Ring", ".mp3"));
        assertTrue(new File(dir, "Ring.mp3").createNewFile());
        assertEquals(dir + "/Ring_1.mp3", RecordFiles.buildUniqueFilePath(context, "Ring", ".mp3"));
        assertNull(RecordFiles.buildUniqueFilePath(context, "   ", ".mp3"));
    }
}
