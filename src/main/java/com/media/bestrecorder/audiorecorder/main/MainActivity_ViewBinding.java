/*
 * Connects MainActivity to its recording-screen layout. Ten views are stored in the activity's
 * fields, and debounced click listeners on three of them plus the info image call OnClickPause,
 * OnClickPlay, OnClickRecord and OnClickInfo. unbind, allowed once, nulls those fields and removes
 * the listeners through the four view fields kept here.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  /**
   * These four fields keep the views that got listeners, including image_info, which has no field
   * on MainActivity, so unbind can detach them.
   */
  public View viewBtnPauseRecord;

  public View viewBtnPlayRecord;

  public View viewBtnStartRecord;

  public View viewImageInfo;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The timer, remaining-time and size labels are bound as TextView with no listener; any id
    // missing from the layout throws during construction.
    target.recodeTimer = Utils.findRequiredViewAsType(source, R.id.tv_elapse_time, "field 'recodeTimer'", TextView.class);
    target.recordRemain = Utils.findRequiredViewAsType(source, R.id.record_remain, "field 'recordRemain'", TextView.class);
    target.tvRecordedFileSize = Utils.findRequiredViewAsType(source, R.id.tv_record_file_size, "field 'tvRecordedFileSize'", TextView.class);
    // One lookup feeds both the typed field and the listener, so the pause button must be an
    // ImageView or castView throws.
    view = Utils.findRequiredView(source, R.id.btn_pause_record, "field 'btnPauseRecord' and method 'OnClickPause'");
    target.btnPauseRecord = Utils.castView(view, R.id.btn_pause_record, "field 'btnPauseRecord'", ImageView.class);
    viewBtnPauseRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play_current_record, "field 'btnPlayRecord' and method 'OnClickPlay'");
    target.btnPlayRecord = Utils.castView(view, R.id.btn_play_current_record, "field 'btnPlayRecord'", ImageView.class);
    viewBtnPlayRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPlay();
      }
    });
    target.visualizerContainer = Utils.findRequiredViewAsType(source, R.id.container_visualizer, "field 'visualizerContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_record_start, "field 'btnStartRecord' and method 'OnClickRecord'");
    target.btnStartRecord = Utils.castView(view, R.id.btn_record_start, "field 'btnStartRecord'", ImageView.class);
    viewBtnStartRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRecord();
      }
    });
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.ll_ads, "field 'viewAds'", ViewGroup.class);
    target.viewCtrlMain = Utils.findRequiredView(source, R.id.view_ctrl_main, "field 'viewCtrlMain'");
    target.viewBgStar = Utils.findRequiredView(source, R.id.view_bg_star, "field 'viewBgStar'");
    // Bound by method only: the info image reaches OnClickInfo but is never stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.image_info, "method 'OnClickInfo'");
    viewImageInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickInfo();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before anything else, so a repeated unbind throws here instead of failing
    // on a view field that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recodeTimer = null;
    target.recordRemain = null;
    target.tvRecordedFileSize = null;
    target.btnPauseRecord = null;
    target.btnPlayRecord = null;
    target.visualizerContainer = null;
    target.btnStartRecord = null;
    target.viewAds = null;
    target.viewCtrlMain = null;
    target.viewBgStar = null;

    // Removing the listeners, which capture target, drops the views' references back to the
    // activity.
    viewBtnPauseRecord.setOnClickListener(null);
    viewBtnPauseRecord = null;
    viewBtnPlayRecord.setOnClickListener(null);
    viewBtnPlayRecord = null;
    viewBtnStartRecord.setOnClickListener(null);
    viewBtnStartRecord = null;
    viewImageInfo.setOnClickListener(null);
    viewImageInfo = null;
  }
}
