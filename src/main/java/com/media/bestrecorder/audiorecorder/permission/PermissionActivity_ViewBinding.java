/*
 * Connects PermissionActivity to its layout. The constructor finds the OK and back views in the
 * source view, stores them in the activity's fields, and wires taps on both to OnClickBack through
 * debouncing listeners. Both views are also kept here so that unbind can remove their listeners
 * later. unbind clears target, so a second call throws.
 */
package com.media.bestrecorder.audiorecorder.permission;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.media.bestrecorder.audiorecorder.R;

public class PermissionActivity_ViewBinding implements Unbinder {
    public PermissionActivity target;

    public View backButtonView;

    public View okButtonView;

    public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the source view; the quoted text names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'tvOk' and method 'OnClickBack'");
        // castView fails with the same field name if the view found is not a TextView.
        target.tvOk = (TextView) Utils.castView(view, R.id.btn_ok, "field 'tvOk'", TextView.class);
        okButtonView = view;
        // DebouncingOnClickListener ignores further taps that arrive in quick succession, so a
        // double tap triggers only one back press.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'OnClickBack'");
        target.btnBack = (ImageView) Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the field be nulled first, so the check above catches any later call.
        PermissionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvOk = null;
        target.btnBack = null;

        // Removing the listener drops the anonymous class that holds the activity, so the view no
        // longer references it.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;

    }
}
