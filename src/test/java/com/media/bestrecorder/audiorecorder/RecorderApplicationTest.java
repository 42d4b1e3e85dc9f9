/*
 * Checks that Robolectric starts the Application class named in the manifest and that its startup
 * turns on AppCompat's vector support for resources.
 */
package com.media.bestrecorder.audiorecorder;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecorderApplicationTest {
    @Test
    public void applicationFromTheManifestEnablesVectorResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RecorderApplication);
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
    }
}
