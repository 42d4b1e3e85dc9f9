/*
 * Shows the recordings in the recycle directory as a list and lets the user play, restore,
 * permanently delete, inspect or clear them. onCreate builds a TrashAdapter over
 * BannerAdHelper.getRecycleDir(), binds the views and installs a PlaybackHandler as the static
 * messageHandler. postMessage turns integer codes into messages that PlaybackHandler applies to
 * the player panel. Playback goes through the static PlaybackController. Its state field picks the
 * play/pause action, and its duration and position drive the seek bar, the time labels and a 100
 * ms polling loop. Item actions open a menu dialog leading to restore, delete or detail dialogs,
 * each updating the adapter and header count, and when ads are enabled a native banner and a gift
 * interstitial are loaded.
 */
package com.media.bestrecorder.audiorecorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.Locale;

import unnamed.AdCallback;
import unnamed.AdError;
import unnamed.AdLoadCallback;
import unnamed.AdManager;
import unnamed.AdTimingHelper;
import unnamed.BannerAdHelper;
import unnamed.InterstitialAd;
import unnamed.PlaybackController;
import unnamed.RecordedFileItem;
import unnamed.TrashAdapter;

public class RecycleBinActivity extends BaseActivity {
    /**
     * Static, so postMessage can reach the activity without holding a reference to it. Each
     * onCreate replaces it with a handler bound to the new instance, and onDestroy clears it.
     */
    public static Handler messageHandler;
    public ListView listView;
    public LinearLayout controlLayout;
    public ImageView backButton;
    public ImageView adGiftButton;
    public AdView adView;
    public TextView totalFilesView;
    public TextView clearAllButton;
    public TextView noteView, noteOffView;
    public TrashAdapter trashAdapter;
    /**
     * Same object as this, kept so anonymous listeners and callbacks can pass the activity where a
     * Context or activity is needed.
     */
    public RecycleBinActivity activity;
    public SeekBar seekBar;
    public TextView songNameView, elapsedTimeView, durationView;
    public ImageView prevButton, stopButton, playPauseButton, nextButton;
    /**
     * Format string read in onCreate and used with three arguments (hours, minutes, seconds) once
     * a time reaches 3600 s.
     */
    public String remainFormat;
    /**
     * Last item passed to playFile. The play/pause handlers replay it when the controller state is
     * 0, and message code 1 reads its file name, so it must be non-null before that message
     * arrives.
     */
    public RecordedFileItem currentFile;
    /**
     * Set in onDestroy so PlaybackHandler ignores messages still queued after the activity is
     * gone.
     */
    public boolean isDestroyed;
    /**
     * Drives only the blink loop; progress polling runs on updateHandler, so removing callbacks
     * from one leaves the other running.
     */
    public Handler progressHandler = new Handler();
    // Makes the play/pause button blink by toggling its visibility
    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // While the button is hidden, the surrounding layout is enabled so a tap still reaches
            // a click handler. The runnable reposts itself every hideDelayMs in both branches, so
            // only removeCallbacks in setPlaybackState(1) or onDestroy ends the loop.
            if (playPauseButton.isShown()) {
                playPauseButton.setVisibility(View.GONE);
                playPauseLayout.setEnabled(true);
                progressHandler.postDelayed(blinkRunnable, hideDelayMs);
            } else {
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseLayout.setEnabled(false);
                progressHandler.postDelayed(blinkRunnable, hideDelayMs);
            }
        }
    };
    /**
     * Interval in milliseconds between visibility toggles, so one hidden-plus-shown blink cycle
     * lasts 600 ms.
     */
    public int hideDelayMs = 300;
    public RelativeLayout playPauseLayout;
    public Handler updateHandler = new Handler();
    /**
     * Each run calls scheduleProgressUpdate, which reposts this runnable 100 ms later while
     * playback continues, forming the polling loop.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleProgressUpdate();
        }
    };
    /**
     * Null until a load in loadAdGift succeeds, and set back to null when a load fails.
     */
    public InterstitialAd interstitialAd = null;

    @Override
    public void onBackPressed() {
        // Playback stops before leaving. If a list screen instance with an adapter exists, it
        // reloads its files, re-sorts by the saved sort type and refreshes before this activity
        // finishes.
        PlaybackController.stop();
        if(ListFileActivity.getInstance() != null && ListFileActivity.getInstance().adapter != null) {
            ListFileActivity.getInstance().adapter.reloadFiles();
            ListFileActivity.getInstance().sortAdapter(SoundRecorderPreferenceActivity.getSortType(activity));
            ListFileActivity.getInstance().adapter.refreshList();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recycle_bin);
        this.activity = this;
        this.isDestroyed = false;
        // Replaces any handler left by an earlier instance, so postMessage delivers to this one
        // from now on.
        messageHandler = new PlaybackHandler();
        PlaybackController.init(activity);
        this.remainFormat = getString(R.string.timer_format_remain);
        // The adapter must exist before initViews, because initViews ends with updateTotalCount,
        // which reads trashAdapter.getCount().
        this.trashAdapter = new TrashAdapter(activity, new File(BannerAdHelper.getRecycleDir()));
        initViews();
        // listView is only assigned inside initViews, so the adapter is attached after that call.
        this.listView.setAdapter(this.trashAdapter);
        if (AdManager.isAdsEnabled(this)) {
            adGiftButton = findViewById(R.id.ads_gift);
            if (adGiftButton != null) {
                adGiftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The interstitial is shown only if one has loaded and ads are still
                        // enabled, but the button is hidden either way.
                        if (interstitialAd != null && AdManager.isAdsEnabled(activity)) {
                            interstitialAd.show(activity);
                        }
                        adGiftButton.setVisibility(View.GONE);
                    }
                });
            }
            // Posting defers the native banner load until after onCreate returns; two ad unit
            // string ids are passed with the layout and its container.
            new Handler().post(() -> loadNativeAd(new int[]{
                    R.string.native_banner_common_0,
                    R.string.native_banner_common_1
            }, R.layout.layout_ads_listfile_bottom, (ViewGroup) findViewById(R.id.ll_ads_banner)));
            loadAdGift();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the controller, flagging destruction and clearing the static handler means
        // later postMessage calls are dropped and already queued ones are ignored by
        // PlaybackHandler.
        PlaybackController.release();
        this.isDestroyed = true;
        messageHandler = null;
        // Ends the blink loop, which would otherwise keep reposting itself.
        progressHandler.removeCallbacks(blinkRunnable);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Playback is paused whenever the activity leaves the foreground.
        PlaybackController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Refreshes the trash through BannerAdHelper on every return to the foreground.
        BannerAdHelper.refreshTrash(this);
    }

    /**
     * Builds a message with only its what field set to type and queues it on the current handler.
     * With no live activity the call does nothing, and PlaybackHandler ignores codes outside 0 to
     * 6.
     */
    public static void postMessage(int type) {
        if (messageHandler != null) {
            Message message = Message.obtain(null, type);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Confirms restoring one item; a null item or one without a file opens nothing.
     */
    public final void showRestoreDialog(final RecordedFileItem item) {
        if (item == null || item.getFile() == null) {
            return;
        }
        final Dialog dialog = new Dialog(RecycleBinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_restore_file);
        ((TextView) dialog.findViewById(R.id.name_file)).setText(item.getFile().getName());
        ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When the adapter returns the removeOk code for this item, the player panel is
                // hidden, the note is shown and playback is stopped.
                if (trashAdapter.removeItem(item) == TrashAdapter.getRemoveOk()) {
                    controlLayout.setVisibility(View.GONE);
                    noteView.setVisibility(View.VISIBLE);
                    PlaybackController.stop();
                }
                // The file is restored and dropped from the list whatever removeItem returned,
                // then the header count is refreshed.
                BannerAdHelper.restoreFile(activity, item.getFile());
                trashAdapter.removeFromList(item);
                updateTotalCount();
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the gift button while loading. A successful load keeps the ad and shows the button, a
     * failed load clears it, and closing the ad records the time through AdTimingHelper.
     */
    public final void loadAdGift() {
        if (adGiftButton != null) {
            adGiftButton.setVisibility(View.GONE);
        }
        String adUnit = getString(R.string.ads_id_full_gift_admod);
        AdManager.loadInterstitial(activity, adUnit, new AdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                if (adGiftButton != null) {
                    adGiftButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                super.onAdFailedToLoad(adError);
                interstitialAd = null;
            }
        }, new AdCallback() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // asContext is used because this inside the anonymous callback refers to the
                // callback, not the activity.
                AdTimingHelper.recordAdTime(asContext(), System.currentTimeMillis());
            }
        });
    }

    public Context asContext() {
        return this;
    }

    /**
     * Looks up every view, attaches the listeners and fills the header count and note texts; it
     * must run after trashAdapter is created.
     */
    public void initViews() {
        this.listView = (ListView) findViewById(R.id.listview);
        this.totalFilesView = (TextView) findViewById(R.id.total_files);
        this.clearAllButton = (TextView) findViewById(R.id.btn_clear_all);
        this.backButton = (ImageView) findViewById(R.id.btn_back);
        this.noteView = (TextView) findViewById(R.id.tv_note);
        this.noteOffView = (TextView) findViewById(R.id.tv_note_off);
        this.controlLayout = (LinearLayout) findViewById(R.id.layout_control);
        this.prevButton = (ImageView) findViewById(R.id.iv_control_pre);
        this.stopButton = (ImageView) findViewById(R.id.iv_control_stop);
        this.playPauseButton = (ImageView) findViewById(R.id.iv_control_play_pause);
        this.nextButton = (ImageView) findViewById(R.id.iv_control_next);
        this.songNameView = (TextView) findViewById(R.id.tv_name_song);
        this.elapsedTimeView = (TextView) findViewById(R.id.elapse_time);
        this.durationView = (TextView) findViewById(R.id.duration_time);
        this.seekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        // Progress uses the same milliseconds as PlaybackController.getDuration, which message
        // code 1 sets as the max. On press and on release the player seeks to the bar position and
        // the elapsed label updates, while intermediate drag changes do nothing.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateElapsedTime(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateElapsedTime(seekBar.getProgress());
            }
        });
        // Action depends on PlaybackController.state: 1 pauses, 0 calls playFile with currentFile,
        // 2 resumes, and any other value does nothing.
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int state = PlaybackController.state;
                if (state == 1) {
                    PlaybackController.pause();
                } else if (state == 0) {
                    playFile(currentFile);
                } else if (state == 2) {
                    PlaybackController.resume();
                }
            }
        });
        this.playPauseLayout = (RelativeLayout) findViewById(R.id.rl_control_play_pause);
        // Same dispatch as the button, attached to the surrounding layout.
        this.playPauseLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int state = PlaybackController.state;
                if (state == 1) {
                    PlaybackController.pause();
                } else if (state == 0) {
                    playFile(currentFile);
                } else if (state == 2) {
                    PlaybackController.resume();
                }
            }
        });
        this.stopButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                PlaybackController.stop();
            }
        });
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.clearAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showClearAllDialog();
            }
        });
        this.nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Skips ahead 5000 ms, clamped to the bar's max. For example, progress 58000 with
                // max 60000 gives 63000, which is clamped to 60000 and shown as 01:00.
                int currentPosition = seekBar.getProgress() + 5000;
                if (currentPosition > seekBar.getMax()) {
                    currentPosition = seekBar.getMax();
                }
                seekBar.setProgress(currentPosition);
                updateElapsedTime(currentPosition);
            }
        });
        this.prevButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Steps back 5000 ms, clamped at 0: progress 3000 becomes -2000, then 0, shown as
                // 00:00.
                int currentPosition = seekBar.getProgress() - 5000;
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                seekBar.setProgress(currentPosition);
                updateElapsedTime(currentPosition);
            }
        });
        updateTotalCount();
        // The off note is shown only when the trash toggle preference is false.
        if (SoundRecorderPreferenceActivity.getToggleTrash(activity)) {
            noteOffView.setVisibility(View.GONE);
        } else {
            noteOffView.setVisibility(View.VISIBLE);
        }
        // The note combines the saved trash size value with the file-unit string and a second note
        // string.
        String note1 = getString(R.string.tr_note_trash) + " " + SoundRecorderPreferenceActivity.getSizeFileTrash(activity)
                + " " + getString(R.string.st_files) + ". " + getString(R.string.tr_note_trash_2);

        noteView.setText(note1);
    }

    public final void updateTotalCount() {
        // Shows the trash label and the adapter's item count in brackets, such as label [3]; call
        // it after any change to the adapter.
        this.totalFilesView.setText(getString(R.string.tr_trash) + " [" + this.trashAdapter.getCount() + "]");
    }

    /**
     * Same flow as showRestoreDialog, except the file is deleted from storage instead of restored.
     */
    public final void showDeleteDialog(final RecordedFileItem item) {
        if (item == null || item.getFile() == null) {
            return;
        }
        final Dialog dialog = new Dialog(RecycleBinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_trash_file);
        ((TextView) dialog.findViewById(R.id.name_file)).setText(item.getFile().getName());
        ((TextView) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (trashAdapter.removeItem(item) == TrashAdapter.getRemoveOk()) {
                    controlLayout.setVisibility(View.GONE);
                    noteView.setVisibility(View.VISIBLE);
                    PlaybackController.stop();
                }
                item.getFile().delete();
                // After the delete call the item is removed from the list and the header count
                // refreshed.
                trashAdapter.removeFromList(item);
                updateTotalCount();
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the duration metadata in milliseconds, truncates to whole seconds and formats it:
     * 3725000 ms is 3725 s and gives 01:02:05, while 125000 ms gives 02:05. Below API level
     * GINGERBREAD_MR1, or on any exception such as missing metadata failing Long.parseLong, it
     * returns an empty string.
     */
    @SuppressLint("NewApi")
    public final String getFileDuration(String filePath) throws IOException {
        String duration = "";
        MediaMetadataRetriever mmr = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(filePath);
                long seconds = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                if (seconds >= 3600) {
                    duration = String.format(Locale.US, "%02d:%02d:%02d", new Object[]{Long.valueOf(seconds / 3600), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60)});
                } else {
                    duration = String.format(Locale.US, "%02d:%02d", new Object[]{Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once created, the retriever is released on every path, including after an exception.
            if (mmr != null) {
                mmr.release();
            }
        }
        return duration;
    }

    /**
     * Builds a details dialog with name, modification time, location, size and duration; a null
     * item or file shows nothing.
     */
    public final void showDetailDialog(final RecordedFileItem item) {
        Dialog dialog;
        if (item != null && item.getFile() != null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_detail);
            File file = item.getFile();
            String savepath = file.getPath();
            ((TextView) dialog.findViewById(R.id.dialog_detail_name)).setText(getResources().getString(R.string.file_name_dialog) + ": " + file.getName());
            ((TextView) dialog.findViewById(R.id.dialog_detail_time_creat)).setText(getResources().getString(R.string.create_time) + " " + new Date(file.lastModified()).toString());
            String space = "";
            String s = Environment.getExternalStorageDirectory().toString();
            TextView des = (TextView) dialog.findViewById(R.id.note_location);
            // A path containing the external storage directory string is labelled internal
            // storage, and any other path is labelled SD card, with the storage note chosen to
            // match.
            if (savepath.contains(s)) {
                space = "[" + getResources().getString(R.string.internal_storage) + "] ";
                des.setText(UtilsFun.noteStorage(activity, false));
            } else {
                space = "[" + getResources().getString(R.string.sd_card) + "] ";
                des.setText(UtilsFun.noteStorage(activity, true));
            }

            ((TextView) dialog.findViewById(R.id.dialog_detail_location)).setText(getResources().getString(R.string.save_location) + ": " + space + file.getPath());
            ((TextView) dialog.findViewById(R.id.dialog_detail_size)).setText(getResources().getString(R.string.file_size_string) + " " + MainActivity.formatFileSize(file.length()));

            TextView durationTextView = (TextView) dialog.findViewById(R.id.dialog_detail_duration);
            String duration = "";
            // getFileDuration catches its own errors and returns an empty string, so the duration
            // row then shows only its label.
            try {
                duration = getFileDuration(savepath);
                durationTextView.setText(getResources().getString(R.string.duration) + " " + duration);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            dialog.show();
        }
    }

    /**
     * Each menu option dismisses this dialog and opens the matching restore, delete or detail
     * dialog for the same item.
     */
    public void showFileMenu(final RecordedFileItem item) {
        if (item == null || item.getFile() == null) {
            return;
        }
        final Dialog dialog = new Dialog(RecycleBinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_menu_trash_file);
        TextView nameSong = (TextView) dialog.findViewById(R.id.tv_song);
        TextView restoreFile = (TextView) dialog.findViewById(R.id.ln_restore);
        TextView deleteFile = (TextView) dialog.findViewById(R.id.ln_delete);
        TextView detailFile = (TextView) dialog.findViewById(R.id.ln_detail);
        nameSong.setText(item.getFile().getName());
        restoreFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRestoreDialog(item);
                dialog.dismiss();
            }
        });
        deleteFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteDialog(item);
                dialog.dismiss();
            }
        });
        detailFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDetailDialog(item);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void showClearAllDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_multi_file);
        TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView okText = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_msg);
        TextView numberSelect = (TextView) dialog.findViewById(R.id.dialog_multi_title);
        // The confirmation text shows the adapter's count at the moment the dialog opens.
        String text = getString(R.string.confirm_delete_multi_file_title) + " " + trashAdapter.getCount();
        numberSelect.setText(text);
        title.setText(getString(R.string.tr_title_dialog_delete));
        cancelText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On confirm, the panel is hidden and playback stopped first, then the adapter's
                // deleteSelected runs and the header count is refreshed.
                controlLayout.setVisibility(View.GONE);
                noteView.setVisibility(View.VISIBLE);
                PlaybackController.stop();
                trashAdapter.deleteSelected();
                updateTotalCount();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows an error toast only while the activity is still valid. It then re-enables the
     * prev/next buttons that playFile disabled, hides the panel, and sets the adapter's selected
     * position to -1 before redrawing the list.
     */
    public final void handlePlayError() {
        if (UtilsFun.isContextValid(activity)) {
            Toast.makeText(activity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        controlLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.VISIBLE);
        TrashAdapter.setSelectedPosition(-1);
        trashAdapter.notifyDataSetChanged();
    }

    /**
     * State 1 stops the blink and leaves the button visible. Any other value sets the pause icon
     * and starts the blink loop after hideDelayMs. Message codes 0, 4 and 6 pass 1, and code 5
     * passes 0.
     */
    public final void setPlaybackState(final int state) {
        if (state == 1) {
            progressHandler.removeCallbacks(blinkRunnable);
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause_trash);
            progressHandler.postDelayed(blinkRunnable, hideDelayMs);
        }
    }

    /**
     * Takes milliseconds and truncates to seconds. From 3600 s it uses remainFormat with hours,
     * minutes and seconds; otherwise it uses mm:ss. For example, 90500 ms gives "01:30". Any
     * formatting exception returns "00:00".
     */
    public final String formatTime(long elappse) {
        elappse /= 1000;
        String remainTimeStr = "00:00";
        try {
            remainTimeStr = elappse >= 3600 ? String.format(Locale.US, remainFormat, elappse / 3600, (elappse / 60) % 60, elappse % 60)
                    : String.format(Locale.US, "%02d:%02d", (elappse / 60) % 60, elappse % 60);

        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return remainTimeStr;
    }

    /**
     * Remembers the item, disables the seek buttons and shows the play icon until message code 1
     * re-enables them and switches to the pause icon, then asks PlaybackController to play it.
     */
    public void playFile(RecordedFileItem recordedFileItem) {
        this.currentFile = recordedFileItem;
        this.prevButton.setEnabled(false);
        this.nextButton.setEnabled(false);
        this.playPauseButton.setImageResource(R.drawable.ic_play_trash);
        PlaybackController.play(activity, currentFile);
    }

    /**
     * Seeks the player to the given milliseconds and shows the same value through formatTime.
     */
    public final void updateElapsedTime(int progress) {
        PlaybackController.seekTo(progress);
        this.elapsedTimeView.setText(formatTime((long) progress));
    }

    /**
     * While the controller reports playing, this copies its position into the seek bar and elapsed
     * label and reposts progressRunnable in 100 ms. Once playback stops, pending runs are removed
     * and the loop ends. A position of 0 leaves the bar unchanged.
     */
    public final void scheduleProgressUpdate() {
        if (PlaybackController.isPlaying()) {
            int currentPosition = PlaybackController.getCurrentPosition();
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
            }

            // Integer division truncates: 75300 ms gives 75 s and 01:15, while 3725000 ms uses
            // remainFormat with 1, 2 and 5.
            long timeInSeconds = (long) (currentPosition / 1000);
            String timeStr;
            if (timeInSeconds >= 3600) {
                timeStr = String.format(Locale.US, remainFormat, timeInSeconds / 3600, (timeInSeconds / 60) % 60, timeInSeconds % 60);
            } else {
                timeStr = String.format(Locale.US, "%02d:%02d", (timeInSeconds / 60) % 60, timeInSeconds % 60, Locale.US);
            }
            elapsedTimeView.setText(timeStr);
            updateHandler.postDelayed(progressRunnable, 100);
        } else {
            updateHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * As an inner class it reads the outer activity's fields directly; the isDestroyed check drops
     * messages that arrive after onDestroy.
     */
    @SuppressLint("HandlerLeak")
    public class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            RecycleBinActivity activity = RecycleBinActivity.this;
            if (activity.isDestroyed) {
                return;
            }

            switch (msg.what) {
                // Code 0 sets the play icon and stops the blink.
                case 0:
                    activity.playPauseButton.setImageResource(R.drawable.ic_play_trash);
                    activity.setPlaybackState(1);
                    break;
                // Code 1 shows the current file name, re-enables seeking and sizes the seek bar to
                // the controller's duration. It also shows the panel in place of the note and
                // starts progress polling.
                case 1:
                    activity.songNameView.setText(activity.currentFile.getFile().getName());
                    activity.prevButton.setEnabled(true);
                    activity.nextButton.setEnabled(true);
                    activity.playPauseButton.setImageResource(R.drawable.ic_pause_trash);
                    activity.seekBar.setMax(PlaybackController.getDuration());
                    activity.durationView.setText(activity.formatTime((long) PlaybackController.getDuration()));
                    activity.controlLayout.setVisibility(View.VISIBLE);
                    activity.noteView.setVisibility(View.GONE);
                    activity.scheduleProgressUpdate();
                    break;
                // Code 2 takes the error path through handlePlayError.
                case 2:
                    activity.handlePlayError();
                    break;
                // Code 3 sets the pause icon and restarts progress polling, which ends itself
                // whenever playback is not reported as playing.
                case 3:
                    activity.playPauseButton.setImageResource(R.drawable.ic_pause_trash);
                    activity.scheduleProgressUpdate();
                    break;
                // Code 4 makes the same UI change as code 0.
                case 4:
                    activity.playPauseButton.setImageResource(R.drawable.ic_play_trash);
                    activity.setPlaybackState(1);
                    break;
                // Code 5 starts the blink loop and code 6 stops it.
                case 5:
                    activity.setPlaybackState(0);
                    break;
                case 6:
                    activity.setPlaybackState(1);
                    break;
            }
        }
    }
}
