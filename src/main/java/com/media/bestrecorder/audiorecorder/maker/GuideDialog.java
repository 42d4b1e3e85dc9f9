/*
 * Shows a guide screen with a close button and an optional checkbox row that flips a stored guide
 * flag through RecordFiles. The checkbox icon is redrawn from the stored flag at startup and after
 * every toggle.
 */
package com.media.bestrecorder.audiorecorder.maker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.bestrecorder.audiorecorder.R;

import androidx.core.view.WindowCompat;

import unnamed.RecordFiles;
import unnamed.FileUtils;
import unnamed.InsetsHelper;

public class GuideDialog extends AppCompatActivity {

    public ImageView checkView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Passing 0 for both animations shows the screen without a transition; any exception
            // is only logged, so creation goes on.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.dialog_guide_editor);
        // Content is laid out behind the system bars, and the root view is then passed to
        // InsetsHelper.applyInsets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));
        findViewById(R.id.btn_close).setOnClickListener(new FinishClickListener());
        checkView = findViewById(R.id.check_show);
        checkView.setOnClickListener(new CheckClickListener(this));

        // The checkbox row is hidden unless the caller sends isClick as false; a missing extra
        // counts as true.
        boolean isClick = getIntent().getBooleanExtra("isClick", true);
        findViewById(R.id.ln_check).setVisibility(isClick ? View.GONE : View.VISIBLE);
        updateCheckIcon();

        FileUtils.subscribeBackground(this);
    }

    public void updateCheckIcon() {
        // A true flag shows the checked box and false shows the empty one.
        boolean isHide = RecordFiles.isGuideShown(this);
        if (isHide) checkView.setImageResource(R.drawable.ic_check_box_24);
        else checkView.setImageResource(R.drawable.ic_uncheck_box_24);
    }

    public class CheckClickListener implements View.OnClickListener {
        public final Context context;

        public CheckClickListener(Context context) {
            this.context = context;
        }

        @Override public void onClick(View v) {
            // Reads the stored flag, writes its inverse, then redraws the icon from the new value.
            boolean isHide = RecordFiles.isGuideShown(context);
            RecordFiles.setGuideShown(context, !isHide);
            updateCheckIcon();
        }
    }

    public class FinishClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            finish();
        }
    }
}
