/*
 * Shows the name, modification date, path, size and duration of the RecordItem. showDetails runs
 * from both onViewReady and setRecordItem and returns early until both the views and the item are
 * there, so the two can come in either order.
 */
package com.media.bestrecorder.audiorecorder.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.media.bestrecorder.audiorecorder.R;

import java.io.File;
import java.sql.Date;

import unnamed.BaseFragment;
import unnamed.DurationCache;
import unnamed.FileUtils;
import unnamed.RecordItem;

/**
 * Page 0 of the player: the details of the file being played, filled the same way as the
 * player's detail dialog.
 */
public class DetailFragment extends BaseFragment {
    TextView tvName;
    TextView tvTimeCreate;
    TextView tvLocation;
    TextView tvSize;
    TextView tvDuration;
    public RecordItem recordItem;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        showDetails();
    }

    public void setRecordItem(RecordItem item) {
        recordItem = item;
        showDetails();
    }

    private void showDetails() {
        // A null tvName stands for the views not yet bound.
        if (tvName == null || recordItem == null) return;
        File file = recordItem.getFile();
        tvName.setText(getString(R.string.file_name_dialog) + ": " + file.getName());
        // java.sql.Date prints only the day, as yyyy-mm-dd, with no time of day.
        tvTimeCreate.setText(getString(R.string.create_time) + " " + new Date(file.lastModified()));
        tvLocation.setText(getString(R.string.save_location) + ": " + file.getPath());
        tvSize.setText(getString(R.string.file_size_string) + " " + FileUtils.formatFileSize(file.length()));
        String cached = DurationCache.get(file.getPath());
        if (!TextUtils.isEmpty(cached)) {
            // A cached duration is shown with every "s" removed.
            tvDuration.setText(getString(R.string.duration) + " " + cached.replace("s", ""));
        } else if (getActivity() instanceof FilePlayActivity) {
            ((FilePlayActivity) getActivity()).loadDuration(file.getPath(), tvDuration);
        }
    }
}
