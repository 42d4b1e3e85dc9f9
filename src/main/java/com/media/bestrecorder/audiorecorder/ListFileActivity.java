/*
 * Shows the recorded audio files from several storage folders in a RecyclerView through
 * FileListAdapter, and lets the user search, sort, select, play, share, edit, rename and delete
 * them. The sort type (1 date, 2 name, 4 size) and direction live in
 * SoundRecorderPreferenceActivity preferences and are read again whenever they are needed. Search,
 * delete and rename therefore re-sort with the stored type before calling notifyDataSetChanged.
 * The adapter's selection count decides which bottom bar is shown. Delete and rename may first ask
 * BannerAdHelper for storage access and then finish in onActivityResult, where pendingFile holds
 * the rename target. Ads load after creation, and a delete-time interstitial is kept in the static
 * InterstitialAds.interstitial.
 */
package com.media.bestrecorder.audiorecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;
import com.util.lib.iap.IAPActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdCallback;
import unnamed.AdError;
import unnamed.AdLoadCallback;
import unnamed.AdManager;
import unnamed.AdTimingHelper;
import unnamed.BannerAdHelper;
import unnamed.FileListAdapter;
import unnamed.FileListHolder;
import unnamed.InterstitialAd;
import unnamed.InterstitialAds;
import unnamed.MailSender;
import unnamed.RecordedFileItem;

/**
 * Most views are public fields filled in onCreate. Any method that touches them assumes onCreate
 * has already run.
 */
public class ListFileActivity extends BaseActivity {

    /**
     * Bundle key for the FileListHolder of selected items that the play button sends to
     * FilePlayActivity2.
     */
    public static String EXTRACT_FILE_INFO_KEY = "EXTRACT_FILE_INFO";
    /**
     * Bundle key for the start position sent with that holder. The play button always puts 0 here.
     */
    public static String EXTRACT_FILE_INFO_POST_KEY = "EXTRACT_FILE_INFO_POST";
    /**
     * Static handle read through getInstance. onDestroy resets it to null only when it still
     * points at the activity being destroyed.
     */
    public static ListFileActivity instance;

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        // Code 1 is the request code the edit button uses to start RingtoneEditActivity. On
        // success, the path in the "result" extra is opened in FilePlayActivity2.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("result");
                Intent intent = new Intent(activity, FilePlayActivity2.class);
                intent.putExtra("extra_string_file_path", path);
                startActivity(intent);
            }
        }
        if (requestCode == BannerAdHelper.REQUEST_CODE_TRASH) {
            // The adapter still holds the selection made before the access request, so
            // deleteSelectedFiles removes the same items the user confirmed.
            if (resultCode == RESULT_OK) deleteSelectedFiles();
        }
        if (requestCode == BannerAdHelper.REQUEST_CODE_RENAME) {
            if (resultCode == RESULT_OK) {
                // pendingFile was set by the rename button before it asked for write access.
                // showRenameDialog checks again that the file exists, and shows a warning if it
                // does not.
                showRenameDialog(pendingFile);
            }
        }
        // Request code 1006 with RESULT_OK deletes the current selection, the same as the trash
        // request.
        if (requestCode == 1006) {
            if (resultCode == RESULT_OK) deleteSelectedFiles();
        }

    }

    //<editor-fold desc="View Property">
    public RecyclerView fileList;
    public FileListAdapter adapter;
    //<editor-fold desc="Edit Text">
    public EditText searchInput;
    public ImageView searchIcon;
    public RelativeLayout searchLayout;
    /**
     * Whether searchInput has focus serves as the open or closed state of the search bar. A tap
     * closes an open bar and opens a closed one, and the icon is swapped to match.
     */
    public View.OnClickListener onClickSearch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (searchInput.isFocused()) {
                searchInput.clearFocus();
                // Clearing the text fires the TextWatcher from onCreate. That filters with an
                // empty query, re-sorts, updates the count and hides the clear icon.
                searchInput.setText("");
                BannerAdHelper.hideKeyboard(activity, searchInput);
                searchLayout.setVisibility(View.GONE);
                searchButton.setImageResource(R.drawable.ic_search_text_box);
            } else {
                searchInput.requestFocus();
                BannerAdHelper.showKeyboard(activity, searchInput);
                searchLayout.setVisibility(View.VISIBLE);
                searchButton.setImageResource(R.drawable.ic_search_sel);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="Slide Layout">
    public View slideLayoutView;
    public TextView countText;
    public View controlItemView;
    //</editor-fold>

    //<editor-fold desc="Navigation Bar">
    public ImageView recorderTabIcon;
    public LinearLayout sortOptionsLayout, navigationLayout;
    public ImageView ascendingIcon, descendingIcon;
    public ImageView progressIcon;
    /**
     * Index 0 is date, 1 name, 2 duration and 3 size. applySortSelection maps sort types 1, 2 and
     * 4 to indexes 0, 1 and 3.
     */
    public final ImageView[] sortIcons = new ImageView[4];
    /**
     * Shows the adapter's item count in parentheses, which is the filtered count while a search is
     * active.
     */
    public TextView totalFilesText;
    //</editor-fold>

    //<editor-fold desc="Button">
    public ImageView searchButton;
    public LinearLayout menuOptionLayout;
    public ImageView adsGiftIcon;
    //</editor-fold>

    //</editor-fold>

    public static ListFileActivity getInstance() {
        // Returns null before any instance finishes onCreate, and after the instance it holds is
        // destroyed.
        return instance;
    }

    /**
     * Same object as this, assigned early in onCreate so that listeners and ad callbacks can pass
     * it as the Context.
     */
    public ListFileActivity activity;
    /**
     * Item waiting to be renamed while the write-access request from the rename button is open.
     * onActivityResult reads it for REQUEST_CODE_RENAME.
     */
    public RecordedFileItem pendingFile;
    /**
     * Number of fallback ad units tried in the current loadDeleteInterstitial chain: 0 for the
     * first unit, then 1 and 2. It is reset to 0 after a load succeeds or after the last fallback
     * fails.
     */
    public int adRetryCount = 0;
    /**
     * Dialog from the latest showWarningDialog call. Its OK button dismisses it through this
     * field.
     */
    public AlertDialog warningDialog;

    @Override
    public void onCreate ( Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_file);
        activity = this;

        // Remove Ads button
        LinearLayout removeAdsButton = (LinearLayout) findViewById(R.id.tv_remove_ads);
        removeAdsButton.setOnClickListener(removeAdsListener);
        // When AdManager.isPurchased returns true the remove-ads button stays hidden; otherwise it
        // is shown.
        if (AdManager.isPurchased(this)) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

        //<editor-fold desc="Control Item">
        slideLayoutView = findViewById(R.id.layout_slide);
        countText = (TextView) findViewById(R.id.ctrl_tv_count);
        controlItemView = findViewById(R.id.view_control_item);
        //</editor-fold>

        //<editor-fold desc="Navigation Bar">
        recorderTabIcon = (ImageView) findViewById(R.id.btn_tab_recorder);
        recorderTabIcon.setOnClickListener(backListener);
        progressIcon = (ImageView) findViewById(R.id.circle_progress);
        progressIcon.setOnClickListener(backListener);
        navigationLayout = (LinearLayout) findViewById(R.id.ll_navigation);
        sortOptionsLayout = (LinearLayout) findViewById(R.id.layout_sort_option);
        ascendingIcon = (ImageView) findViewById(R.id.image_sort_ascending);
        descendingIcon = (ImageView) findViewById(R.id.image_sort_descending);
        sortIcons[0] = (ImageView) findViewById(R.id.image_sort_by_date);
        sortIcons[1] = (ImageView) findViewById(R.id.image_sort_by_name);
        sortIcons[2] = (ImageView) findViewById(R.id.image_sort_by_duration);
        sortIcons[3] = (ImageView) findViewById(R.id.image_sort_by_size);
        totalFilesText = (TextView) findViewById(R.id.total_files);
        //</editor-fold>

        //<editor-fold desc="Search">
        searchButton = (ImageView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(onClickSearch);
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        menuOptionLayout = (LinearLayout) findViewById(R.id.layout_menu_option);
        fileList = (RecyclerView) findViewById(R.id.listview_file);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        searchInput = (EditText) findViewById(R.id.edt_seach);
        // The input type turns off keyboard suggestions for the search text.
        if (searchInput != null) {
            searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // Losing focus hides the soft keyboard, whether focus moved away or clearFocus was called
        // by the search toggle.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange ( View view, boolean hasFocus){
                if (!hasFocus) {
                    BannerAdHelper.hideKeyboard(activity, searchInput);
                }
            }
        });
        searchIcon = (ImageView) findViewById(R.id.image_search);
        //</editor-fold>

        setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));

        setupAdapter();

        // With fewer than 10 files the search button is hidden. For example, 9 recordings give no
        // search button, and 10 or more leave it as the layout set it.
        if (adapter.getItemCount() < 10) {
            searchButton.setVisibility(View.GONE);
        }
        fileList.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged ( CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged ( CharSequence s, int start, int before, int count){
                // Each keystroke narrows the adapter to the query and then sorts again with the
                // stored type. The notify and the count update come last, so the list and the
                // "(n)" label both show the filtered result.
                adapter.filter(s.toString());
                sortAdapter(SoundRecorderPreferenceActivity.getSortType(activity));
                adapter.notifyDataSetChanged();
                updateFileCount();
                // The clear icon appears only while the query is non-empty.
                if (s.toString().equals("")) {
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged ( Editable s){

            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View view){
                // Tapping the search field closes an open sort panel so it doesn't cover the list.
                sortOptionsLayout.setVisibility(View.GONE);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View view){
                searchInput.setText("");
            }
        });

        // Listener setup needs adapter and the panel fields, all of which are assigned above.
        setupMenuListeners();

        updateFileCount();

        // Marks the stored sort type's indicator and sorts the adapter for the first time.
        applySortSelection(SoundRecorderPreferenceActivity.getSortType(this));

        // getInstance returns null until this point and afterwards holds the most recently created
        // activity, until that one is destroyed.
        instance = this;

        // The gift icon's tap shows the gift ad only when AdManager.isGiftAvailable is true, and
        // hides the icon in both cases.
        adsGiftIcon = (ImageView) findViewById(R.id.ads_gift);
        adsGiftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View view){
                if (AdManager.isGiftAvailable(ListFileActivity.this)) {
                    InterstitialAds.GiftAdShower.show(ListFileActivity.this);
                }
                adsGiftIcon.setVisibility(View.GONE);
            }
        });

        // The native-ad load is posted to the main looper with a 10 ms delay, so it runs after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNativeAds();
            }
        }, 10);

        // The remove-ads counter only advances when showFeedbackDialog returns false and no
        // purchase is recorded. If it returns true, the counter stays unchanged for this start.
        if (!MailSender.showFeedbackDialog(this, 1, "support@mail.example", getResources().getString(R.string.title_mail))) {
            if (!AdManager.isPurchased(this)) {
                updateRemoveAdsCounter();
            }
        }


        // Scans only the top level of the "Recorders" folder on external storage. Files whose
        // lowercased name starts with "logs3" and ends with ".txt" are deleted; for example
        // "Logs3_a.TXT" matches after lowercasing. listFiles returns null when the folder is
        // missing or unreadable, and the loop is skipped.
        File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Recorders");
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    String name = file.getName().toLowerCase();
                    if (name.startsWith("logs3") && name.endsWith(".txt")) {
                        file.delete();
                    }
                }
            }
        }

        // Done last, after adsGiftIcon has been assigned above.
        updateAdsGiftVisibility();
    }

    /**
     * Closes the menu panel, then opens the purchase screen. If the launch throws, the exception
     * is printed and the activity stays as it is.
     */
    public View.OnClickListener removeAdsListener = new View.OnClickListener() {
        @Override
        public void onClick ( View v){
            try {
                menuOptionLayout.setVisibility(View.GONE);
                IAPActivity.launch(ListFileActivity.this, RemoveAdsActivity.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shared by the recorder tab icon, the recording progress icon and the back button. All three
     * act like the system back key.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick ( View view){
            onBackPressed();
        }
    };

    @Override
    public void onResume () {
        super.onResume();

        updateControlVisibility();

        sortOptionsLayout.setVisibility(View.GONE);

        updateFileCount();

        // While RecorderService reports a recording, the recorder tab icon is hidden and the
        // progress icon is animated. Otherwise the progress icon is hidden and the tab icon shown.
        if (RecorderService.isRecording()) {
            UtilsFun.setAnimationRecording(activity, progressIcon);
            recorderTabIcon.setVisibility(View.GONE);
        } else {
            progressIcon.setVisibility(View.GONE);
            recorderTabIcon.setVisibility(View.VISIBLE);
        }

        BannerAdHelper.refresh(this);

        // Same rule as updateAdsGiftVisibility, without the null check. adsGiftIcon is assigned in
        // onCreate, which runs before onResume.
        if (AdManager.isGiftAvailable(this)) {
            adsGiftIcon.setVisibility(View.VISIBLE);
        } else {
            adsGiftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the adapter's count in parentheses; for example 12 items give "(12)". Before
     * setupAdapter has run, adapter is null and the label is left unchanged.
     */
    public void updateFileCount ( ) {
        if (adapter == null) {
            return;
        }

        totalFilesText.setText("(" + adapter.getItemCount() + ")");
    }

    /**
     * The null check lets this run safely before adsGiftIcon is found. When the view exists, it is
     * shown exactly when AdManager.isGiftAvailable returns true.
     */
    public final void updateAdsGiftVisibility ( ) {
        if (adsGiftIcon != null) {
            if (AdManager.isGiftAvailable(this)) {
                adsGiftIcon.setVisibility(View.VISIBLE);
            } else {
                adsGiftIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onDestroy () {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the user to confirm deleting every selected item, then deletes them. The confirm step
     * either deletes at once or hands off to a storage-access request that finishes in
     * onActivityResult.
     */
    public final void showDeleteMultiDialog ( ) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_multi_file);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_multi_title);

        // Counts selected items for the title. For example, 3 selected gives the title text
        // followed by " 3".
        int countSelect = 0;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).isSelected()) {
                countSelect++;
            }
        }
        tvTitle.setText(getString(R.string.confirm_delete_multi_file_title) + " " + countSelect);
        tvMsg.setText(getString(R.string.confirm_delete_multi_file));
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // The file list is collected again when OK is tapped, so it reflects the selection
                // at that moment.
                ArrayList<File> listFile = new ArrayList<>();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItems().get(i).isSelected()) {
                        listFile.add(adapter.getItems().get(i).getFile());
                    }
                }
                // With the trash toggle on, trash access is requested under REQUEST_CODE_TRASH;
                // otherwise delete access is requested. A true return means the deletion waits for
                // onActivityResult, so the dialog just closes.
                if (SoundRecorderPreferenceActivity.getToggleTrash(activity)) {
                    if (BannerAdHelper.requestTrashAccess(ListFileActivity.this, listFile, BannerAdHelper.REQUEST_CODE_TRASH)) {
                        dialog.dismiss();
                        return;
                    }
                } else {
                    if (BannerAdHelper.requestDeleteAccess(ListFileActivity.this, listFile)) {
                        dialog.dismiss();
                        return;
                    }
                }
                // Reached when no access request was started, so the files are deleted right away.
                deleteSelectedFiles();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dialog offering the purchase screen. Touching outside does not close it. OK dismisses the
     * dialog even when the launch throws, because the exception is caught first.
     */
    public final void showRemoveAdsDialog() {
        final Dialog dialog = new Dialog(ListFileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_remove_ads);
        dialog.setCanceledOnTouchOutside(false);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                try {
                    IAPActivity.launch(ListFileActivity.this, RemoveAdsActivity.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hides the navigation bar. The slide-in animation plays only when the control bar isn't
     * already shown, so repeated calls while it is visible don't replay it. isShown also requires
     * every ancestor to be visible.
     */
    public final void showControlItem ( ) {
        navigationLayout.setVisibility(View.GONE);
        if (!controlItemView.isShown()) {
            controlItemView.setVisibility(View.VISIBLE);

            Animation localyAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top);
            controlItemView.startAnimation(localyAnimation);
        }
    }

    /**
     * Makes the slide layout visible when it isn't already shown.
     */
    public final void showSlideLayout ( ) {
        if (!slideLayoutView.isShown()) {
            slideLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * deleteSelectedFiles and the rename OK handler call this after files change on disk. Any
     * exception from stopService is ignored.
     */
    public final void stopPlayerService ( ) {
        try {
            Intent localIntent = new Intent(this, PlayerService.class);
            stopService(localIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Maps the selection count to bars. 0 or fewer shows only the navigation bar; 1 shows the
     * slide layout and the control bar; more shows only the control bar. For example, 2 selected
     * hides the slide layout and shows "2" in countText.
     */
    public void updateControlVisibility ( ) {
        int selectCount = adapter.getSelectedCount();
        if (selectCount <= 0) {
            slideLayoutView.setVisibility(View.GONE);
            controlItemView.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.VISIBLE);
        } else if (selectCount == 1) {
            showSlideLayout();
            showControlItem();
        } else {
            slideLayoutView.setVisibility(View.GONE);
            showControlItem();
        }
        countText.setText(String.valueOf(selectCount));
    }

    /**
     * Re-sorts by type, reading the direction from preferences at each call: 1 date, 2 name, 4
     * size. Any other value, such as 3, leaves the order as it is, and a null adapter makes this a
     * no-op.
     */
    public void sortAdapter ( int sortType){
        if (adapter == null) {
            return;
        }

        if (sortType == 1) {
            adapter.sortByDate(SoundRecorderPreferenceActivity.getSortAscending(activity));
        } else if (sortType == 2) {
            adapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(activity));
        } else if (sortType == 4) {
            adapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity));
        }
    }

    /**
     * A stored counter below 3 is raised by one. At exactly 3 the remove-ads dialog is shown and
     * the counter becomes 4, and above 3 nothing happens. Starting from 0, the fourth call shows
     * the dialog once and later calls do nothing.
     */
    public final void updateRemoveAdsCounter ( ) {
        if (SoundRecorderPreferenceActivity.getCountShowAdsListView(activity) == 3) {
            showRemoveAdsDialog();
            SoundRecorderPreferenceActivity.setCountShowAdsListView(activity, SoundRecorderPreferenceActivity.getCountShowAdsListView(activity) + 1);
        } else if (SoundRecorderPreferenceActivity.getCountShowAdsListView(activity) < 3) {
            SoundRecorderPreferenceActivity.setCountShowAdsListView(activity, SoundRecorderPreferenceActivity.getCountShowAdsListView(activity) + 1);
        }
    }

    /**
     * Called straight from the delete dialog, or from onActivityResult after an access request. It
     * removes or trashes the selected files, then reloads the list from disk and restores the
     * stored order.
     */
    public final void deleteSelectedFiles ( ) {
        // Collect selected files for the trash, or delete them right away
        ArrayList<File> toDelete = new ArrayList<>();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).isSelected()) {
                if (SoundRecorderPreferenceActivity.getToggleTrash(activity)) {
                    toDelete.add(adapter.getItem(i).getFile());
                } else {
                    adapter.getItem(i).getFile().delete();
                }
            }
        }
        if (SoundRecorderPreferenceActivity.getToggleTrash(activity)) {
            // The trash helper receives the whole collected list at once, with null as its third
            // argument.
            BannerAdHelper.moveToTrash(activity, toDelete, null);
        }
        // Delete the collected files
        for (File file : toDelete) {
            if (file.exists()) file.delete();
        }

        stopPlayerService();

        // The reload rebuilds the items from disk, so the stored sort type has to be applied again
        // before the list is redrawn.
        adapter.reloadFiles();
        sortAdapter(SoundRecorderPreferenceActivity.getSortType(activity));
        adapter.notifyDataSetChanged();

        // Recomputes the bars from the reloaded adapter's selection count.
        updateControlVisibility();

        // These checks only run with an empty search, so a short filtered list does not hide the
        // search button or force the navigation bar.
        if (searchInput.getText().toString().equals("")) {
            if (adapter.getItemCount() == 0) {
                navigationLayout.setVisibility(View.VISIBLE);
            }

            if (adapter.getItemCount() < 10) {
                searchButton.setVisibility(View.GONE);
            }
        }

        updateFileCount();

        // The delete interstitial is shown only when AdTimingHelper.canShowAd returns true, one is
        // already loaded, and AdManager.canShowAds returns true. Its dismiss callback clears it
        // and starts a new load.
        if (AdTimingHelper.canShowAd(activity)) {
            if (InterstitialAds.interstitial != null && AdManager.canShowAds(activity)) {
                InterstitialAds.interstitial
                        .show(this);
            }
        }
    }

    /**
     * Closes both floating panels.
     */
    public void hideSortAndMenu ( ) {
        sortOptionsLayout.setVisibility(View.GONE);
        menuOptionLayout.setVisibility(View.GONE);
    }

    /**
     * When AdManager.canShowAds returns true, posts a native banner load with two unit ids into
     * ll_ads_banner, then starts the delete interstitial chain from its first unit. Exceptions
     * from either step are ignored.
     */
    public final void showNativeAds ( ) {
        if (AdManager.canShowAds(this)) {
            try {
                new Handler().post(() -> {
                    loadNativeAd(new int[]{R.string.native_banner_common_0, R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, (ViewGroup) findViewById(R.id.ll_ads_banner));
                });
                loadDeleteInterstitial(getString(R.string.inter_full_del_0));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Gathers the folders to list in a fixed order: current save path, three old paths, the
     * external SD path, the default path, and the alternate path when BannerAdHelper reports one.
     * addPathIfValid drops empty and repeated entries, so a default path equal to the save path
     * appears once.
     */
    public final void setupAdapter ( ) {
        ArrayList<String> paths = new ArrayList<>();
        String defaultSavePath = SoundRecorderPreferenceActivity.getChangSavePath(getApplicationContext());
        String oldPath1 = SoundRecorderPreferenceActivity.getPathOld_1(activity);
        String oldPath2 = SoundRecorderPreferenceActivity.getPathOld_2(activity);
        String oldPath3 = SoundRecorderPreferenceActivity.getPathOld_3(activity);
        String extDirectory = RecorderService.pathExtSDCard;
        String sdCardSavePath = SoundRecorderPreferenceActivity.getPathDefault(activity);
        addPathIfValid(paths, defaultSavePath);
        addPathIfValid(paths, oldPath1);
        addPathIfValid(paths, oldPath2);
        addPathIfValid(paths, oldPath3);
        addPathIfValid(paths, extDirectory);
        addPathIfValid(paths, sdCardSavePath);
        if (BannerAdHelper.hasAltSavePath()) {
            addPathIfValid(paths, BannerAdHelper.getAltSavePath());
        }
        adapter = new FileListAdapter(activity, paths);
    }
    /**
     * TextUtils.isEmpty is true for null and "", so both are skipped. contains compares with
     * equals, so "/a/b" and "/a/b/" count as different and both are kept.
     */
    public final void addPathIfValid ( ArrayList<String> paths, String path){
        if (!TextUtils.isEmpty(path) && !paths.contains(path)) {
            paths.add(path);
        }
    }

    /**
     * Wires the menu, sort and selection controls. Each handler reads the adapter and preferences
     * when it is tapped rather than when it is wired.
     */
    public final void setupMenuListeners ( ) {
        findViewById(R.id.tv_recycle_bin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                menuOptionLayout.setVisibility(View.GONE);
                Intent i = new Intent(activity, RecycleBinActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(backListener);

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // If either panel is showing, both are closed; otherwise the menu opens. The menu
                // width is set from measureMenuWidth before it is shown.
                if (menuOptionLayout.isShown() || sortOptionsLayout.isShown()) {
                    menuOptionLayout.setVisibility(View.GONE);
                    sortOptionsLayout.setVisibility(View.GONE);
                } else {
                    menuOptionLayout.getLayoutParams().width = measureMenuWidth();
                    menuOptionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                menuOptionLayout.setVisibility(View.GONE);
                // The menu panel is always closed first. The sort panel is then toggled, and sized
                // by measureSortMenuWidth each time it opens.
                if (sortOptionsLayout.getVisibility() == View.VISIBLE) {
                    sortOptionsLayout.setVisibility(View.GONE);
                } else {
                    sortOptionsLayout.getLayoutParams().width = measureSortMenuWidth();
                    sortOptionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                try {
                    // Opens RingtoneEditActivity with ACTION_EDIT and the selected file's path
                    // under request code 1; nothing happens when nothing is selected. A thrown
                    // exception is printed.
                    RecordedFileItem selectedItem = adapter.getSelectedItem();
                    if (selectedItem != null) {
                        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(selectedItem.getFile().getPath()));
                        intent.setClassName(ListFileActivity.this.getPackageName(), RingtoneEditActivity.class.getName());
                        startActivityForResult(intent, 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // Rename needs a selected item whose file still exists; otherwise a warning dialog
                // is shown.
                RecordedFileItem selectedFileItem = adapter.getSelectedItem();
                if (selectedFileItem != null && selectedFileItem.getFile().exists()) {
                    pendingFile = selectedFileItem;
                    String path = selectedFileItem.getFile().getPath();
                    // When requestWriteAccess returns true, the dialog waits for
                    // REQUEST_CODE_RENAME in onActivityResult, which uses pendingFile.
                    if (BannerAdHelper.requestWriteAccess(ListFileActivity.this, path)) {
                        return;
                    }
                    showRenameDialog(selectedFileItem);
                } else {
                    String titleAlert = getResources().getString(R.string.title_warning);
                    String content = getResources().getString(R.string.error_to_delete_file);
                    createWarningDialog(activity, titleAlert, content);
                }
            }
        });

        findViewById(R.id.tab_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // This activity finishes before SettingActivity is started, so back from settings
                // does not return here.
                ListFileActivity.this.finish();
                startActivity(new Intent(activity, SettingActivity.class));
            }
        });

        findViewById(R.id.ctrl_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // With no adapter or no selection, BannerAdHelper.showNoSelection runs instead of
                // the dialog.
                int selectCount = adapter != null ? adapter.getSelectedCount() : 0;
                if (selectCount > 0) {
                    showDeleteMultiDialog();
                } else {
                    BannerAdHelper.showNoSelection(activity);
                }
            }
        });

        findViewById(R.id.ctrl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View view){

                // The share button is disabled for 1000 ms so quick repeat taps can't start
                // several shares. A posted runnable enables it again.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);

                BannerAdHelper.shareFiles(activity, adapter.getSelectedItems());
            }
        });

        TextView ctrlClose = (TextView) findViewById(R.id.ctrl_close);
        ctrlClose.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ctrlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // Hides both selection bars, shows the navigation bar and clears the selection in
                // the adapter.
                slideLayoutView.setVisibility(View.GONE);
                controlItemView.setVisibility(View.GONE);
                navigationLayout.setVisibility(View.VISIBLE);
                adapter.clearSelection();
            }
        });

        findViewById(R.id.ctrl_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                // The bars are hidden before the checks, so an empty selection still leaves them
                // hidden. All selected items go to the player in a FileListHolder with start
                // position 0, and the selection is cleared after the activity starts.
                controlItemView.setVisibility(View.GONE);
                slideLayoutView.setVisibility(View.GONE);

                if (adapter==null||adapter.getSelectedItems().size() <= 0) return;

                if (adapter.getSelectedItems().get(0) == null) return;
                Intent intent = new Intent(activity, FilePlayActivity2.class);
                Bundle bundle = new Bundle();
                FileListHolder fileListHolder = new FileListHolder(adapter.getSelectedItems());
                bundle.putSerializable(EXTRACT_FILE_INFO_KEY, fileListHolder);
                bundle.putInt(EXTRACT_FILE_INFO_POST_KEY, 0);
                intent.putExtras(bundle);
                ListFileActivity.this.startActivity(intent);
                adapter.clearSelection();
            }
        });

        // The duration row is hidden, so no handler here ever sets sort type 3.
        findViewById(R.id.layout_sort_by_duration).setVisibility(View.GONE);

        // Tapping the active type flips the direction: both setters receive the negation of the
        // value read at that call. Tapping another type switches to it and keeps the direction.
        // For example, date ascending then tapping date gives date descending. The list is then
        // re-sorted and the icons refreshed.
        findViewById(R.id.layout_sort_by_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                if (SoundRecorderPreferenceActivity.getSortType(activity) == 1) {
                    SoundRecorderPreferenceActivity.setSortDirection(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                    SoundRecorderPreferenceActivity.setSortAscending(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                } else {
                    SoundRecorderPreferenceActivity.setSortType(activity, 1);
                }
                adapter.sortByDate(SoundRecorderPreferenceActivity.getSortAscending(activity));
                adapter.notifyDataSetChanged();
                sortOptionsLayout.setVisibility(View.GONE);
                setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));
                applySortSelection(SoundRecorderPreferenceActivity.getSortType(activity));
            }
        });

        // Same flip-or-switch rule as the date row, for type 2 (name).
        findViewById(R.id.layout_sort_by_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                if (SoundRecorderPreferenceActivity.getSortType(activity) == 2) {
                    SoundRecorderPreferenceActivity.setSortDirection(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                    SoundRecorderPreferenceActivity.setSortAscending(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                } else {
                    SoundRecorderPreferenceActivity.setSortType(activity, 2);
                }
                adapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(activity));
                adapter.notifyDataSetChanged();
                sortOptionsLayout.setVisibility(View.GONE);
                setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));
                applySortSelection(SoundRecorderPreferenceActivity.getSortType(activity));
            }
        });

        // Same flip-or-switch rule as the date row, for type 4 (size).
        findViewById(R.id.layout_sort_by_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                if (SoundRecorderPreferenceActivity.getSortType(activity) == 4) {
                    SoundRecorderPreferenceActivity.setSortDirection(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                    SoundRecorderPreferenceActivity.setSortAscending(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                } else {
                    SoundRecorderPreferenceActivity.setSortType(activity, 4);
                }
                adapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity));
                adapter.notifyDataSetChanged();
                sortOptionsLayout.setVisibility(View.GONE);
                setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));
                applySortSelection(SoundRecorderPreferenceActivity.getSortType(activity));
            }
        });

        // Acts only when the stored direction is descending. It turns the stored flag to
        // ascending, re-sorts by the current type and refreshes the icons. Only setSortAscending
        // is written here.
        findViewById(R.id.layout_sort_ascending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                if (!SoundRecorderPreferenceActivity.getSortAscending(activity)) {
                    SoundRecorderPreferenceActivity.setSortAscending(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                    if (SoundRecorderPreferenceActivity.getSortType(activity) == 4) {
                        adapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    } else if (SoundRecorderPreferenceActivity.getSortType(activity) == 2) {
                        adapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    } else if (SoundRecorderPreferenceActivity.getSortType(activity) == 1) {
                        adapter.sortByDate(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    }
                    adapter.notifyDataSetChanged();
                    sortOptionsLayout.setVisibility(View.GONE);
                    setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    applySortSelection(SoundRecorderPreferenceActivity.getSortType(activity));
                }
            }
        });

        // Mirror of the ascending row. It acts only when the stored direction is ascending, and a
        // tap when already descending does nothing.
        findViewById(R.id.layout_sort_descending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v){
                if (SoundRecorderPreferenceActivity.getSortAscending(activity)) {
                    SoundRecorderPreferenceActivity.setSortAscending(activity, !SoundRecorderPreferenceActivity.getSortAscending(activity));
                    if (SoundRecorderPreferenceActivity.getSortType(activity) == 4) {
                        adapter.sortBySize(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    } else if (SoundRecorderPreferenceActivity.getSortType(activity) == 2) {
                        adapter.sortByName(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    } else if (SoundRecorderPreferenceActivity.getSortType(activity) == 1) {
                        adapter.sortByDate(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    }
                    adapter.notifyDataSetChanged();
                    sortOptionsLayout.setVisibility(View.GONE);
                    setSortDirectionIcons(SoundRecorderPreferenceActivity.getSortAscending(activity));
                    applySortSelection(SoundRecorderPreferenceActivity.getSortType(activity));
                }
            }
        });
    }

    /**
     * Loads the delete interstitial only when ads are allowed, the timing check passes and none is
     * held in InterstitialAds.interstitial. Every retry passes through the same three-part check,
     * so a failing check stops the chain.
     */
    public final void loadDeleteInterstitial ( String adUnitId){
        if (AdManager.canShowAds(activity) && AdTimingHelper.canShowAd(activity) && InterstitialAds.interstitial == null) {
            AdManager.loadInterstitial(activity, adUnitId, new AdLoadCallback() {
                @Override
                public void onAdLoaded ( InterstitialAd ad){
                    super.onAdLoaded(ad);
                    // Keeps the loaded ad in the static field that deleteSelectedFiles reads, and
                    // resets the retry counter.
                    InterstitialAds.interstitial = ad;
                    adRetryCount = 0;
                }

                @Override
                public void onAdFailedToLoad ( AdError error){
                    super.onAdFailedToLoad(error);
                    // Retry with the fallback ad units before giving up
                    if (adRetryCount < 2) {
                        adRetryCount++;
                        // Trace: the first unit fails (count 0 to 1, try unit 1), unit 1 fails (1
                        // to 2, try unit 2), then unit 2 fails (count is 2, so the else branch
                        // clears the ad and resets to 0). A chain makes at most three loads.
                        if (adRetryCount == 1) {
                            loadDeleteInterstitial(getString(R.string.inter_full_del_1));
                        } else if (adRetryCount == 2) {
                            loadDeleteInterstitial(getString(R.string.inter_full_del_2));
                        }
                    } else {
                        InterstitialAds.interstitial = null;
                        adRetryCount = 0;
                    }
                }
            }, new AdCallback() {
                @Override
                public void onAdDismissed () {
                    super.onAdDismissed();
                    // The ad is cleared before reloading because the guard above only loads when
                    // the field is null. The new load starts again from the first unit.
                    InterstitialAds.interstitial = null;
                    loadDeleteInterstitial(getString(R.string.inter_full_del_0));
                }

                @Override
                public void onAdShown () {
                    super.onAdShown();
                    // The saved time is what AdTimingHelper.canShowAd checks before showing or
                    // loading later ads.
                    AdTimingHelper.saveShownTime(activity, System.currentTimeMillis());
                }
            });
        }
    }


    /**
     * Each pass hides index i and then shows the indicator for the type, so only that one is
     * visible when the loop ends. For type 4, index 3 is hidden and shown again in the same pass,
     * and other types leave all four hidden. The adapter is re-sorted afterwards.
     */
    public final void applySortSelection ( int sortType){
        for (int i = 0; i < sortIcons.length; i++) {
            sortIcons[i].setVisibility(View.INVISIBLE);
            if (sortType == 1) {
                sortIcons[0].setVisibility(View.VISIBLE);
            } else if (sortType == 2) {
                sortIcons[1].setVisibility(View.VISIBLE);
            } else if (sortType == 4) {
                sortIcons[3].setVisibility(View.VISIBLE);
            }
        }
        sortAdapter(sortType);
    }

    /**
     * Opens a rename dialog for an item whose file exists, or shows a warning instead. Touching
     * outside does not close it, and only the name before the extension can be edited.
     */
    public final void showRenameDialog ( RecordedFileItem file){
        if (file != null && file.getFile().exists()) {
            final File oldFile = file.getFile();
            final String oldPath = oldFile.getPath();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_rename_file);

            final EditText dialogRenameEditText = (EditText) dialog.findViewById(R.id.edt_file_name);
            if (dialogRenameEditText != null) {
                dialogRenameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }

            final String parentPath = oldFile.getParent();
            final String oldFullName = oldFile.getName();
            // extension holds the extension with its dot and baseName the rest. For example
            // "memo.v2.m4a" gives ".m4a" and "memo.v2", because the split is at the last dot.
            final String extension = oldFullName.substring(oldFullName.lastIndexOf("."));
            final String baseName = oldFullName.substring(0, oldFullName.lastIndexOf("."));

            // The base name is filled in and the cursor placed at its end. For "memo.v2.m4a" the
            // field shows "memo.v2".
            dialogRenameEditText.setText(baseName);
            dialogRenameEditText.setSelection(baseName.length());

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick ( View v){
                    // A blank name after UtilsFun.cutSpaceCharFirst shows a toast and returns
                    // before dismiss, so the dialog stays open for another try.
                    String newName = UtilsFun.cutSpaceCharFirst(dialogRenameEditText.getText().toString());
                    if (UtilsFun.isBlank(newName)) {
                        if (UtilsFun.isContextValid(activity)) {
                            Toast.makeText(activity, getResources().getString(R.string.can_not_rename), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // When renameFileUtils returns false, a warning is shown. Otherwise the new
                    // path is the parent, "/" and name plus extension. For example, parent
                    // "/sdcard/Rec" with "talk" and ".m4a" gives "/sdcard/Rec/talk.m4a".
                    if (!UtilsFun.renameFileUtils(activity, null, parentPath, oldFullName, newName, extension)) {
                        String mess = getResources().getString(R.string.error_file_was_not_be_rename);
                        showWarningDialog(mess);
                    } else {
                        newName = newName + extension;
                        String newPath = parentPath + "/" + newName;

                        // Both the new and the old path are broadcast through
                        // UtilsFun.sendBroadcastFile.
                        UtilsFun.sendBroadcastFile(activity, newPath);
                        UtilsFun.sendBroadcastFile(activity, oldPath);

                        stopPlayerService();

                        // The adapter's selected item gets its new name and File in place, without
                        // reloading from disk. It is then re-sorted, and the list scrolls to the
                        // index indexOfPath finds for the new path.
                        adapter.getSelectedItem().name = newName;
                        adapter.getSelectedItem().setFile(new File(newPath));
                        sortAdapter(SoundRecorderPreferenceActivity.getSortType(activity));
                        adapter.notifyDataSetChanged();
                        fileList.scrollToPosition(adapter.indexOfPath(newPath));
                    }
                    // Runs after both success and failure, so the keyboard is hidden and the
                    // dialog closed either way.
                    BannerAdHelper.hideKeyboard(activity, dialogRenameEditText);
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick ( View v){
                    BannerAdHelper.hideKeyboard(activity, dialogRenameEditText);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            // Shown when the item is null or its file no longer exists.
            String titleAlert = getResources().getString(R.string.title_warning);
            String content = getResources().getString(R.string.error_to_delete_file);
            createWarningDialog(activity, titleAlert, content);
        }
    }

    /**
     * Builds a warning with an "Ok" button and keeps it in warningDialog, which the button
     * dismisses. A later call replaces the field with the new dialog.
     */
    public final void showWarningDialog ( String msg){
        warningDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_warning))
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick ( DialogInterface dialog, int which){
                        warningDialog.dismiss();
                    }
                }).create();

        warningDialog.show();
    }

    /**
     * Picks the longest of the three menu labels by character count; on a tie the earlier one wins
     * because the test is strict. That label is measured at a default TextView's text size, and 60
     * dp converted to pixels is added. For example, at density 2.0, 60 dp is 120 px, so 150 px of
     * text gives 270.
     */
    public int measureMenuWidth ( ) {
        String[] sortTextData = {getString(R.string.tv_sort),
                getString(R.string.tv_share_mutilfile), getString(R.string.tv_remove_ads)};
        String maxText = sortTextData[0];
        for (int i = 0; i < sortTextData.length; i++) {
            if (maxText.length() < sortTextData[i].length()) {
                maxText = sortTextData[i];
            }
        }
        float paddingValue = 60.0F;
        float convertPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingValue, getResources().getDisplayMetrics());
        TextView textTemp = new TextView(this);
        float textSize = textTemp.getTextSize();
        Paint paint = new Paint();
        paint.setTextSize(textTemp.getTextSize());
        return (int) (paint.measureText(maxText, 0, maxText.length()) + convertPixel);
    }

    /**
     * Same measuring rule as measureMenuWidth, over the six sort-panel labels. The duration label
     * is included even though its row is hidden.
     */
    public int measureSortMenuWidth ( ) {
        String[] sortTextData = {getString(R.string.descending),
                getString(R.string.ascending), getString(R.string.sort_date),
                getString(R.string.sort_duration), getString(R.string.sort_name), getString(R.string.sort_size)};
        String maxText = sortTextData[0];
        for (int i = 0; i < sortTextData.length; i++) {
            if (maxText.length() < sortTextData[i].length()) {
                maxText = sortTextData[i];
            }
        }
        float paddingValue = 60.0F;
        float convertPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingValue, getResources().getDisplayMetrics());
        TextView textTemp = new TextView(this);
        float textSize = textTemp.getTextSize();
        Paint paint = new Paint();
        paint.setTextSize(textTemp.getTextSize());
        return (int) (paint.measureText(maxText, 0, maxText.length()) + convertPixel);
    }

    /**
     * Static helper that builds, shows and returns an alert whose OK button uses the platform's
     * "OK" string. The button dismisses the dialog it receives, so the returned reference doesn't
     * need to be kept.
     */
    public static AlertDialog createWarningDialog (Context context, String title, String msg){
        AlertDialog warningDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick ( DialogInterface dialog, int which){
                         dialog.dismiss();
                    }
                }).create();

         warningDialog.show();
        return warningDialog;
    }

    /**
     * Exactly one of the two direction icons is visible: ascending when the flag is true,
     * descending otherwise.
     */
    public void setSortDirectionIcons ( boolean ascending){
        if (ascending) {
            ascendingIcon.setVisibility(View.VISIBLE);
            descendingIcon.setVisibility(View.GONE);
        } else {
            ascendingIcon.setVisibility(View.GONE);
            descendingIcon.setVisibility(View.VISIBLE);
        }
    }

}
