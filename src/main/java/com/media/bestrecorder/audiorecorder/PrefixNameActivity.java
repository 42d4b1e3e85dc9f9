/*
 * Lets the user choose how new recordings are named: a default timer-based name passed in by the
 * caller, or a saved prefix plus a running number. The chosen label goes back to the caller as the
 * "prefix_name" extra. onCreate reads the stored prefix flag and prefix, sets the radio group and
 * alphas to match, and only then attaches the change listener, so that initial check does not fire
 * it. Choosing prefix opens a dialog whose OK button validates and stores the prefix, then
 * finishes; choosing default, or going back, finishes at once with the matching text. A banner is
 * loaded with up to two fallback unit ids, counted in adLoadCount.
 */
package com.media.bestrecorder.audiorecorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdView;

import unnamed.AdError;
import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.BannerAdHelper;

public class PrefixNameActivity extends BaseActivity {
    public ImageView backButton;
    public TextView defaultLable,examplePrefixLabel, prefixLabel, askCheckBox;
    public RadioButton defaultRadioButton, prefixRadioButton;
    public LinearLayout editLayout;
    public Context context;
    /**
     * Built in onCreate as the example label, a space and the caller's "value_timer" extra;
     * returned as "prefix_name" whenever default naming is in effect.
     */
    public String timerText;
    public AdView adView;
    /**
     * How many fallback banner ids have been tried after failures; reset to 0 on a successful load
     * or once both fallbacks have failed.
     */
    public int adLoadCount = 0;

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        // click btn back
        @Override
        public void onClick(View v) {
            // Routing through onBackPressed makes the back icon return the same result as the
            // system back action.
            onBackPressed();
        }
    };

    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPrefixDialog();
        }
    };

    /**
     * Runs only on user changes, since onCreate attaches it after the initial check. Default
     * stores the flag false and closes at once. Prefix stores the flag true and opens the edit
     * dialog without finishing, so the activity stays open until OK succeeds or back is pressed.
     */
    public RadioGroup.OnCheckedChangeListener checkedChangeListener= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // radioBtnDefault checked
            if (checkedId == R.id.rad_button_default) {
                // Disable prefix
                editLayout.setEnabled(false);
                defaultLable.setAlpha(1);
                examplePrefixLabel.setAlpha((float) 0.5);
                prefixLabel.setAlpha((float) 0.5);
                defaultRadioButton.setAlpha(1);
                prefixRadioButton.setAlpha((float) 0.5);
                // write to Setting
                SoundRecorderPreferenceActivity.setIsPrefix(context, false);
                Intent mIntent = new Intent();
                mIntent.putExtra("prefix_name",timerText);
                // The result is set before finish so the caller receives the default timer label.
                setResult(RESULT_OK,mIntent);
                finish();
            }
            // radioBtnPrefix checked
            if (checkedId == R.id.rad_button_prefix) {
                // Enable prefix
                editLayout.setEnabled(true);
                defaultRadioButton.setAlpha((float)0.5);
                prefixRadioButton.setAlpha(1);
                defaultLable.setAlpha((float)0.5);
                examplePrefixLabel.setAlpha(1);
                prefixLabel.setAlpha(1);
                // write to Setting
                SoundRecorderPreferenceActivity.setIsPrefix(context, true);
                // The flag is already saved as true here, so cancelling the dialog leaves prefix
                // mode on; a later back returns the stored prefix.
                showPrefixDialog();
            }
        }
    };

    /**
     * Builds a new untitled dialog on each call, pre-filled with the stored prefix.
     */
    public final Dialog showPrefixDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_prefix_name);
        // Outside taps leave the dialog open; Cancel dismisses it, and a valid OK finishes the
        // whole activity.
        dialog.setCanceledOnTouchOutside(false);

        final EditText editText = (EditText) dialog.findViewById(R.id.edt_prefix_name);
        if (editText != null) {
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        editText.setText(SoundRecorderPreferenceActivity.getPrefixFile(context));
        TextView okButton = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);

        // write to Setting
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text passes through cutSpaceCharFirst before the blank check; a blank result
                // shows a toast and keeps the dialog open for another try.
                String prefixName = UtilsFun.cutSpaceCharFirst(editText.getText().toString());
                if (UtilsFun.isBlank(prefixName)) {
                    if(UtilsFun.isContextValid(context))
                        Toast.makeText(context, getResources().getString(R.string.can_not_rename), Toast.LENGTH_SHORT).show();
                } else {
                    BannerAdHelper.hideKeyboard(context, editText);
                    // Only a prefix different from the stored one resets the stored counter to 1,
                    // e.g. changing "Rec" to "Talk" restarts the count, while re-saving "Rec"
                    // keeps it.
                    if (!SoundRecorderPreferenceActivity.getPrefixFile(context).equals(prefixName))
                        SoundRecorderPreferenceActivity.setCountPrefixFile(context, 1);
                    SoundRecorderPreferenceActivity.setPrefixFile(context, prefixName);
                    Intent mIntent = new Intent();
                    // The extra is read back from settings after saving, so the caller gets
                    // exactly the stored value.
                    mIntent.putExtra("prefix_name",  SoundRecorderPreferenceActivity.getPrefixFile(context));
                    setResult(PrefixNameActivity.RESULT_OK,mIntent);
                    finish();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerAdHelper.hideKeyboard(context, editText);
                dialog.dismiss();

            }
        });

        // When getIsPrefixDialogBlocked returns true, the dialog is built and wired but not shown.
        if (!getIsPrefixDialogBlocked())
            dialog.show();
        BannerAdHelper.showKeyboard(this, editText);
        return dialog;
    }

    /**
     * Called from onAdLoaded, so the banner is placed in ll_ads only after a successful load.
     */
    public final void attachAdsLayout() {
        LinearLayout mLnAds = (LinearLayout) findViewById(R.id.ll_ads);
        BannerAdHelper.addBanner(this, mLnAds, adView);
    }

    @Override
    public void onBackPressed() {
        // Uses the stored prefix when prefix naming is on, otherwise timerText, and always
        // RESULT_OK, so the caller updates its label even on back.
        Intent mIntent = new Intent();
        if (SoundRecorderPreferenceActivity.getIsPrefix(context))
            mIntent.putExtra("prefix_name",  SoundRecorderPreferenceActivity.getPrefixFile(context));
        else
            mIntent.putExtra("prefix_name", timerText);

        setResult(PrefixNameActivity.RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_prefix_name);
        // Set before any listener or settings call, since every preference read and write in this
        // class goes through it.
        context = this;

        Intent mIntent = getIntent();
        timerText = mIntent.getStringExtra("value_timer");
        // Java string concatenation turns a missing extra into the text "null" after the label.
        timerText = getString(R.string.pre_example) + " " + timerText;
        String prefix = SoundRecorderPreferenceActivity.getPrefixFile(context);
        boolean isPrefix = SoundRecorderPreferenceActivity.getIsPrefix(context);

        //init layout button
        backButton = (ImageView) findViewById(R.id.iv_back);
        defaultLable = (TextView) findViewById(R.id.tv_default);
        prefixLabel = (TextView) findViewById(R.id.tv_prefix);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rad_group_prefix_name);
        defaultRadioButton = (RadioButton) findViewById(R.id.rad_button_default);
        prefixRadioButton = (RadioButton) findViewById(R.id.rad_button_prefix);

        editLayout = (LinearLayout) findViewById(R.id.ln_edit);
        askCheckBox = (TextView) findViewById(R.id.check_box_ask);
        examplePrefixLabel = (TextView) findViewById(R.id.tv_example_prefix);
        // For prefix "Rec" this shows the example label followed by " Rec_1, Rec_2, Rec_3,...".
        String exampleText = getString(R.string.pre_example) + " " + prefix + "_1, " + prefix + "_2, " + prefix + "_3,...";
        examplePrefixLabel.setText(exampleText);

        // A true ask-for-new-name setting shows the unchecked icon and false shows the checked
        // one; the click handler below keeps the same mapping.
        if (SoundRecorderPreferenceActivity.getAskForNewName(context)) {
            askCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_box, 0, 0, 0);
        } else {
            askCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_box, 0, 0, 0);
        }

        askCheckBox.setOnClickListener(new View.OnClickListener() {
            // click checkbox -> toggle the ask-for-new-name setting
            @Override
            public void onClick(View v) {
                // Toggles by reading and writing the setting, then reads it again to pick the
                // icon, so icon and stored value stay in step.
                SoundRecorderPreferenceActivity.setAskForNewName(context, !SoundRecorderPreferenceActivity.getAskForNewName(context));
                if (SoundRecorderPreferenceActivity.getAskForNewName(context)) {
                    askCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_box, 0, 0, 0);
                } else {
                    askCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_box, 0, 0, 0);
                }
            }
        });

        // click show dialog
        editLayout.setOnClickListener(editClickListener);
        prefixLabel.setText(prefix);
        defaultLable.setText(timerText);

        // set enabled | disabled for edit layout
        if (isPrefix) {
            examplePrefixLabel.setAlpha(1);
            editLayout.setEnabled(true);
            defaultLable.setAlpha((float) 0.5);
            prefixLabel.setAlpha(1);
            defaultRadioButton.setAlpha((float) 0.5);
            prefixRadioButton.setAlpha(1);
            // check runs before the listener is attached, so restoring the saved state neither
            // rewrites the setting, finishes the activity nor opens the dialog.
            radioGroup.check(R.id.rad_button_prefix);
        } else {
            examplePrefixLabel.setAlpha((float) 0.5);
            editLayout.setEnabled(false);
            defaultLable.setAlpha(1);
            prefixLabel.setAlpha((float) 0.5);
            defaultRadioButton.setAlpha(1);
            prefixRadioButton.setAlpha((float) 0.5);
            radioGroup.check(R.id.rad_button_default);
        }

        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        backButton.setOnClickListener(backClickListener);

        // Loading starts from the first unit id; loadBanner steps through the _1 and _2 ids on
        // failure.
        if (AdManager.canShowAds(this))
            loadBanner(getString(R.string.banner_med_prefix_0));
    }

    @Override
    public void onDestroy() {
        // Releases the banner with the activity; adView stays null when ads are never created.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing and resuming the banner follows the activity's own visibility.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        BannerAdHelper.onActivityResumed(this);
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Trace: the first id fails, count becomes 1 and _1 loads; that fails, count becomes 2 and _2
     * loads; that fails, count is not below 2, so it resets to 0 and loading stops. A success at
     * any step resets the count and attaches the banner.
     */
    public final void loadBanner(String adsID) {
        // canShowAds is checked again on every retry; when it is false, adView keeps its previous
        // reference.
        if (AdManager.canShowAds(this))
            adView = AdManager.createBanner(getActivityContext(), adsID,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(AdError error) {
                            super.onAdFailedToLoad(error);
                            // The failed view is hidden first, so even the last failure leaves
                            // nothing visible.
                            if (adView != null)
                                adView.setVisibility(View.GONE);
                            // fall back to the next banner id, at most two retries
                            if (adLoadCount < 2) {
                                // The failed banner is detached and destroyed before the next id
                                // is tried, so ll_ads never holds a stale view.
                                if (adView != null && adView.getParent() != null) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }
                                if (adView != null)
                                    adView.destroy();
                                // The count goes up before the next id is chosen, so 1 selects _1
                                // and 2 selects _2.
                                adLoadCount += 1;
                                if (adLoadCount == 1) {
                                    loadBanner(getString(R.string.banner_med_prefix_1));
                                } else {
                                    if (adLoadCount == 2) {
                                        loadBanner(getString(R.string.banner_med_prefix_2));
                                    }
                                }
                            } else {
                                // After both fallbacks fail, the count returns to 0, so a later
                                // loadBanner call would run the full fallback chain again.
                                adLoadCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adLoadCount = 0;
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                            // The banner is made visible before it is added to the layout.
                            attachAdsLayout();
                        }
                    });
    }
}
