package com.media.bestrecorder.audiorecorder.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import unnamed.ViewFinder;

public class ListFileArrayAdapterFragment$ViewHolder_ViewBinding implements Unbinder {
  public ListFileArrayAdapterFragment.ViewHolder target;

  public ListFileArrayAdapterFragment$ViewHolder_ViewBinding(ListFileArrayAdapterFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.tvFileName = ViewFinder.findViewAsType(source, R.id.tv_name_file, "field 'tvFileName'", TextView.class);
    target.ivMore = ViewFinder.findViewAsType(source, R.id.btn_more, "field 'ivMore'", ImageView.class);
    target.ivAnimation = ViewFinder.findViewAsType(source, R.id.iv_animation, "field 'ivAnimation'", ImageView.class);
    target.ivDrag = ViewFinder.findViewAsType(source, R.id.iv_drag, "field 'ivDrag'", ImageView.class);
    target.ivRemove = ViewFinder.findViewAsType(source, R.id.btn_remove, "field 'ivRemove'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListFileArrayAdapterFragment.ViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileName = null;
    target.ivMore = null;
    target.ivAnimation = null;
    target.ivDrag = null;
    target.ivRemove = null;
  }
}
