/*
 * Lets the user name new recordings either with a default timestamp label or with a custom prefix
 * plus a running counter. The user can also toggle an "ask for new name" flag here. Choices are
 * stored through RecorderPreference, and most paths end by calling setResult with a "prefix_name"
 * extra and then finishing. Choosing the default option returns the timestamp label straight away.
 * Choosing the prefix option opens an edit dialog, which saves and returns the prefix on a
 * non-blank confirm. Back navigation returns whichever value matches the stored prefix flag.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.DialogUtils;
import unnamed.FileUtils;
import unnamed.FeatureGate;
import unnamed.InsetsHelper;

public class PrefixNameActivity extends BaseActivity {
    public RadioButton radDefaultName;
    public RadioButton radPrefixName;
    public TextView tvDefaultName;
    public TextView tvPrefixName;
    public View lnNamePrefixEdit;
    public TextView txtAskPrefix;
    public TextView tvExamplePrefixName;
    /**
     * Built in onCreate from the example label and the incoming "value_timer" extra, and returned
     * as the result when the default naming option is in effect. If the extra is absent, string
     * concatenation inserts the text "null".
     */
    public String valueTimer;
    public Context mContext;
    public AdView adView;

    private void loadBannerAd(String idBanner) {
        if (FeatureGate.canShowAds(this)) {
            adView = FeatureGate.loadBanner(this, idBanner, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    InsetsHelper.setVisible(adView,false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InsetsHelper.setVisible(adView,true);
                    showAdContainer();
                }
            });
        }
    }
    /**
     * Flips the stored flag first and then reads it back. A true flag shows the unchecked icon and
     * a false flag shows the checked one, the same mapping onCreate uses.
     */
    private void onAskCheckToggled(View v) {
        RecorderPreference.setAskForNewName(mContext, !RecorderPreference.getAskForNewName(mContext));
        if (RecorderPreference.getAskForNewName(mContext)) {
            txtAskPrefix.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_uncheck_box_24, 0, 0, 0);
        } else {
            txtAskPrefix.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_24, 0, 0, 0);
        }
    }
    private void showAdContainer() {
        LinearLayout layoutBannerAds = findViewById(R.id.ll_ads);
        FileUtils.attachAdView(PrefixNameActivity.this, layoutBannerAds, adView);
    }
    /**
     * Builds the prefix editor, which ignores outside touches and is pre-filled with the saved
     * prefix. It is shown only while the activity is alive, but the keyboard request runs either
     * way. Callers ignore the returned dialog.
     */
    public final Dialog createPrefixDialog() {
        Dialog dialog = DialogUtils.create(this, R.layout.dialog_prefix_name);
        dialog.setCanceledOnTouchOutside(false);
        EditText edtPrefixName = dialog.findViewById(R.id.edt_prefix_name);
        edtPrefixName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPrefixName.setText(RecorderPreference.getPrefixFile(mContext));
        TextView txtOk = dialog.findViewById(R.id.btn_ok);
        TextView txtCancel = dialog.findViewById(R.id.btn_cancel);
        txtOk.setOnClickListener(v -> {
            PrefixNameActivity.this.onPrefixConfirmed(edtPrefixName, dialog, v);
        });
        txtCancel.setOnClickListener(v -> {
            PrefixNameActivity.this.onPrefixCancelled(edtPrefixName, dialog, v);
        });
        if (!isDestroyedOrFinishing()) {
            dialog.show();
        }
        FileUtils.showKeyboard(PrefixNameActivity.this, edtPrefixName);
        return dialog;
    }
    // Returns either the prefix or the default timestamp name to the caller
    public void returnPrefixResult() {
        // Reads the stored prefix flag rather than the radio buttons; the radio handler keeps the
        // two in step.
        Intent intent = new Intent();
        if (RecorderPreference.getIsPrefix(mContext)){
            intent.putExtra("prefix_name", RecorderPreference.getPrefixFile(mContext));
        }
        else {
            intent.putExtra("prefix_name", valueTimer);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    public final void onPrefixConfirmed(EditText edtPrefixName, Dialog dialog, View v) {
        String prefixName = UtilsFun.cutSpaceCharFirst(edtPrefixName.getText().toString());

        // Blank input leaves the dialog open and saves nothing. The toast is skipped when the
        // context is no longer valid.
        if (UtilsFun.isBlank(prefixName)) {
            if (UtilsFun.isContextValid(mContext)) {
                Toast.makeText(mContext, PrefixNameActivity.this.getResources().getString(R.string.can_not_rename), Toast.LENGTH_SHORT).show();
            }
        } else {
            dialog.dismiss();
            FileUtils.hideKeyboard(mContext,edtPrefixName);
            // The counter restarts only when the prefix actually changes. With "Rec" saved and the
            // counter at 5, confirming "Rec" again keeps 5, while confirming "Memo" resets it to
            // 1. The comparison must run before setPrefixFile, or the two values would always
            // match.
            if (!RecorderPreference.getPrefixFile(mContext).equals(prefixName)){
                RecorderPreference.setCountPrefixFile(mContext,1);
            }
            RecorderPreference.setPrefixFile(mContext,prefixName);
            Intent intent = new Intent();
            intent.putExtra("prefix_name", RecorderPreference.getPrefixFile(mContext));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Cancel only closes the editor. The prefix flag set by the radio handler stays true, and the
     * activity stays open.
     */
    public final void onPrefixCancelled(EditText edtPrefixName, Dialog dialog, View v) {
        FileUtils.hideKeyboard(mContext,edtPrefixName);
        dialog.dismiss();
    }
    public final void onBackClicked(View v) {
        returnPrefixResult();
    }
    public final void onPrefixEditClicked(View v) {
        createPrefixDialog();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_prefix_name);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(this.findViewById(R.id.root));
        mContext = this;
        valueTimer = getIntent().getStringExtra("value_timer");
        // A timer value of "20240101_1200" becomes the example label, a space, and then that
        // value; the result is shown as the default name and returned for it.
        valueTimer = getString(R.string.pre_example) + " " + valueTimer;
        String sPrefixName = RecorderPreference.getPrefixFile(mContext);
        boolean sIsPrefixName = RecorderPreference.getIsPrefix(mContext);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvDefaultName = findViewById(R.id.tv_default);
        tvPrefixName = findViewById(R.id.tv_prefix);
        RadioGroup radGroupMain = findViewById(R.id.rad_group_prefix_name);
        radDefaultName = findViewById(R.id.rad_button_default);
        radPrefixName = findViewById(R.id.rad_button_prefix);
        lnNamePrefixEdit = findViewById(R.id.ln_edit);
        txtAskPrefix = findViewById(R.id.check_box_ask);
        tvExamplePrefixName = findViewById(R.id.tv_example_prefix);
        // For the prefix "Rec", this reads as the example label followed by "Rec_1, Rec_2,
        // Rec_3,...".
        String txtEx = getString(R.string.pre_example)+" "+sPrefixName+"_1, "+sPrefixName+"_2, "+sPrefixName+"_3,...";
        tvExamplePrefixName.setText(txtEx);
        if (RecorderPreference.getAskForNewName(mContext)) {
            txtAskPrefix.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_uncheck_box_24, 0, 0, 0);
        } else {
            txtAskPrefix.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_24, 0, 0, 0);
        }
        txtAskPrefix.setOnClickListener(v -> {
            PrefixNameActivity.this.onAskCheckToggled(v);
        });
        lnNamePrefixEdit.setOnClickListener(onPrefixClickListener);
        tvPrefixName.setText(sPrefixName);
        tvDefaultName.setText(valueTimer);
        // Matches opacity, the edit row's enabled state and the checked radio to the stored flag.
        // The listener is attached only afterwards, at the setOnCheckedChangeListener call, so
        // this initial check does not finish the activity or open the dialog.
        if (sIsPrefixName){
            tvExamplePrefixName.setAlpha(1f);
            lnNamePrefixEdit.setEnabled(true);
            tvDefaultName.setAlpha(0.5f);
            tvPrefixName.setAlpha(1f);
            radDefaultName.setAlpha(0.5f);
            radPrefixName.setAlpha(1f);
            radGroupMain.check(R.id.rad_button_prefix);
        }
        else {
            tvExamplePrefixName.setAlpha(0.5f);
            lnNamePrefixEdit.setEnabled(false);
            tvDefaultName.setAlpha(1f);
            tvPrefixName.setAlpha(0.5f);
            radDefaultName.setAlpha(1f);
            radPrefixName.setAlpha(0.5f);
            radGroupMain.check(R.id.rad_button_default);
        }
        radGroupMain.setOnCheckedChangeListener(checkedChangeListener);
        ivBack.setOnClickListener(onBackClickListener);
        if (FeatureGate.canShowAds(this)) {
            loadBannerAd(getString(R.string.banner_med_prefix_2));
        }
        // System back also goes through returnPrefixResult, so leaving by back still ends with a
        // RESULT_OK result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnPrefixResult();
            }
        });
    }
    /**
     * Field initializers run when the activity is constructed, so these listeners already exist
     * when onCreate attaches them.
     */
    public View.OnClickListener onBackClickListener = v -> {
        PrefixNameActivity.this.onBackClicked(v);
    };
    public View.OnClickListener onPrefixClickListener = v -> {
        PrefixNameActivity.this.onPrefixEditClicked(v);
    };
    public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Choosing the default option saves the flag and returns the timestamp label in one
            // step, closing the screen at once.
            if (checkedId == R.id.rad_button_default) {
                lnNamePrefixEdit.setEnabled(false);
                tvDefaultName.setAlpha(1f);
                tvExamplePrefixName.setAlpha(0.5f);
                tvPrefixName.setAlpha(0.5f);
                radDefaultName.setAlpha(1f);
                radPrefixName.setAlpha(0.5f);
                RecorderPreference.setIsPrefix(mContext,false);
                Intent intent = new Intent();
                intent.putExtra("prefix_name", valueTimer);
                setResult(RESULT_OK, intent);
                PrefixNameActivity.this.finish();
            }
            // The prefix flag is saved before any prefix is confirmed, and it stays set even if
            // the dialog is then cancelled.
            if (checkedId == R.id.rad_button_prefix) {
                lnNamePrefixEdit.setEnabled(true);
                radDefaultName.setAlpha(0.5f);
                radPrefixName.setAlpha(1f);
                tvDefaultName.setAlpha(0.5f);
                tvExamplePrefixName.setAlpha(1f);
                tvPrefixName.setAlpha(1f);
                RecorderPreference.setIsPrefix(mContext,true);
                createPrefixDialog();
            }
        }
    };
    @Override
    public void onPause() {
        if (adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView!=null){
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Unlike MicroAudjustActivity, the field is not cleared after destroy.
        if (adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }
}
