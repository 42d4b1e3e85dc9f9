/*
 * Binds the five views of a file-list row into ListFileArrayAdapterFragment.ViewHolder by id, and
 * clears them again. Construction throws if any id is missing or has the wrong view type, and
 * unbind may run only once.
 */
package com.media.bestrecorder.audiorecorder.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.Utils;

public class ListFileArrayAdapterFragment$ViewHolder_ViewBinding implements Unbinder {
  public ListFileArrayAdapterFragment.ViewHolder target;

  public ListFileArrayAdapterFragment$ViewHolder_ViewBinding(ListFileArrayAdapterFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_name_file, "field 'tvFileName'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'ivMore'", ImageView.class);
    target.ivAnimation = Utils.findRequiredViewAsType(source, R.id.iv_animation, "field 'ivAnimation'", ImageView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.iv_drag, "field 'ivDrag'", ImageView.class);
    target.ivRemove = Utils.findRequiredViewAsType(source, R.id.btn_remove, "field 'ivRemove'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListFileArrayAdapterFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the IllegalStateException above instead of
    // nulling the fields twice.
    this.target = null;

    // After this the holder's view fields are null, so bind, which writes tvFileName and
    // ivAnimation, must not be called on that holder again.
    target.tvFileName = null;
    target.ivMore = null;
    target.ivAnimation = null;
    target.ivDrag = null;
    target.ivRemove = null;
  }
}
