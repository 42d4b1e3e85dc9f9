package com.gauravk.bubblenavigation.listener;

import android.view.View;

/**
 * Stand-in for the bubble-navigation library's change listener: the tab at position was chosen.
 */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
