package com.media.bestrecorder.audiorecorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that does nothing while it has no pages and never lets a touch exception escape.
 */
public class ViewPagerFilePlay extends ViewPager {
    private boolean pagingEnabled = true;

    public ViewPagerFilePlay(Context context) {
        super(context);
    }

    public ViewPagerFilePlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ignore touches while there are no pages
        if (getChildCount() == 0 || !pagingEnabled) {
            return false;
        }
        // the base pager can throw on a multi-touch gesture here too
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false with no pages lets the parent receive the gesture.
        if (getChildCount() == 0 || !pagingEnabled) {
            return false;
        }
        // swallow exceptions thrown by ViewPager during touch handling
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
