/*
 * Shows the recordings in the trash folder as a list that can be played, restored or deleted for
 * good. onCreate builds the player and TrashAdapter, binds the views, then loads the trash folder
 * on an IO thread; loadTrashFiles also deletes the oldest files beyond the preference limit. Row
 * taps go through onItemClick to playItem, and the AudioPlayer callbacks drive the bottom control
 * bar and the progressUpdater loop. Delete and restore go through confirmation dialogs that set
 * pendingItem, because FileUtils may start a permission request whose result arrives in
 * onActivityResult, which then finishes the change to the list.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.InsetsHelper;
import unnamed.AudioPlayer;
import unnamed.FeatureGate;
import unnamed.RecordItem;
import unnamed.ProcessingFiles;
import unnamed.DurationCache;
import unnamed.TrashAdapter;
import unnamed.FileUtils;

/**
 * Acts as both the player's listener and the adapter's listener, so playback events and row taps
 * both land in this activity and share the adapter's playing position as the one record of which
 * row is active.
 */
public class RecycleBinActivity extends BaseActivity
    implements AudioPlayer.Listener, TrashAdapter.Listener {

  public RecyclerView recyclerView;
  public TextView totalFilesText;
  public TextView noteText;
  public View controlLayout;
  public ImageView previousButton;
  public ImageView playPauseButton;
  public ImageView nextButton;
  public TextView songNameText;
  public TextView elapsedTimeText;
  public TextView durationText;
  public SeekBar progressSeekBar;
  
  /**
   * Item handed to the player by playItem; onPrepared reads its file name for the control bar, so
   * it must be set before play is called.
   */
  public RecordItem currentItem;
  public AudioPlayer player;
  public TrashAdapter adapter;
  public String timerFormat;
  /**
   * Item waiting on a delete or restore that may finish in onActivityResult; null means the
   * pending action is delete-all.
   */
  public RecordItem pendingItem = null;
  /**
   * Set to this in onCreate before the adapter and views are built, because bindViews reads
   * preferences through it.
   */
  public RecycleBinActivity context;

  // Keeps the seek bar in sync with playback while the player is running.
  public final Runnable progressUpdater =
      new Runnable() {
        @Override
        public void run() {
          // The loop ends by itself once playback stops, since it reposts only while playing;
          // onPrepared, onResumed and onStopTrackingTouch start it again after a 300 ms delay.
          if (progressSeekBar != null && player != null && player.isPlaying()) {
            int currentPos = player.getCurrentPosition();
            progressSeekBar.setProgress(Math.max(0, currentPos));
            // Reposting on each animation frame moves the bar smoothly instead of once per handler
            // tick.
            progressSeekBar.postOnAnimation(this);
          }
        }
      };

  private void loadBanner() {
    loadNativeAd(
        new int[] {R.string.native_banner_common_1},
        R.layout.layout_ads_listwhite_bottom,
        findViewById(R.id.ll_ads_banner));
  }

  private void showDetailDialog(RecordItem item) {
    if (item == null || item.getFile() == null) return;
    Dialog dialog = new Dialog(context);
    // The transparent background lets the layout draw its own frame.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_detail);

    File file = item.getFile();
    String path = file.getPath();
    TextView nameText = dialog.findViewById(R.id.dialog_detail_name);
    nameText.setText(
        getResources().getString(R.string.file_name_dialog)
            + ": "
            + FileUtils.stripTrashPrefix(file.getName()));

    TextView timeText = dialog.findViewById(R.id.dialog_detail_time_creat);
    timeText.setText(
        getResources().getString(R.string.create_time)
            + " "
            + new Date(file.lastModified()));

    // The path is compared as text: one that contains the external storage root is labelled
    // internal storage, and any other path is labelled SD card.
    String externalStorage = Environment.getExternalStorageDirectory().toString();
    TextView noteLocation = dialog.findViewById(R.id.note_location);
    String storageType;
    if (path.contains(externalStorage)) {
      storageType =
          "["
              + getResources().getString(R.string.internal_storage)
              + "] ";
      noteLocation.setText(UtilsFun.noteStorage(context, false));
    } else {
      storageType =
          "[" + getResources().getString(R.string.sd_card) + "] ";
      noteLocation.setText(UtilsFun.noteStorage(context, true));
    }

    TextView locationText = dialog.findViewById(R.id.dialog_detail_location);
    locationText.setText(
        getResources().getString(R.string.save_location)
            + ": "
            + storageType
            + file.getPath());

    TextView sizeText = dialog.findViewById(R.id.dialog_detail_size);
    sizeText.setText(
        getResources().getString(R.string.file_size_string)
            + " "
            + FileUtils.formatFileSize(file.length()));

    TextView durationText = dialog.findViewById(R.id.dialog_detail_duration);
    // A cached duration has every "s" stripped before display; with no cached value the duration
    // is worked out from the file path instead.
    String durationStr = DurationCache.get(item.path);
    if (!TextUtils.isEmpty(durationStr)) {
      durationText.setText(
          getResources().getString(R.string.duration)
              + " "
              + durationStr.replace("s", ""));
    } else {
      durationText.setText(
          getResources().getString(R.string.duration)
              + " "
              + FileUtils.formatDuration(path));
    }
    dialog.show();
  }

  public final void showRestoreDialog(RecordItem item) {
    if (item == null || item.getFile() == null) return;
    // Saved so onActivityResult can restore this item if a write permission request is started.
    pendingItem = item;
    Dialog dialog = new Dialog(RecycleBinActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_restore_file);

    TextView nameText = dialog.findViewById(R.id.name_file);
    nameText.setText(FileUtils.stripTrashPrefix(item.getFile().getName()));

    dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> restoreFileConfirmed(item, dialog, v));
    dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissRestoreDialog(dialog, v));
    dialog.show();
  }

  public final void showDeleteDialog(RecordItem item) {
    if (item == null || item.getFile() == null) return;
    // Saved so onActivityResult removes only this row, not the whole list, when the delete
    // permission result returns.
    pendingItem = item;
    Dialog dialog = new Dialog(RecycleBinActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_delete_trash_file);

    TextView nameText = dialog.findViewById(R.id.name_file);
    nameText.setText(FileUtils.stripTrashPrefix(item.getFile().getName()));

    dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> deleteFileConfirmed(item, dialog, v));
    dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissDeleteDialog(dialog, v));
    dialog.show();
  }

  public static void dismissDeleteDialog(Dialog dialog, View v) {
    dialog.dismiss();
  }

  public static void dismissRestoreDialog(Dialog dialog, View v) {
    dialog.dismiss();
  }

  public final void showDeleteAllDialog() {
    // Clearing pendingItem is what tells onActivityResult that a 1006 result means delete-all.
    pendingItem = null;
    Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_delete_multi_file);

    TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
    TextView okButton = dialog.findViewById(R.id.btn_ok);
    TextView msgText = dialog.findViewById(R.id.dialog_msg);

    TextView titleText = dialog.findViewById(R.id.dialog_multi_title);
    // The title shows how many items are about to be deleted, read from the adapter when the
    // dialog opens.
    titleText.setText(getString(R.string.confirm_delete_multi_file_title) + " " + adapter.getItemCount());
    msgText.setText(getString(R.string.tr_title_dialog_delete));

    cancelButton.setOnClickListener(v -> dismissDialogOnClick(dialog, v));
    okButton.setOnClickListener(v -> deleteAllFiles(dialog, v));
    dialog.show();
  }

  public static void dismissDialogOnClick(Dialog dialog, View v) {
    dialog.dismiss();
  }

  public final void deleteAllFiles(Dialog dialog, View v) {
    // Playback is reset no matter which row is playing, since every item is about to be removed.
    InsetsHelper.setVisible(controlLayout, false);
    InsetsHelper.setVisible(noteText, true);
    player.reset();
    ArrayList<File> files = new ArrayList<>();
    // Works on a copy of the adapter's items, so clearing the adapter later cannot change the list
    // being collected; null items or items without a file are skipped.
    ArrayList<RecordItem> list = new ArrayList<>(adapter.getItems());
    for (int i = 0; i < list.size(); i++) {
      RecordItem item = list.get(i);
      if (item != null && item.getFile() != null) {
        files.add(item.getFile());
      }
    }

    // The removal is finished in onActivityResult when a permission request was started.
    if (FileUtils.requestDeleteAccess(this, files)) {
      dialog.dismiss();
      return;
    }

    // When no permission request was started, each file is deleted in the background and the
    // adapter is cleared at once, without waiting for the deletes to finish.
    for (File file : files) {
      FileUtils.deleteAsync(file);
    }
    adapter.clear();
    updateTotalCount();
    dialog.dismiss();
  }

  public final void deleteFileConfirmed(RecordItem item, Dialog dialog, View v) {
    // Playback is reset only when the item being deleted is the one playing; for any other row the
    // player keeps going.
    if (adapter.indexOf(item) == adapter.getPlayingPosition()) {
      InsetsHelper.setVisible(controlLayout, false);
      InsetsHelper.setVisible(noteText, true);
      player.reset();
    }
    ArrayList<File> files = new ArrayList<>();
    files.add(item.getFile());

    if (FileUtils.requestDeleteAccess(this, files)) {
      dialog.dismiss();
      return;
    }

    // The row is removed and the count updated right away; the file delete runs in the background.
    FileUtils.deleteAsync(item.getFile());
    adapter.removeItem(item);
    updateTotalCount();
    dialog.dismiss();
  }

  public final void restoreFileConfirmed(RecordItem item, Dialog dialog, View v) {
    // Stops playback only when the item being restored is the one playing.
    if (adapter.indexOf(item) == adapter.getPlayingPosition()) {
      InsetsHelper.setVisible(controlLayout, false);
      InsetsHelper.setVisible(noteText, true);
      player.reset();
    }
    // As with delete, a started permission request defers the restore to onActivityResult with
    // FileUtils.writeRequestCode.
    if (FileUtils.requestWriteAccess(this, item.path)) {
      dialog.dismiss();
      return;
    }
    restoreFileAsync(item);
    dialog.dismiss();
  }

  public final void restoreFileAsync(RecordItem item) {
    if (item == null || item.getFile() == null) {
      return;
    }
    // restoreFile runs on an IO thread and onFileRestored on the main thread; the subscription is
    // added to disposables so it is tracked with the activity's other work.
    disposables.add(
        Single.fromCallable(() -> restoreFile(item))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                result -> {
                  onFileRestored(item, result);
                }));
  }

  public final Boolean restoreFile(RecordItem item) {
    // Runs on the IO thread from restoreFileAsync; its result decides whether the row is removed.
    return FileUtils.restoreFromTrash(context, item.getFile());
  }

  public final void onFileRestored(RecordItem item, Boolean success) {
    // A failed restore leaves the row in place so the user can try again; the adapter check guards
    // against a result arriving without an adapter.
    if (adapter != null && success) {
      adapter.removeItem(item);
      updateTotalCount();
    }
  }

  public final void updateTotalCount() {
    // Shows the title with the item count, for example "[3]" for three items; called after every
    // change to the adapter's items.
    totalFilesText.setText(getString(R.string.tr_trash) + " [" + adapter.getItemCount() + "]");
  }

  public final void onPlayError() {
    if (UtilsFun.isContextValid(context)) {
      Toast.makeText(context, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
    }
    // Re-enables the forward and rewind buttons that playItem turned off, then clears the playing
    // position to -1 so no row stays marked as playing.
    previousButton.setEnabled(true);
    nextButton.setEnabled(true);
    InsetsHelper.setVisible(controlLayout, false);
    InsetsHelper.setVisible(noteText, true);
    adapter.setPlayingPosition(-1);
    adapter.notifyDataSetChanged();
  }

  // Adapter and player callbacks
  @Override
  public void onItemClick(RecordItem item, int position) {
    // Tapping the playing row toggles pause and resume; tapping any other row redraws the old and
    // new rows and starts the new item.
    if (position == adapter.getPlayingPosition()) {
      if (player.isPlaying()) {
        player.pause();
      } else {
        player.resume();
      }
    } else {
      int oldPosition = adapter.getPlayingPosition();
      // The old position is checked against the item count because that row may have been removed
      // since it was marked playing.
      if (oldPosition >= 0 && oldPosition < adapter.getItemCount()) {
        adapter.notifyItemChanged(oldPosition);
      }
      adapter.setPlayingPosition(position);
      adapter.notifyItemChanged(position);
      playItem(item);
    }
  }

  @Override
  public void onPrepared() {
    // Runs once the player is ready: it fills in the name and duration, shows the control bar and
    // starts the progress loop.
    songNameText.setText(FileUtils.stripTrashPrefix(currentItem.getFile().getName()));
    previousButton.setEnabled(true);
    nextButton.setEnabled(true);
    playPauseButton.setImageResource(R.drawable.ic_pause_24);
    // The seek bar range equals the player's duration, so seek bar progress and player position
    // use the same millisecond units that formatDuration and the 5000 step buttons rely on.
    progressSeekBar.setMax(player.getDuration());
    durationText.setText(formatDuration(player.getDuration()));
    InsetsHelper.setVisible(controlLayout, true);
    InsetsHelper.setVisible(noteText, false);
    handler.postDelayed(progressUpdater, 300L);

    // The registered callback stops playback and closes the screen.
    getOnBackPressedDispatcher().addCallback(
        this,
        new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            stopAndFinish();
          }
        });
  }

  @Override
  public void onPaused() {
    playPauseButton.setImageResource(R.drawable.ic_play_24);
  }

  @Override
  public void onResumed() {
    playPauseButton.setImageResource(R.drawable.ic_pause_24);
    // Restarts the progress loop, which stopped on its own while paused.
    handler.postDelayed(progressUpdater, 300L);
  }

  @Override
  public void onCompleted() {
    // Only the icon changes on completion; the control bar stays visible so the item can be played
    // again.
    playPauseButton.setImageResource(R.drawable.ic_play_24);
  }

  @Override
  public void onError() {
    onPlayError();
  }

  public void stopAndFinish() {
    if (player != null) {
      player.stop();
    }
    finish();
  }

  public void playItem(RecordItem item) {
    // Forward and rewind stay disabled until onPrepared or onPlayError, so seeking cannot happen
    // before the player is ready.
    progressSeekBar.setProgress(0);
    currentItem = item;
    previousButton.setEnabled(false);
    nextButton.setEnabled(false);
    playPauseButton.setImageResource(R.drawable.ic_play_24);
    player.play(context, currentItem);
  }

  public final ArrayList<RecordItem> loadTrashFiles() {
    ArrayList<RecordItem> trashFiles = new ArrayList<>();
    // Files are read in reverse order of listFiles and kept only if they are not directories, end
    // in .mp3 or .wav, and are not the file the recorder service is writing at the moment.
    File trashDir = new File(FileUtils.getTrashDir());
    File[] files = trashDir.listFiles();

    if (files != null && files.length != 0) {
      for (int i = files.length - 1; i >= 0; i--) {
        File file = files[i];
        if (!file.isDirectory()
            && (!RecorderService.isRecording()
                    || !file.getPath().equals(RecorderService.getFilePath()))
            && (file.getName().endsWith(".mp3")
                || file.getName().endsWith(".wav"))) {
          // Paths held in ProcessingFiles are left out of the list and so are also never trimmed
          // below.
          if (ProcessingFiles.getMap().isEmpty()
              || !ProcessingFiles.getMap().containsKey(file.getPath())) {
            RecordItem model = new RecordItem(file.getPath());
            model.lastModified = file.lastModified();
            model.name = file.getName();
            model.size = file.length();
            trashFiles.add(model);
          }
        }
      }

      // Keep only the newest files up to the trash limit and delete the rest.
      int maxTrashSize = RecorderPreference.getSizeFileTrash(context);
      if (trashFiles.size() > maxTrashSize) {
        sortTrashList(trashFiles, false);
        while (trashFiles.size() > maxTrashSize) {
          RecordItem model = trashFiles.get(maxTrashSize);
          trashFiles.remove(maxTrashSize);
          model.getFile().delete();
          UtilsFun.sendBroadcastFile(context, model.getFile().getPath());
        }
      }
    }

    return trashFiles;
  }

  public final void onFilesLoaded(ArrayList<RecordItem> result) {
    if (adapter != null) {
      // Replaces the whole list with the loaded items; skipped when the adapter is null.
      adapter.setItems(result);
      updateTotalCount();
    }
  }

  public final void onStopClick(View v) {
    // Pauses and seeks to zero rather than stopping, so the item stays loaded and the control bar
    // stays visible.
    player.pause();
    progressSeekBar.setProgress(0);
    seekPlayer(0);
  }

  public final void seekPlayer(int position) {
    player.seekTo(position);
  }

  public final void onPlayPauseClick(View v) {
    if (player.isPlaying()) {
      player.pause();
    } else {
      player.resume();
    }
  }

  public final void onClearAllClick(View v) {
    showDeleteAllDialog();
  }

  public final void onForwardClick(View v) {
    // Moves 5000 ms ahead and clamps to the seek bar maximum; for example, 58000 with a max of
    // 60000 gives 60000.
    int current = progressSeekBar.getProgress();
    int target = current + 5000;
    if (target > progressSeekBar.getMax()) {
      target = progressSeekBar.getMax();
    }
    progressSeekBar.setProgress(target);
    seekPlayer(target);
  }

  public final void onRewindClick(View v) {
    int current = progressSeekBar.getProgress();
    // Moves 5000 ms back and clamps at zero; for example, 3000 gives 0.
    int target = current - 5000;
    if (target < 0) {
      target = 0;
    }
    progressSeekBar.setProgress(target);
    seekPlayer(target);
  }

  public void showItemMenu(RecordItem item) {
    if (item == null || item.getFile() == null) return;
    Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.dialog_menu_trash_file);

    TextView nameText = dialog.findViewById(R.id.tv_song);
    TextView restoreButton = dialog.findViewById(R.id.ln_restore);
    TextView deleteButton = dialog.findViewById(R.id.ln_delete);
    TextView detailButton = dialog.findViewById(R.id.ln_detail);

    nameText.setText(FileUtils.stripTrashPrefix(item.getFile().getName()));
    // Each action closes this menu after opening the next dialog; restore and delete then ask for
    // confirmation first.
    restoreButton.setOnClickListener(v -> onRestoreClick(item, dialog, v));
    deleteButton.setOnClickListener(v -> onDeleteClick(item, dialog, v));
    detailButton.setOnClickListener(v -> onDetailClick(item, dialog, v));
    dialog.show();
  }

  public final void onRestoreClick(RecordItem item, Dialog dialog, View v) {
    showRestoreDialog(item);
    dialog.dismiss();
  }

  public final void onDeleteClick(RecordItem item, Dialog dialog, View v) {
    showDeleteDialog(item);
    dialog.dismiss();
  }

  public final void onDetailClick(RecordItem item, Dialog dialog, View v) {
    showDetailDialog(item);
    dialog.dismiss();
  }

  public final int compareAscending(RecordItem first, RecordItem second) {
    return compareLong(first.lastModified, second.lastModified);
  }

  public final int compareDescending(RecordItem first, RecordItem second) {
    // The arguments are swapped, so larger lastModified values sort first and the newest items
    // lead the list.
    return compareLong(second.lastModified, first.lastModified);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 1006 and FileUtils.writeRequestCode results finish the actions that deleteFileConfirmed,
    // deleteAllFiles and restoreFileConfirmed handed off to a permission request. A single-item
    // delete is told apart from delete-all by pendingItem being set.
    if (requestCode == 1006 && resultCode == RESULT_OK) {
      if (pendingItem != null) {
        adapter.removeItem(pendingItem);
        updateTotalCount();
        return;
      }
    }

    if (requestCode == FileUtils.writeRequestCode && resultCode == RESULT_OK) {
      if (pendingItem != null) {
        restoreFileAsync(pendingItem);
        return;
      }
    }

    if (requestCode == 1006 && resultCode == RESULT_OK) {
      adapter.clear();
      updateTotalCount();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_recycle_bin);
    // Drawing behind the system bars relies on applyInsets to pad the root view.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    InsetsHelper.applyInsets(findViewById(R.id.root));
    context = this;
    // The player, timer format and adapter are created before bindViews, because bindViews calls
    // updateTotalCount, which reads adapter.getItemCount().
    player = new AudioPlayer(this, this);
    timerFormat = getString(R.string.timer_format_remain);
    adapter = new TrashAdapter(context, this);
    bindViews();
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    // The list fills in later through onFilesLoaded; until then the adapter holds no items.
    loadTrashFilesAsync();

    if (FeatureGate.canShowAds(this)) {
      handler.post(this::loadBanner);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen pauses playback rather than ending it.
    player.pause();
  }

  @Override
  public void onDestroy() {
    // The player is released before the superclass teardown runs.
    player.release();
    super.onDestroy();
  }

  public final void loadTrashFilesAsync() {
    // The load is registered under a fixed key through putSubscription, with the folder read on IO
    // and the result delivered to onFilesLoaded on the main thread.
    putSubscription(
        "loadDataAsync",
        Single.fromCallable(this::loadTrashFiles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onFilesLoaded));
  }

  public void bindViews() {
    recyclerView = findViewById(R.id.list_trash);
    totalFilesText = findViewById(R.id.total_files);
    TextView clearAllButton = findViewById(R.id.btn_clear_all);
    ImageView backButton = findViewById(R.id.btn_back);
    noteText = findViewById(R.id.tv_note);
    TextView noteOffText = findViewById(R.id.tv_note_off);
    controlLayout = findViewById(R.id.layout_control);
    // The previous and next buttons are wired below to rewind and forward by five seconds, not to
    // change tracks.
    previousButton = findViewById(R.id.iv_control_pre);
    ImageView stopButton = findViewById(R.id.iv_control_stop);
    playPauseButton = findViewById(R.id.iv_control_play_pause);
    nextButton = findViewById(R.id.iv_control_next);
    songNameText = findViewById(R.id.tv_name_song);
    elapsedTimeText = findViewById(R.id.elapse_time);
    durationText = findViewById(R.id.duration_time);
    progressSeekBar = findViewById(R.id.progress_seekbar);
    progressSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          public final void updateElapsedText(int progress) {
            if (RecycleBinActivity.this.elapsedTimeText != null) {
              RecycleBinActivity.this.elapsedTimeText.setText(formatDuration(progress));
            }
          }

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The elapsed text is updated through a post to the view's queue rather than directly
            // inside the callback.
            RecycleBinActivity.this.elapsedTimeText.post(() -> updateElapsedText(progress));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // The loop may be queued on the handler or on the seek bar's own queue through
            // postOnAnimation, so both are cleared while the user drags.
            RecycleBinActivity.this.handler.removeCallbacks(progressUpdater);
            seekBar.removeCallbacks(progressUpdater);
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            if (RecycleBinActivity.this.player != null) {
              // The player seeks only when the drag ends, so moving the thumb does not send a
              // stream of seeks.
              RecycleBinActivity.this.player.seekTo(seekBar.getProgress());
            }
            RecycleBinActivity.this.handler.postDelayed(progressUpdater, 300L);
          }
        });
    playPauseButton.setOnClickListener(this::onPlayPauseClick);
    stopButton.setOnClickListener(this::onStopClick);
    backButton.setOnClickListener(this::onBackClick);
    clearAllButton.setOnClickListener(this::onClearAllClick);
    nextButton.setOnClickListener(this::onForwardClick);
    previousButton.setOnClickListener(this::onRewindClick);
    updateTotalCount();
    // The "off" note is shown only while the trash toggle preference is off.
    InsetsHelper.setVisible(noteOffText, !RecorderPreference.getToggleTrash(context));
    // The note text states the trash size limit that loadTrashFiles enforces.
    String noteStr = getString(R.string.tr_note_trash)
        + " "
        + RecorderPreference.getSizeFileTrash(context)
        + " "
        + getString(R.string.st_files)
        + ". "
        + getString(R.string.tr_note_trash_2);
    this.noteText.setText(noteStr);
  }

  public final void onBackClick(View v) {
    stopAndFinish();
  }

  public final String formatDuration(long millis) {
    // Example: 3725000 ms is 3725 s, which is at least 3600, giving hours 1, minutes 2 and seconds
    // 5 in timerFormat; 125000 ms gives "02:05". If formatting throws, for instance on a bad
    // timerFormat, "00:00" is returned.
    long seconds = millis / 1000;
    String result;
    try {
      if (seconds >= 3600L) {
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        Locale locale = Locale.US;
        result = String.format(locale, timerFormat, hours, minutes, secs);
      } else {
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        Locale locale = Locale.US;
        result = String.format(locale, "%02d:%02d", minutes, secs);
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = "00:00";
    }
    return result;
  }

  /**
   * Only the descending order is used here, by loadTrashFiles to put the newest files first before
   * trimming.
   */
  public final void sortTrashList(ArrayList<RecordItem> list, boolean ascending) {
    if (ascending) {
      Collections.sort(list, this::compareAscending);
    } else {
      Collections.sort(list, this::compareDescending);
    }
  }

  /**
   * Returns 1, 0 or -1 by comparing the values directly, so subtracting two timestamps cannot
   * overflow.
   */
  public final int compareLong(long a, long b) {
    if (a > b) {
      return 1;
    }
    return a == b ? 0 : -1;
  }
}
