/*
 * Plays recorded audio through PlayerService. The screen starts and binds the service, hands it
 * either a list of recordings or one file, and shows the service's callbacks as a seek bar, time
 * labels, a blinking play/pause button and a two-page pager. Requests from onCreate or
 * onActivityResult either go straight to the bound service or are parked in mActionAfterBind until
 * onServiceConnected consumes them. The service answers through onPlayStateChanged, onTrackChanged
 * and onError. The static sFilePath holds the current track for the delete, split, share and
 * details actions, while saved preferences hold speed, repeat and auto-next.
 */
package com.media.bestrecorder.audiorecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdsConfig;
import unnamed.AdsHelper;
import unnamed.AdsManager;
import unnamed.InterstitialPolicy;
import unnamed.NativeAdItem;
import unnamed.NativeAdRequester;
import unnamed.PlayPagerAdapter;
import unnamed.RecordingItem;
import unnamed.RecordingList;
import unnamed.StorageHelper;

/**
 * Implements PlayStateCallback so the bound service can push state and track changes. The callback
 * is registered in onServiceConnected and cleared in onDestroy before unbinding.
 */
public class FilePlayActivity2 extends FragmentActivity implements PlayerService.PlayStateCallback {
    /**
     * Set in onCreate and cleared in onDestroy; isInstanceFinishing treats null as finishing.
     */
    public static FilePlayActivity2 sInstance;
    /**
     * Absolute path of the track on screen, held statically. onTrackChanged rewrites it on every
     * track switch. Delete, split, share, checkFileExists and the storage note in the details
     * dialog all read this path rather than mCurrentItem.
     */
    public static String sFilePath;
    public ImageView mSplitImage;
    public ImageView mDeleteImage;
    /**
     * Position of the current track in mFileList; updateNavigationButtons compares it with 0 and
     * with size minus one to enable the first and last buttons.
     */
    public int mCurrentIndex;
    public String mExternalStoragePath;
    public ImageView mAutoNextButton;
    public ImageView mRepeatButton;
    public ImageView mStopButton;
    /**
     * Same object as this. It is assigned in onCreate before initViews, which reads preferences
     * through it; the listeners use it as their Context.
     */
    public FilePlayActivity2 mActivity;
    public ImageView mSpeedButton;
    public LinearLayout mAdsLayout;
    /**
     * Playlist handed to the service. In single-file mode it holds one item built from a path. In
     * show mode it is replaced by the service's own list.
     */
    public ArrayList<RecordingItem> mFileList;
    public PlayerService mPlayerService;
    // 1: play list, 2: show current state of the service, 3: play single file
    public int mActionAfterBind;
    public RecordingItem mCurrentItem;
    public ImageView mFirstDot;
    public ImageView mSecondDot;
    public PlayPagerAdapter mPagerAdapter;
    public ViewPagerFilePlay mViewPager;
    public ImageView mGiftImage;
    public NativeAdItem mNativeAd;
    public ImageView mPlayPauseButton;
    public RelativeLayout mPlayPauseLayout;
    public ImageButton mLastButton;
    public ImageButton mFirstButton;
    public ImageButton mBackwardButton;
    public ImageButton mForwardButton;
    public SeekBar mSeekBar;
    public TextView mElapsedText;
    public TextView mDurationText;
    public ImageView mBackImage;
    public ImageView mShareImage;
    public String mTimerFormat = "";
    /**
     * True after a stop, so the next seek or forward skip knows to leave the stopped look and
     * start the paused blink; onPlaying clears it.
     */
    public boolean mIsStopped = false;
    /**
     * Last page selected in the pager, put back by refreshPager after it re-sets the adapter.
     */
    public int mCurrentPage = 0;
    /**
     * Runs the 100 ms position polling loop in updateProgress; onStopped and any poll that finds
     * playback not running remove pending runs.
     */
    public final Handler mProgressHandler = new Handler();
    public final Runnable mProgressRunnable = () -> updateProgress();
    /**
     * Seeks to the bar's progress on both touch start and touch end. onProgressChanged is empty,
     * so while dragging only the thumb moves; the time label changes on release, through seekTo.
     */
    public SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seekTo(bar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seekTo(bar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {}
    };
    /**
     * Builds the speed dialog. Each of its five buttons applies the speed to the service, saves
     * it, updates the toolbar icon and marks its own icon selected. The preset highlight compares
     * floats with ==. This works for values saved by these buttons because 0.5, 1.0, 1.5, 2.0 and
     * 2.5 are exact in binary, so a saved 1.5F reads back as exactly 1.5F.
     */
    public View.OnClickListener mSpeedClickListener = view -> {
        Dialog dialog = new Dialog(FilePlayActivity2.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_control_speed_media);
        ImageView speed05 = (ImageView) dialog.findViewById(R.id.btn_05);
        ImageView speed10 = (ImageView) dialog.findViewById(R.id.btn_10);
        ImageView speed15 = (ImageView) dialog.findViewById(R.id.btn_15);
        ImageView speed20 = (ImageView) dialog.findViewById(R.id.btn_20);
        ImageView speed25 = (ImageView) dialog.findViewById(R.id.btn_25);
        float speedPlay = SoundRecorderPreferenceActivity.getSpeedPlay(mActivity);
        if (speedPlay == 0.5F) {
            speed05.setImageResource(R.drawable.ic_speed_0_5x_sel);
        } else if (speedPlay == 1.0F) {
            speed10.setImageResource(R.drawable.ic_speed_1x_sel);
        } else if (speedPlay == 1.5F) {
            speed15.setImageResource(R.drawable.ic_speed_1_5x_sel);
        } else if (speedPlay == 2.0F) {
            speed20.setImageResource(R.drawable.ic_speed_2x_sel);
        } else if (speedPlay == 2.5F) {
            speed25.setImageResource(R.drawable.ic_speed_2_5x_sel);
        }
        // On API 23 and newer the 2.5x button is hidden, so only four speeds can be chosen there;
        // a saved 2.5F is still highlighted on a hidden view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speed25.setVisibility(View.GONE);
        }
        // setPlaySpeed does nothing while no service is bound, but the preference and the toolbar
        // icon still change, so the choice is kept for later.
        speed05.setOnClickListener(v -> {
            setPlaySpeed(0.5F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_0);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 0.5F);
            speed05.setImageResource(R.drawable.ic_speed_0_5x_sel);
            speed10.setImageResource(R.drawable.ic_speed_1x);
            speed15.setImageResource(R.drawable.ic_speed_1_5x);
            speed20.setImageResource(R.drawable.ic_speed_2x);
            speed25.setImageResource(R.drawable.ic_speed_2_5x);
            dialog.dismiss();
        });
        speed10.setOnClickListener(v -> {
            setPlaySpeed(1.0F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_1x);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 1.0F);
            speed05.setImageResource(R.drawable.ic_speed_0_5x);
            speed10.setImageResource(R.drawable.ic_speed_1x_sel);
            speed15.setImageResource(R.drawable.ic_speed_1_5x);
            speed20.setImageResource(R.drawable.ic_speed_2x);
            speed25.setImageResource(R.drawable.ic_speed_2_5x);
            dialog.dismiss();
        });
        speed15.setOnClickListener(v -> {
            setPlaySpeed(1.5F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_1);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 1.5F);
            speed05.setImageResource(R.drawable.ic_speed_0_5x);
            speed10.setImageResource(R.drawable.ic_speed_1x);
            speed15.setImageResource(R.drawable.ic_speed_1_5x_sel);
            speed20.setImageResource(R.drawable.ic_speed_2x);
            speed25.setImageResource(R.drawable.ic_speed_2_5x);
            dialog.dismiss();
        });
        speed20.setOnClickListener(v -> {
            setPlaySpeed(2.0F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_2x);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 2.0F);
            speed05.setImageResource(R.drawable.ic_speed_0_5x);
            speed10.setImageResource(R.drawable.ic_speed_1x);
            speed15.setImageResource(R.drawable.ic_speed_1_5x);
            speed20.setImageResource(R.drawable.ic_speed_2x_sel);
            speed25.setImageResource(R.drawable.ic_speed_2_5x);
            dialog.dismiss();
        });
        speed25.setOnClickListener(v -> {
            setPlaySpeed(2.5F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_2);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 2.5F);
            speed05.setImageResource(R.drawable.ic_speed_0_5x);
            speed10.setImageResource(R.drawable.ic_speed_1x);
            speed15.setImageResource(R.drawable.ic_speed_1_5x);
            speed20.setImageResource(R.drawable.ic_speed_2x);
            speed25.setImageResource(R.drawable.ic_speed_2_5x_sel);
            dialog.dismiss();
        });
        // The default button restores 1.0x without resetting the dialog icons, because the dialog
        // closes at once.
        dialog.findViewById(R.id.btn_default_speed).setOnClickListener(v -> {
            setPlaySpeed(1.0F);
            mSpeedButton.setImageResource(R.drawable.btn_speed_1x);
            SoundRecorderPreferenceActivity.setSpeedPlay(mActivity, 1.0F);
            dialog.dismiss();
        });
        dialog.show();
    };
    /**
     * Shows the confirm dialog only when the current file exists; if it is missing, the tap does
     * nothing.
     */
    public View.OnClickListener mDeleteClickListener = view -> {
        File file = new File(sFilePath);
        if (file.exists()) {
            String name = file.getName();
            Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_delete_a_file);
            ((TextView) dialog.findViewById(R.id.name_file)).setText(name);
            TextView okButton = (TextView) dialog.findViewById(R.id.btn_ok);
            TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);
            // Chooses trash or delete from the saved preference. A trash request is started with
            // REQUEST_CODE_DELETE, whose OK result makes onActivityResult call deleteCurrentFile.
            // When either StorageHelper request returns true, the dialog only closes here. A false
            // return falls through to deleteCurrentFile right away.
            okButton.setOnClickListener(v -> {
                ArrayList<File> list = new ArrayList<>();
                list.add(new File(sFilePath));
                if (SoundRecorderPreferenceActivity.getToggleTrash(mActivity)) {
                    if (StorageHelper.requestMoveToTrash(FilePlayActivity2.this, list, StorageHelper.REQUEST_CODE_DELETE)) {
                        dialog.dismiss();
                        return;
                    }
                } else if (StorageHelper.requestDelete(FilePlayActivity2.this, list)) {
                    dialog.dismiss();
                    return;
                }
                deleteCurrentFile();
                dialog.dismiss();
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    };
    /**
     * Pauses playback, then opens the editor on the current path with request code 1.
     * onActivityResult reads the edited file's path from the "result" extra and plays it as a
     * single file.
     */
    public View.OnClickListener mSplitClickListener = view -> {
        try {
            if (mPlayerService != null) {
                mPlayerService.pausePlayback();
            }
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(sFilePath));
            intent.setClassName(getPackageName(), RingtoneEditActivity.class.getName());
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    /**
     * Any exception from building or starting the share chooser is printed and otherwise ignored.
     */
    public View.OnClickListener mShareClickListener = view -> {
        try {
            shareFile(sFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    public View.OnClickListener mBackClickListener = view -> onBackPressed();
    /**
     * Chooses between pause(true) and resume from the service's current state. Exceptions are
     * swallowed, so a tap that the player cannot handle does nothing.
     */
    public View.OnClickListener mPlayPauseClickListener = view -> {
        if (mPlayerService == null) {
            return;
        }
        try {
            if (mPlayerService.isPlaying()) {
                mPlayerService.pause(true);
            } else {
                mPlayerService.resume();
            }
        } catch (Exception e) {}
    };
    public View.OnClickListener mNextClickListener = view -> {
        if (mPlayerService != null) {
            mPlayerService.playNext();
        }
    };
    /**
     * The step grows with the recording: 5 s by default, 10 s from 200000 ms and 20 s from 300000
     * ms. For example, a 250000 ms file at position 8000 gets a 10000 ms step, giving -2000, which
     * is clamped to 0 before seeking.
     */
    public View.OnClickListener mBackwardClickListener = view -> {
        if (mPlayerService == null) {
            return;
        }
        try {
            int duration = mPlayerService.getDuration();
            int position = mPlayerService.getCurrentPosition();
            // longer recordings skip further
            int step = 5000;
            if (duration >= 300000) {
                step = 20000;
            } else if (duration >= 200000) {
                step = 10000;
            }
            int newPosition = position - step;
            if (newPosition < 0) {
                newPosition = 0;
            }
            mPlayerService.seekTo(newPosition);
            mSeekBar.setProgress(newPosition);
            updateElapsedTime(newPosition);
        } catch (Exception e) {}
    };
    /**
     * Uses the same duration-based step as the backward button, added to the position; the target
     * goes to the service and the bar as computed. If playback was stopped, updateBlinkState(0)
     * switches to the paused blink and the flag is cleared.
     */
    public View.OnClickListener mForwardClickListener = view -> {
        if (mPlayerService == null) {
            return;
        }
        try {
            int duration = mPlayerService.getDuration();
            int position = mPlayerService.getCurrentPosition();
            int step = 5000;
            if (duration >= 300000) {
                step = 20000;
            } else if (duration >= 200000) {
                step = 10000;
            }
            int newPosition = position + step;
            mPlayerService.seekTo(newPosition);
            mSeekBar.setProgress(newPosition);
            updateElapsedTime(newPosition);
            if (mIsStopped) {
                updateBlinkState(0);
                mIsStopped = false;
            }
        } catch (Exception e) {}
    };
    public View.OnClickListener mPreviousClickListener = view -> {
        if (mPlayerService != null) {
            mPlayerService.playPrevious();
        }
    };
    /**
     * Marks the screen stopped before asking the service to stop, so the next seek or forward skip
     * restarts the paused blink; the flag is set even with no service bound.
     */
    public final View.OnClickListener mStopClickListener = view -> {
        mIsStopped = true;
        if (mPlayerService != null) {
            mPlayerService.stop();
        }
    };
    /**
     * Flips the saved auto-repeat flag and its icon. The toast is shown only while the context is
     * still valid.
     */
    public View.OnClickListener mRepeatClickListener = view -> {
        if (SoundRecorderPreferenceActivity.getAutoRepeat(mActivity)) {
            SoundRecorderPreferenceActivity.setAutoRepeat(mActivity, false);
            mRepeatButton.setImageResource(R.drawable.btn_norepeat);
            if (UtilsFun.isContextValid(mActivity)) {
                Toast.makeText(mActivity, getResources().getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
            }
        } else {
            SoundRecorderPreferenceActivity.setAutoRepeat(mActivity, true);
            mRepeatButton.setImageResource(R.drawable.btn_repeat_all);
            if (UtilsFun.isContextValid(mActivity)) {
                Toast.makeText(mActivity, getResources().getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Same toggle pattern as repeat, applied to the auto-next preference and its icon.
     */
    public View.OnClickListener mAutoNextClickListener = view -> {
        if (SoundRecorderPreferenceActivity.getAutoNext(mActivity)) {
            SoundRecorderPreferenceActivity.setAutoNext(mActivity, false);
            mAutoNextButton.setImageResource(R.drawable.btn_auto_next);
            if (UtilsFun.isContextValid(mActivity)) {
                Toast.makeText(mActivity, getResources().getString(R.string.auto_next_off), Toast.LENGTH_SHORT).show();
            }
        } else {
            SoundRecorderPreferenceActivity.setAutoNext(mActivity, true);
            mAutoNextButton.setImageResource(R.drawable.btn_auto_next_en);
            if (UtilsFun.isContextValid(mActivity)) {
                Toast.makeText(mActivity, getResources().getString(R.string.auto_next_on), Toast.LENGTH_SHORT).show();
            }
        }
    };
    public final Handler mBlinkHandler = new Handler();
    // toggles the play/pause button to make it blink while paused
    public final Runnable mBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run swaps the button's visibility and reposts itself after 300 ms, so one post
            // keeps it going until updateBlinkState(1) or onDestroy removes it. The layout is
            // enabled only while the button is hidden, so a tap still reaches the play/pause
            // listener that both views share.
            if (mPlayPauseButton.isShown()) {
                mPlayPauseButton.setVisibility(View.GONE);
                mPlayPauseLayout.setEnabled(true);
                mBlinkHandler.postDelayed(FilePlayActivity2.this.mBlinkRunnable, 300L);
            } else {
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseLayout.setEnabled(false);
                mBlinkHandler.postDelayed(FilePlayActivity2.this.mBlinkRunnable, 300L);
            }
        }
    };
    /**
     * Counts fallback attempts in loadNativeAd: 0 means the first ad id, 1 means the retry with
     * the second id. It is reset to 0 when the retry also fails.
     */
    public int mAdRetryCount = 0;
    /**
     * Once the binder arrives, runs the action parked in mActionAfterBind, then resets it to 0 so
     * a later reconnection does nothing extra.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            PlayerService.SVBinder2 serviceBinder = (PlayerService.SVBinder2) binder;
            mPlayerService = serviceBinder.getService();
            if (mPlayerService != null) {
                int state = 2;
                // Action 1 plays the whole list in mode 2 and action 3 plays one file in mode 1.
                // In both, the callback is registered before play, so the first state and track
                // reports reach this screen.
                if (mActionAfterBind == 1) {
                    mPlayerService.setPlayList(mFileList, mCurrentIndex, 2);
                    mPlayerService.setPlayStateCallback(FilePlayActivity2.this);
                    mPlayerService.play();
                } else if (mActionAfterBind == 2) {
                    mFileList = mPlayerService.getPlayList();
                    Log.d("playact2", "ACTION_AFTER_BIND_SHOW, list file: " + mFileList.size());
                    mCurrentIndex = mPlayerService.getCurrentIndex();
                    if (mPlayerService.getPlayMode() == 1) {
                        setupSingleFileMode();
                    } else {
                        setupMultiFileMode();
                    }
                    RecordingItem item = mPlayerService.getCurrentItem();
                    // With no current item and an empty list there is nothing to show, so the
                    // service is stopped and the screen closes before any view is filled.
                    if (item == null && mFileList.isEmpty()) {
                        Log.d("playact2", "ACTION_AFTER_BIND_SHOW, close activity because no data");
                        FilePlayActivity2.this.stopService(new Intent(FilePlayActivity2.this, PlayerService.class));
                        FilePlayActivity2.this.finish();
                        return;
                    }
                    onTrackChanged(mCurrentIndex, item);
                    int position = mPlayerService.getCurrentPosition();
                    mSeekBar.setProgress(position);
                    updateElapsedTime(position);
                    // Builds the state code the callback would send: 1 while playing, 3 when not
                    // playing at position 0 (shown as stopped), otherwise the default 2 for
                    // paused. For example, not playing at 42000 ms gives 2, which starts the
                    // blink.
                    if (mPlayerService.isPlaying()) {
                        state = 1;
                    } else if (position == 0) {
                        state = 3;
                    }
                    onPlayStateChanged(state);
                    // Registered only after the UI has been brought up to date, so later callbacks
                    // start from a consistent screen.
                    mPlayerService.setPlayStateCallback(FilePlayActivity2.this);
                } else if (mActionAfterBind == 3) {
                    mPlayerService.setPlayList(mFileList, mCurrentIndex, 1);
                    mPlayerService.setPlayStateCallback(FilePlayActivity2.this);
                    mPlayerService.play();
                }
                mActionAfterBind = 0;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the reference so every listener's null check turns its action into a no-op
            // until the service binds again.
            mPlayerService = null;
        }
    };

    /**
     * Returns true when no instance exists, so callers treat a missing screen the same as one that
     * is closing.
     */
    public static boolean isInstanceFinishing() {
        FilePlayActivity2 instance = FilePlayActivity2.sInstance;
        if (instance == null) {
            return true;
        }
        return instance.isActivityFinishing();
    }

    /**
     * Maps the saved speed to the toolbar icon; a value outside the five presets leaves the icon
     * from the layout unchanged.
     */
    public final void updateSpeedButton() {
        float speedPlay = SoundRecorderPreferenceActivity.getSpeedPlay(mActivity);
        if (speedPlay == 0.5F) {
            mSpeedButton.setImageResource(R.drawable.btn_speed_0);
        } else if (speedPlay == 1.0F) {
            mSpeedButton.setImageResource(R.drawable.btn_speed_1x);
        } else if (speedPlay == 1.5F) {
            mSpeedButton.setImageResource(R.drawable.btn_speed_1);
        } else if (speedPlay == 2.0F) {
            mSpeedButton.setImageResource(R.drawable.btn_speed_2x);
        } else if (speedPlay == 2.5F) {
            mSpeedButton.setImageResource(R.drawable.btn_speed_2);
        }
    }

    /**
     * Applies only from API 21. onCreate calls it before setContentView, and any exception from
     * the transition is ignored.
     */
    public final void applyFadeTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {}
    }

    /**
     * Pager in mode 2, plus first and last button states from the current index. It leaves the
     * repeat and auto-next buttons as they are.
     */
    public final void setupMultiFileMode() {
        setupViewPager(2);
        updateNavigationButtons();
    }

    /**
     * Single-file layout: pager mode 1 with the page dots hidden. Auto-next and repeat are turned
     * off in the saved preferences, not just on screen, so they stay off in later sessions until
     * toggled again. Those two buttons and the first and last buttons are disabled and dimmed to
     * half alpha.
     */
    public final void setupSingleFileMode() {
        setupViewPager(1);
        mFirstDot.setVisibility(View.INVISIBLE);
        mSecondDot.setVisibility(View.INVISIBLE);
        SoundRecorderPreferenceActivity.setAutoNext(mActivity, false);
        SoundRecorderPreferenceActivity.setAutoRepeat(mActivity, false);
        mRepeatButton.setImageResource(R.drawable.btn_norepeat);
        mAutoNextButton.setImageResource(R.drawable.btn_auto_next);
        mRepeatButton.setEnabled(false);
        mAutoNextButton.setEnabled(false);
        mAutoNextButton.setAlpha(0.5F);
        mRepeatButton.setAlpha(0.5F);
        mLastButton.setEnabled(false);
        mFirstButton.setEnabled(false);
        mLastButton.setAlpha(0.5F);
        mFirstButton.setAlpha(0.5F);
    }

    /**
     * Starts the service as well as binding it, so it can outlive the binding; onDestroy later
     * stops it unless it is in the foreground.
     */
    public final void startPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("com.media.bestrecorder.audiorecorder.init_service");
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
        startService(intent);
    }

    /**
     * With a single item, index 0 equals size minus one, so both buttons are disabled. A null list
     * leaves the buttons untouched.
     */
    public void updateNavigationButtons() {
        ArrayList<RecordingItem> list = mFileList;
        if (list == null) {
            return;
        }
        if (mCurrentIndex == list.size() - 1) {
            mLastButton.setEnabled(false);
            mLastButton.setAlpha(0.5F);
        } else {
            mLastButton.setEnabled(true);
            mLastButton.setAlpha(1.0F);
        }
        if (mCurrentIndex == 0) {
            mFirstButton.setEnabled(false);
            mFirstButton.setAlpha(0.5F);
        } else {
            mFirstButton.setEnabled(true);
            mFirstButton.setAlpha(1.0F);
        }
    }

    /**
     * Refreshes the pager, shows the pause icon and stops the blink. It then starts the polling
     * loop by calling updateProgress once; that call keeps reposting itself while playing.
     */
    public final void onPlaying() {
        mIsStopped = false;
        refreshPager();
        mPlayPauseButton.setImageResource(R.drawable.btn_pause);
        updateBlinkState(1);
        updateProgress();
    }

    /**
     * Stops the blink, shows the play icon, resets the bar and label to zero and ends the polling
     * loop.
     */
    public final void onStopped() {
        mIsStopped = true;
        updateBlinkState(1);
        mPlayPauseButton.setImageResource(R.drawable.btn_play);
        mSeekBar.setProgress(0);
        mElapsedText.setText("00:00");
        mProgressHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the editor opened by the split action. The saved file replaces the playlist
        // as a single item in single-file mode and plays in mode 1, either through the live
        // service or through action 3 after binding.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            sFilePath = data.getStringExtra("result");
            RecordingItem item = new RecordingItem();
            File file = new File(sFilePath);
            item.setFile(file);
            item.name = file.getName();
            mFileList = new ArrayList<>();
            mFileList.add(item);
            mCurrentIndex = 0;
            setupSingleFileMode();
            if (checkFileExists()) {
                PlayerService service = mPlayerService;
                if (service != null) {
                    service.setPlayList(mFileList, mCurrentIndex, 1);
                    mPlayerService.play();
                } else {
                    mActionAfterBind = 3;
                    startPlayerService();
                    bindService(new Intent(this, PlayerService.class), mServiceConnection, BIND_AUTO_CREATE);
                }
            }
        }
        // Result of the request started from the delete dialog; the file work itself happens in
        // deleteCurrentFile.
        if (requestCode == StorageHelper.REQUEST_CODE_DELETE && resultCode == RESULT_OK) {
            deleteCurrentFile();
        }
        // Request code 1006 with an OK result releases the player and leaves the screen. It shows
        // an interstitial only when the policy, a loaded ad and the ads setting all allow it.
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            releasePlayer();
            onBackPressed();
            if (InterstitialPolicy.canShow(mActivity) && AdsManager.interstitialAd != null && AdsHelper.isAdsEnabled(mActivity)) {
                AdsManager.interstitialAd.show(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (ListFileActivity.getInstance() != null && ListFileActivity.getInstance().fileAdapter != null) {
            ListFileActivity.getInstance().fileAdapter.resetData();
            ListFileActivity.getInstance().sortFiles(SoundRecorderPreferenceActivity.getSortType(this));
            ListFileActivity.getInstance().fileAdapter.refresh();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sInstance = this;
        applyFadeTransition();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);
        mActivity = this;
        initViews();
        setupSeekButtons();
        adjustForSmallScreen();
        mTimerFormat = getString(R.string.timer_format_remain);
        // Three launch paths: a serialized list with a start position, a single path, or the show
        // action that attaches to existing playback. A fresh instance has no bound service yet, so
        // the first two park an action and bind. Any exception in them, such as a position outside
        // the list, is swallowed and nothing plays.
        if (getIntent().hasExtra(ListFileActivity.EXTRA_FILE_LIST)) {
            try {
                mFileList = ((RecordingList) getIntent().getExtras().getSerializable(ListFileActivity.EXTRA_FILE_LIST)).getItems();
                mCurrentIndex = getIntent().getExtras().getInt(ListFileActivity.EXTRA_FILE_POSITION, 0);
                sFilePath = mFileList.get(mCurrentIndex).getFile().getAbsolutePath();
                setupMultiFileMode();
                if (checkFileExists()) {
                    if (mPlayerService != null) {
                        mPlayerService.setPlayList(mFileList, mCurrentIndex, 2);
                        mPlayerService.play();
                    } else {
                        mActionAfterBind = 1;
                        startPlayerService();
                        bindService(new Intent(this, PlayerService.class), mServiceConnection, BIND_AUTO_CREATE);
                    }
                }
            } catch (Exception e) {}
        } else if (getIntent().hasExtra("extra_string_file_path")) {
            try {
                String path = getIntent().getExtras().getString("extra_string_file_path");
                RecordingItem item = new RecordingItem();
                File file = new File(path);
                item.setFile(file);
                item.name = file.getName();
                mFileList = new ArrayList<>();
                mFileList.add(item);
                mCurrentIndex = 0;
                sFilePath = path;
                setupSingleFileMode();
                if (checkFileExists()) {
                    if (mPlayerService != null) {
                        mPlayerService.setPlayList(mFileList, mCurrentIndex, 1);
                        mPlayerService.play();
                    } else {
                        mActionAfterBind = 3;
                        startPlayerService();
                        bindService(new Intent(this, PlayerService.class), mServiceConnection, BIND_AUTO_CREATE);
                    }
                }
            } catch (Exception e) {}
        } else if ("START_ACTION_SHOW".equals(getIntent().getAction()) && mPlayerService == null) {
            mActionAfterBind = 2;
            bindService(new Intent(this, PlayerService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
        // Compared with sFilePath in showFileDetails to choose the storage note.
        mExternalStoragePath = Environment.getExternalStorageDirectory().toString();
        mGiftImage = (ImageView) findViewById(R.id.ads_gift);
        mGiftImage.setOnClickListener(v -> {
            if (AdsHelper.isGiftAdReady(FilePlayActivity2.this)) {
                AdsManager.giftAd.show(FilePlayActivity2.this);
                mGiftImage.setVisibility(View.GONE);
            }
        });
        // The native ad load is posted, so it runs after onCreate returns. The gift icon is shown
        // only when a gift ad is ready.
        if (AdsHelper.isAdsEnabled(this)) {
            new Handler().post(() -> loadNativeAd(new int[]{R.string.native_banner_common_0, R.string.native_banner_common_1},
                    R.layout.layout_ads_common_bottom, (ViewGroup) findViewById(R.id.ll_ads)));
            updateGiftIcon();
        }
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        mBlinkHandler.removeCallbacks(mBlinkRunnable);
        PlayerService service = mPlayerService;
        if (service != null) {
            service.setPlayStateCallback((PlayerService.PlayStateCallback) null);
            try {
                unbindService(mServiceConnection);
                if (!mPlayerService.isForeground()) {
                    stopService(new Intent(this, PlayerService.class));
                }
            } catch (Exception e) {}
            mPlayerService = null;
        }
        NativeAdItem nativeAd = this.mNativeAd;
        if (nativeAd != null) {
            nativeAd.destroy();
            this.mNativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(int error) {
        if (isActivityFinishing()) {
            return;
        }
        if (error == 1) {
            Toast.makeText(mActivity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives StorageHelper a chance on every resume to handle requests it still has pending.
        StorageHelper.checkPendingRequests(this);
    }

    /**
     * Passthrough to the service; does nothing while unbound.
     */
    public void releasePlayer() {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.release();
        }
    }

    /**
     * Setting the same adapter again rebuilds the pages so they show the new track. The saved page
     * index is restored afterwards so the user stays on the page they chose.
     */
    public final void refreshPager() {
        if (isActivityFinishing()) {
            return;
        }
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrentPage);
    }

    /**
     * Polling loop. While playing, it copies the position into the bar and label, clamping
     * negative values to 0, and reposts after 100 ms. Once the service is gone or not playing, it
     * removes pending runs and the loop ends.
     */
    public final void updateProgress() {
        PlayerService service = mPlayerService;
        if (service != null && service.isPlaying()) {
            int position = mPlayerService.getCurrentPosition();
            if (position < 0) {
                position = 0;
            }
            mSeekBar.setProgress(position);
            updateElapsedTime(position);
            mProgressHandler.postDelayed(mProgressRunnable, 100L);
        } else {
            mProgressHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * Does nothing before mGiftImage is found.
     */
    public final void updateGiftIcon() {
        if (mGiftImage != null) {
            if (AdsHelper.isGiftAdReady(this)) {
                mGiftImage.setVisibility(View.VISIBLE);
            } else {
                mGiftImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks sFilePath, so callers must set it first. A missing file gives the play error toast
     * and returns false, and the caller then neither plays nor binds.
     */
    public final boolean checkFileExists() {
        if (new File(sFilePath).exists()) {
            return true;
        }
        if (UtilsFun.isContextValid(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Hides the ad area on short screens, measured in dp. For example, 800 px at density 2.0 is
     * 400 dp, which is at most 479, so it is hidden; 1920 px at 3.0 is 640 dp and stays visible.
     */
    public final void adjustForSmallScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if ((int) (metrics.heightPixels / metrics.density) <= 479) {
            mAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the fixed 5, 30 and 60 second skip rows. Their steps do not depend on the duration,
     * unlike the backward and forward buttons.
     */
    public final void setupSeekButtons() {
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(v -> {});
        LinearLayout forward5 = (LinearLayout) findViewById(R.id.ln_forw_5);
        LinearLayout forward30 = (LinearLayout) findViewById(R.id.ln_forw_30);
        LinearLayout forward60 = (LinearLayout) findViewById(R.id.ln_forw_60);
        LinearLayout backward5 = (LinearLayout) findViewById(R.id.ln_backw_5);
        LinearLayout backward30 = (LinearLayout) findViewById(R.id.ln_backw_30);
        LinearLayout backward60 = (LinearLayout) findViewById(R.id.ln_backw_60);
        forward5.setOnClickListener(v -> skip(5000, true));
        forward30.setOnClickListener(v -> skip(30000, true));
        forward60.setOnClickListener(v -> skip(60000, true));
        backward5.setOnClickListener(v -> skip(5000, false));
        backward30.setOnClickListener(v -> skip(30000, false));
        backward60.setOnClickListener(v -> skip(60000, false));
    }

    /**
     * Deletes the file at sFilePath by the method the trash preference selects. Only a successful
     * delete ends playback and leaves the screen.
     */
    public final void deleteCurrentFile() {
        File file = new File(sFilePath);
        boolean toggleTrash = SoundRecorderPreferenceActivity.getToggleTrash(mActivity);
        boolean deleted = true;
        // In trash mode the file is moved; if it still exists afterwards it is deleted outright.
        // Success means the path no longer exists.
        if (toggleTrash) {
            StorageHelper.moveToTrash(mActivity, null, file);
            if (file.exists()) {
                file.delete();
            }
            deleted = !file.exists();
        } else if (file.delete()) {
            UtilsFun.sendBroadcastFile(mActivity, sFilePath);
        } else {
            deleted = false;
        }
        // Releasing before going back frees the player that was reading the removed file. The
        // interstitial check below runs whether or not the delete worked.
        if (deleted) {
            releasePlayer();
            onBackPressed();
        }
        if (InterstitialPolicy.canShow(mActivity) && AdsManager.interstitialAd != null && AdsHelper.isAdsEnabled(mActivity)) {
            AdsManager.interstitialAd.show(this);
        }
    }

    /**
     * Never returns null; a missing list yields a new empty list that is not stored.
     */
    public ArrayList<RecordingItem> getFileList() {
        ArrayList<RecordingItem> list = mFileList;
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Finds the views, sets the speed, repeat and auto-next icons from the saved preferences,
     * spaces the side buttons and attaches every listener.
     */
    public final void initViews() {
        mFirstDot = (ImageView) findViewById(R.id.ic_dot_first);
        mSecondDot = (ImageView) findViewById(R.id.ic_dot_second);
        mAutoNextButton = (ImageView) findViewById(R.id.btn_auto_next);
        mAutoNextButton.setOnClickListener(mAutoNextClickListener);
        mRepeatButton = (ImageView) findViewById(R.id.btn_repeat);
        mStopButton = (ImageView) findViewById(R.id.btn_stop);
        mSpeedButton = (ImageView) findViewById(R.id.btn_speed_control);
        updateSpeedButton();
        if (SoundRecorderPreferenceActivity.getAutoNext(mActivity)) {
            mAutoNextButton.setImageResource(R.drawable.btn_auto_next_en);
        }
        if (SoundRecorderPreferenceActivity.getAutoRepeat(mActivity)) {
            mRepeatButton.setImageResource(R.drawable.btn_repeat_all);
        }
        mPlayPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        mPlayPauseLayout = (RelativeLayout) findViewById(R.id.ln_play_pause);
        mLastButton = (ImageButton) findViewById(R.id.btn_last);
        mFirstButton = (ImageButton) findViewById(R.id.btn_first);
        mBackwardButton = (ImageButton) findViewById(R.id.btn_backward);
        mForwardButton = (ImageButton) findViewById(R.id.btn_forward);
        mSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        mElapsedText = (TextView) findViewById(R.id.elapse_time);
        mDurationText = (TextView) findViewById(R.id.duration_time);
        mBackImage = (ImageView) findViewById(R.id.image_back);
        mSplitImage = (ImageView) findViewById(R.id.image_split);
        mShareImage = (ImageView) findViewById(R.id.image_upload);
        mDeleteImage = (ImageView) findViewById(R.id.image_delete);
        mAdsLayout = (LinearLayout) findViewById(R.id.layout_ads);
        // Margin derives from the pause icon's bitmap width divided by density, minus an eighth.
        // For example, a 64-wide result gives 64 - 8 = 56, used as left margin for stop and repeat
        // and right margin for auto-next and speed.
        int buttonWidth = (int) (((BitmapDrawable) getResources().getDrawable(R.drawable.btn_pause)).getBitmap().getWidth()
                / mActivity.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = buttonWidth - buttonWidth / 8;
        leftParams.setMargins(margin, 0, 0, 0);
        // One LayoutParams object is shared by stop and repeat, and another by auto-next and
        // speed, so changing one changes its partner.
        mStopButton.setLayoutParams(leftParams);
        mRepeatButton.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0, 0, margin, 0);
        mAutoNextButton.setLayoutParams(rightParams);
        mSpeedButton.setLayoutParams(rightParams);
        mFirstButton.setOnClickListener(mPreviousClickListener);
        mLastButton.setOnClickListener(mNextClickListener);
        mBackwardButton.setOnClickListener(mBackwardClickListener);
        mForwardButton.setOnClickListener(mForwardClickListener);
        mPlayPauseButton.setOnClickListener(mPlayPauseClickListener);
        mPlayPauseLayout.setOnClickListener(mPlayPauseClickListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mBackImage.setOnClickListener(mBackClickListener);
        mShareImage.setOnClickListener(mShareClickListener);
        mDeleteImage.setOnClickListener(mDeleteClickListener);
        mSplitImage.setOnClickListener(mSplitClickListener);
        mRepeatButton.setOnClickListener(mRepeatClickListener);
        mStopButton.setOnClickListener(mStopClickListener);
        mSpeedButton.setOnClickListener(mSpeedClickListener);
    }

    /**
     * isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    public final boolean isActivityFinishing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        }
        return isFinishing();
    }

    /**
     * Code 1 goes to onPlaying, 2 to the paused blink and 3 to onStopped. Other codes, and any
     * call after the screen starts finishing, are ignored.
     */
    @Override
    public void onPlayStateChanged(int state) {
        if (isActivityFinishing()) {
            return;
        }
        if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    onStopped();
                }
            } else {
                updateBlinkState(0);
            }
        } else {
            onPlaying();
        }
    }

    /**
     * Passthrough to the service; ignored while unbound.
     */
    public void setPlayerOption(int option) {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.setOption(option);
        }
    }

    /**
     * Creates a fresh adapter for the given mode (1 single, 2 multi, as the setup methods pass)
     * and keeps the two page dots in step with the selected page.
     */
    public final void setupViewPager(int mode) {
        mPagerAdapter = new PlayPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setMode(mode);
        mViewPager = (ViewPagerFilePlay) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                if (mCurrentPage == 0) {
                    mFirstDot.setImageResource(R.drawable.ic_dot_sel);
                    mSecondDot.setImageResource(R.drawable.ic_dot);
                } else if (mCurrentPage == 1) {
                    mSecondDot.setImageResource(R.drawable.ic_dot_sel);
                    mFirstDot.setImageResource(R.drawable.ic_dot);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    /**
     * Integer division truncates to whole seconds. For example, 65432 ms is 65 s, shown as
     * "01:05". From 3600 s the hour form uses mTimerFormat: 3725000 ms gives hours 1, minutes 2,
     * seconds 5.
     */
    public final void updateElapsedTime(int millis) {
        long seconds = millis / 1000;
        String text = seconds >= 3600L
                ? String.format(Locale.US, mTimerFormat, Long.valueOf(seconds / 3600L), Long.valueOf(seconds / 60L % 60L),
                Long.valueOf(seconds % 60L))
                : String.format(Locale.US, "%02d:%02d", Long.valueOf(seconds / 60L % 60L), Long.valueOf(seconds % 60L), Locale.US);
        mElapsedText.setText(text);
    }

    /**
     * Code 1 stops blinking and leaves the button visible. Any other code shows the pause drawable
     * and schedules the blink after 300 ms.
     */
    public final void updateBlinkState(int state) {
        if (state == 1) {
            mBlinkHandler.removeCallbacks(mBlinkRunnable);
            mPlayPauseButton.setVisibility(View.VISIBLE);
            return;
        }
        mPlayPauseButton.setImageResource(R.drawable.btn_pause);
        mBlinkHandler.postDelayed(mBlinkRunnable, 300L);
    }

    /**
     * Seeks only while bound, then updates the label. A seek after a stop clears the flag and
     * starts the paused blink.
     */
    public final void seekTo(int position) {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.seekTo(position);
            updateElapsedTime(position);
            if (mIsStopped) {
                mIsStopped = false;
                updateBlinkState(0);
            }
        }
    }

    /**
     * Shows name, modification date, path, size and duration for an existing file. java.sql.Date
     * prints in yyyy-mm-dd form. Nothing shows for null or a missing file.
     */
    public void showFileDetails(RecordingItem item) {
        if (item != null && item.getFile().exists()) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_detail);
            File file = item.getFile();
            ((TextView) dialog.findViewById(R.id.dialog_detail_name))
                    .setText(getResources().getString(R.string.file_name_dialog) + ": " + file.getName());
            ((TextView) dialog.findViewById(R.id.dialog_detail_time_creat))
                    .setText(getResources().getString(R.string.create_time) + " " + new Date(file.lastModified()));
            ((TextView) dialog.findViewById(R.id.dialog_detail_location))
                    .setText(getResources().getString(R.string.save_location) + ": " + file.getPath());
            ((TextView) dialog.findViewById(R.id.dialog_detail_size))
                    .setText(getResources().getString(R.string.file_size_string) + " " + MainActivity.formatFileSize(file.length()));
            ((TextView) dialog.findViewById(R.id.dialog_detail_duration))
                    .setText(getResources().getString(R.string.duration) + " " + getDurationText(file.getPath()));
            TextView noteText = (TextView) dialog.findViewById(R.id.note_location);
            // The storage note is chosen from sFilePath, the current track, rather than from the
            // item passed in.
            if (sFilePath.contains(mExternalStoragePath)) {
                noteText.setText(UtilsFun.noteStorage(this, false));
            } else {
                noteText.setText(UtilsFun.noteStorage(this, true));
            }
            dialog.show();
        }
    }

    @Override
    public void onTrackChanged(int index, RecordingItem item) {
        if (!isActivityFinishing() && item != null) {
            sFilePath = item.getFile().getAbsolutePath();
            mCurrentIndex = index;
            mCurrentItem = item;
            refreshPager();
            mSeekBar.setMax(mPlayerService.getDuration());
            mSeekBar.setProgress(0);
            mElapsedText.setText("00:00");
            mDurationText.setText(formatDuration((long) mPlayerService.getDuration()));
            updateNavigationButtons();
        }
    }

    /**
     * Sub-second lengths round up to 1 s, so a 400 ms clip shows "00:01" rather than "00:00". For
     * example, 125000 ms gives "02:05", and 3725000 ms goes through mTimerFormat with 1, 2 and 5.
     */
    public final String formatDuration(long millis) {
        long seconds = millis / 1000L;
        if (seconds == 0L) {
            seconds = 1L;
        }
        return seconds >= 3600L
                ? String.format(Locale.US, mTimerFormat, Long.valueOf(seconds / 3600L), Long.valueOf(seconds / 60L % 60L),
                Long.valueOf(seconds % 60L))
                : String.format(Locale.US, "%02d:%02d", Long.valueOf(seconds / 60L % 60L), Long.valueOf(seconds % 60L));
    }

    /**
     * Plain warning dialog whose OK button only dismisses it; returned so callers can keep a
     * handle.
     */
    public final AlertDialog showAlert(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * A null path shows a warning instead. Otherwise it sends the content URI from StorageHelper
     * as an audio/mpeg stream through a chooser, and any exception inside is only printed.
     */
    public final void shareFile(String path) {
        try {
            if (path != null) {
                new File(path);
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    intent.putExtra(Intent.EXTRA_STREAM, StorageHelper.getShareUri(mActivity, new File(path)));
                    intent.setType("audio/mpeg");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.common_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showAlert(getResources().getString(R.string.title_warning), "No file was selected!");
            }
        } catch (Exception e) {
            showAlert(getResources().getString(R.string.title_warning),
                    getResources().getString(R.string.error_to_send_file));
            e.printStackTrace();
        }
    }

    /**
     * Passthrough to the service; ignored while unbound.
     */
    public final void setPlaySpeed(float speed) {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.setSpeed(speed);
        }
    }

    /**
     * For a forward skip that reaches or passes the end, the bar and label show zero while the
     * service still receives the computed target. For example, duration 60000, position 50000 and
     * a 30000 step give 80000, so the bar shows 0 and seekTo gets 80000.
     */
    public final void skip(int millis, boolean forward) {
        PlayerService service = mPlayerService;
        if (service == null) {
            return;
        }
        try {
            if (forward) {
                int duration = service.getDuration();
                int newPosition = mPlayerService.getCurrentPosition() + millis;
                if (newPosition >= duration) {
                    mSeekBar.setProgress(0);
                    updateElapsedTime(0);
                } else {
                    mSeekBar.setProgress(newPosition);
                    updateElapsedTime(newPosition);
                }
                mPlayerService.seekTo(newPosition);
                if (mIsStopped) {
                    mIsStopped = false;
                    updateBlinkState(0);
                }
            } else {
                // Backward works the same way: position 12000 minus 30000 is -18000, so the bar
                // and label show zero and seekTo receives -18000. Unlike forward, this path leaves
                // mIsStopped unchanged.
                int newPosition = service.getCurrentPosition() - millis;
                if (newPosition < 0) {
                    mSeekBar.setProgress(0);
                    updateElapsedTime(0);
                } else {
                    mSeekBar.setProgress(newPosition);
                    updateElapsedTime(newPosition);
                }
                mPlayerService.seekTo(newPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public final String getDurationText(String filePath) {
        String text = "00:00";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                if (duration == null) {
                    return "00:00";
                }
                long seconds = Long.parseLong(duration) / 1000L;
                text = seconds >= 3600L
                        ? String.format(Locale.US, "%02d:%02d:%02d", Long.valueOf(seconds / 3600L),
                        Long.valueOf(seconds / 60L % 60L), Long.valueOf(seconds % 60L))
                        : String.format(Locale.US, "%02d:%02d", Long.valueOf(seconds / 60L % 60L), Long.valueOf(seconds % 60L));
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "00:00";
        }
    }

    /**
     * Loads one native ad into the container. Each call first clears mNativeAd, and an empty id
     * array returns at once.
     */
    public void loadNativeAd(int[] adUnitIds, int layoutId, ViewGroup container) {
        mNativeAd = null;
        if (adUnitIds.length <= 0) {
            return;
        }
        if (AdsHelper.isAdsEnabled(this) && container != null) {
            // the second id is only used for the retry after a failed load
            String adUnitId = AdsConfig.isTestMode ? getString(R.string.native_test_id)
                    : mAdRetryCount == 0 ? getString(adUnitIds[0]) : adUnitIds.length > 1 ? getString(adUnitIds[1]) : getString(adUnitIds[0]);
            NativeAdRequester.Builder builder = new NativeAdRequester.Builder(this, adUnitId);
            builder.setOnLoadedListener(new NativeAdItem.OnLoadedListener() {
                @Override
                public void onLoaded(NativeAdItem ad) {
                    // If the screen closed or ads were turned off while loading, the ad is
                    // destroyed rather than kept, so mNativeAd only holds an ad that is shown.
                    if (isActivityFinishing()) {
                        ad.destroy();
                        return;
                    }
                    if (AdsHelper.isAdsEnabled(FilePlayActivity2.this)) {
                        mNativeAd = ad;
                        AdsHelper.showNativeAd(FilePlayActivity2.this, ad, layoutId, container);
                    } else {
                        mNativeAd = null;
                        ad.destroy();
                    }
                }
            });
            builder.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    // Allows one retry, and only with two ids. For example, with ids {A, B}: A
                    // fails, the count becomes 1 and B is loaded; if B fails, the count resets to
                    // 0 and loading stops.
                    if (FilePlayActivity2.this.mAdRetryCount < 1 && adUnitIds.length > 1) {
                        FilePlayActivity2.this.mAdRetryCount++;
                        FilePlayActivity2.this.loadNativeAd(adUnitIds, layoutId, container);
                    } else {
                        FilePlayActivity2.this.mAdRetryCount = 0;
                        FilePlayActivity2.this.mNativeAd = null;
                    }
                }
            });
            builder.build().load(new AdRequest.Builder().build(), 1);
        }
    }

    /**
     * Passthrough to the service; ignored while unbound.
     */
    public void setRange(int first, int second) {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.setRange(first, second);
        }
    }

    /**
     * Passthrough to the service; ignored while unbound.
     */
    public void updateItem(RecordingItem item) {
        PlayerService service = mPlayerService;
        if (service != null) {
            service.updateItem(item);
        }
    }
}
