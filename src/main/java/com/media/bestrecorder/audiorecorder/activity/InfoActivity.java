/*
 * Shows the app's version name and offers actions to share the app, open the privacy policy page,
 * write a feedback mail, open the permission screen and close. Each action builds an Intent and
 * passes it to open(), so a missing handler app only logs the error.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.permission.PermissionActivity;

import unnamed.InsetsHelper;

/**
 * About screen opened from the Recorder tab: app version, share the app, privacy policy,
 * feedback mail, the permission explainer, close.
 */
public class InfoActivity extends BaseActivity {
    TextView tvVersion;
    TextView tvFeedBack;
    View tvRemoveAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);
        InsetsHelper.setVisible(tvRemoveAds, false);
        // The version name is read from this app's own package info. If that lookup fails, the
        // version text keeps its layout value.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.info_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches ActivityNotFoundException, so no handler for the intent leaves the screen as it is
     * instead of crashing it.
     */
    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void OnClickShareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The share text is a format string filled with the package name.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_share_text, getPackageName()));
        open(Intent.createChooser(intent, getString(R.string.info_share_app)));
    }

    public void OnClickPriPolicy() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.info_privacy_policy_url))));
    }

    public void OnClickFeedback() {
        // ACTION_SENDTO with a mailto: URI is only matched by mail apps, and the address comes
        // from a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.info_feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_mail));
        open(Intent.createChooser(intent, getString(R.string.info_feedback)));
    }

    public void OnClickPermission() {
        open(new Intent(this, PermissionActivity.class));
    }

    public void OnClickClose() {
        finish();
    }
}
