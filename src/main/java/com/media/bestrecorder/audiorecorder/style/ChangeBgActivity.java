/*
 * Builds the background picker: one ImageView per entry of FileUtils.backgroundIds is stacked into
 * a vertical list, and the stored choice is framed when the screen opens. A tap saves the tapped
 * index, applies that background to this screen's root at once and moves the frame. Row order
 * matches the order of backgroundIds, so a child's position in the list is the background index.
 */
package com.media.bestrecorder.audiorecorder.style;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.WindowCompat;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.FileUtils;
import unnamed.InsetsHelper;

/**
 * Lists the backgrounds of FileUtils.backgroundIds. A tap stores its index with
 * RecorderPreference.setIndexBG and shows it here; every screen applies it to its root on resume.
 */
public class ChangeBgActivity extends BaseActivity {
    /**
     * Holds one child per background in backgroundIds order, so child i stands for background
     * index i in showSelected.
     */
    public LinearLayout listBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_bg);
        // Content is drawn under the system bars, and applyInsets on the next line pads the root
        // by the bar sizes so nothing sits beneath them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));
        listBackground = findViewById(R.id.ll_list_bg);
        // Converts 96 dp to pixels: with density 2.0 the row is 192 px tall and each side gets 192
        // / 16 = 12 px of padding, which is the frame width showSelected colours.
        int height = (int) (96 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < FileUtils.backgroundIds.size(); i++) {
            // A final copy per item, because the click lambda must capture this row's index and
            // cannot capture the changing loop variable.
            final int index = i;
            ImageView item = new ImageView(this);
            item.setImageResource(FileUtils.backgroundIds.get(i));
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            item.setPadding(height / 16, height / 16, height / 16, height / 16);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            item.setOnClickListener(v -> onBackgroundSelected(index));
            listBackground.addView(item);
        }
        // Frames the stored choice; a stored index outside 0 to count - 1 frames no item.
        showSelected(RecorderPreference.getIndexBG(this));
        findViewById(R.id.layout_back_change_bg).setOnClickListener(v -> finish());
    }

    public void onBackgroundSelected(int index) {
        RecorderPreference.setIndexBG(this, index);
        // Applied here at once, so this already resumed screen shows the new background without
        // waiting to be resumed again.
        FileUtils.applyBackground(this, findViewById(R.id.root), index);
        showSelected(index);
    }

    // The chosen item gets a dark frame (its padding shows the colour), the others none.
    private void showSelected(int index) {
        for (int i = 0; i < listBackground.getChildCount(); i++) {
            View item = listBackground.getChildAt(i);
            item.setBackgroundColor(i == index ? 0xFF3F51B5 : Color.TRANSPARENT);
        }
    }
}
