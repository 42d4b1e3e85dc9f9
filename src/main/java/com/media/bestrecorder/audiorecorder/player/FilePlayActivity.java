/*
 * Plays audio recordings through a bound PlayerService and mirrors its state on screen. onCreate
 * reads one of three intent shapes: a list position, a single file path, or the START_ACTION_SHOW
 * action. For the first two it checks the file on an io thread, then either hands the playlist to
 * an already-bound service or starts and binds one, with connectionMode telling onServiceConnected
 * what to do. The service reports back through the PlaybackListener callbacks, which drive the
 * seek bar, time labels, pager pages and navigation buttons. Every RxJava task goes through
 * trackTask so onDestroy can dispose it, and native and interstitial ads load only while
 * FeatureGate allows.
 */
package com.media.bestrecorder.audiorecorder.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.main.ListFileActivity;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;
import com.media.bestrecorder.audiorecorder.ui.ViewPagerFilePlay;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.AdTestConfig;
import unnamed.BaseFragment;
import unnamed.DurationCache;
import unnamed.FeatureGate;
import unnamed.FilePagerAdapter;
import unnamed.FileUtils;
import unnamed.InsetsHelper;
import unnamed.InterstitialCap;
import unnamed.ItemRegistry;
import unnamed.RecordItem;
import unnamed.RefreshableFragment;

@SuppressLint("NonConstantResourceId")
public class FilePlayActivity extends FragmentActivity
        implements PlayerService.PlaybackListener
{
    /**
     * Set in onCreate and cleared in onDestroy, so isActivityGone can report on the live activity
     * without holding a reference of its own.
     */
    public static FilePlayActivity instance;

    // ── State ──────────────────────────────────────────────────────────────
    public final String savePositionKey  = "KEY_SAVE_POSITION";
    /**
     * Holds every subscription passed to trackTask; onDestroy clears it so no io result reaches a
     * destroyed activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest subscription per key, so a new task under the same key can dispose the one it
     * replaces.
     */
    public final Map<String, Disposable> pendingTasks = new HashMap<>();

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onDestroy, which is
     * why every control checks it before use.
     */
    public PlayerService playerService;
    public ArrayList<RecordItem> fileList;
    public RecordItem currentFile;
    public RecordItem fileToDelete;
    /**
     * Tells onServiceConnected what to do once binding finishes. 1 gives the service the list with
     * start mode 2, 2 adopts the service's own playlist, and 3 gives it one file in
     * MODE_SINGLE_FILE. It is reset to 0 after each connection.
     */
    public int connectionMode;
    /**
     * True when onRestoreInstanceState ran before the pager adapter existed; the mode 2 branch of
     * onServiceConnected then calls restore and clears it.
     */
    public boolean restoredState = false;
    /**
     * While true, seek bar changes are dropped because an elapsed-time update is already posted;
     * setElapsedText clears it.
     */
    public boolean updatingProgress = false;
    /**
     * Loaded in onCreate from a string resource and formatted with three arguments: hours, minutes
     * and seconds.
     */
    public String timerFormat = "";
    public String externalStoragePath;
    public Toast toast;
    /**
     * True until the first onResume ends, so that resume does not start the paused blink before
     * the service has reported any state.
     */
    public boolean firstResume;
    /**
     * Pager page index; only pages 0 and 1 have dots.
     */
    public int currentPage = 0;
    public InterstitialAd interstitialAd;
    /**
     * Assigned in onCreate before readViews, which reads preferences through it.
     */
    public FilePlayActivity activityContext;

    /**
     * Created with the activity, so its callbacks run on the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * While the service plays, each run writes the position into the seek bar and posts itself
     * again on the next animation frame. Once playback stops it does not post again, so
     * showPlaying has to restart it.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            if (progressSeekBar == null || playerService == null) return;
            if (playerService.isPlaying()) {
                int pos = playerService.getPosition();
                // A negative position from the service is shown as 0.
                if (pos < 0) pos = 0;
                progressSeekBar.setProgress(pos);
                progressSeekBar.postOnAnimation(this);
            }
        }
    };

    // ── Listeners ──────────────────────────────────────────────────────────
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Also fires for programmatic changes from progressUpdater and the skip buttons. The flag
        // makes one pending post cover a burst of changes, and the label shows the value captured
        // when that post was made.
        @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (updatingProgress) return;
            updatingProgress = true;
            elapseTimeView.post(() -> applyProgress(progress));
        }
        @Override public void onStartTrackingTouch(SeekBar bar) {
            // The updater can be queued on the handler (postDelayed) or on the bar itself
            // (postOnAnimation). Both are removed so it cannot move the thumb while the user drags
            // it.
            handler.removeCallbacks(progressUpdater);
            bar.removeCallbacks(progressUpdater);
        }
        @Override public void onStopTrackingTouch(SeekBar bar) {
            // The service seeks only once, on release, not on every drag step.
            seekTo(bar.getProgress());
            // Restarts position polling after 300 ms; it keeps going only if the service is
            // playing.
            handler.postDelayed(progressUpdater, 300);
        }

        public final void applyProgress(int progress) {
            showElapsed(progress);
        }
    };

    public final View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Captured before the dialog opens so Cancel can put this value back.
            float currentSpeed = RecorderPreference.getSpeedPlay(activityContext);

            Dialog dialog = new Dialog(FilePlayActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_control_speed_media);

            SeekBar seekBar = dialog.findViewById(R.id.speed_seekbar);
            // The 0 to 150 range is mapped with an offset of 0.5, giving speeds from 0.5 to 2.0.
            seekBar.setMax(150); 
            TextView tvSpeed = dialog.findViewById(R.id.tv_speed);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // For example, progress 75 gives 0.5 + 0.75 = 1.25.
                        float speed = 0.5f + (progress / 100f);
                        float rounded = FileUtils.roundTwoDecimals(speed);
                        tvSpeed.setText(String.valueOf(rounded));
                        
                        // This is the activity's speed label; the dialog's own tvSpeed local is
                        // set a few lines above.
                        FilePlayActivity.this.tvSpeed.setText(rounded + "x");
                        // Each drag step is applied and saved at once, so OK only has to close the
                        // dialog.
                        applySpeed(rounded);
                        RecorderPreference.setSpeedPlay(activityContext, rounded);
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar bar) {}
                @Override public void onStopTrackingTouch(SeekBar bar) {}
            });

            // Inverse of the mapping above: 1.25 gives (1.25 − 0.5) × 100 = 75. Because this call
            // is not from the user, the listener does not re-apply the speed.
            seekBar.setProgress((int)((currentSpeed - 0.5f) * 100));
            tvSpeed.setText(String.valueOf(currentSpeed));

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog.dismiss(); }
            });

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Restore to original speed if cancelled
                    FilePlayActivity.this.tvSpeed.setText(currentSpeed + "x");
                    applySpeed(currentSpeed);
                    RecorderPreference.setSpeedPlay(activityContext, currentSpeed);
                    dialog.dismiss();
                }
            });
            
            // Restore sets speed 1.0 on the label, the service and the preference, then closes.
            dialog.findViewById(R.id.tv_restore).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    FilePlayActivity.this.tvSpeed.setText("1.0x");
                    applySpeed(1.0f);
                    RecorderPreference.setSpeedPlay(activityContext, 1.0f);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    };

    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // The dialog opens only for a current file that still exists on disk.
            if (currentFile != null && currentFile.getFile().exists()) {
                String fileName = currentFile.name;
                Dialog dialog = new Dialog(activityContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_delete_a_file);
                TextView textView = dialog.findViewById(R.id.name_file);
                textView.setText(fileName);

                TextView okButton = dialog.findViewById(R.id.btn_ok);
                TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // fileToDelete keeps the clone taken here. deleteSelectedFile reads it
                        // later, possibly after an access request returns in onActivityResult, by
                        // which time currentFile may have changed.
                        fileToDelete = currentFile.clone();
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(currentFile.getFile());
                        // When either access helper returns true, the dialog only closes and
                        // deletion waits for the request's result. For the trash path,
                        // onActivityResult with shareRequestCode calls deleteSelectedFile.
                        if (RecorderPreference.getToggleTrash(activityContext)) {
                            if (FileUtils.requestWriteAccessForFiles(FilePlayActivity.this, arrayList, FileUtils.shareRequestCode)) {
                                dialog.dismiss();
                                return;
                            }
                        } else if (FileUtils.requestDeleteAccess(FilePlayActivity.this, arrayList)) {
                            dialog.dismiss();
                            return;
                        }
                        // No access request was needed, so deletion starts at once on an io
                        // thread.
                        deleteSelectedFile();
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    public final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            try {
                if (playerService != null) {
                    // Playback is paused before the editor opens over this screen.
                    playerService.pause();
                }
                if (currentFile != null) {
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(currentFile.path));
                    intent.setClassName(FilePlayActivity.this.getPackageName(), RingtoneEditActivity.class.getName());
                    // Request code 1 is matched in onActivityResult, which loads the file path the
                    // editor returns.
                    FilePlayActivity.this.startActivityForResult(intent, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Repeated taps in quick succession are ignored so only one share chooser opens.
            if (FileUtils.isRapidClick()) {
                return;
            }
            try {
                shareFile(currentFile.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            onBackPressed();
        }
    };

    public final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Taps before the service is bound do nothing.
            if (playerService == null) return;
            try {
                if (playerService.isPlaying()) {
                    playerService.pause();
                } else {
                    playerService.play();
                }
            } catch (Exception e) {  }
        }
    };

    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (playerService != null) playerService.skipNext();
        }
    };

    public final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (playerService == null) return;
            try {
                int duration = playerService.getDuration();
                // Step size follows track length: 20 s from 300000 ms, 10 s from 200000 ms, else 5
                // s. For example, a 240000 ms track steps by 10000 ms.
                int skip = duration >= 300000 ? 20000 : (duration >= 200000 ? 10000 : 5000);
                int target = playerService.getPosition() - skip;
                // Clamped at 0. The forward listener below does not clamp, and there
                // SeekBar.setProgress limits the thumb to the bar's max.
                if (target < 0) target = 0;
                playerService.seekAndBroadcast(target);
                // Setting progress here also runs seekBarListener, which refreshes the
                // elapsed-time label.
                progressSeekBar.setProgress(target);
            } catch (Exception e) {  }
        }
    };

    public final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (playerService == null) return;
            try {
                int duration = playerService.getDuration();
                int skip = duration >= 300000 ? 20000 : (duration >= 200000 ? 10000 : 5000);
                int target = playerService.getPosition() + skip;
                playerService.seekAndBroadcast(target);
                progressSeekBar.setProgress(target);
            } catch (Exception e) {  }
        }
    };

    public final View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (playerService != null) playerService.rewindTrack();
        }
    };

    public final View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (playerService != null) playerService.stopPlayback();
        }
    };

    public final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Flips the saved preference and its icon; cancelToast removes the previous toast so
            // only one message shows.
            if (RecorderPreference.getAutoRepeat(activityContext)) {
                RecorderPreference.setAutoRepeat(activityContext, false);
                repeatButton.setImageResource(R.drawable.ic_repeat_dis);
                if (UtilsFun.isContextValid(activityContext)) {
                    cancelToast();
                    toast = Toast.makeText(activityContext, getResources().getString(R.string.repeat_off), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                RecorderPreference.setAutoRepeat(activityContext, true);
                repeatButton.setImageResource(R.drawable.ic_repeat_24);
                if (UtilsFun.isContextValid(activityContext)) {
                    cancelToast();
                    toast = Toast.makeText(activityContext, getResources().getString(R.string.repeat_on), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    };

    public final View.OnClickListener autoNextClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Same toggle pattern as repeat, for the auto-next preference.
            if (RecorderPreference.getAutoNext(activityContext)) {
                RecorderPreference.setAutoNext(activityContext, false);
                autoNextButton.setImageResource(R.drawable.ic_auto_next_dis);
                if (UtilsFun.isContextValid(activityContext)) {
                    cancelToast();
                    toast = Toast.makeText(activityContext, getResources().getString(R.string.auto_next_off), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                RecorderPreference.setAutoNext(activityContext, true);
                autoNextButton.setImageResource(R.drawable.ic_auto_next);
                if (UtilsFun.isContextValid(activityContext)) {
                    cancelToast();
                    toast = Toast.makeText(activityContext, getResources().getString(R.string.auto_next_on), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    };

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to PlayerService.LocalBinder to reach the service instance
            // directly.
            PlayerService.LocalBinder localBinder = (PlayerService.LocalBinder) iBinder;
            playerService = localBinder.getService();
            if (playerService != null) {
                // Mode 1 comes from the list intent: the service gets the whole list with the
                // chosen file and start mode 2, then is asked to report the track.
                if (connectionMode == 1) {
                    playerService.setPlaylist(fileList, currentFile, 2); 
                    playerService.setListener(FilePlayActivity.this);
                    playerService.requestTrackUpdate();
                } else if (connectionMode == 2) {
                    // Mode 2 rebuilds the screen from the service's state, after a restore or for
                    // START_ACTION_SHOW, so the list is copied from the service.
                    fileList = new ArrayList(playerService.getPlaylist());
                    Log.d("playact2", "ACTION_AFTER_BIND_SHOW, list file: " + fileList.size());
                    currentFile = playerService.getCurrentTrack();
                    // The page count follows the service's start mode: one page for a single file,
                    // two otherwise.
                    if (playerService.getStartMode() == PlayerService.MODE_SINGLE_FILE) {
                        showSingleMode();
                    } else {
                        showMultipleMode();
                    }

                    RecordItem currentTrack = playerService.getCurrentTrack();
                    // With no track and an empty playlist there is nothing to show, so the service
                    // is stopped and the activity leaves.
                    if (currentTrack == null && fileList.isEmpty()) {
                        Log.d("playact2", "ACTION_AFTER_BIND_SHOW, close activity because no data");
                        FilePlayActivity.this.stopService(new Intent(FilePlayActivity.this, PlayerService.class));
                        FilePlayActivity.this.onBackPressed();
                        return;
                    }
                    // showSingleMode or showMultipleMode has just created the adapter, so a
                    // restore deferred by onRestoreInstanceState can run now.
                    if (restoredState) {
                        pagerAdapter.restore();
                        restoredState = false;
                    }
                    // onTrackChanged resets the bar to 0, so the real position is set after it.
                    onTrackChanged(0, currentTrack);
                    int pos = playerService.getPosition();
                    progressSeekBar.setProgress(pos);
                    // Maps service state to the status codes: playing gives 1; stopped at position
                    // 0 gives 3; otherwise 2. For example, paused at 0 counts as stopped, and
                    // paused at 42000 counts as paused.
                    int newState = playerService.isPlaying() ? 1 : (pos == 0 ? 3 : 2);
                    onPlaybackStatus(newState);
                    // The listener is attached only after the screen shows the current state.
                    playerService.setListener(FilePlayActivity.this);
                } else if (connectionMode == 3) {
                    // Mode 3 gives the service a one-item playlist in MODE_SINGLE_FILE.
                    playerService.setPlaylist(fileList, currentFile, PlayerService.MODE_SINGLE_FILE); 
                    playerService.setListener(FilePlayActivity.this);
                    playerService.requestTrackUpdate();
                }
                // Reset so a later reconnection does not repeat the setup.
                connectionMode = 0;
            }
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, the controls' null checks turn them into no-ops until
            // the service binds again.
            playerService = null;
        }
    };

    // ── Views ──────────────────────────────────────────────────────────────
    public FilePagerAdapter pagerAdapter;
    public ViewPagerFilePlay viewPager;
    public ImageView dotFirst;
    public ImageView dotSecond;
    public ImageView autoNextButton;
    public ImageView repeatButton;
    public ImageView playPauseButton;
    public ImageView lastButton;
    public ImageView firstButton;
    public ImageView speedControlButton; 
    @BindView(R.id.tv_speed) TextView tvSpeed; 
    
    public LinearLayout adsLayout;
    @BindView(R.id.image_delete) ImageView imageDelete;
    @BindView(R.id.image_upload) ImageView imageUpload;
    @BindView(R.id.image_split) ImageView imageSplit;
    @BindView(R.id.view_loading) View      viewLoading;
    
    public SeekBar progressSeekBar;
    public TextView elapseTimeView;
    public TextView durationView;
    public NativeAd nativeAd;

    /**
     * Besides user swipes, setupPager calls onPageSelected 50 ms after setup so the dots match the
     * restored page.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override public void onPageScrollStateChanged(int state) {}
        @Override public void onPageSelected(int newPage) {
            // A BaseFragment from the adapter is told it is selected; the dots are then updated
            // for pages 0 and 1 only.
            Fragment fragment = pagerAdapter.getItem(newPage);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setPageSelected(true);
            }
            currentPage = newPage;
            if (currentPage == 0) {
                dotFirst.setImageResource(R.drawable.ic_circle_24);
                dotSecond.setImageResource(R.drawable.ic_uncircle_24);
            } else if (currentPage == 1) {
                dotSecond.setImageResource(R.drawable.ic_circle_24);
                dotFirst.setImageResource(R.drawable.ic_uncircle_24);
            }
        }
    };

    // ── Lifecycle ──────────────────────────────────────────────────────────
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. ButterKnife.bind must come before readViews, which uses the bound
        // tvSpeed and image fields. activityContext must be set before readViews reads preferences
        // through it. timerFormat must be loaded before any track reaches onTrackChanged.
        super.onCreate(savedInstanceState);
        instance = this;
        firstResume = true;
        applyTransition();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        // The window draws behind the system bars, and InsetsHelper pads the root view for them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));
        activityContext = this;
        readViews();
        setupSkipButtons();
        hideAdsOnSmallScreen();
        timerFormat = getString(R.string.timer_format_remain);

        if (savedInstanceState != null) {
            // The restored page is applied by setupPager's delayed onPageSelected call.
            currentPage = savedInstanceState.getInt(savePositionKey);
        }

        // The list branch copies ItemRegistry.items and picks the file at the position extra,
        // default 0. A bad position throws, and the catch reports a play error.
        if (getIntent().hasExtra(ListFileActivity.extraFileInfoKey)) {
            try {
                fileList = new ArrayList<RecordItem>(ItemRegistry.items);
                int position = getIntent().getExtras().getInt(ListFileActivity.extraFileInfoPostKey, 0);
                currentFile = fileList.get(position);
                showMultipleMode();
                // The loading overlay disables edit, delete and share until the existence check
                // returns.
                showLoading(true);
                // The key "checkFileExit" is shared by three callers, so a newer check disposes
                // any older one still pending.
                trackTask("checkFileExit",
                    Single.fromCallable(() -> checkCurrentFileExists())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(exists -> handleFileCheckResult(savedInstanceState, exists))
                );
            } catch (Exception e) {
                showPlayError();
            }
        } else if (getIntent().hasExtra("extra_string_file_path")) {
            try {
                String filePath = getIntent().getExtras().getString("extra_string_file_path");
                RecordItem recordItem = new RecordItem(filePath);
                File file = new File(filePath);
                recordItem.name = file.getName();
                recordItem.lastModified = file.lastModified();
                recordItem.size = file.length();
                fileList = new ArrayList<>();
                fileList.add(recordItem);
                currentFile = recordItem;
                showSingleMode();
                showLoading(true);
                trackTask("checkFileExit",
                    Single.fromCallable(() -> checkFileExistsForPath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(exists -> handleFileCheckResultForPath(savedInstanceState, exists))
                );
            } catch (Exception e2) {
            }
        } else if ("START_ACTION_SHOW".equals(getIntent().getAction())) {
            if (playerService == null) {
                connectionMode = 2;
                Intent intent = new Intent(this, PlayerService.class);
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
        // showDetailDialog compares file paths with this to choose its storage note.
        externalStoragePath = Environment.getExternalStorageDirectory().toString();
        if (FeatureGate.canShowAds(this)) {
            // Posted so the native ad request runs after onCreate returns.
            handler.post(() -> loadNativeAd());
            onAdsEnabled();
            loadInterstitial(getString(R.string.inter_full_del_2));
        }
    }

    @Override
    public void onDestroy() {
        // Pending tasks and handler messages go first so no late callback touches views during
        // teardown.
        disposables.clear();
        pendingTasks.clear();
        handler.removeCallbacksAndMessages(null);
        instance = null;
        if (playerService != null) {
            playerService.setListener(null);
            try {
                // unbindService throws IllegalArgumentException when nothing is bound, hence the
                // try. The service is stopped only when isControllerReady reports false.
                unbindService(serviceConnection);
                if (!playerService.isControllerReady()) {
                    stopService(new Intent(this, PlayerService.class));
                }
            } catch (Exception e) {}
            playerService = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playPauseButton != null) {
            // Stops the paused blink while the activity is in the background.
            playPauseButton.animate().cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribing under fixed keys disposes the previous resume's subscriptions instead of
        // adding new ones.
        trackTask("keepScreen", FileUtils.subscribeKeepScreenOn(this));
        trackTask("setBg", FileUtils.subscribeBackground(this));
        // After returning to a track paused mid-way, the blink resumes. The first resume is
        // skipped because onPlaybackStatus sets the button after binding.
        if (!firstResume && playerService != null && !playerService.isPlaying() && playerService.getPosition() > 0) {
             animatePlayButton(0);
        }
        firstResume = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With an adapter, restore runs now; without one, restoredState defers it until
        // onServiceConnected builds the pager.
        if (pagerAdapter != null) {
            restoredState = false;
            pagerAdapter.restore();
        } else {
            restoredState = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Only saved once the pager exists; onCreate then restores currentPage from it.
            outState.putInt(savePositionKey, viewPager.getCurrentItem());
        }
    }

    @OnClick(R.id.view_loading)
    public void onViewLoadingClicked() {
        // Tapping the loading overlay closes the activity.
        finish();
    }

    // ── PlaybackListener callbacks ────────────────────────────────────────

    @Override
    public void onTrackChanged(int index, RecordItem track) {
        // Null tracks and callbacks that arrive while the activity is finishing or destroyed are
        // ignored.
        if (isFinishingOrDestroyed() || track == null) return;
        currentFile = track;
        refreshPages();
        // The duration comes from file metadata, read on the main thread; a failed read gives 0.
        int duration = (int) getDurationMs(track.path);
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(0);
        String durationText = formatDurationText(duration);
        durationView.setText(durationText);
        // The elapsed label is fixed at the width of the duration text so it does not shift as its
        // digits change.
        elapseTimeView.setWidth(InsetsHelper.measureTextWidth(elapseTimeView, durationText));
        updateNavigationButtons();
    }

    /**
     * Takes milliseconds and shows mm:ss, or timerFormat with hours from 3600 s. For example,
     * 125000 ms gives 125 s, shown as "02:05".
     */
    private String formatDurationText(long durationMs) {
        long secsTotal = durationMs / 1000;
        // A zero result is shown as one second, so a 400 ms file shows "00:01".
        if (secsTotal == 0) secsTotal = 1;
        // For example, 3725000 ms gives 3725 s and the arguments 1, 2 and 5 for timerFormat.
        if (secsTotal >= 3600) {
            return String.format(Locale.US, timerFormat,
                secsTotal / 3600, secsTotal / 60 % 60, secsTotal % 60);
        }
        return String.format(Locale.US, "%02d:%02d", secsTotal / 60 % 60, secsTotal % 60);
    }

    @Override
    public void onPlaybackStatus(int newState) {
        if (isFinishingOrDestroyed()) return;
        // 1 is playing, 2 is paused and 3 is stopped; other values change nothing.
        switch (newState) {
            case 1:
                showPlaying();
                break;
            case 2:
                playPauseButton.setImageResource(R.drawable.ic_play_58sdp);
                // blink the button while paused
                animatePlayButton(0); 
                break;
            case 3:
                showStopped();
                break;
        }
    }

    @Override
    public void onPlaybackEvent(int error) {
        if (isFinishingOrDestroyed()) return;
        // Only event codes 1 to 3 show the play-error toast.
        if (error >= 1 && error <= 3) {
            Toast.makeText(activityContext, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
    }

    // ── Public API ─────────────────────────────────────────────────────────

    public ArrayList<RecordItem> getFileList() {
        // With no list yet, a fresh empty list is returned; changes to it do not reach fileList.
        if (fileList == null) return new ArrayList<>();
        return fileList;
    }

    public void setCurrentTrack(RecordItem item) {
        if (playerService != null) playerService.setCurrentTrack(item);
    }

    public void showDetailDialog(RecordItem item) {
        // Returns without a dialog for a null item or a missing file.
        if (item == null || !item.getFile().exists()) return;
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
            .setText(getResources().getString(R.string.file_size_string) + " " + FileUtils.formatFileSize(file.length()));

        TextView durationTv = dialog.findViewById(R.id.dialog_detail_duration);
        // readDuration stores values with a trailing "s", which is stripped here. On a cache miss,
        // loadDuration fills the view later.
        String cached = DurationCache.get(file.getPath());
        if (!TextUtils.isEmpty(cached)) {
            durationTv.setText(getResources().getString(R.string.duration) + " " + cached.replace("s", ""));
        } else {
            loadDuration(file.getPath(), durationTv);
        }

        TextView note = dialog.findViewById(R.id.note_location);
        // The note depends on whether the path contains the external storage root captured in
        // onCreate.
        if (item.path.contains(externalStoragePath)) {
            note.setText(UtilsFun.noteStorage(this, false));
        } else {
            note.setText(UtilsFun.noteStorage(this, true));
        }
        dialog.show();
    }

    public void moveTrack(int fromIndex, int toIndex) {
        if (playerService != null) playerService.moveTrack(fromIndex, toIndex);
    }

    public void stopPlayerService() {
        if (playerService != null) playerService.stopService();
    }

    public void removeTrack(RecordItem item) {
        if (playerService != null) playerService.removeTrack(item);
    }

    public static boolean isActivityGone() {
        FilePlayActivity activity = instance;
        // Reports gone when no instance is registered or the registered one is finishing or
        // destroyed.
        if (activity == null) return true;
        return activity.isFinishingOrDestroyed();
    }

    // ── Implementation ─────────────────────────────────────────────────────

    public final void readViews() {
        dotFirst = findViewById(R.id.ic_dot_first);
        dotSecond = findViewById(R.id.ic_dot_second);
        autoNextButton = findViewById(R.id.btn_auto_next);
        autoNextButton.setOnClickListener(autoNextClickListener);
        repeatButton = findViewById(R.id.btn_repeat);
        ImageView stopButton = findViewById(R.id.btn_stop);
        
        speedControlButton = findViewById(R.id.btn_speed_control);
        // Relies on activityContext already set in onCreate.
        float currentSpeed = RecorderPreference.getSpeedPlay(activityContext);
        tvSpeed.setText(currentSpeed + "x");

        autoNextButton.setImageResource(RecorderPreference.getAutoNext(activityContext) ? R.drawable.ic_auto_next : R.drawable.ic_auto_next_dis);
        repeatButton.setImageResource(RecorderPreference.getAutoRepeat(activityContext) ? R.drawable.ic_repeat_24 : R.drawable.ic_repeat_dis);
        playPauseButton = findViewById(R.id.btn_play_pause);
        
        lastButton  = findViewById(R.id.btn_last);
        firstButton = findViewById(R.id.btn_first);
        progressSeekBar  = findViewById(R.id.progress_seekbar);
        elapseTimeView   = findViewById(R.id.elapse_time);
        durationView     = findViewById(R.id.duration_time);
        adsLayout        = findViewById(R.id.layout_ads);

        // firstButton goes to the previous track and lastButton to the next;
        // updateNavigationButtons dims them at the list ends.
        firstButton.setOnClickListener(prevClickListener);
        lastButton.setOnClickListener(nextClickListener);
        findViewById(R.id.btn_backward).setOnClickListener(rewindClickListener);
        findViewById(R.id.btn_forward).setOnClickListener(forwardClickListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        findViewById(R.id.image_back).setOnClickListener(backClickListener);
        imageUpload.setOnClickListener(shareClickListener);
        imageDelete.setOnClickListener(deleteClickListener);
        imageSplit.setOnClickListener(editClickListener);
        repeatButton.setOnClickListener(repeatClickListener);
        stopButton.setOnClickListener(stopClickListener);
        speedControlButton.setOnClickListener(speedClickListener);
    }

    public final void showMultipleMode() {
        // Two pages, with the navigation buttons set from the current file's place in the list.
        setupPager(2);
        updateNavigationButtons();
    }

    public final void showSingleMode() {
        // One page with no dots. Repeat, auto-next, previous and next are disabled and dimmed; the
        // saved repeat and auto-next preferences are left unchanged.
        setupPager(1);
        InsetsHelper.setVisible(dotFirst, false);
        InsetsHelper.setVisible(dotSecond, false);
        autoNextButton.setImageResource(R.drawable.ic_auto_next_dis);
        repeatButton.setImageResource(R.drawable.ic_repeat_dis);
        repeatButton.setEnabled(false); autoNextButton.setEnabled(false);
        repeatButton.setAlpha(0.5f);    autoNextButton.setAlpha(0.5f);
        lastButton.setEnabled(false);   firstButton.setEnabled(false);
        lastButton.setAlpha(0.5f);      firstButton.setAlpha(0.5f);
    }

    public final void setupPager(int count) {
        // The first call creates the adapter and wires the pager. Later calls only change the page
        // count, and paging is enabled only when there is more than one page.
        if (pagerAdapter == null) {
            pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), count);
            viewPager = findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(count);
            viewPager.addOnPageChangeListener(pageChangeListener);
        } else {
            pagerAdapter.setCount(count);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(count);
            viewPager.setPagingEnabled(count > 1);
        }
        // After 50 ms the dots and fragment selection are re-synced to currentPage, unless the
        // activity is already finishing.
        viewPager.postDelayed(new Runnable() {
            @Override public void run() {
                if (isFinishingOrDestroyed()) return;
                pageChangeListener.onPageSelected(currentPage);
            }
        }, 50);
    }

    public final void onAdsEnabled() {
    }

    public final void setupSkipButtons() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { }
        });
        // Each row skips by a fixed amount in milliseconds: 5, 30 or 60 seconds forward or back.
        LinearLayout forw5 = findViewById(R.id.ln_forw_5);
        LinearLayout forw30 = findViewById(R.id.ln_forw_30);
        LinearLayout forw60 = findViewById(R.id.ln_forw_60);
        LinearLayout backw5 = findViewById(R.id.ln_backw_5);
        LinearLayout backw30 = findViewById(R.id.ln_backw_30);
        LinearLayout backw60 = findViewById(R.id.ln_backw_60);

        forw5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(5000, true); }
        });
        forw30.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(30000, true); }
        });
        forw60.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(60000, true); }
        });
        backw5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(5000, false); }
        });
        backw30.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(30000, false); }
        });
        backw60.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { seekBy(60000, false); }
        });
    }

    public final void hideAdsOnSmallScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height in dp is pixels divided by density. For example, 1280 px at density 2.0 gives 640
        // dp and keeps the ads; 800 px gives 400 dp and hides them.
        int dpHeight = (int) (dm.heightPixels / dm.density);
        if (dpHeight <= 479) {
            InsetsHelper.setVisible(adsLayout, false);
        }
    }

    public final void loadNativeAd() {
        // The container is found by id and may be null; showNativeAd then returns without loading.
        showNativeAd(new int[]{R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, (ViewGroup) findViewById(R.id.ll_ads));
    }

    /**
     * Only the first ad unit id is used, or the test id when AdTestConfig.useTestIds is set. Any ad
     * already held is destroyed before a new one is requested.
     */
    public void showNativeAd(int[] adUnitIds, int layoutId, ViewGroup container) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // Checked after any held ad is destroyed, so an early return still leaves nothing behind.
        if (adUnitIds.length <= 0 || !FeatureGate.canShowAds(this) || container == null) return;

        String adId = AdTestConfig.useTestIds
            ? getString(R.string.native_test_id)
            : getString(adUnitIds[0]);

        AdLoader.Builder builder = new AdLoader.Builder(this, adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // An ad arriving after the activity started finishing is destroyed and not
                // kept.
                if (isFinishingOrDestroyed()) {
                    try { ad.destroy(); } catch (Exception ignored) {}
                    return;
                }
                // The gate is checked again at load time, since it may have changed while the
                // request was in flight.
                if (FeatureGate.canShowAds(FilePlayActivity.this)) {
                    nativeAd = ad;
                    FeatureGate.bindNativeAd(FilePlayActivity.this, ad, layoutId, container);
                } else {
                    nativeAd = null;
                    ad.destroy();
                }
            }
        }).withAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A failed load leaves no ad held.
                nativeAd = null;
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Runs on an io thread as the Callable of the list-branch check.
     */
    public final Boolean checkCurrentFileExists() {
        return currentFileExists();
    }

    public final void deleteSelectedFile() {
        // Nothing happens unless a delete target was set by the delete dialog.
        if (fileToDelete == null) return;
        trackTask("deleteFile",
            Single.fromCallable(() -> performDelete())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> handleDeleteResult(success))
        );
    }

    /**
     * Runs on an io thread. With trash on, FileUtils.enforceTrashLimit gets the file and success
     * means the file no longer exists afterwards. With trash off, success means File.delete
     * returned true, and only then is the path broadcast.
     */
    public final Boolean performDelete() {
        File file = fileToDelete.getFile();
        boolean success = true;
        if (RecorderPreference.getToggleTrash(activityContext)) {
            ArrayList<File> list = new ArrayList<>();
            list.add(file);
            FileUtils.enforceTrashLimit(activityContext, list);
            if (file.exists()) file.delete();
            if (file.exists()) success = false;
        } else {
            if (file.delete()) {
                UtilsFun.sendBroadcastFile(activityContext, fileToDelete.path);
            } else {
                success = false;
            }
        }
        return success;
    }

    public final void handleDeleteResult(Boolean success) {
        if (isFinishingOrDestroyed()) return;
        // A successful delete stops the service and leaves this screen.
        if (success) {
            stopPlayerService();
            onBackPressed();
        }
        // The interstitial is offered after any delete attempt, when the cap, a loaded ad and the
        // gate all allow.
        if (InterstitialCap.canShowInterstitial(activityContext) && interstitialAd != null && FeatureGate.canShowAds(activityContext)) {
            interstitialAd.show(this);
        }
    }

    /**
     * Runs on an io thread as the Callable of the single-path check.
     */
    public final Boolean checkFileExistsForPath() {
        return currentFileExists();
    }

    /**
     * Same flow as handleFileCheckResult, but the service gets the file in MODE_SINGLE_FILE and a
     * fresh bind uses mode 3.
     */
    public final void handleFileCheckResultForPath(Bundle savedInstanceState, Boolean fileExists) {
        showLoading(false);
        if (!fileExists) {
            showPlayError();
            return;
        }
        // An already-bound service has its playlist replaced directly.
        if (playerService != null) {
            playerService.setPlaylist(fileList, currentFile, PlayerService.MODE_SINGLE_FILE); 
            playerService.requestTrackUpdate();
        } else {
            // After a restore the service is bound with mode 2 to adopt its existing state. A
            // fresh start launches the service first and then binds with mode 3.
            if (savedInstanceState != null) {
                connectionMode = 2;
            } else {
                this.connectionMode = 3;
                startPlayerService();
            }
            bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    public final boolean currentFileExists() {
        // A null current file counts as missing.
        if (currentFile == null) return false;
        return currentFile.getFile().exists();
    }

    public final void handleFileCheckResult(Bundle savedInstanceState, Boolean fileExists) {
        showLoading(false);
        if (!fileExists) {
            showPlayError();
            return;
        }
        // Same as the path flow but for the list: start mode 2, and mode 1 for a fresh bind.
        if (playerService != null) {
            playerService.setPlaylist(fileList, currentFile, 2); 
            playerService.requestTrackUpdate();
        } else {
            if (savedInstanceState != null) {
                connectionMode = 2;
            } else {
                this.connectionMode = 1;
                startPlayerService();
            }
            bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    public final void showPlayError() {
        if (UtilsFun.isContextValid(activityContext)) {
            Toast.makeText(activityContext, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
    }

    public final void startPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        // Started with the INITSERVICE action and the foreground flag false before binding.
        intent.setAction(PlayerService.INITSERVICE);
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
        startService(intent);
    }

    public final void showLoading(boolean show) {
        InsetsHelper.setVisible(viewLoading, show);
        // The three action buttons stay disabled while the overlay is up, so they cannot act on a
        // file that has not been checked yet.
        imageSplit.setEnabled(!show);
        imageDelete.setEnabled(!show);
        imageUpload.setEnabled(!show);
    }

    private void applyTransition() {
        try {
            // Fade in and out instead of the default activity transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the editor launched by editClickListener. The
        // returned path replaces the playlist with that single file.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // On RESULT_OK the editor returns the new path in "result", which replaces the
            // playlist with that one file.
            String filePath = data.getStringExtra("result");
            RecordItem recordItem = new RecordItem(filePath);
            File file = new File(filePath);
            recordItem.name = file.getName();
            recordItem.lastModified = file.lastModified();
            recordItem.size = file.length();
            fileList = new ArrayList<>();
            fileList.add(recordItem);
            currentFile = recordItem;
            showSingleMode();
            showLoading(true);
            trackTask("checkFileExit",
                Single.fromCallable(() -> checkFileExistsAsync())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(exists -> handleFileCheckAndPlay(exists))
            );
        } else if (requestCode == FileUtils.shareRequestCode && resultCode == RESULT_OK) {
            deleteSelectedFile();
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            stopPlayerService();
            onBackPressed();
            if (InterstitialCap.canShowInterstitial(activityContext) && interstitialAd != null && FeatureGate.canShowAds(activityContext)) {
                interstitialAd.show(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * State 1 stops the blink and restores full opacity. Any other value fades the button to 0.3
     * over 300 ms. The listener stays on the button's animator, so each end starts the next fade
     * between 0.3 and 1.0 until state 1 removes it.
     */
    public final void animatePlayButton(int state) {
        if (state == 1) {
            playPauseButton.animate().setListener(null);
            playPauseButton.clearAnimation();
            playPauseButton.animate().alpha(1.0f);
        } else {
            playPauseButton.animate().setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (playPauseButton != null) {
                        playPauseButton.animate().alpha(playPauseButton.getAlpha() == 1.0f ? 0.3f : 1.0f);
                    }
                }
            }).alpha(0.3f).setDuration(300);
        }
    }

    public final void cancelToast() {
        if (toast != null) toast.cancel();
    }

    public static String readDuration(String filePath) {
        // Static so it can run on an io thread. The result is cached with a trailing "s", which
        // showDetailDialog strips when reading the cache.
        String formatDuration = FileUtils.formatDuration(filePath);
        DurationCache.put(filePath, formatDuration + "s");
        return formatDuration;
    }

    public final void loadDuration(String filePath, TextView durationTextView) {
        // Under the key "getDuration", opening another detail dialog disposes a load still pending
        // for the previous one.
        trackTask("getDuration",
            Single.fromCallable(() -> readDuration(filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(duration -> setDurationText(durationTextView, duration))
        );
    }

    public final void setDurationText(TextView view, String duration) {
        if (view != null) {
            view.setText(getResources().getString(R.string.duration) + " " + duration);
        }
    }

    /**
     * Returns 0 when the source cannot be read or has no duration entry. The retriever is released
     * on both paths; a failure is rethrown and caught below if it is an Exception.
     */
    public final long getDurationMs(String filePath) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            long durationMs = 0;
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                // The duration is given in milliseconds as
                // a string.
                String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // extractMetadata gives null when the duration entry is absent, leaving 0.
                if (extractMetadata != null) {
                    durationMs = Long.parseLong(extractMetadata);
                }
            } catch (Throwable th) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
            mediaMetadataRetriever.release();
            return durationMs;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void updateNavigationButtons() {
        if (fileList == null || currentFile == null) return;
        // Uses equals through indexOf. For example, with 3 items at index 2 next is disabled and
        // previous enabled; with a single item both are disabled.
        int index = fileList.indexOf(currentFile);
        if (index == fileList.size() - 1) {
            lastButton.setEnabled(false);
            lastButton.setAlpha(0.5f);
        } else {
            lastButton.setEnabled(true);
            lastButton.setAlpha(1.0f);
        }
        if (fileList.indexOf(currentFile) == 0) {
            firstButton.setEnabled(false);
            firstButton.setAlpha(0.5f);
        } else {
            firstButton.setEnabled(true);
            firstButton.setAlpha(1.0f);
        }
    }

    private boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public final void showPlaying() {
        // Shows the pause icon, stops the blink, and starts position polling after 300 ms.
        playPauseButton.setImageResource(R.drawable.ic_pause_58sdp);
        animatePlayButton(1);
        handler.postDelayed(progressUpdater, 300);
    }

    public final void showStopped() {
        // Resets the bar to 0 and stops polling, so a stale position is not shown.
        animatePlayButton(1);
        playPauseButton.setImageResource(R.drawable.ic_play_58sdp);
        progressSeekBar.setProgress(0);
        handler.removeCallbacks(progressUpdater);
    }

    public final void setElapsedText(String timeStr) {
        if (elapseTimeView != null) {
            elapseTimeView.setText(timeStr);
            // Releases the gate set in seekBarListener so the next progress change can post an
            // update.
            updatingProgress = false;
        }
    }

    public final void showElapsed(int progress) {
        // Progress is in milliseconds and uses the same formats as formatDurationText, without the
        // zero-to-one bump. For example, 65000 gives "01:05".
        long secsTotal = progress / 1000;
        setElapsedText(secsTotal >= 3600
            ? String.format(Locale.US, timerFormat, secsTotal / 3600, secsTotal / 60 % 60, secsTotal % 60)
            : String.format(Locale.US, "%02d:%02d", secsTotal / 60 % 60, secsTotal % 60));
    }

    public final void shareFile(String path) {
        try {
            if (path != null) {
                File audioFile = new File(path);
                try {
                    // The chooser gets a stream URI built by FileUtils.getFileUri, and the MIME
                    // type is audio/mpeg whatever the file's extension.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL,  new String[] { "" });
                    intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(this.activityContext, new File(path)));
                    intent.setType("audio/mpeg");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.common_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null path shows a warning dialog instead of the chooser.
                showAlert(getResources().getString(R.string.title_warning), "No file was selected!");
            }
        } catch (Exception e) {
            showAlert(getResources().getString(R.string.title_warning), getResources().getString(R.string.error_to_send_file));
            e.printStackTrace();
        }
    }

    public final AlertDialog showAlert(String title, String message) {
        // The OK button only dismisses; the dialog is returned in case the caller needs it.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(title).setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
            }).create();
        dialog.show();
        return dialog;
    }

    public final void seekBy(int skip, boolean forward) {
        if (playerService == null) return;
        try {
            if (forward) {
                // Forward: a target at or past the duration shows 0 on the bar, but the service is
                // still sent the raw target. For example, duration 60000, position 58000, skip
                // 5000 gives 63000.
                int duration = playerService.getDuration();
                int target = playerService.getPosition() + skip;
                if (target >= duration) progressSeekBar.setProgress(0);
                else progressSeekBar.setProgress(target);
                playerService.seekAndBroadcast(target);
            } else {
                // Backward: a negative target shows 0 on the bar and is passed to the service as
                // is.
                int target = playerService.getPosition() - skip;
                if (target < 0) progressSeekBar.setProgress(0);
                else progressSeekBar.setProgress(target);
                playerService.seekAndBroadcast(target);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final void seekTo(int progress) {
        // Called when the user releases the seek bar thumb.
        if (playerService != null) playerService.seekAndBroadcast(progress);
    }

    /**
     * Only one interstitial is held at a time. It loads only while the activity is alive and
     * InterstitialCap allows it.
     */
    public final void loadInterstitial(String adUnitId) {
        // Nothing loads while ads are off or the cap forbids another interstitial.
        if (!FeatureGate.canShowAds(activityContext) || !InterstitialCap.canShowInterstitial(activityContext)) return;
        // An ad already held is kept instead of requesting another.
        if (interstitialAd != null) return;
        FeatureGate.requestInterstitial(activityContext, adUnitId, new InterstitialAdLoadCallback() {
            @Override public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                interstitialAd = null;
            }

            @Override public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
            }

            // Stores the loaded ad so the delete and result paths can show it.
            public void onInterstitialLoaded(InterstitialAd loadedInterstitial) {
                super.onAdLoaded(loadedInterstitial);
                interstitialAd = loadedInterstitial;
            }
        }, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // After dismissal the shown ad is dropped and the next one requested at once,
                // subject to the same gates.
                interstitialAd = null;
                loadInterstitial(getString(R.string.inter_full_del_2));
            }
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // The impression time is passed to InterstitialCap, which decides via
                // canShowInterstitial when the next interstitial may show.
                InterstitialCap.saveLastInterstitialTime(activityContext, System.currentTimeMillis());
            }
        });
    }

    public final void applySpeed(float speed) {
        // A no-op until the service is bound; the speed preference is saved separately by the
        // dialog.
        if (playerService == null) return;
        playerService.setPlaybackSpeed(speed);
    }

    /**
     * At most one task is kept per key. The earlier task under the same key is disposed
     * unless it already is, and then it is replaced in the map. Every task also goes to disposables
     * so onDestroy can clear them all.
     */
    public void trackTask(String key, Disposable disposable) {
        Disposable previousTask = pendingTasks.get(key);
        if (previousTask != null && !previousTask.isDisposed()) {
            previousTask.dispose();
        }
        pendingTasks.put(key, disposable);
        disposables.add(disposable);
    }

    public final Boolean checkFileExistsAsync() {
        // Runs on an io thread as the Callable of the edited-file check.
        return currentFileExists();
    }

    /**
     * For a file returned by the editor: there is no restore case here, so an unbound service is
     * always started and bound in mode 3.
     */
    public final void handleFileCheckAndPlay(Boolean fileExists) {
        showLoading(false);
        if (!fileExists) {
            showPlayError();
            return;
        }
        if (playerService != null) {
            playerService.setPlaylist(fileList, currentFile, PlayerService.MODE_SINGLE_FILE); 
            playerService.requestTrackUpdate();
        } else {
            connectionMode = 3;
            startPlayerService();
            bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    public final void refreshPages() {
        if (isFinishingOrDestroyed()) return;
        // Detail pages get the new current file and refreshable pages reload.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof DetailFragment) {
                ((DetailFragment) fragment).setRecordItem(currentFile);
            } else if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).refresh();
            }
        }
        // The page is clamped to the adapter's range. For example, with one page and currentPage
        // 1, page 0 is shown.
        viewPager.setCurrentItem(Math.max(0, Math.min(pagerAdapter.getCount() - 1, currentPage)));
    }
}
