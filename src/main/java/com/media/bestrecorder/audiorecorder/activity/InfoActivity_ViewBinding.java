/*
 * Binds an InfoActivity to a view hierarchy. The constructor looks up three views into the
 * activity's fields and gives five other views debounced click listeners that call the matching
 * activity handlers. Each clickable view is kept in its own field so that unbind can detach its
 * listener later. unbind clears the target before anything else, so it works once and a second
 * call throws IllegalStateException.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, where it doubles as the "already unbound" marker checked at the start
   * of that method.
   */
  public InfoActivity target;

  public View viewShareApp;

  public View viewPrivacyPolicy;

  public View viewFeedback;

  public View viewPermission;

  public View viewClose;

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    // Reused for each clickable view in turn, and copied into its own field right after each
    // lookup.
    View view;
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.app_info_content, "field 'tvVersion'", TextView.class);
    target.tvFeedBack = Utils.findRequiredViewAsType(source, R.id.tv_feedback, "field 'tvFeedBack'", TextView.class);
    // Looked up as a plain View with no type check, unlike the two TextView lookups above.
    target.tvRemoveAds = Utils.findRequiredView(source, R.id.layout_remove_ads, "field 'tvRemoveAds'");
    view = Utils.findRequiredView(source, R.id.layout_share_app, "method 'OnClickShareApp'");
    viewShareApp = view;
    // Each listener captures the final target parameter, so until unbind runs the view holds a
    // reference to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_privacy_policy, "method 'OnClickPriPolicy'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPriPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_feedback, "method 'OnClickFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_permission, "method 'OnClickPermission'");
    viewPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPermission();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_close, "method 'OnClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // A second unbind fails here, before any field or listener has been touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvFeedBack = null;
    target.tvRemoveAds = null;

    // Listeners are removed before the fields are nulled, so the views stop referencing the
    // activity through the captured target.
    viewShareApp.setOnClickListener(null);
    viewShareApp = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewPermission.setOnClickListener(null);
    viewPermission = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
