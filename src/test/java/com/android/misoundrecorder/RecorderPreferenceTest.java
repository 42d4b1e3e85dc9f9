/*
 * Checks that a chosen save location gets a Recorders subfolder appended, unless the path already
 * ends in one.
 */
package com.android.misoundrecorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecorderPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenSaveLocationGetsTheRecordersFolder() {
        // A parent folder gains /Recorders, while a path that already ends in Recorders is stored
        // as given, so the folder is not doubled.
        RecorderPreference.setChangSavePath(context, "/storage/sd/Music");
        assertEquals("/storage/sd/Music/Recorders", RecorderPreference.getChangSavePath(context));
        RecorderPreference.setChangSavePath(context, "/storage/sd/Recorders");
        assertEquals("/storage/sd/Recorders", RecorderPreference.getChangSavePath(context));
    }
}
