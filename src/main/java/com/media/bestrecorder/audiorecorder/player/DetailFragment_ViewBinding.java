/*
 * Connects DetailFragment's five text fields (name, creation time, location, size, duration) to
 * views found by id in the source view. Each lookup throws, quoting the field name, if the view is
 * missing or is not a TextView. No listeners are set, so unbind only nulls the fields and the
 * target, and a second call throws.
 */
package com.media.bestrecorder.audiorecorder.player;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.media.bestrecorder.audiorecorder.R;

import butterknife.internal.Utils;

public final class DetailFragment_ViewBinding implements Unbinder {
    public DetailFragment target;

    public DetailFragment_ViewBinding(DetailFragment target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.fragment_detail_name, "field 'tvName'", TextView.class);
        target.tvTimeCreate = Utils.findRequiredViewAsType(source,
                R.id.fragment_detail_time_creat, "field 'tvTimeCreate'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.fragment_detail_location, "field 'tvLocation'", TextView.class);
        target.tvSize = Utils.findRequiredViewAsType(source, R.id.fragment_detail_size, "field 'tvSize'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.fragment_detail_duration, "field 'tvDuration'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes any repeat unbind fail on the check above.
        this.target = null;

        target.tvName = null;
        target.tvTimeCreate = null;
        target.tvLocation = null;
        target.tvSize = null;
        target.tvDuration = null;
    }
}
