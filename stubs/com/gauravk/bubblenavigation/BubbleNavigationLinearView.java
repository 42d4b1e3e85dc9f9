package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

/**
 * Stand-in for the bubble-navigation library's bottom bar: a LinearLayout whose children are the
 * tabs. Clicking a tab, or setCurrentActiveItem, makes it the selected one and tells the listener.
 * A badge shows after a TextView tab's label.
 */
public class BubbleNavigationLinearView extends LinearLayout {
    private BubbleNavigationChangeListener listener;
    private int currentActiveItem;

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> setCurrentActiveItem(position));
        }
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentActiveItemPosition() {
        return currentActiveItem;
    }

    public void setCurrentActiveItem(int position) {
        currentActiveItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null) {
            listener.onNavigationChanged(getChildAt(position), position);
        }
    }

    /** A null value removes the badge. */
    public void setBadgeValue(int position, String value) {
        View tab = getChildAt(position);
        if (!(tab instanceof TextView)) {
            return;
        }
        TextView label = (TextView) tab;
        if (label.getTag() == null) {
            label.setTag(label.getText());
        }
        CharSequence title = (CharSequence) label.getTag();
        label.setText(value == null ? title : title + " (" + value + ")");
    }
}
