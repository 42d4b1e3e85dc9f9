/*
 * Connects FilePlayActivity to its layout. The speed label, the upload, delete and split images
 * and the loading view are looked up by id and stored in the activity's fields, and a tap on the
 * loading view calls onViewLoadingClicked. Only the loading view gets a listener, so it alone is
 * kept here for unbind. unbind clears every field, removes that listener, and throws if called
 * twice.
 */
package com.media.bestrecorder.audiorecorder.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FilePlayActivity_ViewBinding implements Unbinder {
  public FilePlayActivity target;

  public View loadingView;

  public FilePlayActivity_ViewBinding(final FilePlayActivity target, View source) {
    this.target = target;

    View view;
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_loading, "field 'viewLoading' and method 'onViewLoadingClicked'");
    // viewLoading is stored as a plain View with no cast, so any view type with this id is
    // accepted.
    target.viewLoading = view;
    loadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewLoadingClicked();
      }
    });
    target.imageUpload = Utils.findRequiredViewAsType(source, R.id.image_upload, "field 'imageUpload'", ImageView.class);
    target.imageDelete = Utils.findRequiredViewAsType(source, R.id.image_delete, "field 'imageDelete'", ImageView.class);
    target.imageSplit = Utils.findRequiredViewAsType(source, R.id.image_split, "field 'imageSplit'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilePlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSpeed = null;
    target.viewLoading = null;
    target.imageUpload = null;
    target.imageDelete = null;
    target.imageSplit = null;

    // Removing the listener drops the anonymous class holding the activity, so the view stops
    // referencing it.
    loadingView.setOnClickListener(null);
    loadingView = null;
  }
}
