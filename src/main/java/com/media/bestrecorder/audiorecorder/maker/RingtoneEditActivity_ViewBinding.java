/*
 * Wires the ringtone editor's layout to a RingtoneEditActivity. The constructor finds each
 * required view in source, stores the editor widgets in the activity's fields, and attaches click
 * listeners that forward to its OnClick handlers. Every view that gets a listener is also held in
 * a field here so unbind can detach it. unbind runs once: it nulls the activity's fields, then
 * clears each listener, and a second call throws. Each lookup throws when its id is absent, so
 * source must already hold the inflated editor layout.
 */
package com.media.bestrecorder.audiorecorder.maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RingtoneEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null state is how a repeated unbind is detected.
   */
  public RingtoneEditActivity target;

  /**
   * The sixteen View fields below keep every clickable control. The guide, save, back, rewind,
   * forward and four start/end time buttons exist only here and are not stored on the activity.
   */
  public View playView;

  public View zoomInView;

  public View zoomOutView;

  public View playPreviewView;

  public View trimView;

  public View middleView;

  public View duplicateView;

  public View guideView;

  public View saveView;

  public View backView;

  public View rewindView;

  public View forwardView;

  public View startTimeBackView;

  public View endTimeBackView;

  public View startTimeAheadView;

  public View endTimeAheadView;

  public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call checks that the view exists and has the given class, and
    // throws IllegalStateException naming the quoted field if either check fails.
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    // MarkerView and WaveformView are this package's own view types. The binding throws
    // IllegalStateException if the layout declares these ids with other view classes.
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mEndText = Utils.findRequiredViewAsType(source, R.id.endtext, "field 'mEndText'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    // The play control is looked up once as a plain View and cast to ImageView for the activity;
    // castView throws if that id has another class. The uncast view stays here for removing the
    // listener.
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'OnClickPlay'");
    target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageView.class);
    playView = view;
    // Clicks go through a debouncing listener, so a tap that lands before the main thread
    // re-enables clicks is dropped rather than reaching OnClickPlay twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPlay();
      }
    });
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mStartText = Utils.findRequiredViewAsType(source, R.id.starttext, "field 'mStartText'", TextView.class);
    // The waveform and both markers are bound as fields only; no click listener is set on them
    // here.
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'OnClickZoomIn'");
    target.mZoomInButton = Utils.castView(view, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
    zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickZoomIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'OnClickZoomOut'");
    target.mZoomOutButton = Utils.castView(view, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickZoomOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'OnClickPreview'");
    target.mPlayPreview = Utils.castView(view, R.id.play_preview, "field 'mPlayPreview'", ImageView.class);
    playPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPreview();
      }
    });
    // The trim, middle and duplicate buttons share OnClickType. Unlike the other handlers, they
    // pass the clicked view, so the single handler receives which of the three was pressed.
    view = Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'OnClickType'");
    target.mTrim = Utils.castView(view, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
    trimView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickType(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'OnClickType'");
    target.mMiddle = Utils.castView(view, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
    middleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickType(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'OnClickType'");
    target.mDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
    duplicateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickType(v);
      }
    });
    // The preview seek bar and its two time labels are bound as fields only, with no listener set
    // here.
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
    target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
    target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
    // The remaining controls are bound for clicks only. The activity holds no field for them, so
    // unbind must clear them through these fields.
    view = Utils.findRequiredView(source, R.id.btn_guide, "method 'OnClickGuide'");
    guideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_preview, "method 'OnClickSave'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.rew, "method 'OnClickRewind'");
    rewindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRewind();
      }
    });
    view = Utils.findRequiredView(source, R.id.ffwd, "method 'OnClickForward'");
    forwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickForward();
      }
    });
    // The start and end time back and ahead buttons each call their own handler, which takes no
    // arguments.
    view = Utils.findRequiredView(source, R.id.start_time_back, "method 'OnClickStartTimeBack'");
    startTimeBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickStartTimeBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_back, "method 'OnClickEndTimeBack'");
    endTimeBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickEndTimeBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_ahead, "method 'OnClickStartTimeAhead'");
    startTimeAheadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickStartTimeAhead();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_ahead, "method 'OnClickEndTimeAhead'");
    endTimeAheadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickEndTimeAhead();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the field and then nulling it first makes a second unbind fail the null check
    // straight away.
    RingtoneEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these seventeen activity fields releases the activity's hold on the view tree.
    target.mAudioName = null;
    target.mEndMarker = null;
    target.mEndText = null;
    target.mInfo = null;
    target.mPlayButton = null;
    target.mStartMarker = null;
    target.mStartText = null;
    target.mWaveformView = null;
    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.mPlayPreview = null;
    target.mTrim = null;
    target.mMiddle = null;
    target.mDuplicate = null;
    target.mSeekbar = null;
    target.mTimerPreview = null;
    target.mTimerCurrentPreview = null;

    // Each listener captures the final target, so it is removed to cut the view's path back to the
    // activity before the field itself is nulled.
    playView.setOnClickListener(null);
    playView = null;
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    playPreviewView.setOnClickListener(null);
    playPreviewView = null;
    trimView.setOnClickListener(null);
    trimView = null;
    middleView.setOnClickListener(null);
    middleView = null;
    duplicateView.setOnClickListener(null);
    duplicateView = null;
    guideView.setOnClickListener(null);
    guideView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
    rewindView.setOnClickListener(null);
    rewindView = null;
    forwardView.setOnClickListener(null);
    forwardView = null;
    startTimeBackView.setOnClickListener(null);
    startTimeBackView = null;
    endTimeBackView.setOnClickListener(null);
    endTimeBackView = null;
    startTimeAheadView.setOnClickListener(null);
    startTimeAheadView = null;
    endTimeAheadView.setOnClickListener(null);
    endTimeAheadView = null;
  }
}
