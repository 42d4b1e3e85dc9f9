/*
 * Shows the permission screen and lets the user leave it by either an OK button or a back arrow,
 * both of which act as a back press. Which of the two is shown depends on a flag read through
 * PermissionSettings. That flag is cleared on every creation, so it affects only the one screen
 * built after it is set.
 */
package com.media.bestrecorder.audiorecorder.permission;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.InsetsHelper;
import unnamed.PermissionSettings;

@SuppressLint("NonConstantResourceId")
public class PermissionActivity extends BaseActivity {
    @BindView(R.id.btn_ok)
    TextView tvOk;

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Binding has to follow setContentView because the views are looked up in the content just
        // set. Without it, tvOk and btnBack are still null when their visibility is set below.
        ButterKnife.bind(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));
        // Either the OK button or the back arrow is shown, depending on the stored flag
        tvOk.setVisibility(PermissionSettings.getPermissionFlag(this) ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(PermissionSettings.getPermissionFlag(this) ? View.INVISIBLE : View.VISIBLE);
        // The flag has already been read twice above, so clearing it here only affects later
        // creations, including a recreation after rotation.
        PermissionSettings.setPermissionFlag(this, false);
    }

    /**
     * Both ids share one handler, so OK and the back arrow behave the same.
     */
    @OnClick({R.id.btn_back, R.id.btn_ok})
    public void OnClickBack() {
        onBackPressed();
    }
}
