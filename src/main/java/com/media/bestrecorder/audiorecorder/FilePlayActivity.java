/*
 * Runs the audio player screen, which plays one recording at a time through the shared player in
 * PlayerHolder.instance. It opens either in list mode, with a RecordList and start position from
 * the launching intent, or in single-file mode, with a plain path. Playback is started by playFile
 * and ended by stopPlayback. A Handler loop repeats every 100 ms and moves the seek bar and
 * elapsed-time label until stopPlayback or pausePlayback removes it. Separate listener classes
 * hold the activity and change its private state through the public static accessors at the end of
 * the class. onPlaybackCompleted chooses the next track from the auto-next and auto-repeat
 * preferences.
 */
package com.media.bestrecorder.audiorecorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.Locale;

import unnamed.PlayerHolder;
import unnamed.AdListenerImpl;
import unnamed.BackClickListener;
import unnamed.PlayPauseClickListener;
import unnamed.LastClickListener;
import unnamed.FirstClickListener;
import unnamed.StopClickListener;
import unnamed.RepeatClickListener;
import unnamed.AutoNextClickListener;
import unnamed.PageChangeListener;
import unnamed.ProgressRunnable;
import unnamed.DialogOkListener;
import unnamed.SeekBarListener;
import unnamed.SpeedClickListener;
import unnamed.DetailClickListener;
import unnamed.SplitClickListener;
import unnamed.UploadClickListener;
import unnamed.MessageHandler;
import unnamed.RecordPagerAdapter;
import unnamed.PlaybackNotifier;
import unnamed.RecordItem;
import unnamed.RecordList;
import unnamed.AdHelper;
import unnamed.AdRequest;
import unnamed.AdRequestBuilder;

/**
 * Binds the player layout, keeps the current record index and file name, and exposes its private
 * views and state through static accessors taking the activity as an argument.
 */
public class FilePlayActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Holds this same activity, so listeners reading it through getContext get a Context.
	 */
	private FilePlayActivity context;
	private RecordList recordList;
	/**
	 * Static, so sendMessage and sendPlayMessage reach the handler of the most recently created
	 * activity; it stays null until the first onCreate, and messages sent before then are dropped.
	 */
	private static Handler messageHandler;
	private ImageView repeatButton;
	public boolean loaded = false;
	/**
	 * Cleared by playFile and set by onPlaybackCompleted, so it is true only between the end of a
	 * track and the next start.
	 */
	public boolean playbackEnded = false;
	/**
	 * Set in onDestroy before playback stops and read through wasDestroyed.
	 */
	private boolean destroyed;
	private ImageView speedControlButton;
	/**
	 * Static path of the track now loaded; onPlaybackCompleted replays it when only auto-repeat is
	 * on.
	 */
	public static String currentPath;
	private ImageView autoNextButton;
	public String storageDir;
	private ImageView recorderButton;
	private ViewPager pager;
	/**
	 * Position in recordList.records; in single-file mode it stays at its default of 0.
	 */
	private int currentIndex;
	/**
	 * Pager page to show again after each adapter reset in playFile and onPlaybackCompleted.
	 */
	private int pageIndex = 0;
	private ImageButton firstButton, lastButton;
	private ImageView firstDotIcon,secondDotIcon;
	private SeekBar progressSeekBar;
	private TextView elapseTimeView,durationTimeView;
	private LinearLayout uploadLayout, splitLayout, detailLayout, backLayout;
	private ProgressBar circleProgress;
	private ImageView playPauseButton;
	/**
	 * Format resource that takes hours, minutes and seconds; it is loaded in onCreate and used for
	 * times of one hour or more.
	 */
	private String remainFormat = "";
	private RecordPagerAdapter pagerAdapter;
	private RecordItem currentRecord;
	private TextView titleView;
	public String fileName;
	private LinearLayout fileListTab;
	private LinearLayout settingTab;
	private ImageView stopButton;
	private String extraFilePath = "" ;
	private LinearLayout adsLayout;
	private NativeExpressAdView adView;
	

	/**
	 * The launching intent must carry extras, because getExtras() is dereferenced without a check.
	 * If neither a record list nor "extra_string_file_path" is present, no pager is set up and
	 * nothing plays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_player);
		context = this;
		destroyed = false;
		messageHandler = new MessageHandler(this);
		firstDotIcon = (ImageView) findViewById(R.id.ic_dot_first);
		secondDotIcon = (ImageView) findViewById(R.id.ic_dot_second);
		
		autoNextButton = (ImageView) findViewById(R.id.btn_auto_next);
		autoNextButton.setOnClickListener(autoNextClickListener);
		
		repeatButton = (ImageView) findViewById(R.id.btn_repeat);
		stopButton = (ImageView) findViewById(R.id.btn_stop);
		speedControlButton = (ImageView) findViewById(R.id.btn_speed_control);
		
		// Only the five listed speeds change the icon; any other stored value keeps the icon from
		// the layout. Exact float comparison works here because each of these values is exactly
		// representable.
		float speed = SoundRecorderPreferenceActivity.getSpeedPlay(context);
		if (speed == 0.5f) {
			speedControlButton
					.setImageResource(R.drawable.ic_speed_0_5x_sel_min);
		} else if (speed == 1) {
			speedControlButton
					.setImageResource(R.drawable.ic_speed_1x_sel_min);
		} else if (speed == 1.5f) {
			speedControlButton
					.setImageResource(R.drawable.ic_speed_1_5x_sel_min);
		} else if (speed == 2) {
			speedControlButton
					.setImageResource(R.drawable.ic_speed_2x_sel_min);
		} else if (speed == 2.5f) {
			speedControlButton
					.setImageResource(R.drawable.ic_speed_2_5x_sel_min);
		}
		if(SoundRecorderPreferenceActivity.getAutoNext(context)){
			autoNextButton.setImageResource(R.drawable.ic_auto_next_ena);
		}
		if(SoundRecorderPreferenceActivity.getAutoRepeat(context)){
			repeatButton.setImageResource(R.drawable.ic_repeat_all);
		}

		playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
		lastButton = (ImageButton) findViewById(R.id.btn_last);
		firstButton = (ImageButton) findViewById(R.id.btn_first);
		progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
		elapseTimeView = (TextView) findViewById(R.id.elapse_time);
		durationTimeView = (TextView) findViewById(R.id.duration_time);
		titleView = (TextView) findViewById(R.id.tv_title);
		backLayout = (LinearLayout) findViewById(R.id.image_back);
		splitLayout = (LinearLayout) findViewById(R.id.image_split);
		detailLayout = (LinearLayout) findViewById(R.id.image_detail);
		uploadLayout = (LinearLayout) findViewById(R.id.image_upload);
		fileListTab = (LinearLayout) findViewById(R.id.tab_file_list);
		settingTab = (LinearLayout) findViewById(R.id.tab_setting);
		circleProgress = (ProgressBar) findViewById(R.id.circle_progress);
		recorderButton = (ImageView) findViewById(R.id.btn_tab_recorder);
		
		adsLayout = (LinearLayout) findViewById(R.id.ln_ads);
		recorderButton.setOnClickListener(this);
		fileListTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
		circleProgress.setOnClickListener(this);
		
		firstButton.setOnClickListener(firstClickListener);
		lastButton.setOnClickListener(lastClickListener);
		playPauseButton.setOnClickListener(playPauseClickListener);
		progressSeekBar.setOnSeekBarChangeListener(seekListener);
		backLayout.setOnClickListener(backClickListener);
		uploadLayout.setOnClickListener(uploadClickListener);
		splitLayout.setOnClickListener(splitClickListener);
		detailLayout.setOnClickListener(detailClickListener);

		repeatButton.setOnClickListener(repeatClickListener);
		stopButton.setOnClickListener(stopClickListener);
		speedControlButton.setOnClickListener(speedClickListener);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts the height to density-independent pixels: 1280 px at density 2.0 gives 640 and
		// keeps the ads area, while 800 px at 2.0 gives 400 and hides it.
		int deviceHeight = (int) (metrics.heightPixels / metrics.density);
		// Hide the ads area on short screens
		if (deviceHeight <= 479) {
			adsLayout.setVisibility(View.GONE);
		}
		remainFormat = getString(R.string.timer_format_remain);
		
		
		// List mode: the pager is built with backType 2, and the record at the KEY_POSITION extra
		// (default 0) starts playing at once. Any failure, such as an index out of range, is only
		// printed, and the screen stays idle.
		if (getIntent().getExtras().getSerializable(ListFileActivity.KEY_RECORD_LIST)!= null) {
			setupPager(2);
			try {
				recordList = (RecordList) getIntent().getExtras()
						.getSerializable(ListFileActivity.KEY_RECORD_LIST);
				currentIndex = getIntent().getExtras().getInt(
						ListFileActivity.KEY_POSITION, 0);
				currentRecord = recordList.records.get(currentIndex);
				fileName = recordList.records.get(currentIndex).file.getName();
				titleView.setText(fileName);
				currentPath = currentRecord.file.getAbsolutePath();
				UtilsFun.isCutFile = false;
				// Must run after currentIndex is set, because the first and last buttons are
				// enabled from the index.
				updateNavButtons();
				playFile(currentPath);// tu dong phat khi vao list
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(getIntent().hasExtra("extra_string_file_path")){
			setupPager(1);
			try {
				firstDotIcon.setVisibility(View.INVISIBLE);
				secondDotIcon.setVisibility(View.INVISIBLE);
				extraFilePath = getIntent().getExtras().getString("extra_string_file_path");
				titleView.setText(extraFilePath);
				currentPath = extraFilePath;
				fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length());
				SoundRecorderPreferenceActivity.setAutoNext(context, false);
				SoundRecorderPreferenceActivity.setAutoRepeat(context, false);
				repeatButton.setEnabled(false);
				autoNextButton.setEnabled(false);
				repeatButton.setImageResource(R.drawable.ic_repeat_dis);
				autoNextButton.setImageResource(R.drawable.ic_auto_next_dis);
				// Together with the switched-off preferences, this makes onPlaybackCompleted skip
				// all auto-next and repeat logic.
				UtilsFun.isCutFile = true;
				lastButton.setEnabled(false);
				firstButton.setEnabled(false);
				lastButton.setAlpha(0.5f);
				firstButton.setAlpha(0.5f);
				playFile(currentPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		storageDir = Environment.getExternalStorageDirectory().toString();
		
		 LinearLayout adOption = (LinearLayout) findViewById(R.id.ll_ads);
        // The ad view starts hidden and is attached and loaded only when AdHelper allows it. It is
        // still created either way, so the lifecycle methods always find it non-null.
        adView = new NativeExpressAdView(context);
        adView.setVisibility(View.GONE);
        if (AdHelper.canShowAd(this, adView)) {
            adView.setAdListener(new AdListenerImpl(this));
            adOption.addView(adView);
            AdRequest adRequest = new AdRequestBuilder().build();
            adView.loadAd(adRequest);
        }
	
	}

	/**
	 * Called once per launch before playFile. playFile depends on pager and pagerAdapter existing,
	 * and backType tells the adapter which of the two launch modes is active.
	 */
	private void setupPager(int backType) {
		pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
		pagerAdapter.backType = backType;
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * Restarts the shared player on the given path and keeps this order: reset, openFile, prepare,
	 * play, then setSpeed, so the stored speed applies to the newly opened file. A RemoteException
	 * from any step leaves the remaining UI untouched and disables the upload, split and detail
	 * actions.
	 */
	private void playFile(String path) {
		try {
			playbackEnded = false;
			// Publishes the list index being played; onPlaybackCompleted sets it back to -1.
			PlaybackNotifier.setPlayingIndex(currentIndex);
			PlayerHolder holder = PlayerHolder.instance;
			float speed = SoundRecorderPreferenceActivity.getSpeedPlay(context);
			holder.player.reset(0L);
			holder.player.openFile(0L, path);
			holder.player.prepare(0L);
			holder.player.play(0L);
			holder.player.setSpeed(0L, speed);
			holder.paused = false;
			uploadLayout.setEnabled(true);
			splitLayout.setEnabled(true);
			detailLayout.setEnabled(true);
			playPauseButton.setImageResource(R.drawable.btn_pause);
			// The seek bar range is the player duration, so seek bar progress and the positions
			// from getPosition use the same units.
			progressSeekBar.setMax(PlayerHolder.instance.getDuration());
			durationTimeView.setText(formatTime((long) PlayerHolder.instance.getDuration()));
			updateProgress();
			// Setting the same adapter again rebuilds the pages; setCurrentItem then returns to
			// the page that was open.
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(pageIndex);
		} catch (RemoteException e) {
			Log.d("play", "Taylor: can not play file control");
			uploadLayout.setEnabled(false);
			splitLayout.setEnabled(false);
			detailLayout.setEnabled(false);
		}
	}

	/**
	 * Stops the player only if it is playing, then always resets the bar, the time label and the
	 * button icon. It also removes the pending updater so no more progress ticks run, which
	 * matters after onDestroy.
	 */
	private void stopPlayback() {
		if (PlayerHolder.instance != null) {
			PlayerHolder holder = PlayerHolder.instance;
			try {
				if (holder.player.isPlaying(0L)) {
					holder.player.stop(0L);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		progressSeekBar.setProgress(0);
		elapseTimeView.setText("00:00");
		playPauseButton.setImageResource(R.drawable.btn_play);
		handler.removeCallbacks(progressUpdater);
	}

	private Handler handler = new Handler();
	/**
	 * The runnable posted by updateProgress; stopPlayback and pausePlayback remove it by this same
	 * reference.
	 */
	private Runnable progressUpdater = new ProgressRunnable(this);

	/**
	 * Reads the position only while the shared player is playing. It reposts progressUpdater after
	 * 100 ms even when nothing is playing, so the loop keeps going until a caller removes the
	 * callback.
	 */
	private void updateProgress() {
		String elapse;

		if (PlayerHolder.instance != null && PlayerHolder.instance.isPlaying()) {
			int elapsedTime = PlayerHolder.instance.getPosition();
			// A zero position leaves the bar where it is, so a reading at the very start of
			// playback does not move it.
			if (elapsedTime > 0) {
				progressSeekBar.setProgress(elapsedTime);
			}

			// From 3600 s the hours are shown through remainFormat, e.g. 3725 s gives 1, 2, 5. Below
			// 3600 s minutes and seconds are shown, e.g. 125 s gives "02:05".
			long seconds = elapsedTime / 1000;
			if (seconds >= 3600) {
				elapse = String.format(Locale.US, remainFormat,
						seconds / 3600, (seconds / 60) % 60, seconds % 60);
			} else {
				elapse = String.format(Locale.US, "%02d:%02d",
						(seconds / 60) % 60, seconds % 60, Locale.US);
			}
			elapseTimeView.setText(elapse);
		}
		// Each call queues one more tick; a second call made while a tick is already pending adds
		// another pending tick.
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * With a list of one record both buttons end up disabled. With no list, as in single-file
	 * mode, nothing is changed here, and the single-file setup disables the buttons itself.
	 */
	private void updateNavButtons() {
		if (recordList != null) {
			if (currentIndex == recordList.records.size() - 1) {
				lastButton.setEnabled(false);
				lastButton.setAlpha(0.5f);
			} else {
				lastButton.setEnabled(true);
				lastButton.setAlpha(1.0f);
			}
			if (currentIndex == 0) {
				firstButton.setEnabled(false);
				firstButton.setAlpha(0.5f);
			} else {
				firstButton.setEnabled(true);
				firstButton.setAlpha(1.0f);
			}
		}
	}

	/**
	 * Turns milliseconds into display text by integer division, so a partial second is dropped.
	 * For example, 125000 ms gives "02:05", and 3725000 ms passes 1, 2 and 5 to remainFormat.
	 */
	public String formatTime(long milliSecond) {
		String rs;
		long seconds = milliSecond / 1000;
		// Any duration under one second is shown as one second, so 0 to 999 ms gives "00:01".
		if (seconds == 0) {
			seconds = 1;
		}
		if (seconds >= 3600) {
			rs = String.format(Locale.US, remainFormat, seconds / 3600,
					(seconds / 60) % 60, seconds % 60);
		} else {
			rs = String.format(Locale.US, "%02d:%02d", (seconds / 60) % 60,
					seconds % 60);
		}
		return rs;
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(
			this);

	private OnClickListener repeatClickListener = new RepeatClickListener(this);
	private OnClickListener autoNextClickListener = new AutoNextClickListener(this);

	private OnClickListener stopClickListener = new StopClickListener(this);

	private OnClickListener speedClickListener = new SpeedClickListener(this);

	private OnClickListener firstClickListener = new FirstClickListener(this);

	private OnClickListener lastClickListener = new LastClickListener(this);

	private OnClickListener playPauseClickListener = new PlayPauseClickListener(
			this);
	/**
	 * Shows a warning dialog at once and returns it; the OK button is handled by DialogOkListener.
	 */
	private AlertDialog showAlert(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogOkListener(this)).create();

		alertDialog.show();
		return alertDialog;
	}


	private OnClickListener backClickListener = new BackClickListener(this);

	private OnClickListener uploadClickListener = new UploadClickListener(this);

	
	/**
	 * While RecorderService is recording, the animated circle takes the place of the recorder
	 * button; both lead to MainActivity in onClick.
	 */
	@Override
	protected void onResume() {
		if (RecorderService.isRecording()) {
			UtilsFun.setAnimationRecording(context, circleProgress);
			recorderButton.setVisibility(View.INVISIBLE);
		} else {
			circleProgress.setVisibility(View.INVISIBLE);
			recorderButton.setVisibility(View.VISIBLE);
		}
		// The keep-screen-on flag is only added here, and nothing in this class removes it.
		if (SoundRecorderPreferenceActivity.getKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onResume();
		if (adView != null) {
            adView.resume();
        }
	}

	/**
	 * Pauses the ad before the activity pauses, the reverse of the order in onResume.
	 */
	@Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

	/**
	 * The ad is destroyed first, then the flag is set, then the player is stopped and the progress
	 * loop removed before the views go away.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
            adView.destroy();
        }
		destroyed = true;
		stopPlayback();
		super.onDestroy();
	}

	private OnClickListener detailClickListener = new DetailClickListener(this);

	private OnClickListener splitClickListener = new SplitClickListener(this);

	/**
	 * Every click routed here stops playback first, so moving to settings, the file list or the
	 * recorder never leaves the track playing.
	 */
	@Override
	public void onClick(View v) {
		stopPlayback();
		Intent intent;
		switch (v.getId()) {
		case R.id.tab_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter, R.anim.exit);
			break;
		case R.id.tab_file_list:
			intent = new Intent(this, ListFileActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		case R.id.btn_tab_recorder:
		case R.id.circle_progress:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			break;
		}
	}

	/**
	 * Handles only request code 1 with RESULT_OK and reads the new file from the "result" extra.
	 * It then switches into the same single-file state as the path-extra launch, with navigation,
	 * repeat and auto-next disabled, and plays the file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String resultPath = data.getStringExtra("result");
				currentPath = resultPath;
				fileName = resultPath.substring(
						resultPath.lastIndexOf("/") + 1, resultPath.length());
				titleView.setText(fileName);
				repeatButton.setImageResource(R.drawable.ic_repeat_dis);
				autoNextButton.setImageResource(R.drawable.ic_auto_next_dis);
				UtilsFun.isCutFile = true;
				lastButton.setEnabled(false);
				firstButton.setEnabled(false);
				lastButton.setAlpha(0.5f);
				firstButton.setAlpha(0.5f);
				repeatButton.setEnabled(false);
				autoNextButton.setEnabled(false);
				playFile(currentPath);
			}
		}
	}

	/**
	 * Makes the file list reload, using the stored sort type, before this screen closes, so it
	 * shows any changes made here.
	 */
	@Override
	public void onBackPressed() {
		if (ListFileActivity.getInstance() != null && ListFileActivity.getInstance().adapter != null) {
			ListFileActivity.getInstance().adapter.reset();
			ListFileActivity.getInstance().loadFiles(
					SoundRecorderPreferenceActivity.getSortType(this));
			ListFileActivity.getInstance().adapter.notifyDataSetChanged();
		}
		finish();
	}

	/**
	 * Builds message 30 that carries the path under "key_path_play" and hands it to the static
	 * handler; it does nothing before the first onCreate.
	 */
	public static void sendPlayMessage(int what, String message) {
		if (messageHandler != null) {
			Message msg = Message.obtain(null, 30);
			Bundle bundle = new Bundle();
			bundle.putString("key_path_play", message);
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends message what with the id in arg1; the message is dropped while the static handler is
	 * still null.
	 */
	public static void sendMessage(int what, int id) {
		if (messageHandler != null) {
			Message msg = Message.obtain(null, what);
			msg.arg1 = id;
			messageHandler.sendMessage(msg);
		}
	}

	// Static accessors for the activity's state
	public static int setCurrentIndex(FilePlayActivity activity, int index) {
		activity.currentIndex = index;
		return index;
	}

	public static void play(FilePlayActivity activity, String path) {
		activity.playFile(path);
	}

	public static boolean wasDestroyed(FilePlayActivity activity) {
		return activity.destroyed;
	}

	public static int setPageIndex(FilePlayActivity activity, int index) {
		activity.pageIndex = index;
		return index;
	}

	public static String setFileName(FilePlayActivity activity, String name) {
		activity.fileName = name;
		return name;
	}

	public static void refreshNavButtons(FilePlayActivity activity) {
		activity.updateNavButtons();
	}

	public static NativeExpressAdView getAdView(FilePlayActivity activity) {
		return activity.adView;
	}

	public static int getPageIndex(FilePlayActivity activity) {
		return activity.pageIndex;
	}

	public static ImageView getFirstDotIcon(FilePlayActivity activity) {
		return activity.firstDotIcon;
	}

	public static ImageView getSecondDotIcon(FilePlayActivity activity) {
		return activity.secondDotIcon;
	}

	public static void refreshProgress(FilePlayActivity activity) {
		activity.updateProgress();
	}

	public static FilePlayActivity getContext(FilePlayActivity activity) {
		return activity.context;
	}

	public static ImageView getSpeedControlButton(FilePlayActivity activity) {
		return activity.speedControlButton;
	}

	public static int getCurrentIndex(FilePlayActivity activity) {
		return activity.currentIndex;
	}

	public static RecordList getRecordList(FilePlayActivity activity) {
		return activity.recordList;
	}

	/**
	 * Post-increment: returns the old index, so an index of 3 becomes 4 and 3 is returned.
	 */
	public static int incrementCurrentIndex(FilePlayActivity activity) {
		return activity.currentIndex++;
	}

	public static void stop(FilePlayActivity activity) {
		activity.stopPlayback();
	}

	public static ImageButton getLastButton(FilePlayActivity activity) {
		return activity.lastButton;
	}

	public static String getFileName(FilePlayActivity activity) {
		return activity.fileName;
	}

	public static TextView getTitleView(FilePlayActivity activity) {
		return activity.titleView;
	}

	public static ImageButton getFirstButton(FilePlayActivity activity) {
		return activity.firstButton;
	}

	/**
	 * Post-decrement: returns the old index, so an index of 3 becomes 2 and 3 is returned.
	 */
	public static int decrementCurrentIndex(FilePlayActivity activity) {
		return activity.currentIndex--;
	}

	public static ImageView getRepeatButton(FilePlayActivity activity) {
		return activity.repeatButton;
	}

	public static ImageView getAutoNextButton(FilePlayActivity activity) {
		return activity.autoNextButton;
	}

	/**
	 * Resets the UI to the stopped state and then picks the next track. With both auto-repeat and
	 * auto-next on, it moves to the next record and wraps from the last to index 0. With only
	 * auto-next on, it moves forward but stops after the last record. With only repeat on, it
	 * replays currentPath. In single-file mode it never continues.
	 */
	public static void onPlaybackCompleted(FilePlayActivity activity) {
		activity.playbackEnded = true;
		activity.playPauseButton.setImageResource(R.drawable.btn_play);
		activity.progressSeekBar.setProgress(0);
		PlaybackNotifier.setPlayingIndex(-1);

		// Rebuilding the adapter refreshes the pages after playback ends, and the saved pageIndex
		// keeps the user on the same page.
		activity.pager.setAdapter(activity.pagerAdapter);
		activity.pager.setCurrentItem(activity.pageIndex);
		if (!UtilsFun.isCutFile) {
			if (SoundRecorderPreferenceActivity.getAutoRepeat(activity.context)
					&& SoundRecorderPreferenceActivity
							.getAutoNext(activity.context)) {
				try {
					// Example: with 3 records and index 2, the index wraps to 0; with index 1, it
					// moves to 2. In both cases stopPlayback clears the bar before the new file
					// opens.
					if (activity.currentIndex == activity.recordList.records.size() - 1) {
						activity.currentIndex = 0;
						activity.stopPlayback();
						activity.fileName = activity.recordList.records.get(
								activity.currentIndex).file.getName();
						activity.titleView.setText(activity.fileName);
						FilePlayActivity.currentPath = activity.recordList.records
								.get(activity.currentIndex).file.getAbsolutePath();
						activity.playFile(FilePlayActivity.currentPath);
					} else {
						activity.currentIndex = activity.currentIndex + 1;
						activity.stopPlayback();
						activity.fileName = activity.recordList.records.get(
								activity.currentIndex).file.getName();
						activity.titleView.setText(activity.fileName);
						FilePlayActivity.currentPath = activity.recordList.records
								.get(activity.currentIndex).file.getAbsolutePath();
						activity.playFile(FilePlayActivity.currentPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (SoundRecorderPreferenceActivity
					.getAutoNext(activity.context)) {
				try {
					if (activity.currentIndex != activity.recordList.records.size() - 1) {
						activity.currentIndex = activity.currentIndex + 1;
						activity.stopPlayback();
						activity.fileName = activity.recordList.records.get(
								activity.currentIndex).file.getName();
						activity.titleView.setText(activity.fileName);
						FilePlayActivity.currentPath = activity.recordList.records
								.get(activity.currentIndex).file.getAbsolutePath();
						activity.playFile(FilePlayActivity.currentPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (SoundRecorderPreferenceActivity
					.getAutoRepeat(activity.context)) {
				activity.playFile(FilePlayActivity.currentPath);
			}
		}
	}

	public static void shareFile(FilePlayActivity activity, String path) {
		try {
			if (path != null) {
				new File(path);
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);

					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://" + path));
					intent.setType("audio/mpeg");
					activity.startActivity(Intent.createChooser(intent,
							activity.getResources().getString(
									R.string.common_share)));
				} catch (Exception e) {
					throw e;
				}
			} else {
				activity.showAlert(activity.getResources().getString(
						R.string.title_warning),
						"No file was selected!");
			}
		} catch (Exception e1) {
			activity.showAlert(activity.getResources().getString(
					R.string.title_warning),
					activity.getResources()
							.getString(R.string.error_to_send_file));
			e1.printStackTrace();
		}
	}

	/**
	 * Moves the shared player to the given position, in the same units as the seek bar. It does
	 * nothing when there is no player instance, and any error from the player is only printed.
	 */
	public static void seekTo(FilePlayActivity activity, int progress) {
		if (PlayerHolder.instance != null) {
			PlayerHolder holder = PlayerHolder.instance;
			try {
				holder.player.seekTo(0L, progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses only if the player is playing, but always shows the play icon and stops the progress
	 * loop, so the elapsed time stays frozen until resumePlayback.
	 */
	public static void pausePlayback(FilePlayActivity activity) {
		PlayerHolder holder = PlayerHolder.instance;
		try {
			if (holder.player.isPlaying(0L)) {
				holder.player.pause(0L);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.playPauseButton.setImageResource(R.drawable.btn_play);
		activity.handler.removeCallbacks(activity.progressUpdater);
	}

	/**
	 * Restarts the player at its current position and then restarts the 100 ms progress loop. A
	 * RemoteException is only printed, and the icon and loop still change as if playback had
	 * resumed.
	 */
	public static void resumePlayback(FilePlayActivity activity) {
		PlayerHolder holder = PlayerHolder.instance;
		try {
			holder.player.play(0L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.playPauseButton.setImageResource(R.drawable.btn_pause);
		activity.updateProgress();
	}
}
