/*
 * Wires the settings screen's layout to a SettingActivity. The constructor looks up each required
 * view in the source hierarchy, stores some of them in the activity's fields, and attaches click
 * listeners that forward to the activity's OnClick methods. Every view that gets a listener is
 * also kept in a field of this object so unbind can detach it later. unbind is the only teardown
 * and may run once: it nulls the activity's view fields, then clears each listener. The
 * constructor needs the layout already inflated into source, because any id it cannot find makes
 * it throw.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already released.
   */
  public SettingActivity target;

  /**
   * The twelve View fields below each hold a clickable row so unbind can remove its listener. The
   * prefix, file type, quality, keep screen, pause, micro, style and trash toggle rows are not
   * stored on the activity, so only these fields reach them here.
   */
  public View removeAdsView;

  public View locationView;

  public View trashFileView;

  public View notificationView;

  public View prefixView;

  public View fileTypeView;

  public View qualityView;

  public View keepScreenView;

  public View pauseDuringView;

  public View microView;

  public View styleBgView;

  public View toggleTrashView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Reused slot: each clickable view is looked up once, then both stored and given its listener
    // through this variable.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another class. The quoted text names the field in that message.
    target.toggleKeepScreenOn = Utils.findRequiredViewAsType(source, R.id.toggle_keep_screen_on, "field 'toggleKeepScreenOn'", SwitchCompat.class);
    target.toggleNotification = Utils.findRequiredViewAsType(source, R.id.toggle_keep_notification, "field 'toggleNotification'", SwitchCompat.class);
    target.togglePauseDuring = Utils.findRequiredViewAsType(source, R.id.toggle_pause_during, "field 'togglePauseDuring'", SwitchCompat.class);
    target.toggleTrash = Utils.findRequiredViewAsType(source, R.id.toggle_trash, "field 'toggleTrash'", SwitchCompat.class);
    // One lookup supplies both the activity's layoutRemoveAds field and the click target.
    view = Utils.findRequiredView(source, R.id.layout_remove_ads, "field 'layoutRemoveAds' and method 'OnClickRemoveAds'");
    target.layoutRemoveAds = view;
    removeAdsView = view;
    // Clicks go through a debouncing listener, so a second click that arrives before the main
    // thread re-enables clicks is dropped. The anonymous class captures the final target
    // parameter, which is why unbind must clear the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRemoveAds();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_recording, "field 'viewLocation' and method 'OnClickLocation'");
    target.viewLocation = view;
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickLocation();
      }
    });
    target.locationRecorder = Utils.findRequiredViewAsType(source, R.id.location_path, "field 'locationRecorder'", TextView.class);
    target.tvShowQuality = Utils.findRequiredViewAsType(source, R.id.tv_show_quality, "field 'tvShowQuality'", TextView.class);
    target.textNote = Utils.findRequiredViewAsType(source, R.id.text_note, "field 'textNote'", TextView.class);
    target.sTvPrefix = Utils.findRequiredViewAsType(source, R.id.tv_prefix_settings, "field 'sTvPrefix'", TextView.class);
    target.imageType = Utils.findRequiredViewAsType(source, R.id.image_type_file, "field 'imageType'", ImageView.class);
    target.imageLocation = Utils.findRequiredViewAsType(source, R.id.image_location, "field 'imageLocation'", ImageView.class);
    target.tvSizeTrash = Utils.findRequiredViewAsType(source, R.id.tv_size_trash, "field 'tvSizeTrash'", TextView.class);
    // castView hands the activity a RelativeLayout and throws if layout_trash_file has another
    // class. The binding keeps the same view as a plain View for removing the listener.
    view = Utils.findRequiredView(source, R.id.layout_trash_file, "field 'expandTrash' and method 'OnClickSizeTrash'");
    target.expandTrash = Utils.castView(view, R.id.layout_trash_file, "field 'expandTrash'", RelativeLayout.class);
    trashFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSizeTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_keep_notificaction, "field 'viewKeepNotification' and method 'OnClickNotification'");
    target.viewKeepNotification = view;
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickNotification();
      }
    });
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.ll_ads, "field 'viewAds'", ViewGroup.class);
    // From here on the rows are bound for clicks only. The description names just the method
    // because no activity field receives the view.
    view = Utils.findRequiredView(source, R.id.layout_prefix_file, "method 'OnClickPrefix'");
    prefixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPrefix();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_file_type, "method 'OnClickFileType'");
    fileTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickFileType();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rec_quality, "method 'OnClickQuality'");
    qualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickQuality();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_keep_screen_on, "method 'OnClickKeepScreen'");
    keepScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickKeepScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_pause_during, "method 'OnClickPauseDuring'");
    pauseDuringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPauseDuring();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_micro_audjust, "method 'OnClickMicro'");
    microView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickMicro();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_style_bg, "method 'OnClickChangeBG'");
    styleBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickChangeBG();
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_toggle_trash, "method 'OnClickTrash'");
    toggleTrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickTrash();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the field lets it be nulled first, so a second unbind call fails the null check with
    // IllegalStateException instead of reaching cleared fields.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the activity's view references lets the view tree be released even while the
    // activity object lives on.
    target.toggleKeepScreenOn = null;
    target.toggleNotification = null;
    target.togglePauseDuring = null;
    target.toggleTrash = null;
    target.layoutRemoveAds = null;
    target.viewLocation = null;
    target.locationRecorder = null;
    target.tvShowQuality = null;
    target.textNote = null;
    target.sTvPrefix = null;
    target.imageType = null;
    target.imageLocation = null;
    target.tvSizeTrash = null;
    target.expandTrash = null;
    target.viewKeepNotification = null;
    target.viewAds = null;

    // Removing each listener breaks the path from the view back to the activity through the
    // captured target; the binding's own field is then nulled too.
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    trashFileView.setOnClickListener(null);
    trashFileView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
    prefixView.setOnClickListener(null);
    prefixView = null;
    fileTypeView.setOnClickListener(null);
    fileTypeView = null;
    qualityView.setOnClickListener(null);
    qualityView = null;
    keepScreenView.setOnClickListener(null);
    keepScreenView = null;
    pauseDuringView.setOnClickListener(null);
    pauseDuringView = null;
    microView.setOnClickListener(null);
    microView = null;
    styleBgView.setOnClickListener(null);
    styleBgView = null;
    toggleTrashView.setOnClickListener(null);
    toggleTrashView = null;
  }
}
