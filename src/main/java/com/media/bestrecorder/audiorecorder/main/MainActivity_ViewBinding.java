package com.media.bestrecorder.audiorecorder.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Same pattern as the other bindings: three fields without handlers, three field-and-handler
 * pairs, and one handler-only view.
 */
public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public View viewBtnPauseRecord;

  public View viewBtnPlayRecord;

  public View viewBtnStartRecord;

  public View viewImageInfo;

  /**
   * target is final because the anonymous listeners capture it.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.recodeTimer = ViewFinder.findViewAsType(source, R.id.tv_elapse_time, "field 'recodeTimer'", TextView.class);
    target.recordRemain = ViewFinder.findViewAsType(source, R.id.record_remain, "field 'recordRemain'", TextView.class);
    target.tvRecordedFileSize = ViewFinder.findViewAsType(source, R.id.tv_record_file_size, "field 'tvRecordedFileSize'", TextView.class);
    view = ViewFinder.findView(source, R.id.btn_pause_record, "field 'btnPauseRecord' and method 'OnClickPause'");
    target.btnPauseRecord = ViewFinder.castView(view, R.id.btn_pause_record, "field 'btnPauseRecord'", ImageView.class);
    viewBtnPauseRecord = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPause();
      }
    });
    view = ViewFinder.findView(source, R.id.btn_play_current_record, "field 'btnPlayRecord' and method 'OnClickPlay'");
    target.btnPlayRecord = ViewFinder.castView(view, R.id.btn_play_current_record, "field 'btnPlayRecord'", ImageView.class);
    viewBtnPlayRecord = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPlay();
      }
    });
    // The layout view must be a FrameLayout or a subclass of it, or the typed lookup fails.
    target.visualizerContainer = ViewFinder.findViewAsType(source, R.id.container_visualizer, "field 'visualizerContainer'", FrameLayout.class);
    view = ViewFinder.findView(source, R.id.btn_record_start, "field 'btnStartRecord' and method 'OnClickRecord'");
    target.btnStartRecord = ViewFinder.castView(view, R.id.btn_record_start, "field 'btnStartRecord'", ImageView.class);
    viewBtnStartRecord = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRecord();
      }
    });
    target.viewAds = ViewFinder.findViewAsType(source, R.id.ll_ads, "field 'viewAds'", ViewGroup.class);
    target.viewCtrlMain = ViewFinder.findView(source, R.id.view_ctrl_main, "field 'viewCtrlMain'");
    target.viewBgStar = ViewFinder.findView(source, R.id.view_bg_star, "field 'viewBgStar'");
    // image_info gets only a listener, so the activity has no field for it.
    view = ViewFinder.findView(source, R.id.image_info, "method 'OnClickInfo'");
    viewImageInfo = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickInfo();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The ten activity fields are nulled, matching the constructor one for one.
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

    // Removing listeners drops each view's captured reference to the activity. Every one of the
    // four view fields must be cleared here.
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
