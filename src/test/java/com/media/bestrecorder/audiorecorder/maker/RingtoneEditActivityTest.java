/*
 * Robolectric tests of the waveform editor. They write audio files into the app's external files
 * directory, open each one with an ACTION_EDIT intent whose data is the bare file path, and wait
 * until the waveform and the player are ready. `save` carries the shared sequence: pick a mode
 * button, type a 2 to 6 s selection, fill in and confirm the save dialog, then wait for the
 * activity to finish and read the new path from its "result" extra. Saved files are measured by
 * reopening them with SoundFile, and the MediaStore row is queried for the type flags.
 */
package com.media.bestrecorder.audiorecorder.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.misoundrecorder.Lame;
import com.media.bestrecorder.audiorecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {
    File dir;

    @Before
    public void setUp() {
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Every source reports a 60000 ms duration and no preparation delay to the MediaPlayer
        // shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s of wall time, and idles the main looper
     * after each sleep so that results posted back from worker threads get handled; fails if the
     * condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    ActivityController<RingtoneEditActivity> open(File file) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getPath()))
                .setClass(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class);
        ActivityController<RingtoneEditActivity> controller = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup();
        RingtoneEditActivity a = controller.get();
        // Callers act only after the waveform has loaded and the player reports a positive
        // duration.
        waitFor(() -> a.mWaveformView.isInitialized() && a.playerManager.getDuration() > 0);
        return controller;
    }

    /** 10 s of a 440 Hz tone, 44.1 kHz mono, through the LAME stand-in. */
    File mp3() throws Exception {
        // Each of the ten passes encodes one second (44100 samples) of the tone; `buf` receives
        // the encoded bytes, and their count is the return value of `encode`.
        long lame = Lame.init(44100, 1, 128, 5);
        short[] pcm = new short[44100];
        byte[] buf = new byte[80000];
        File file = new File(dir, "tone.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int s = 0; s < 10; s++) {
                // 440 whole cycles fit in a second, so restarting the phase at sample 0 on each
                // pass leaves no jump at the joins.
                for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
                out.write(buf, 0, Lame.encode(lame, pcm, pcm.length, buf));
            }
            // flush emits the last encoded bytes before the encoder is closed.
            out.write(buf, 0, Lame.flush(lame, buf));
        }
        Lame.close(lame);
        return file;
    }

    /** 200 frames of 1024 samples at 8 kHz (25.6 s), louder frame by frame. */
    File wav() throws Exception {
        int[] levels = new int[200];
        // Levels 0, 100, 200 up to 19900, so each frame is louder than the one before.
        for (int i = 0; i < levels.length; i++) levels[i] = 100 * i;
        return TestAudio.wav(new File(dir, "voice.wav"), levels);
    }

    @Test
    public void openingARecordingShowsItsWaveformAndMarkers() throws Exception {
        RingtoneEditActivity a = open(wav()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        WaveformView waveform = a.mWaveformView;
        // One waveform position per frame: 200 frames give a maximum of 200.
        assertEquals(200, waveform.getMaxPos());
        assertEquals(waveform.secondsToPixels(15.0), a.endPos); // the default selection, 0-15 s
        // 25.60 is 200 frames × 1024 samples / 8000 Hz.
        assertTrue(a.mInfo.getText().toString().startsWith("WAV, 8000 Hz, 128 kbps, 25.60"));
        assertEquals(View.VISIBLE, a.mStartMarker.getVisibility());
        assertEquals(1f, a.mEndMarker.getAlpha(), 0f);
        // The end shows 14.98, not 15.00: the pixel end position converted back to seconds lands
        // just below 15 s.
        assertEquals("14.98", a.mEndText.getText().toString());
    }

    @Test
    public void zoomingInOnARecordingShorterThanTheViewKeepsPartOfItsWaveformInView() throws Exception {
        // 50 frames, all at level 0.
        RingtoneEditActivity a = open(TestAudio.wav(new File(dir, "short.wav"), new int[50])).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        WaveformView waveform = a.mWaveformView;
        // Precondition: even four times wider, the waveform is narrower than the view.
        assertTrue(waveform.getMaxPos() * 4 < waveform.getWidth());
        for (int zoom = 0; zoom < 2; zoom++) {
            a.findViewById(R.id.zoom_in).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After each zoom-in the scroll offset must stay below the last position, so part of
            // the waveform remains visible.
            assertTrue(waveform.getOffset() < waveform.getMaxPos());
        }
    }

    /** Selects 2-6 s, picks the mode and saves as "part" with the given type. */
    File save(File input, int modeButton, int type) throws Exception {
        ActivityController<RingtoneEditActivity> controller = open(input);
        RingtoneEditActivity a = controller.get();
        a.findViewById(modeButton).performClick();
        // Each field gets focus before its text is set, as when a user types there; the idle that
        // follows lets the editor apply both times.
        a.mStartText.requestFocus();
        a.mStartText.setText("2.00");
        a.mEndText.requestFocus();
        a.mEndText.setText("6.00");
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_save_preview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_name)).setText("part");
        ((Spinner) dialog.findViewById(R.id.save_type)).setSelection(type);
        dialog.findViewById(R.id.btn_save).performClick();
        // The save runs off the main thread; when it is done the activity finishes and its result
        // intent holds the new path under "result".
        waitFor(a::isFinishing);
        File out = new File(shadowOf(a).getResultIntent().getStringExtra("result"));
        // The output must be a new file, never the input overwritten.
        assertNotEquals(input.getPath(), out.getPath());
        return out;
    }

    static double seconds(File file) throws Exception {
        SoundFile saved = SoundFile.create(file.getPath(), f -> true);
        // Length is frames × samples per frame / sample rate, e.g. 200 × 1024 / 8000 = 25.6 s.
        return (double) saved.getNumFrames() * saved.getSamplesPerFrame() / saved.getSampleRate();
    }

    @Test
    public void trimCutAndDuplicateSaveNewFilesOfTheSelectionsLength() throws Exception {
        File mp3 = mp3();
        // The MP3 length is measured rather than assumed to be exactly 10 s.
        double full = seconds(mp3);
        // Trim keeps the 4 s selection, middle removes it and duplicate adds it again; the
        // tolerances allow about two frames, 1152/44100 ≈ 0.026 s per MP3 frame and 1024/8000 =
        // 0.128 s per WAV frame.
        assertEquals(4.0, seconds(save(mp3, R.id.btn_trim, 3)), 0.06);
        assertEquals(full - 4.0, seconds(save(mp3, R.id.btn_middle, 3)), 0.06);
        assertEquals(full + 4.0, seconds(save(mp3, R.id.btn_duplicate, 3)), 0.06);
        File wav = wav();
        assertEquals(4.0, seconds(save(wav, R.id.btn_trim, 3)), 0.26);
        assertEquals(25.6 - 4.0, seconds(save(wav, R.id.btn_middle, 3)), 0.26);
        assertEquals(25.6 + 4.0, seconds(save(wav, R.id.btn_duplicate, 3)), 0.26);
    }

    @Test
    public void theSavedTypeLandsInTheMediaStoreRowUnderTheFilesName() throws Exception {
        // Type index 1 must set only the alarm flag of the row found by the display name
        // "part.wav".
        save(wav(), R.id.btn_trim, 1);
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{"part.wav"}, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)));
        }
    }

    @Test
    public void aTakenNameGivesANewFileInsteadOfOverwriting() throws Exception {
        File wav = wav();
        File first = save(wav, R.id.btn_trim, 3);
        long length = first.length();
        // The second save under the name "part" is written as "part_1.wav", and the first file
        // keeps its length.
        File second = save(wav, R.id.btn_middle, 3);
        assertEquals("part_1.wav", second.getName());
        assertEquals(length, first.length());
    }

    @Test
    public void theGuideOpensOnItsOwnThreeTimesWithItsCheckboxAndFromTheButtonWithout() throws Exception {
        File wav = wav();
        // The first three opens start GuideDialog by themselves with its checkbox row shown, and
        // the fourth starts nothing, so the open count carries over between activities.
        for (int i = 0; i < 4; i++) {
            RingtoneEditActivity a = open(wav).get();
            Intent guide = shadowOf(a).getNextStartedActivity();
            if (i == 3) {
                assertEquals(null, guide);
                break;
            }
            assertEquals(GuideDialog.class.getName(), guide.getComponent().getClassName());
            GuideDialog dialog = Robolectric.buildActivity(GuideDialog.class, guide).setup().get();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.ln_check).getVisibility());
        }
        RingtoneEditActivity a = open(wav).get();
        // Opened from the button, the guide hides its checkbox row.
        a.findViewById(R.id.btn_guide).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        GuideDialog dialog = Robolectric.buildActivity(GuideDialog.class, guide).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.ln_check).getVisibility());
    }

    /**
     * A fixed screen size and native graphics give the views real layout sizes, which `tap`
     * checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuidesCheckboxStopsItOpeningOnItsOwn() throws Exception {
        File wav = wav();
        Intent guide = shadowOf(open(wav).get()).getNextStartedActivity();
        GuideDialog dialog = Robolectric.buildActivity(GuideDialog.class, guide).setup().get();
        // Ticking the box and then closing stops the guide from opening by itself the next time.
        tap(dialog.findViewById(R.id.check_show));
        tap(dialog.findViewById(R.id.btn_close));
        assertTrue(dialog.isFinishing());
        assertEquals(null, shadowOf(open(wav).get()).getNextStartedActivity());
    }

    /** Taps a view as a user would: only one that shows whole in its window. */
    static void tap(View view) {
        Rect shown = new Rect();
        // A visible rectangle as tall as the view means it is not clipped by its window.
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        view.performClick();
    }

    @Test
    public void aMissingFileShowsAnErrorThatSurvivesRecreation() throws Exception {
        ActivityController<RingtoneEditActivity> controller = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(new File(dir, "gone.mp3").getPath()))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing file shows an error dialog once the looper has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Recreating the activity with that dialog showing must not throw.
        controller.recreate();
    }

    @Test
    public void aFileWithoutAnExtensionShowsTheNoExtensionError() throws Exception {
        File plain = new File(dir, "voice");
        // The renamed copy keeps the WAV data but has no extension.
        assertTrue(wav().renameTo(plain));
        Robolectric.buildActivity(RingtoneEditActivity.class, new Intent(Intent.ACTION_EDIT, Uri.parse(plain.getPath()))).setup();
        String error = RuntimeEnvironment.getApplication().getString(R.string.no_extension_error);
        // The message is awaited because the error shows only after loading has been attempted.
        waitFor(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void playingAgainAfterAStopStartsThePlayer() throws Exception {
        RingtoneEditActivity a = open(wav()).get();
        View play = a.findViewById(R.id.play);
        play.performClick();
        waitFor(a.playerManager::isPlaying);
        // The second click stops playback, and the third must start the player again.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.playerManager.isPlaying());
        play.performClick();
        waitFor(a.playerManager::isPlaying);
    }
}
