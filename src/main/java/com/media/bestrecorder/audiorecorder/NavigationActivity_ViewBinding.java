/*
 * ButterKnife view binding for NavigationActivity: the constructor looks up the bottom navigation
 * bar, the pager and the three tab underline views in source and stores them in target's fields.
 * unbind clears those fields and its own target reference.
 */
package com.media.bestrecorder.audiorecorder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.media.bestrecorder.audiorecorder.ui.ViewPagerMain;

public class NavigationActivity_ViewBinding implements Unbinder {
  public NavigationActivity target;

  public NavigationActivity_ViewBinding(NavigationActivity target, View source) {
    this.target = target;

    // The lookup by id fails if the view is missing or has the wrong type, naming the field in the
    // error.
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'navigationView'", BubbleNavigationLinearView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", ViewPagerMain.class);
    target.lineList = Utils.findRequiredView(source, R.id.line_list, "field 'lineList'");
    target.lineRecord = Utils.findRequiredView(source, R.id.line_record, "field 'lineRecord'");
    target.lineSetting = Utils.findRequiredView(source, R.id.line_setting, "field 'lineSetting'");
  }

  @Override
  public void unbind() {
    NavigationActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationView = null;
    target.mViewPager = null;
    target.lineList = null;
    target.lineRecord = null;
    target.lineSetting = null;
  }
}
