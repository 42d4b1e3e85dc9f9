package com.media.bestrecorder.audiorecorder.maker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import java.io.File;
import java.util.Locale;

import unnamed.NativeAdShownListener;
import unnamed.SaveNameDialog;
import unnamed.InsetsHelper;
import unnamed.FeatureGate;
import unnamed.EditorState;
import unnamed.RecordFiles;
import unnamed.PlayerManager;
import unnamed.PlaybackListener;
import unnamed.FileUtils;

/**
 * One object serves as listener for both markers, the waveform, the player, the seek bar and both
 * time fields, so every callback reads and writes the same position fields below.
 */
@SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
public class RingtoneEditActivity extends BaseActivity implements
        MarkerView.MarkerListener,
        WaveformView.WaveformListener,
        PlaybackListener,
        SeekBar.OnSeekBarChangeListener,
        TextWatcher,
        NativeAdShownListener {
    // These nine keys name the Bundle entries written in onSaveInstanceState and read in
    // onRestoreInstanceState; both methods must use the same key for a value to survive
    // recreation.
    public final String firstPointKey = "FIRST_POINT";
    public final String endPointKey = "END_POINT";
    public final String typeEditorKey = "TYPE_EDITOR";
    public final String zoomLevelKey = "ZOOM_LEVEL";
    public final String offsetKey = "OFFSET";
    public final String playingStateKey = "PLAYING_STATE";
    public final String playingPosKey = "PLAYING_POS";
    public final String previewKey = "IS_PREVIEW";
    public final String sectionKey = "IS_SECTION";
    // Views bound by ButterKnife.bind in setupEditor; they are null before that call, and
    // onDestroy nulls mWaveformView, which is why initWaveform and the small updaters check for
    // null.
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.starttext)
    TextView mStartText;
    @BindView(R.id.endtext)
    TextView mEndText;
    @BindView(R.id.info)
    TextView mInfo;
    @BindView(R.id.btn_trim)
    LinearLayout mTrim;
    @BindView(R.id.btn_middle)
    LinearLayout mMiddle;
    @BindView(R.id.btn_duplicate)
    LinearLayout mDuplicate;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.play_preview)
    ImageView mPlayPreview;
    @BindView(R.id.timer_current_preview)
    TextView mTimerCurrentPreview;
    @BindView(R.id.time_size_preview)
    TextView mTimerPreview;
    @BindView(R.id.seekbar_preview)
    SeekBar mSeekbar;
    @BindView(R.id.play)
    ImageView mPlayButton;
    @BindView(R.id.zoom_in)
    ImageView mZoomInButton;
    @BindView(R.id.zoom_out)
    ImageView mZoomOutButton;
    @BindView(R.id.audio_name)
    TextView mAudioName;
    // Time of the last progress-dialog update, used by LoadProgressListener to update the bar at
    // most once every 100 ms.
    public long lastProgressTime;
    public PlayerManager playerManager;
    public EditorState editorState;
    public String filePath;
    public File audioFile;
    public String fileExtension;
    public SoundFile soundFile;
    // Set in onWaveformDown; onWaveformUp treats a press shorter than 300 ms as a tap that starts
    // playback at the tapped point.
    public long touchDownTime;
    public int flingVelocity;
    // Selection bounds in waveform pixels at the current zoom; they must be reloaded from the view
    // after each zoom because the same pixel means a different time at another zoom level.
    public int startPos;
    public int endPos;
    // Values last written into the start and end time fields by TextSyncRunnable; setting them to
    // -1 forces a rewrite on its next tick.
    public int lastStartPos;
    public int lastEndPos;
    // Whether each marker is shown at full alpha; updateDisplay hides a marker that has scrolled
    // fully off the left edge and posts a runnable to show it again.
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    // Gap in pixels between the start marker and the waveform's top, and between the end marker
    // and its bottom; both are 10 dp, so a density of 2.0 gives 20 px.
    public int markerTopOffset;
    public int markerBottomOffset;
    // Width of the whole waveform in pixels at the current zoom, the upper bound for positions and
    // for the view centre; 0 until a sound file is attached.
    public int maxPos;
    // True while a finger is down on the waveform or a marker; while set, setTargetOffset ignores
    // requests and updateDisplay skips fling and easing so the scroll follows the finger alone.
    public boolean touching;
    // viewOffset is the current scroll in pixels, targetOffset is the scroll it eases toward, and
    // flingVelocity is the remaining fling velocity.
    public int viewOffset;
    public int targetOffset;
    // viewOffset captured at onWaveformDown; onWaveformDrag adds the total finger travel to it, so
    // repeated drag events do not pile up rounding error.
    public int dragStartOffset;
    // Selection bounds captured at onMarkerPress; onMarkerDrag adds the total finger travel since
    // the press to these.
    public int dragStartStartPos;
    public int dragStartEndPos;
    // X of the last press on the waveform or a marker, the base for drag deltas and for the tapped
    // playback point.
    public float touchX;
    // True from startLoading until the loading dialog is cancelled; LoadProgressListener returns
    // it to the decoder, and SoundLoadThread finishes the activity instead of showing the waveform
    // when it is false.
    public boolean loadActive;
    public ProgressDialog progressDialog;
    // Chosen in the save dialog; insertIntoMediaStore maps 0 to music, 1 to alarm, 2 to
    // notification and 3 to ringtone.
    public int audioType;
    // Measured waveform width, refreshed on each onWaveformDraw; half of it is subtracted from a
    // position to centre that position, and it is 0 before the first draw.
    public int viewWidth;
    // Path the current save writes to; finishSave returns it in the "result" extra.
    public String outputPath;
    public Runnable textUpdateRunnable;
    public boolean initialized;
    // Display density read in setupEditor; it scales the marker gaps and is handed to the waveform
    // view.
    public float density;
    // Set by the marker key-move callbacks and cleared by onMarkerKeyUp and onMarkerFocus.
    public boolean markerMoved;

    // The static helpers from here to getProgressDialog give the inner threads and runnables
    // access to fields and methods; every handler getter returns the same inherited handler, and
    // each setter returns the value it stored.
    public static Handler getHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static String getOutputPath(RingtoneEditActivity activity) {
        return activity.outputPath;
    }

    public static void requestUpdateDisplay(RingtoneEditActivity activity) {
        activity.updateDisplay();
    }

    public static boolean isLoadActive(RingtoneEditActivity activity) {
        return activity.loadActive;
    }

    public static boolean setLoadActive(RingtoneEditActivity activity, boolean b) {
        activity.loadActive = b;
        return b;
    }

    public static PlayerManager getPlayerManager(RingtoneEditActivity activity) {
        return activity.playerManager;
    }

    // Passes the banner unit string, the ad item layout and the ll_ads container to the inherited
    // loader; onCreate posts this call only when FeatureGate allows ads.
    private void loadNativeAd() {
        loadNativeAd(new int[]{R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, (ViewGroup) findViewById(R.id.ll_ads));
    }

    // Shows the failure dialog whose OK button finishes the activity, so any error routed here
    // ends the editing session.
    public static void showErrorStatic(RingtoneEditActivity activity, CharSequence text) {
        activity.showErrorDialog(text);
    }

    public static SoundFile getSoundFile(RingtoneEditActivity activity) {
        return activity.soundFile;
    }

    public static File getAudioFile(RingtoneEditActivity activity) {
        return activity.audioFile;
    }

    // Called from SoundLoadThread, so the field is written off the main thread before initWaveform
    // reads it on the handler.
    public static SoundFile setSoundFile(RingtoneEditActivity activity, SoundFile f) {
        activity.soundFile = f;
        return f;
    }

    public static void runInitWaveform(RingtoneEditActivity activity) {
        activity.initWaveform();
    }

    public static Handler getLoadHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static Handler getFinishHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static Handler getErrorHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static boolean setStartMarkerVisible(RingtoneEditActivity activity, boolean b) {
        activity.startMarkerVisible = b;
        return b;
    }

    public static boolean setEndMarkerVisible(RingtoneEditActivity activity, boolean b) {
        activity.endMarkerVisible = b;
        return b;
    }

    public static int getStartPos(RingtoneEditActivity activity) {
        return activity.startPos;
    }

    public static int getLastStartPos(RingtoneEditActivity activity) {
        return activity.lastStartPos;
    }

    public static int setLastStartPos(RingtoneEditActivity activity, int lastStartPos) {
        activity.lastStartPos = lastStartPos;
        return lastStartPos;
    }

    // Converts a pixel position to two-decimal seconds text, or an empty string while the waveform
    // has no sound file.
    public static String formatPositionText(RingtoneEditActivity activity, int pos) {
        return activity.formatTime(pos);
    }

    public static boolean runInsertIntoMediaStore(RingtoneEditActivity activity, CharSequence title, String outPath, File outFile, int duration) {
        return activity.insertIntoMediaStore(title, outPath, outFile, duration);
    }

    public static int getEndPos(RingtoneEditActivity activity) {
        return activity.endPos;
    }

    public static int getLastEndPos(RingtoneEditActivity activity) {
        return activity.lastEndPos;
    }

    public static int setLastEndPos(RingtoneEditActivity activity, int lastEndPos) {
        activity.lastEndPos = lastEndPos;
        return lastEndPos;
    }

    public static Runnable getTextUpdateRunnable(RingtoneEditActivity activity) {
        return activity.textUpdateRunnable;
    }

    public static Handler getTextUpdateHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static long getLastProgressTime(RingtoneEditActivity activity) {
        return activity.lastProgressTime;
    }

    public static long setLastProgressTime(RingtoneEditActivity activity, long lastProgressTime) {
        activity.lastProgressTime = lastProgressTime;
        return lastProgressTime;
    }

    public static int setAudioType(RingtoneEditActivity activity, int audioType) {
        activity.audioType = audioType;
        return audioType;
    }

    public static void runSaveRecording(RingtoneEditActivity activity, CharSequence title) {
        activity.saveRecording(title);
    }

    public static Handler getSaveHandler(RingtoneEditActivity activity) {
        return activity.handler;
    }

    public static ProgressDialog getProgressDialog(RingtoneEditActivity activity) {
        return activity.progressDialog;
    }

    // Moving the start marker right shifts the whole selection by the distance the start really
    // moved, keeping its length unless the end hits maxPos; with start 100, end 300, maxPos 350
    // and count 80, start becomes 180 and end 380 is cut to 350. The end marker moves alone,
    // capped at maxPos.
    @Override
    public void onMarkerKeyRight(MarkerView marker, int count) {
        this.markerMoved = true;
        if (marker == mStartMarker) {
            int oldStart = this.startPos;
            int newStart = oldStart + count;
            this.startPos = newStart;
            if (newStart > this.maxPos) {
                this.startPos = this.maxPos;
            }
            int newEnd = this.endPos + (this.startPos - oldStart);
            this.endPos = newEnd;
            if (newEnd > this.maxPos) {
                this.endPos = this.maxPos;
            }
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            int newEnd = this.endPos + count;
            this.endPos = newEnd;
            if (newEnd > this.maxPos) {
                this.endPos = this.maxPos;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    // Both bounds are recomputed from their values at press time plus the finger travel. Dragging
    // the start moves both bounds, each clamped on its own, so the selection shrinks at an edge:
    // press at start 50 and end 200, then a delta of -70 gives start 0 and end 130. Dragging the
    // end never lets it fall below the start.
    @Override
    public void onMarkerDrag(MarkerView marker, float x) {
        float delta = x - this.touchX;
        if (marker == mStartMarker) {
            this.startPos = clampPosition((int) (this.dragStartStartPos + delta));
            this.endPos = clampPosition((int) (this.dragStartEndPos + delta));
        } else {
            this.endPos = clampPosition((int) (this.dragStartEndPos + delta));
            if (this.endPos < this.startPos) {
                this.endPos = this.startPos;
            }
        }
        updateDisplay();
    }

    @Override
    public void onMarkerFocusLost() {

    }

    // Output of 512 bytes or less is deleted and false is returned, which finishSave reports as
    // too small. Otherwise a media scan request is broadcast for the file, then a MediaStore row
    // is written with title, size, MIME type, artist, duration and exactly one type flag.
    public final boolean insertIntoMediaStore(CharSequence title, String outPath, File outFile, int duration) {
        long fileSize = outFile.length();
        if (fileSize <= 512) {
            outFile.delete();
            return false;
        }
        // The artist column is filled from an app string resource, not from the source file's
        // tags.
        CharSequence artistName = getResources().getText(R.string.artist_name);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outFile.getAbsolutePath()))));

        // Size is read again after the scan request, and this second value goes into the SIZE
        // column.
        long fileSize1 = outFile.length();
        String artist = "" + artistName;

        ContentValues values = new ContentValues();
        // From Android 10 the provider sets the DATA column itself, from the display name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outFile.getName());
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize1);
        values.put(MediaStore.MediaColumns.MIME_TYPE, outPath.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // For audioType 0 to 3 exactly one of the four flags is true; any other value leaves all
        // four false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, this.audioType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, this.audioType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, this.audioType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, this.audioType == 0);


        // The row the scan may already have made is updated rather than doubled.
        Uri row = FileUtils.getMediaUri(this, outFile);
        // A positive id in the returned uri is taken as an existing row, which is updated;
        // otherwise a new row is inserted.
        if (ContentUris.parseId(row) > 0) {
            this.getContentResolver().update(row, values, null, null);
        } else {
            // getContentUriForPath chooses the internal or external audio table according to where
            // outPath lies.
            this.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outPath), values);
        }

        return true;
    }

    // The preview button shows pause only while playing in preview mode and the main button only
    // while playing outside it, so at most one of them shows pause.
    public final void updatePlayButtons() {
        mPlayPreview.setImageResource((this.playerManager.isPlaying() && this.editorState.preview)
                ? R.drawable.ic_pause_circle_24
                : R.drawable.ic_play_circle_24);
        mPlayButton.setImageResource((this.playerManager.isPlaying() && !this.editorState.preview)
                ? R.drawable.ic_pause_24
                : R.drawable.ic_play_24);
    }

    // Enables each zoom button by the waveform's own limits; called after every zoom change.
    public final void updateZoomButtons() {
        mZoomInButton.setEnabled(this.mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(this.mWaveformView.canZoomOut());
    }

    @Override
    public void onMarkerKeyCenter(MarkerView marker) {

    }

    // Runs on the handler once decoding succeeds, and returns at once if onDestroy has already
    // nulled the view. It resets the scroll and fling state, sets the last-written positions to -1
    // so TextSyncRunnable rewrites both times, applies the default 0 to 15 s selection and caps
    // the end at maxPos for files shorter than 15 s, then shows type, sample rate, bitrate and
    // length.
    public final void initWaveform() {
        if (mWaveformView == null) {
            return;
        }
        mWaveformView.setSoundFile(soundFile);
        this.mWaveformView.applyDensity(this.density);
        this.maxPos = this.mWaveformView.getMaxPos();
        this.lastStartPos = -1;
        this.lastEndPos = -1;

        this.touching = false;
        this.viewOffset = 0;
        this.targetOffset = 0;
        this.flingVelocity = 0;

        setDefaultRange();
        if (this.endPos > this.maxPos) {
            this.endPos = this.maxPos;
        }
        String fmt = soundFile.getFileType()
                + ", " + soundFile.getSampleRate() + " Hz"
                + ", " + soundFile.getBitrateKbps() + " kbps"
                + ", " + formatTime(this.maxPos)
                + " " + getResources().getString(R.string.time_seconds);
        mInfo.setText(fmt);

        updateDisplay();
    }

    // Gives seconds with two decimals, rounding hundredths half up: 3.456 gives whole 3 and
    // hundredths (int)(0.5 + 45.6) = 46, so "3.46". When rounding reaches 100, as for 3.996, the
    // whole part becomes 4 and the text "4.00".
    public final String formatSeconds(double seconds) {
        int wholeSeconds = (int) seconds;
        int hundredths = (int) (0.5 + 100.0 * (seconds - wholeSeconds));

        if (hundredths >= 100) {
            wholeSeconds++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }
        // Values below 10 need the extra zero, so 5 hundredths prints as ".05" rather than ".5".
        return hundredths < 10
                ? wholeSeconds + ".0" + hundredths
                : wholeSeconds + "." + hundredths;
    }

    // Before the waveform has a sound file this yields "", and the time-step buttons then fail to
    // parse the field and change nothing.
    public final String formatTime(int pixels) {
        if (this.mWaveformView != null && this.mWaveformView.isInitialized()) {
            return formatSeconds(this.mWaveformView.pixelsToSeconds(pixels));
        }
        return "";
    }

    // Returns the extension with its dot, so "song.mp3" gives ".mp3" and a name without a dot
    // gives ""; saved files reuse this extension.
    public final String getFileExtension(File file) {
        int dot = file.getName().lastIndexOf(".");
        return dot < 0 ? "" : file.getName().substring(dot);
    }

    // filePath is the intent data string, so this is the text after its last path separator.
    public final String getFileName() {
        File f = new File(filePath);
        return f.getName();
    }

    // Non-cancelable, so the only way out is OK, which finishes the activity.
    public final void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> finishAfterDialog(dialog, which))
                .setCancelable(false)
                .show();
    }

    @OnClick(R.id.btn_back)
    public void OnClickBack() {
        finish();
    }

    // Steps the end time forward by 0.01 s from the value shown in the field and moves the end
    // only while the new pixel stays within maxPos; otherwise nothing changes. Empty or unparsable
    // text throws and is caught, leaving the state as it was.
    @OnClick(R.id.end_time_ahead)
    public void OnClickEndTimeAhead() {
        try {
            double currentSeconds = Double.parseDouble(mEndText.getText().toString());
            double nextSeconds = Math.max(0.0, currentSeconds + 0.01);

            if (this.maxPos >= mWaveformView.secondsToPixels(nextSeconds)) {
                this.endPos = mWaveformView.secondsToPixels(nextSeconds);
                mEndText.setText(
                        String.format(Locale.US, "%.2f", nextSeconds)
                                .replace(",", "."));
                updatePreviewDuration();
                updateDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ignored during preview. While playing it jumps 5000 ms ahead, capped at the player duration;
    // when idle it focuses the end marker, which centres the view on it.
    @OnClick(R.id.ffwd)
    public void OnClickForward() {
        if (this.editorState.preview) return;

        if (this.playerManager.isPlaying()) {
            int newPos = this.playerManager.getCurrentPosition() + 5000;
            int max = this.playerManager.getDuration();
            if (newPos > max) newPos = max;

            this.playerManager.seekTo(newPos);
        } else {
            this.mEndMarker.requestFocus();
            this.onMarkerFocus(this.mEndMarker);
        }
    }

    // The "isClick" extra tells the guide it was opened by the user; the automatic launch in
    // onCreate passes false.
    @OnClick(R.id.btn_guide)
    public void OnClickGuide(){
        Intent myIntent = new Intent(this, GuideDialog.class);
        myIntent.putExtra("isClick",true);
        startActivity(myIntent);
    }

    // Starts whole-file playback from the start unless the whole file is already playing, in which
    // case it stops; from preview it switches straight to full playback.
    @OnClick(R.id.play)
    public void OnClickPlay() {
        if (!this.playerManager.isPlaying() || this.editorState.preview) {
            this.playerManager.stop();
            this.playerManager.playSection = false;
            this.editorState.preview = false;
            startPlaybackAt(0);
        } else {
            stopPlayback();
        }
    }

    // Starts a preview of the edit: in trim mode from the start marker, in cut and duplicate modes
    // from 0. Tapping again while previewing only stops the player and does not reset the seek bar
    // or the preview flag as stopPlayback does.
    @OnClick(R.id.play_preview)
    public void OnClickPreview() {
        if (!this.playerManager.isPlaying() || !this.editorState.preview) {
            this.playerManager.playSection = true;
            this.playerManager.stop();
            this.editorState.preview = true;
            startPlaybackAt(this.editorState.mode == 0 ? this.startPos : 0);
        } else {
            this.playerManager.stop();
        }
    }

    // Ignored during preview; while playing it jumps 5000 ms back with a floor of 0, and when idle
    // it focuses the start marker and centres the view on it.
    @OnClick(R.id.rew)
    public void OnClickRewind() {
        if (this.editorState.preview) return;

        if (this.playerManager.isPlaying()) {
            int newPos = this.playerManager.getCurrentPosition() - 5000;
            if (newPos < 0) {
                newPos = 0;
            }
            this.playerManager.seekTo(newPos);
        } else {
            this.mStartMarker.requestFocus();
            this.onMarkerFocus(this.mStartMarker);
        }
    }

    @OnClick(R.id.btn_save_preview)
    public void OnClickSave() {
        showSaveDialog();
    }

    // Steps the start time forward by 0.01 s from the field's text and writes the new value back
    // with two decimals.
    @OnClick(R.id.start_time_ahead)
    public void OnClickStartTimeAhead() {
        try {
            double currentSeconds = Double.parseDouble(mStartText.getText().toString());
            double nextSeconds = Math.max(0.0, currentSeconds + 0.01);

            this.startPos = mWaveformView.secondsToPixels(nextSeconds);
            mStartText.setText(
                    String.format(Locale.US, "%.2f", nextSeconds)
                            .replace(",", "."));
            updatePreviewDuration();
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Steps the start time back by 0.01 s with a floor of 0, so "0.00" stays at 0.00.
    @OnClick(R.id.start_time_back)
    public void OnClickStartTimeBack() {
        try {
            double currentSeconds = Double.parseDouble(mStartText.getText().toString());
            double nextSeconds = Math.max(0.0, currentSeconds - 0.01);

            this.startPos = mWaveformView.secondsToPixels(nextSeconds);
            mStartText.setText(
                    String.format(Locale.US, "%.2f", nextSeconds)
                            .replace(",", "."));
            updatePreviewDuration();
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Steps the end time back by 0.01 s with a floor of 0 and writes it back with two decimals; an
    // unparsable field is left alone.
    @OnClick(R.id.end_time_back)
    public void OnClickEndTimeBack() {
        try {
            double currentSeconds = Double.parseDouble(mEndText.getText().toString());
            double nextSeconds = Math.max(0.0, currentSeconds - 0.01);

            this.endPos = mWaveformView.secondsToPixels(nextSeconds);
            mEndText.setText(
                    String.format(Locale.US, "%.2f", nextSeconds)
                            .replace(",", "."));
            updatePreviewDuration();
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mode 0 keeps the selection, 1 cuts it out and 2 duplicates it. The preview length depends on
    // the mode, so it is recomputed and any playback is stopped.
    @OnClick({R.id.btn_trim, R.id.btn_middle, R.id.btn_duplicate})
    public void OnClickType(View view) {
        int id = view.getId();
        if (id == R.id.btn_duplicate) {
            this.editorState.mode = 2;
        } else if (id == R.id.btn_middle) {
            this.editorState.mode = 1;
        } else if (id == R.id.btn_trim) {
            this.editorState.mode = 0;
        }
        updateEditorBackgrounds();
        updatePreviewDuration();
        stopPlayback();
    }

    // The waveform rescales its own start, end, length and offset on zoom, so all pixel fields are
    // reloaded from it; setting the target equal to the offset stops any easing jump after the
    // zoom.
    @OnClick(R.id.zoom_in)
    public void OnClickZoomIn() {
        this.mWaveformView.zoomIn();
        this.startPos = mWaveformView.getStart();
        this.endPos = mWaveformView.getEnd();
        this.maxPos = mWaveformView.getMaxPos();
        this.viewOffset = mWaveformView.getOffset();
        this.targetOffset = this.viewOffset;
        updateZoomButtons();
        updateDisplay();
    }

    // Same reload as zoom in, after the view has zoomed out.
    @OnClick(R.id.zoom_out)
    public void OnClickZoomOut() {
        this.mWaveformView.zoomOut();
        this.startPos = mWaveformView.getStart();
        this.endPos = mWaveformView.getEnd();
        this.maxPos = mWaveformView.getMaxPos();
        this.viewOffset = mWaveformView.getOffset();
        this.targetOffset = this.viewOffset;
        updateZoomButtons();
        updateDisplay();
    }

    // Stops the player and resets the seek bar, the timer text and the preview flag, then passes
    // -1 to setPlayback and refreshes the buttons.
    public final synchronized void stopPlayback() {
        this.playerManager.stop();

        this.mSeekbar.setProgress(0);
        this.mTimerCurrentPreview.setText("0.00");
        this.editorState.preview = false;
        mWaveformView.setPlayback(-1);
        updatePlayButtons();
    }

    public final void refreshDisplay() {
        updateDisplay();
    }


    public final void finishAfterDialog(DialogInterface dialog, int which) {
        finish();
    }

    // Returning true consumes the touch, so the seek bar can be dragged only during preview.
    public final boolean blockSeekTouch(View v, MotionEvent event) {
        return !this.editorState.preview;
    }

    // Used after a restore: seeks to the saved position in ms and, if playback was running,
    // restarts it there; startPlaybackAt takes pixels, so the ms value is converted to pixels and
    // back.
    public final void seekAndMaybePlay(int position, boolean resume) {
        if (this.playerManager != null) {
            this.playerManager.seekTo(position);
            if (resume) {
                startPlaybackAt(this.mWaveformView.millisecsToPixels(position));
            }
        }
    }

    public final void finishAfterResultDialog(DialogInterface dialog, int which) {
        finish();
    }

    public final void updateSeekBar(int position) {
        if (mSeekbar != null) mSeekbar.setProgress(position);
    }

    // Position is in ms, so 12340 shows as "12.34".
    public final void updateTimerText(int position) {
        if (mTimerCurrentPreview != null) {
            mTimerCurrentPreview.setText(formatSeconds(position / 1000.0));
        }
    }

    // heightDp is the screen height in dp; at 479 dp or less the ad area is hidden, and this
    // method only ever hides it.
    public final void updateAdVisibility(float heightDp) {
        LinearLayout layoutAds = findViewById(R.id.layout_ads);
        if (heightDp <= 479f) {
            layoutAds.setVisibility(View.GONE);
        }
    }

    // FileCheckThread passes the file to playerManager.checkFile while SoundLoadThread decodes it.
    // The cancelable progress dialog lets the user abort: CancelListener clears loadActive and
    // finishes.
    public final void startLoading() {
        this.audioFile = new File(filePath);
        this.fileExtension = getFileExtension(audioFile);
        this.lastProgressTime = System.currentTimeMillis();
        this.loadActive = true;
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(R.string.progress_dialog_loading);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new CancelListener());
        this.progressDialog.show();
        new FileCheckThread().start();
        new SoundLoadThread(new LoadProgressListener()).start();
    }

    // setContentView must come before ButterKnife.bind, and the bind before any bound view is
    // used. Height in dp is heightPixels divided by density, so 1920 px at 3.0 is 640 dp and the
    // ads stay.
    public final void setupEditor() {
        setContentView(R.layout.editor);
        ButterKnife.bind(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

        updateAdVisibility(metrics.heightPixels / this.density);

        this.markerTopOffset = (int) (10 * this.density);
        this.markerBottomOffset = (int) (10 * this.density);
        // The activity watches both fields; afterTextChanged acts only for the focused field, and
        // TextSyncRunnable writes only unfocused ones, so its updates do not feed back into the
        // positions.
        mStartText.addTextChangedListener(this);
        mEndText.addTextChangedListener(this);
        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();


        updateEditorBackgrounds();
        mSeekbar.setOnTouchListener((view, event) ->
                this.blockSeekTouch(view, event));
        mSeekbar.setOnSeekBarChangeListener(this);

        updatePlayButtons();

        mWaveformView.setListener(this);

        this.maxPos = 0;
        this.lastStartPos = -1;
        this.lastEndPos = -1;

        if (soundFile != null) {
            mWaveformView.setSoundFile(this.soundFile);
            mWaveformView.applyDensity(this.density);
            this.maxPos = this.mWaveformView.getMaxPos();
        }

        this.mStartMarker.setListener(this);
        this.mStartMarker.setAlpha(1f);
        this.mStartMarker.setFocusable(true);
        this.mStartMarker.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;

        this.mEndMarker.setListener(this);
        this.mStartMarker.setAlpha(1f);
        this.mEndMarker.setFocusable(true);
        this.mEndMarker.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;
        this.mAudioName.setText(getFileName());

        updateDisplay();
    }

    // Typing a time moves the matching marker at once; the end is capped at maxPos. Text that does
    // not parse, such as "" or ".", is ignored, while the preview length is recomputed on every
    // change.
    @Override
    public void afterTextChanged(Editable s) {
        if (mStartText.hasFocus()) {
            try {
                this.startPos = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mEndText.hasFocus()) {
            try {
                this.endPos = Math.min(this.maxPos,
                        mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString())));
                updateDisplay();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        updatePreviewDuration();
    }

    // A press stops any fling and records the base for dragging and for the tap test.
    @Override
    public void onWaveformDown(float x) {
        this.touching = true;
        this.touchX = x;
        this.dragStartOffset = this.viewOffset;
        this.flingVelocity = 0;
        this.touchDownTime = System.currentTimeMillis();
    }

    // A negative pixel is raised to 0 before converting to ms; any failure shows a short
    // play-error toast.
    public final synchronized void startPlaybackAt(int waveformPos) {
        try {
            int safe = Math.max(0, waveformPos);
            int millis = mWaveformView.pixelsToMillisecs(safe);
            this.playerManager.playFrom(millis);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Moving the finger right lowers the offset, scrolling toward the start: base 400, touchX 200
    // and x 260 give 340, clamped to 0..maxPos.
    @Override
    public void onWaveformDrag(float x) {
        float delta = this.touchX - x;
        this.viewOffset = clampPosition((int) (this.dragStartOffset + delta));
        updateDisplay();
    }

    @Override
    public void onPlaybackStopped() {
        stopPlayback();
    }

    // Stops playback and opens the name dialog with the file name before its last dot as default.
    // The dialog replies with a Message whose obj is the title and arg1 the type, and its handler
    // stores the type and starts the save.
    public final void showSaveDialog() {
        this.playerManager.stop();
        SaveNameDialog saveDialog = new SaveNameDialog(this, getResources(),
                audioFile.getName().substring(0, audioFile.getName().lastIndexOf(".")),
                Message.obtain(new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        CharSequence title = (CharSequence) message.obj;
                        setAudioType(RingtoneEditActivity.this, message.arg1);
                        runSaveRecording(RingtoneEditActivity.this, title);
                    }
                }));
        saveDialog.show();
    }

    @Override
    public void onPlaybackIdle() {
    }

    // A 0 bound counts as unset: a 0 start becomes the pixel for 0 s and a 0 end the pixel for 15
    // s, while nonzero restored bounds are kept.
    public final void setDefaultRange() {
        this.startPos = (this.startPos == 0) ? this.mWaveformView.secondsToPixels(0.00) : this.startPos;
        this.endPos = (this.endPos == 0) ? this.mWaveformView.secondsToPixels(15.00) : this.endPos;
    }

    // Each update is posted to its view so it runs on the UI thread; the ms position matches the
    // seek bar maximum set by updatePreviewDuration.
    @Override
    public void onPlaybackProgress(int position) {
        mSeekbar.post(() -> updateSeekBar(position));
        mTimerCurrentPreview.post(() -> updateTimerText(position));
    }

    // outPath is made unique from the title and the source extension; null shows an error dialog
    // whose OK finishes. A start after the end collapses the selection to zero length at the end.
    public final void saveRecording(CharSequence title) {
        String outPath = RecordFiles.buildUniqueFilePath(this, title, this.fileExtension);
        if (outPath == null) {
            showErrorResource(new Exception(), R.string.no_unique_filename);
            return;
        }
        this.outputPath = outPath;

        double startTime = this.mWaveformView.pixelsToSeconds(startPos);
        double endTime = this.mWaveformView.pixelsToSeconds(endPos);

        if (startTime > endTime) {
            startTime = endTime;
        }

        int firstStart;
        int firstEnd;
        int secondStart;
        int secondEnd;
        int duration;

        // Frame ranges to write: 0 keeps the selection, 1 cuts it out, 2 duplicates it
        switch (this.editorState.mode) {
            // With a 60 s file and a 10 to 20 s selection, only 10 to 20 s is written and duration
            // is (int)(10 + 0.5) = 10, rounded to whole seconds.
            case 0:
                firstStart = this.mWaveformView.secondsToFrames(startTime);
                firstEnd = this.mWaveformView.secondsToFrames(endTime);
                duration = (int) (endTime - startTime + 0.5);
                secondStart = 0;
                secondEnd = 0;
                break;

            // Same example: 0 to 10 s and 20 to 60 s are written and duration is 60 - 10 = 50, cut
            // down to whole seconds.
            case 1:
                double fullDuration = this.mWaveformView.pixelsToSeconds(maxPos);
                firstStart = this.mWaveformView.secondsToFrames(0.0);
                firstEnd = this.mWaveformView.secondsToFrames(startTime);
                secondStart = this.mWaveformView.secondsToFrames(endTime);
                secondEnd = this.mWaveformView.secondsToFrames(fullDuration);
                duration = (int) (fullDuration - (endTime - startTime));
                break;

            // Same example: 0 to 20 s and then 10 to 60 s are written, so the selection plays
            // twice, and duration is 60 + 10 = 70.
            case 2:
                double fullDuration2 = this.mWaveformView.pixelsToSeconds(maxPos);
                firstStart = this.mWaveformView.secondsToFrames(0.0);
                firstEnd = this.mWaveformView.secondsToFrames(endTime);
                secondStart = this.mWaveformView.secondsToFrames(startTime);
                secondEnd = this.mWaveformView.secondsToFrames(fullDuration2);
                duration = (int) (fullDuration2 + (endTime - startTime));
                break;

            default:
                firstStart = 0;
                firstEnd = 0;
                secondStart = 0;
                secondEnd = 0;
                duration = 0;
                break;
        }

        // Non-cancelable spinner, dismissed by finishSave or by SaveThread's catch.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.progress_dialog_saving);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        new SaveThread(this.editorState.mode, outPath, firstStart, firstEnd, secondStart, secondEnd, title, duration).start();
    }

    // Computes in pixels how long the preview of the current mode runs, then converts to ms for
    // the timer and seek bar maximum; with maxPos 6000, start 1000 and end 2000, trim gives 1000,
    // cut 5000 and duplicate 7000 pixels.
    public final void updatePreviewDuration() {
        int previewLength;
        switch (this.editorState.mode) {
            case 0:
                previewLength = this.endPos - this.startPos;
                break;

            case 1:
                previewLength = this.maxPos - (this.endPos - this.startPos);
                break;

            case 2:
                previewLength = this.maxPos + (this.endPos - this.startPos);
                break;

            default:
                previewLength = 0;
                break;
        }
        int duration = this.mWaveformView.pixelsToMillisecs(previewLength);
        this.mTimerPreview.setText(formatSeconds(duration / 1000.0));
        this.mSeekbar.setMax(duration);
    }

    // Ending the drag sets the target to the current offset so easing does not pull the view back.
    // A press of under 300 ms is a tap, which starts full-file playback at the pressed pixel,
    // touchX plus viewOffset.
    @Override
    public void onWaveformUp() {
        this.touching = false;
        this.targetOffset = this.viewOffset;
        if (System.currentTimeMillis() - this.touchDownTime >= 300) {
            return;
        }
        editorState.preview = false;
        playerManager.playSection = false;
        playerManager.stop();
        startPlaybackAt((int) (this.touchX + this.viewOffset));
    }

    // Sets a clamped target and runs one display step; onWaveformDraw keeps the easing going.
    public final void scrollToOffset(int offset) {
        setTargetOffset(offset);
        updateDisplay();
    }

    // Centres the end marker, so endPos 900 in a 600 px view gives target 600.
    public final void scrollToEndMarker() {
        scrollToOffset(this.endPos - (this.viewWidth / 2));
    }

    // Same target as scrollToEndMarker without redrawing; onMarkerFocus posts the redraw itself.
    public final void centerEndOffset() {
        setTargetOffset(this.endPos - (this.viewWidth / 2));
    }

    // Stores the bounds at press time as the drag base and hides the keyboard opened by a time
    // field.
    @Override
    public void onMarkerPress(MarkerView marker, float x) {
        this.touching = true;
        this.touchX = x;
        this.dragStartStartPos = this.startPos;
        this.dragStartEndPos = this.endPos;
        FileUtils.hideKeyboard(this, marker);
    }

    // Ignored while touching so a drag is not overridden. The target is clamped so the view centre
    // stays within maxPos and the offset not below 0: maxPos 1000, width 600 and desired 900 give
    // 700. The zero check comes last, so a waveform shorter than half the view, such as maxPos
    // 200, ends at 0 rather than -100.
    public final void setTargetOffset(int desired) {
        if (!this.touching) {
            this.targetOffset = desired;

            int centeredOffset = this.targetOffset + this.viewWidth / 2;
            if (centeredOffset > this.maxPos)
                this.targetOffset = this.maxPos - (this.viewWidth / 2);

            if (this.targetOffset < 0)
                this.targetOffset = 0;
        }
    }

    // The velocity is negated so a swipe to the left, a negative vx, raises the offset;
    // updateDisplay then spends it step by step.
    @Override
    public void onWaveformFling(float vx) {
        this.touching = false;
        this.targetOffset = this.viewOffset;
        this.flingVelocity = (int) (-vx);
        updateDisplay();
    }

    public final void scrollToStartMarker() {
        scrollToOffset(this.startPos - (this.viewWidth / 2));
    }

    public final void centerStartOffset() {
        setTargetOffset(this.startPos - (this.viewWidth / 2));
    }

    // Marks the chosen mode's button with the editor background and the other two with the normal
    // one.
    public final void updateEditorBackgrounds() {
        this.mTrim.setBackgroundResource((this.editorState.mode == 0) ? R.drawable.bg_kind_editor : R.drawable.bg_kind_normal);
        this.mMiddle.setBackgroundResource((this.editorState.mode == 1) ? R.drawable.bg_kind_editor : R.drawable.bg_kind_normal);
        this.mDuplicate.setBackgroundResource((this.editorState.mode == 2) ? R.drawable.bg_kind_editor : R.drawable.bg_kind_normal);
    }

    // Passing a non-null exception selects the failure title and RESULT_CANCELED in
    // showResultDialog.
    public final void showErrorResource(Exception source, int messageRes) {
        CharSequence message = getResources().getText(messageRes);
        showResultDialog(source, message);
    }

    // A null source means success; a failure also sets RESULT_CANCELED. OK always finishes the
    // activity.
    public final void showResultDialog(Exception source, CharSequence message) {
        CharSequence title;
        if (source != null) {
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> finishAfterResultDialog(dialog, which))
                .setCancelable(false)
                .show();
    }

    // MediaPlayer completion resets the whole play state through stopPlayback.
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    // Rechecks the ad area for the new height, then redraws 100 ms later; viewWidth is refreshed
    // on the next onWaveformDraw.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        updateAdVisibility(metrics.heightPixels / metrics.density);

        handler.postDelayed(() -> updateDisplay(), 100);
    }

    // The intent data string is used directly as a file path, so a missing or nonexistent file
    // posts the read-error dialog and returns before editorState is built. editorState is created
    // before PlayerManager, which receives it, and setupEditor must run before startLoading
    // because loading later touches the bound views. The text sync loop starts after 200 ms.
    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initialized = false;
        boolean missingData = getIntent() == null || getIntent().getData() == null;

        if (!missingData) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                this.filePath = uri.toString();
                this.audioFile = new File(filePath);
                if (!this.audioFile.exists()) {
                    handler.post(new ErrorMessageRunnable(getResources().getString(R.string.read_error)));
                    return;
                }
                this.soundFile = null;
                this.markerMoved = false;
                // Paired with clearListener in onDestroy.
                this.setListener(this);
                this.editorState = new EditorState();
                playerManager = new PlayerManager(this, this, editorState);
                this.textUpdateRunnable = new TextSyncRunnable();
                setupEditor();
                handler.postDelayed(textUpdateRunnable, 200);
                startLoading();
                updatePreviewDuration();

                // The guide opens automatically only on a fresh start, not on recreation, and only
                // when RecordFiles reports it unshown with a count below 3.
                if (instanceState == null) {
                    if (!RecordFiles.isGuideShown(this)) {
                        if (RecordFiles.nextGuideShowCount(this) < 3) {
                            Intent myIntent = new Intent(this, GuideDialog.class);
                            myIntent.putExtra("isClick", false);
                            startActivity(myIntent);
                        }
                    }
                }
                if (FeatureGate.canShowAds(this)) {
                    handler.post(() -> loadNativeAd());
                }
            } else {
                handler.post(new ErrorMessageRunnable(getResources().getString(R.string.read_error)));
            }
        } else {
            handler.post(new ErrorMessageRunnable(getResources().getString(R.string.read_error)));
        }
    }

    // Releases the player and the sound file, dismisses a showing progress dialog and releases the
    // waveform. Nulling mWaveformView makes a late initWaveform from the loader return early.
    @Override
    public void onDestroy() {
        if (this.playerManager != null)
            this.playerManager.release();
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
        if (soundFile != null) {
            this.soundFile.release();
            this.soundFile = null;
        }
        if (this.mWaveformView != null) {
            this.mWaveformView.release();
            this.mWaveformView = null;
        }
        this.clearListener();
        super.onDestroy();
    }

    // Playback errors post the failure dialog, whose OK finishes the activity.
    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        handler.post(new ErrorMessageRunnable(getResources().getString(R.string.play_error)));
    }

    // Only user drags seek, so the programmatic setProgress calls from playback do not seek the
    // player back.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.playerManager != null) {
            int newPos = this.playerManager.progressToPosition(progress);
            this.playerManager.seekTo(newPos);
        }
    }

    // onCreate has already started a fresh load, so restored values override its defaults;
    // setDefaultRange keeps nonzero restored bounds when loading completes. If a position or a
    // playing state was saved, playback is resumed 500 ms later through seekAndMaybePlay.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // No editor was set up when the file could not be opened.
        if (this.editorState == null) return;
        this.startPos = savedInstanceState.getInt(firstPointKey, this.startPos);
        this.endPos = savedInstanceState.getInt(endPointKey, this.endPos);
        this.editorState.mode = savedInstanceState.getInt(typeEditorKey, this.editorState.mode);
        this.mWaveformView.setZoomLevel(savedInstanceState.getInt(zoomLevelKey, this.mWaveformView.getZoomLevel()));
        this.viewOffset = savedInstanceState.getInt(offsetKey, this.viewOffset);
        this.targetOffset = this.viewOffset;
        if (this.editorState != null)
            this.editorState.preview = savedInstanceState.getBoolean(previewKey, false);
        if (this.playerManager != null) {
            this.playerManager.playSection = savedInstanceState.getBoolean(sectionKey,
                    false);
            int currentPosition = savedInstanceState.getInt(playingPosKey, 0);
            boolean resume = savedInstanceState.getBoolean(playingStateKey,
                    false);
            if (currentPosition > 0 || resume)
                handler.postDelayed(() -> seekAndMaybePlay(currentPosition, resume), 500);
        }
        updateEditorBackgrounds();
        updateDisplay();
    }

    // Nothing is saved when the file could not be opened, matching the early return in
    // onRestoreInstanceState.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.editorState == null) return;
        outState.putInt(firstPointKey, startPos);
        outState.putInt(endPointKey, endPos);
        outState.putInt(typeEditorKey, this.editorState.mode);
        outState.putInt(zoomLevelKey, this.mWaveformView.getZoomLevel());
        outState.putInt(offsetKey, this.viewOffset);

        if (this.playerManager != null) {
            outState.putBoolean(playingStateKey, this.playerManager.isPlaying());
            outState.putInt(playingPosKey, this.playerManager.getCurrentPosition());
            outState.putBoolean(sectionKey, this.playerManager.playSection);
        }
        if (this.editorState != null) {
            outState.putBoolean(previewKey, this.editorState.preview);
        }
    }

    // Called by the waveform view on each draw, which also keeps viewWidth current for the
    // centring math.
    @Override
    public void onWaveformDraw() {
        this.viewWidth = this.mWaveformView.getMeasuredWidth();

        // Each updateDisplay call advances easing or fling by one step. This callback keeps
        // calling it while a scroll, playback or fling is in progress. While markerMoved is set, a
        // pending scroll alone does not trigger a redraw; onMarkerKeyUp clears the flag.
        if (this.targetOffset != this.viewOffset && !this.markerMoved)
            updateDisplay();
        else if (this.playerManager.isPlaying())
            updateDisplay();
        else if (this.flingVelocity != 0)
            updateDisplay();
    }

    // Keeps a pixel value within 0..maxPos: with maxPos 500, -20 gives 0 and 620 gives 500.
    public final int clampPosition(int position) {
        if (position < 0) {
            return 0;
        }
        if (position > this.maxPos) {
            return this.maxPos;
        }
        return position;
    }

    // Copies the selection into editorState in ms, the same object PlayerManager received; the end
    // is capped at the player duration so pixel rounding cannot pass the end of the media.
    public final void updateSelectionTimes() {
        this.editorState.startMs = this.mWaveformView.pixelsToMillisecs(this.startPos);
        this.editorState.endMs = Math.min(this.mWaveformView.pixelsToMillisecs(this.endPos), this.playerManager.getDuration());
    }

    // Clearing markerMoved lets onWaveformDraw carry on the pending scroll once the key is
    // released.
    @Override
    public void onMarkerKeyUp() {
        this.markerMoved = false;
        updateDisplay();
    }

    // One display step, synchronized with the playback start and stop methods. While playing, the
    // target follows the playback cursor, centred in the view.
    public final synchronized void updateDisplay() {
        updateSelectionTimes();
        if (this.playerManager.isPlaying()) {
            int playbackPos = this.playerManager.getCurrentPosition();
            int pixelPos = mWaveformView.millisecsToPixels(playbackPos);
            this.mWaveformView.setPlayback(pixelPos);
            int playbackOffset = pixelPos - (this.viewWidth / 2);
            setTargetOffset(playbackOffset);
        }

        // Decay any fling velocity, otherwise ease toward the target offset
        if (!this.touching) {
            if (this.flingVelocity != 0) {
                // A fling moves by a thirtieth of its velocity each step and loses 80 per step:
                // 1000 moves 33 and drops to 920, and the fling ends once the velocity is within
                // 80 of 0.
                int step = this.flingVelocity / 30;
                if (this.flingVelocity > 80)
                    this.flingVelocity -= 80;
                else if (this.flingVelocity < -80)
                    this.flingVelocity += 80;
                else
                    this.flingVelocity = 0;
                this.viewOffset += step;
                // Stops a fling at either edge. The view centre may not pass maxPos and the offset
                // may not go below 0. Zeroing flingVelocity ends the fling there.
                int centeredOffset = this.viewOffset + this.viewWidth / 2;
                if (centeredOffset > this.maxPos) {
                    this.viewOffset = this.maxPos - (this.viewWidth / 2);
                    this.flingVelocity = 0;
                }
                if (this.viewOffset < 0) {
                    this.viewOffset = 0;
                    this.flingVelocity = 0;
                }
                this.targetOffset = this.viewOffset;
            } else {
                int gap = this.targetOffset - this.viewOffset;
                // Easing closes a tenth of the gap per step with at least one pixel: a gap of 250
                // moves 25, 7 moves 1 and -35 moves -3.
                int step = (gap > 10) ? (gap / 10) : ((gap > 0) ? 1 : ((gap < -10) ? (gap / 10) : ((gap < 0) ? -1 : 0)));
                this.viewOffset += step;
            }
        }

        this.mWaveformView.setParameters(this.startPos, this.endPos, this.viewOffset);
        this.mWaveformView.invalidate();

        // Each marker is centred on its position; once it lies wholly left of the view it is faded
        // out and pinned at x 0, and a posted runnable shows it again when it returns.
        int startX = this.startPos - this.viewOffset - this.mStartMarker.getWidth() / 2;
        if (startX + this.mStartMarker.getWidth() < 0) {
            if (this.startMarkerVisible) {
                this.mStartMarker.setAlpha(0.0f);
                this.startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!this.startMarkerVisible)
                handler.postDelayed(new StartMarkerShowRunnable(), 0);
        }

        int endX = this.endPos - this.viewOffset - this.mEndMarker.getWidth() / 2;
        if (endX + this.mEndMarker.getWidth() < 0) {
            if (this.endMarkerVisible) {
                this.mEndMarker.setAlpha(0.0f);
                this.endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!this.endMarkerVisible)
                handler.postDelayed(new EndMarkerShowRunnable(), 0);
        }
        if (!this.initialized)
            this.initialized = true;
        // The start marker sits near the top of the waveform and the end marker near the bottom,
        // at its height minus the marker height and the gap.
        AbsoluteLayout.LayoutParams paramsStart =
                new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        startX,
                        this.markerTopOffset);

        this.mStartMarker.setLayoutParams(paramsStart);
        AbsoluteLayout.LayoutParams paramsEnd =
                new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        endX,
                        this.mWaveformView.getMeasuredHeight() - this.mEndMarker.getHeight() - this.markerBottomOffset);
        this.mEndMarker.setLayoutParams(paramsEnd);
    }

    // Showing the ad changes the layout, so a redraw is posted.
    @Override
    public void onNativeAdShown() {
        handler.post(() -> refreshDisplay());
    }

    // Listener callback that refreshes the display and both play buttons.
    @Override
    public void start() {
        updateDisplay();
        updatePlayButtons();
    }

    // Releasing a marker ends the touch, so setTargetOffset works again, then centres the released
    // marker.
    @Override
    public void onMarkerUp(MarkerView marker) {
        this.touching = false;
        if (marker == mStartMarker)
            scrollToStartMarker();
        else
            scrollToEndMarker();
    }

    // Clears markerMoved so the scroll is not held back, sets the target on the focused marker and
    // posts a redraw after 100 ms to start the easing.
    @Override
    public void onMarkerFocus(MarkerView view) {
        this.markerMoved = false;
        if (view == mStartMarker)
            centerStartOffset();
        else
            centerEndOffset();
        handler.postDelayed(new RedrawRunnable(), 100);
    }

    // When the end sits on the start, a left move takes both along, since the end may not pass the
    // start: start = end = 300 with velocity 50 gives 250 for both.
    @Override
    public void onMarkerKeyLeft(MarkerView marker, int velocity) {
        this.markerMoved = true;
        if (marker == mStartMarker) {
            int oldStart = this.startPos;
            // Left moves subtract velocity. The end follows the start by the distance the start
            // actually moved after clamping.
            this.startPos = clampPosition(oldStart - velocity);
            this.endPos = clampPosition(this.endPos - (oldStart - this.startPos));
            scrollToStartMarker();
        }
        if (marker == mEndMarker) {
            if (this.endPos == this.startPos) {
                this.startPos = clampPosition((this.startPos - velocity));
                this.endPos = this.startPos;
            } else {
                this.endPos = clampPosition(this.endPos - velocity);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Runs checkFile off the main thread when the player exists, otherwise logs an error.
    public class FileCheckThread extends Thread {
        @Override
        public void run() {
            if (playerManager != null)
                playerManager.checkFile(audioFile);
            else
                Log.e("Edit", "Morgan: ThreadCheckFile playerManager = null");
        }
    }

    // Carries a message to the failure dialog so background threads can report through the
    // handler.
    public class ErrorMessageRunnable implements Runnable {
        public final CharSequence text;

        public ErrorMessageRunnable(CharSequence text) {
            this.text = text;
        }

        @Override
        public void run() {
            showErrorStatic(RingtoneEditActivity.this, text);
        }
    }

    // Decodes the file off the main thread. A null SoundFile means the format was not read:
    // "clip.xyz" reports the bad-extension error with "xyz", and "clip" reports the no-extension
    // error. If loading was cancelled meanwhile the activity finishes instead of showing the
    // waveform; any exception posts the read error.
    public class SoundLoadThread extends Thread {
        public final SoundFile.SoundProgressListener listener;

        public SoundLoadThread(SoundFile.SoundProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                setSoundFile(RingtoneEditActivity.this,
                        SoundFile.create(getAudioFile(RingtoneEditActivity.this).getAbsolutePath(), this.listener));
                if (getSoundFile(RingtoneEditActivity.this) == null) {
                    getProgressDialog(RingtoneEditActivity.this).dismiss();
                    // Splitting the lower-cased name on dots makes the last piece the extension.
                    String[] components = getAudioFile(RingtoneEditActivity.this).getName()
                            .toLowerCase(Locale.getDefault())
                            .split("\\.");

                    CharSequence errorMessage;
                    if (components.length < 2) {
                        errorMessage = getResources().getString(R.string.no_extension_error);
                    } else {
                        errorMessage = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                    }
                    getFinishHandler(RingtoneEditActivity.this).post(new RingtoneEditActivity.ErrorMessageRunnable(errorMessage));
                    return;
                }
                RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).dismiss();

                if (isLoadActive(RingtoneEditActivity.this)) {
                    getLoadHandler(RingtoneEditActivity.this).post(new WaveformInitRunnable());
                } else {
                    finish();
                }
            } catch (Exception e) {
                RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).dismiss();
                e.printStackTrace();
                getErrorHandler(RingtoneEditActivity.this).post(new RingtoneEditActivity.ErrorMessageRunnable(getResources().getString(R.string.read_error)));
            }
        }

        /**
         * Posted to the handler so initWaveform runs there rather than on the loader thread.
         */
        public class WaveformInitRunnable implements Runnable {
            public WaveformInitRunnable() {
            }

            @Override
            public void run() {
                RingtoneEditActivity.runInitWaveform(RingtoneEditActivity.this);
            }
        }

    }

    // Cancelling the loading dialog clears loadActive, which LoadProgressListener returns so
    // decoding can stop, and finishes.
    public class CancelListener implements DialogInterface.OnCancelListener {
        public CancelListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            RingtoneEditActivity.setLoadActive(RingtoneEditActivity.this, false);
            finish();
        }
    }

    // Updates the bar at most every 100 ms as max times the fraction, so the default max of 100
    // and 0.42 give 42. Returning loadActive lets the decoder stop after a cancel.
    public class LoadProgressListener implements SoundFile.SoundProgressListener {
        public LoadProgressListener() {
        }

        @Override
        public boolean onProgress(double frac) {
            long now = System.currentTimeMillis();
            if (now - RingtoneEditActivity.getLastProgressTime(RingtoneEditActivity.this) > 100) {
                RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).setProgress((int) (RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).getMax() * frac));
                RingtoneEditActivity.setLastProgressTime(RingtoneEditActivity.this, now);
            }
            return RingtoneEditActivity.isLoadActive(RingtoneEditActivity.this);
        }
    }

    // Polls every 200 ms and reposts itself each time. A field is rewritten only when its bound
    // changed and it lacks focus, so typing in a field is not overwritten.
    public class TextSyncRunnable implements Runnable {
        public TextSyncRunnable() {
        }

        @Override
        public void run() {
            if (getStartPos(RingtoneEditActivity.this) != getLastStartPos(RingtoneEditActivity.this) && !RingtoneEditActivity.this.mStartText.hasFocus()) {
                RingtoneEditActivity.this.mStartText.setText(RingtoneEditActivity.formatPositionText(RingtoneEditActivity.this, getStartPos(RingtoneEditActivity.this)));
                RingtoneEditActivity.setLastStartPos(RingtoneEditActivity.this, getStartPos(RingtoneEditActivity.this));
            }
            if (getEndPos(RingtoneEditActivity.this) != getLastEndPos(RingtoneEditActivity.this) && !RingtoneEditActivity.this.mEndText.hasFocus()) {
                RingtoneEditActivity.this.mEndText.setText(RingtoneEditActivity.formatPositionText(RingtoneEditActivity.this, getEndPos(RingtoneEditActivity.this)));
                RingtoneEditActivity.setLastEndPos(RingtoneEditActivity.this, getEndPos(RingtoneEditActivity.this));
            }
            getTextUpdateHandler(RingtoneEditActivity.this).postDelayed(getTextUpdateRunnable(RingtoneEditActivity.this), 200);
        }
    }

    // Posted by onMarkerFocus to run one display step 100 ms later.
    public class RedrawRunnable implements Runnable {
        public RedrawRunnable() {
        }

        @Override
        public void run() {
            RingtoneEditActivity.requestUpdateDisplay(RingtoneEditActivity.this);
        }
    }

    // Posted from updateDisplay when the start marker is back in view; it restores the flag and
    // full alpha.
    public class StartMarkerShowRunnable implements Runnable {
        public StartMarkerShowRunnable() {
        }

        @Override
        public void run() {
            RingtoneEditActivity.setStartMarkerVisible(RingtoneEditActivity.this, true);
            RingtoneEditActivity.this.mStartMarker.setAlpha(1f);
        }
    }

    // Same as the start marker runnable, for the end marker.
    public class EndMarkerShowRunnable implements Runnable {
        public EndMarkerShowRunnable() {
        }

        @Override
        public void run() {
            RingtoneEditActivity.setEndMarkerVisible(RingtoneEditActivity.this, true);
            RingtoneEditActivity.this.mEndMarker.setAlpha(1f);
        }
    }

    // Receives the frame ranges, mode, title and duration computed in saveRecording, so the save
    // does not read the selection again.
    public class SaveThread extends Thread {
        // Frame indices from secondsToFrames: the first and the second range to write.
        public final int firstStart;
        public final int firstEnd;
        public final CharSequence title;
        public final String outPath;
        public final int secondStart;
        public final int secondEnd;
        public final int saveMode;
        public final int duration;

        public SaveThread(int saveMode, String outPath, int firstStart, int firstEnd, int secondStart, int secondEnd, CharSequence title, int duration) {
            this.outPath = outPath;
            this.firstStart = firstStart;
            this.firstEnd = firstEnd;
            this.title = title;
            this.duration = duration;
            this.secondStart = secondStart;
            this.secondEnd = secondEnd;
            this.saveMode = saveMode;
        }

        /**
         * Never asks for a stop, so re-reading the written file always runs to the end.
         */
        public class ContinueProgressListener implements SoundFile.SoundProgressListener {
            public ContinueProgressListener() {
            }

            @Override
            public boolean onProgress(double fractionComplete) {
                return true;
            }
        }

        @Override
        public void run() {
            File outFile = new File(this.outPath);
            try {
                // Each write takes a start frame and a length, end minus start: first range 0..430
                // and second 861..2584 go to writeFileCut as 0, 430, 861 and 1723.
                switch (this.saveMode) {
                    case 0:
                        getSoundFile(RingtoneEditActivity.this).writeFile(outFile, this.firstStart, this.firstEnd - this.firstStart);
                        break;
                    case 1:
                        getSoundFile(RingtoneEditActivity.this).writeFileCut(outFile, this.firstStart, this.firstEnd - this.firstStart, this.secondStart, this.secondEnd - this.secondStart);
                        break;
                    case 2:
                        getSoundFile(RingtoneEditActivity.this).writeFileDuplicated(outFile, this.firstStart, this.firstEnd - this.firstStart, this.secondStart, this.secondEnd - this.secondStart);
                        break;
                }
                // Re-reads the written file and discards the result; any exception it throws goes
                // to the catch below and shows the write error.
                SoundFile.create(this.outPath, new ContinueProgressListener());

                boolean success = false;
                // A throwable from the insert goes to the catch below, which shows the write
                // error; finishSave shows the too-small dialog only when the insert returns false.
                try {
                    success = runInsertIntoMediaStore(RingtoneEditActivity.this, this.title, this.outPath, outFile, this.duration);
                } catch (Throwable t) {
                    throw new Exception(t);
                }

                boolean finalSuccess = success;
                // finishSave runs on the handler; the file broadcast is sent right after posting.
                getSaveHandler(RingtoneEditActivity.this).post(() -> finishSave(finalSuccess));
                UtilsFun.sendBroadcastFile(RingtoneEditActivity.this, outFile.getPath());
            } catch (Exception e) {
                RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).dismiss();
                // Only the exact message "No space left on device" gets the no-space text; every
                // other exception shows the general write error.
                CharSequence errorMessage = TextUtils.equals(e.getMessage(), "No space left on device")
                        ? RingtoneEditActivity.this.getResources().getText(
                        R.string.no_space_error)
                        : RingtoneEditActivity.this.getResources().getText(
                                R.string.write_error);

                RingtoneEditActivity.getHandler(RingtoneEditActivity.this)
                        .post(new RingtoneEditActivity.ErrorMessageRunnable(errorMessage));
            }
        }

        /**
         * On success it returns the output path as "result" with RESULT_OK, shows a toast if the
         * context is still valid and finishes. On failure the too-small dialog has no action on
         * OK, so the user stays in the editor and can save again.
         */
        public final void finishSave(boolean success) {
            RingtoneEditActivity.getProgressDialog(RingtoneEditActivity.this).dismiss();
            if (success) {
                Intent data = new Intent();
                data.putExtra("result", RingtoneEditActivity.getOutputPath(RingtoneEditActivity.this));
                RingtoneEditActivity.this.setResult(RESULT_OK, data);
                if (UtilsFun.isContextValid(RingtoneEditActivity.this)) {
                    Toast.makeText(RingtoneEditActivity.this, R.string.save_success_message,
                            Toast.LENGTH_SHORT).show();
                }
                RingtoneEditActivity.this.finish();
            } else {
                new AlertDialog.Builder(RingtoneEditActivity.this)
                        .setTitle(R.string.alert_title_failure)
                        .setMessage(R.string.too_small_error)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
