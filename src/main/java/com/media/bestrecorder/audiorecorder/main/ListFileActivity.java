/*
 * Shows the saved recordings in a searchable, sortable list and runs actions on the checked items:
 * play, share, edit, rename, delete and trash. AudioFileManager, taken as a shared instance, loads
 * and filters the files and hands them to onResult, which fills FileListAdapter and refreshes the
 * count and the selection bar. When an access helper in FileUtils returns true, a rename or delete
 * stops there and resumes in onMessageEvent(ActivityResultEvent), chosen by request code. File
 * work runs on the io scheduler through addDisposable, and the main-thread handlers check
 * isNotAttached first. Sort choices live in RecorderPreference and take effect by rerunning the
 * current search.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.activity.RecycleBinActivity;
import com.media.bestrecorder.audiorecorder.activity.RemoveAdsActivity;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;
import com.util.lib.iap.IAPActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DialogUtils;
import unnamed.ItemRegistry;
import unnamed.InsetsHelper;
import unnamed.AdsReadyEvent;
import unnamed.FeatureGate;
import unnamed.RecordItem;
import unnamed.UpdateEvent;
import unnamed.FileListAdapter;
import unnamed.FileInfo;
import unnamed.ActivityResultEvent;
import unnamed.InterstitialCap;
import unnamed.BaseFragment;
import unnamed.AudioFileManager;
import unnamed.FileUtils;

/**
 * Fragment for the file list. It is its own TextWatcher for the search box and its own
 * AudioFileManager listener, so it must be added and removed as both around the view and fragment
 * lifecycle.
 */
@SuppressLint({"NonConstantResourceId", "SetTextI18n"})
public class ListFileActivity extends BaseFragment implements TextWatcher, AudioFileManager.AudioListener {
    // Bundle keys that OnClickPlay uses to pass a FileInfo and a start position to
    // FilePlayActivity.
    public static String extraFileInfoKey = "EXTRACT_FILE_INFO";
    public static String extraFileInfoPostKey = "EXTRACT_FILE_INFO_POST";

    @BindView(R.id.ctrl_close)
    TextView closeCtrl;

    @BindView(R.id.btn_edit)
    ImageView btnEdit;
    @BindView(R.id.btn_rename)
    ImageView btnRename;

    @BindView(R.id.view_control_item)
    View mViewCtrlItem;

    @BindView(R.id.image_sort_ascending)
    ImageView imgSortAscending;
    @BindView(R.id.image_sort_descending)
    ImageView imgSortDescending;

    @BindView(R.id.edt_seach)
    EditText edtSearch;

    @BindView(R.id.image_search)
    ImageView imageSearch;

    @BindView(R.id.listview_file)
    RecyclerView mRecyclerView;

    @BindView(R.id.ll_ads_banner)
    ViewGroup viewAds;

    @BindView(R.id.layout_menu_option)
    View popupMenu;
    @BindView(R.id.layout_sort_option)
    View popupSort;

    @BindView(R.id.btn_search)
    ImageView mBtnSearch;
    @BindView(R.id.total_files)
    TextView totalFiles;
    @BindView(R.id.ctrl_tv_count)
    TextView tvCountChecked;

    // Built in initViews. Its checked items drive every bulk action in this class.
    public FileListAdapter fileAdapter;
    // Holds the item between OnClickRename asking for write access and the writeRequestCode
    // result, which reopens the rename dialog for it.
    public RecordItem pendingRenameItem;
    // Bundle key for the search text. It is written only when the text is non-empty and read back
    // in initViews.
    public final String saveSearchKey = "KEY_SAVE_SEARCH";

    // Obtained through AudioFileManager.getInstance, so it outlives this fragment. onDestroy
    // removes the listener and clears the search.
    public AudioFileManager searchPresenter;

    // Null until a load succeeds. It is set back to null on failure, on dismissal and in
    // onDestroy.
    public InterstitialAd interstitialAd;
    // Four slots, but initViews fills only 0 (date), 1 (name) and length - 2, which is 2 (size).
    // Slot 3 stays null.
    public final ImageView[] sortIcons = new ImageView[4];


    // A load starts only when ads are enabled, the timer allows a show and no ad is cached. A
    // failed load clears the field and a loaded ad is kept. The override that clears the ad also
    // starts a new load, so the null check passes again. The other override records the current
    // time for InterstitialCap.
    private void loadInterstitialAd(String id) {
        if (FeatureGate.canShowAds(activity)) {
            if (InterstitialCap.canShowInterstitial(activity) && interstitialAd == null) {
                FeatureGate.requestInterstitial(activity, id, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd bp) {
                        super.onAdLoaded(bp);
                        interstitialAd = bp;
                    }
                }, new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd = null;
                        loadInterstitialAd(getString(R.string.inter_full_del_2));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        InterstitialCap.saveLastInterstitialTime(activity, System.currentTimeMillis());
                    }
                });
            }
        }
    }

    // Arguments are an empty Bundle. All state comes from preferences and the saved instance
    // state.
    public static ListFileActivity newInstance() {
        Bundle args = new Bundle();
        ListFileActivity fragment = new ListFileActivity();
        fragment.setArguments(args);
        return fragment;
    }

    // Reloads the list, e.g. after a recording was saved.
    public void refreshList() {
        if (searchPresenter != null) searchPresenter.loadAudio();
    }

    // Exactly one of the two arrows is visible at a time.
    public void updateSortArrows(boolean ascending) {
        InsetsHelper.setVisible(imgSortAscending, ascending);
        InsetsHelper.setVisible(imgSortDescending, !ascending);
    }

    // Runs on the io thread from deleteFilesAsync and always returns true. It iterates a copy of
    // the checked items because each item is removed from the adapter's live list inside the loop.
    // With trash off, each non-null file is deleted at once. With trash on, the files are gathered
    // and passed to enforceTrashLimit, and any of them that still exist afterwards are deleted.
    // Playback is then stopped.
    public final Boolean deleteCheckedFiles() {
        boolean isToggleTrash = RecorderPreference.getToggleTrash(activity);
        ArrayList<File> filesToTrash = new ArrayList<>();
        ArrayList<RecordItem> selectedItems = new ArrayList<>(fileAdapter.getCheckedItems());
        for (RecordItem checked : selectedItems) {
            if (isToggleTrash) {
                filesToTrash.add(checked.getFile());
            } else if (checked.getFile() != null) {
                checked.getFile().delete();
            }
            fileAdapter.getCheckedItems().remove(checked);
        }
        if (isToggleTrash) {
            FileUtils.enforceTrashLimit(activity, filesToTrash);
        }
        for (File file : filesToTrash) {
            if (file.exists()) {
                file.delete();
            }
        }
        stopPlayerService();
        return true;
    }

    // Main-thread result of deleteCheckedFiles. The boolean is ignored and the list is reloaded so
    // deleted files drop out.
    public final void onDeleteDone(Boolean deleted) {
        if (isNotAttached()) return;
        if (searchPresenter != null) {
            searchPresenter.loadAudio();
        }
    }

    public final void loadNativeBanner() {
        loadNativeAds(new int[]{R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, viewAds);
    }

    // Focus listener installed in initViews. It only hides the keyboard when focus leaves the box.
    public final void onSearchFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            FileUtils.hideKeyboard(activity, edtSearch);
        }
    }

    // Read on the io thread in initViews. The result goes to applySortAscending on the main
    // thread.
    public final Boolean getSortAscending() {
        return RecorderPreference.getSortAscending(activity);
    }

    // Skips the update if the view was detached while the preference read was in flight.
    public final void applySortAscending(Boolean ascending) {
        if (isNotAttached()) return;
        updateSortArrows(ascending);
    }

    public final Integer getSortType() {
        return RecorderPreference.getSortType(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (edtSearch != null)
            edtSearch.removeTextChangedListener(this);
    }

    public final void applySortType(Integer sortedType) {
        if (isNotAttached()) return;
        updateSortIcons(sortedType);
    }

    // OK handler of the delete dialog. It collects the checked files. With trash on, it also adds
    // every recording already in the trash directory, and a listing failure is only logged. If the
    // matching access helper returns true, the dialog closes and deletion waits for the result
    // event; trashRequestCode leads to deleteFilesAsync there. Otherwise deletion starts at once.
    public final void onDeleteConfirmed(Dialog dialog, View view) {
        ArrayList<File> filesToDelete = new ArrayList<>();
        ArrayList<RecordItem> checkedItems = new ArrayList<>(fileAdapter.getCheckedItems());

        for (RecordItem baseModel : checkedItems) {
            filesToDelete.add(baseModel.getFile());
        }

        boolean isTrashEnabled = RecorderPreference.getToggleTrash(activity);

        if (isTrashEnabled) {
            try {
                List<File> trashFiles = FileUtils.listRecordings(new File(FileUtils.getTrashDir()));
                filesToDelete.addAll(trashFiles);
            } catch (Exception e) {
                Log.e("TAG", "getListFiles got ex", e);
            }
            boolean isRequestingWrite = FileUtils.requestWriteAccessForFiles(activity, filesToDelete, FileUtils.trashRequestCode);
            if (isRequestingWrite) {
                dialog.dismiss();
                return;
            }
        } else {
            boolean isRequestingDelete = FileUtils.requestDeleteAccess(activity, filesToDelete);
            if (isRequestingDelete) {
                dialog.dismiss();
                return;
            }
        }
        deleteFilesAsync();
        dialog.dismiss();
    }

    // Runs on the io thread from onRenameConfirmed.
    public final Boolean renameFile(String path, String fileName, String newFileName, String extension) {
        return UtilsFun.renameFileUtils(activity, path, fileName, newFileName, extension);
    }

    public final void onRenameResult(String newFileName, String extension, String path, String oldPath, RecordItem item, Boolean result) {
        // Returns early once detached, since activity and searchPresenter are used below.
        if (isNotAttached()) return;
        if (result) {
            // For example, path "dir", new name "talk" and extension ".m4a" give "dir/talk.m4a".
            // Both the new and the old path are broadcast so each location is rescanned.
            String fileNameChanged = newFileName + extension;
            String newPath = path + "/" + fileNameChanged;
            UtilsFun.sendBroadcastFile(activity, newPath);
            UtilsFun.sendBroadcastFile(activity, oldPath);
            fileAdapter.getCheckedItems().remove(item);
            stopPlayerService();
            searchPresenter.loadAudio();
        } else {
            Toast toast = Toast.makeText(activity, getResources().getString(R.string.can_not_rename), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onResume() {
        // unbinder is null when onViewReady has not bound the views yet, so nothing below may
        // touch them.
        super.onResume();
        if (unbinder == null)
            return;
        hidePopups();
        // Re-registers and reloads on every resume so the list reflects files changed on other
        // screens.
        searchPresenter.addListener(this);
        searchPresenter.loadAudio();
        if (edtSearch != null)
            edtSearch.addTextChangedListener(this);
    }

    public final void onRenameConfirmed(EditText editName, String path, String fileName, String extension, String oldPath, RecordItem item, Dialog dialog, View view) {
        // The text is read on the main thread before the io work starts. The keyboard and dialog
        // close right away, without waiting for the rename result.
        String newFileName = editName.getText().toString();
        addDisposable("renameFile", Single.fromCallable(() -> renameFile(path, fileName, newFileName, extension)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result) -> {
            onRenameResult(newFileName, extension, path, oldPath, item, result);
        }));
        FileUtils.hideKeyboard(activity, editName);
        dialog.dismiss();
    }

    @OnClick
    public void OnClickCloseSearch() {
        // Clearing the text fires onTextChanged, which resets the search when the manager's query
        // was non-empty.
        edtSearch.setText("");
        hidePopups();
        updateCheckedState();
    }

    @OnClick
    public void OnClickCtrlClose() {
        // tvCountChecked keeps its last number here and is refreshed on the next
        // updateCheckedState.
        fileAdapter.clearChecked();
        setEditButtonsVisible(false);
        setCtrlVisible(false);
    }

    @OnClick
    public void OnClickDeleteChecked() {
        // A null adapter counts as zero checked items, so the choose dialog appears instead of the
        // delete confirmation.
        if ((fileAdapter != null ? fileAdapter.getCheckedCount() : 0) > 0) {
            showDeleteDialog();
        } else {
            FileUtils.showChooseDialog(activity);
        }
    }

    @OnClick
    public void OnClickEdit() {
        try {
            RecordItem baseModel = fileAdapter.getSingleChecked();
            if (baseModel != null) {
                Uri uri = Uri.parse(baseModel.getFile().getPath());
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
                activity.startActivityForResult(intent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void OnClickEditSearch() {
        hidePopups();
    }

    @OnClick
    public void OnClickMenu() {
        // If either popup is open, both close. Only when both are closed does the menu open, sized
        // by measurePopupWidth.
        if (popupMenu.isShown() || popupSort.isShown()) {
            popupMenu.setVisibility(View.GONE);
            popupSort.setVisibility(View.GONE);
        } else {
            popupMenu.getLayoutParams().width = measurePopupWidth();
            popupMenu.setVisibility(View.VISIBLE);
        }
    }

    // The playlist is a copy of the checked items held in ItemRegistry.items, so clearing the
    // checks afterwards leaves it intact. The FileInfo is empty and the position is 0, so playback
    // starts at the first checked item.
    @OnClick
    public void OnClickPlay() {
        setCtrlVisible(false);
        setEditButtonsVisible(false);
        if (fileAdapter == null || fileAdapter.getCheckedItems().isEmpty()) return;
        final RecordItem baseModel = fileAdapter.getCheckedItems().get(0);
        if (baseModel == null) return;
        ItemRegistry.items = new ArrayList<>(fileAdapter.getCheckedItems());
        final Intent intent = new Intent(activity, FilePlayActivity.class);
        final Bundle bundle = new Bundle();
        final FileInfo fileInfo = new FileInfo();
        final int position = 0;
        bundle.putSerializable(ListFileActivity.extraFileInfoKey, fileInfo);
        bundle.putInt(ListFileActivity.extraFileInfoPostKey, position);
        intent.putExtras(bundle);
        startActivity(intent);
        fileAdapter.clearChecked();
    }

    @OnClick
    public void OnClickRemove() {
        try {
            hidePopups();
            IAPActivity.startActivityUnlessAdFree(activity, RemoveAdsActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void OnClickRename() {
        // The same check runs again in showRenameDialog, because that method is also reached from
        // the writeRequestCode result.
        RecordItem baseModel = fileAdapter.getSingleChecked();
        if (baseModel == null || !baseModel.getFile().exists()) {
            String warningTitle = getResources().getString(R.string.title_warning);
            String warningRename = getResources().getString(R.string.cannot_rename);
            UtilsFun.dialogWarning(activity, warningTitle, warningRename);
            return;
        }
        // Stored before the access request, since a true return from requestWriteAccess ends this
        // call. The dialog is then opened by the result event using this field.
        pendingRenameItem = baseModel;
        String oldPath = baseModel.getFile().getPath();
        boolean isRequestingWrite = FileUtils.requestWriteAccess(activity, oldPath);
        if (isRequestingWrite) return;
        showRenameDialog(baseModel);
    }

    @OnClick
    public void OnClickSearch() {
        hidePopups();
        if (edtSearch.isFocused()) {
            edtSearch.clearFocus();
            edtSearch.setText("");
            FileUtils.hideKeyboard(activity, edtSearch);
            InsetsHelper.setVisible(edtSearch, false);
        } else {
            edtSearch.requestFocus();
            FileUtils.showKeyboard(activity, edtSearch);
            InsetsHelper.setVisible(edtSearch, true);
        }
    }

    @OnClick
    public void OnClickShare(View view) {
        // isRapidClick drops repeated taps so the share sheet is not started twice.
        if (FileUtils.isRapidClick()) return;
        FileUtils.shareFiles(activity, fileAdapter.getCheckedItems());
    }

    @OnClick
    public void OnClickSort() {
        // The menu always closes, and the sort popup toggles on its own visibility.
        InsetsHelper.setVisible(popupMenu, false);

        if (popupSort.getVisibility() == View.VISIBLE) {
            popupSort.setVisibility(View.GONE);
        } else {
            popupSort.getLayoutParams().width = measurePopupWidth();
            popupSort.setVisibility(View.VISIBLE);
        }
    }

    @OnClick
    public void OnClickSortAscending() {
        // Writes and refreshes only on a real change, so tapping the active arrow does nothing.
        if (!RecorderPreference.getSortAscending(activity)) {
            RecorderPreference.setSortAscending(activity, true);
            refreshSort();
        }
    }

    @OnClick
    public void OnClickSortDate() {
        if (RecorderPreference.getSortType(activity) == RecorderPreference.SORT_TYPE_DATE) {
            boolean currentSortAscending = RecorderPreference.getSortAscending(activity);
            RecorderPreference.setSortDirection(activity, !currentSortAscending);
            RecorderPreference.setSortAscending(activity, !currentSortAscending);
        } else {
            RecorderPreference.setSortType(activity, RecorderPreference.SORT_TYPE_DATE);
        }
        refreshSort();
    }

    @OnClick
    public void OnClickSortDescending() {
        if (RecorderPreference.getSortAscending(activity)) {
            RecorderPreference.setSortAscending(activity, false);
            refreshSort();
        }
    }

    @OnClick
    public void OnClickSortName() {
        if (RecorderPreference.getSortType(activity) == RecorderPreference.SORT_TYPE_NAME) {
            boolean currentSortAscending = RecorderPreference.getSortAscending(activity);
            RecorderPreference.setSortDirection(activity, !currentSortAscending);
            RecorderPreference.setSortAscending(activity, !currentSortAscending);
        } else {
            RecorderPreference.setSortType(activity, RecorderPreference.SORT_TYPE_NAME);
        }
        refreshSort();
    }

    @OnClick
    public void OnClickSortSize() {
        if (RecorderPreference.getSortType(activity) == RecorderPreference.SORT_TYPE_SIZE) {
            boolean currentSortAscending = RecorderPreference.getSortAscending(activity);
            RecorderPreference.setSortDirection(activity, !currentSortAscending);
            RecorderPreference.setSortAscending(activity, !currentSortAscending);
        } else {
            RecorderPreference.setSortType(activity, RecorderPreference.SORT_TYPE_SIZE);
        }
        refreshSort();
    }

    @OnClick
    public void OnClickTrash() {
        hidePopups();
        startActivity(new Intent(activity, RecycleBinActivity.class));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty text is not saved, so a restore leaves the search box hidden.
        if (edtSearch != null) {
            if (!TextUtils.isEmpty(edtSearch.getText())) {
                outState.putString(saveSearchKey, edtSearch.getText().toString());
            }
        }
    }

    // Sizes both popups to the longest of four labels. Length is counted in characters and ties
    // keep the earlier label. Five extra characters are added as padding. Example: lengths 4, 5,
    // 10 and 10 pick the first 10-character label, and 15 characters are measured at the _17ssp
    // size in pixels.
    public int measurePopupWidth() {
        String[] arrMenu = new String[]{getString(R.string.tv_sort), getString(R.string.tr_trash), getString(R.string.tv_remove_ads), getString(R.string.descending)};
        String res = arrMenu[0];

        for (int i = 0; i < arrMenu.length; i++) {
            int compare = res.length();
            int compareWith = arrMenu[i].length();
            if (compare < compareWith) {
                res = arrMenu[i];
            }
        }

        res = res + "12345";

        Paint textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(R.dimen._17ssp));

        return (int) textPaint.measureText(res, 0, res.length());
    }

    public final void onRenameCancelled(EditText editText, Dialog dialog, View view) {
        FileUtils.hideKeyboard(activity, editText);
        dialog.dismiss();
    }

    @Override
    public void onStart() {
        // Events are received only between onStart and onStop. This includes the
        // ActivityResultEvent results that resume rename and delete.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Called from onViewReady after ButterKnife has bound the fields, which every line here relies
    // on.
    public final void initViews(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchPresenter = AudioFileManager.getInstance(activity);

        InsetsHelper.setVisible(view.findViewById(R.id.tv_remove_ads), false);
        closeCtrl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        fileAdapter = new FileListAdapter(this);
        mRecyclerView.setAdapter(fileAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list closes the popups and the keyboard so they don't cover the
                // scrolling rows.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hidePopups();
                    hideKeyboard();
                }
            }
        });

        edtSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtSearch.setOnFocusChangeListener(this::onSearchFocusChanged);

        sortIcons[0] = view.findViewById(R.id.image_sort_by_date);
        sortIcons[1] = view.findViewById(R.id.image_sort_by_name);
        sortIcons[sortIcons.length - 2] = view.findViewById(R.id.image_sort_by_size);

        // Both sort preferences are read off the main thread. Their handlers drop the result if
        // the view is gone by then.
        addDisposable("sortAscending", Single.fromCallable(this::getSortAscending).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::applySortAscending));
        addDisposable("sortType", Single.fromCallable(this::getSortType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::applySortType));

        searchPresenter.addListener(this);
        searchPresenter.loadAudio();
        if (edtSearch != null)
            edtSearch.addTextChangedListener(this);

        // The text watcher is already attached, so restoring the text also runs onTextChanged and
        // reapplies the saved query.
        if (savedInstanceState != null) {
            String search = savedInstanceState.getString(saveSearchKey, "");
            if (!TextUtils.isEmpty(search)) {
                edtSearch.setText(search);
                InsetsHelper.setVisible(edtSearch, true);
            }
        }

        // The short delay posts ad setup after the current layout pass instead of running it
        // inside view creation.
        handler.postDelayed(this::scheduleAds, 10);
    }

    // Exceptions are swallowed so an ad failure cannot break the list screen. Also rerun on
    // AdsReadyEvent.
    private void scheduleAds() {
        if (FeatureGate.canShowAds(activity)) {
            try {
                handler.post(this::loadNativeBanner);
                loadInterstitialAd(getString(R.string.inter_full_del_2));
            } catch (Exception ignored) {
            }
        }
    }

    // Marks the icon for the active type as selected and clears the other two. The loop runs
    // sortIcons.length - 1, which is 3, times, and each pass sets the same three states.
    public final void updateSortIcons(int sortType) {
        for (int i = 0; i < sortIcons.length - 1; i++) {
            InsetsHelper.setSelected(sortIcons[0], sortType == RecorderPreference.SORT_TYPE_DATE);
            InsetsHelper.setSelected(sortIcons[1], sortType == RecorderPreference.SORT_TYPE_NAME);
            InsetsHelper.setSelected(sortIcons[2], sortType == RecorderPreference.SORT_TYPE_SIZE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_file;
    }

    public final void setEditButtonsVisible(boolean visible) {
        InsetsHelper.setVisible(btnEdit, visible);
        InsetsHelper.setVisible(btnRename, visible);
    }

    public final void setCtrlVisible(boolean visible) {
        InsetsHelper.setVisible(mViewCtrlItem, visible);
    }

    @Override
    public void onViewReady(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding must happen before initViews, which reads the bound views. The unbinder also
        // serves as the bound flag checked in onResume.
        unbinder = ButterKnife.bind(this, view);
        initViews(view, savedInstanceState);
    }

    // Example: one checked item shows the bar plus edit and rename. Three checked items show the
    // bar without edit or rename. Zero hides the bar. The label shows the count.
    public void updateCheckedState() {
        int countChecked = fileAdapter.getCheckedCount();

        setEditButtonsVisible(countChecked == 1);
        setCtrlVisible(countChecked > 0);
        tvCountChecked.setText(String.valueOf(countChecked));
    }

    @Override
    public void onResult(@NonNull ArrayList<RecordItem> items) {
        // The callback can arrive after the fragment is detached, and then the adapter and views
        // are left alone.
        if (!isAdded() || getActivity() == null) return;
        fileAdapter.setItems(items);
        updateCheckedState();
        updateTotalCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdsReadyEvent refreshEvent) {
        scheduleAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent event) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches only when the text differs from the manager's current query, so setting the
        // same text doesn't rerun it. The search icon shows only while there is text.
        if (!searchPresenter.searchQuery.equals(s.toString())) {
            searchPresenter.search(s.toString());
        }
        InsetsHelper.setVisible(imageSearch, !TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void updateTotalCount() {
        if (fileAdapter == null) return;
        // Shown as "(n)" from the adapter's item count. Example: 7 items give "(7)".
        totalFiles.setText("(" + fileAdapter.getItemCount() + ")");
    }

    // Rerunning the search with the current text makes the manager apply the new sort to the
    // filtered list. The arrows and icons are then resynced from the stored preferences.
    public void refreshSort() {
        searchPresenter.search(edtSearch.getText().toString());
        InsetsHelper.setVisible(popupSort, false);
        updateSortArrows(RecorderPreference.getSortAscending(activity));
        updateSortIcons(RecorderPreference.getSortType(activity));
    }

    public final void showDeleteDialog() {
        Dialog dialog = DialogUtils.create(activity, R.layout.dialog_delete_multi_file);
        String title = getResources().getString(R.string.confirm_delete_multi_file_title);
        String msg = getResources().getString(R.string.confirm_delete_multi_file);

        TextView tvMessage = dialog.findViewById(R.id.dialog_msg);
        TextView tvTitle = dialog.findViewById(R.id.dialog_multi_title);
        int checkedCount = fileAdapter.getCheckedCount();
        // The count is appended to the title. Example: 3 checked items give the title followed by
        // " 3".
        tvTitle.setText(title + " " + checkedCount);
        tvMessage.setText(msg);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> onDeleteConfirmed(dialog, view));
        dialog.show();
    }

    public void clearSearchFocus() {
        if (edtSearch != null) edtSearch.clearFocus();
        hideKeyboard();
    }

    // Deletion runs on io and onDeleteDone reloads on main. The interstitial is shown at the same
    // time, without waiting for the deletion, and only when the timer allows it, an ad is cached
    // and ads are enabled.
    public final void deleteFilesAsync() {
        addDisposable("deleteListFile", Single.fromCallable(this::deleteCheckedFiles).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDeleteDone));
        if (InterstitialCap.canShowInterstitial(activity) && interstitialAd != null && FeatureGate.canShowAds(activity)) {
            interstitialAd.show(activity);
        }
    }

    public void hidePopups() {
        InsetsHelper.setVisible(popupMenu, false);
        InsetsHelper.setVisible(popupSort, false);
    }

    public void hideKeyboard() {
        if (activity != null && edtSearch != null) {
            FileUtils.hideKeyboard(activity, edtSearch);
        }
    }

    // Called after delete and rename so playback is stopped when a file path changes or goes away.
    // Exceptions are ignored.
    public final void stopPlayerService() {
        try {
            activity.stopService(new Intent(activity, PlayerService.class));
        } catch (Exception ignored) {
        }
    }

    // The unused View parameter gives it the click-listener shape used by the lambda in
    // showDeleteDialog.
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // The extension starts at the last dot. For example, "a.b.m4a" leaves "a.b" editable and keeps
    // ".m4a" fixed. The cursor is placed at the end of the name.
    public final void showRenameDialog(RecordItem item) {
        if (item == null || !item.getFile().exists()) {
            String title = getResources().getString(R.string.title_warning);
            String msg = getResources().getString(R.string.cannot_rename);
            UtilsFun.dialogWarning(activity, title, msg);
            return;
        }
        File file = item.getFile();
        String oldPath = file.getPath();
        Dialog dialog = DialogUtils.create(activity, R.layout.dialog_rename_file);

        EditText editName = dialog.findViewById(R.id.edt_file_name);
        editName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        String path = file.getParent();
        String fileName = file.getName();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        String tempName = fileName.substring(0, fileName.lastIndexOf("."));
        editName.setText(tempName);
        editName.setSelection(tempName.length());

        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> this.onRenameConfirmed(editName, path, fileName, extension, oldPath, item, dialog, view));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> this.onRenameCancelled(editName, dialog, view));

        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The manager is shared, so its search is cleared and this fragment is removed as a
        // listener before the fragment goes away.
        if (searchPresenter != null) {
            searchPresenter.clearSearch();
            searchPresenter.removeListener(this);
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityResultEvent event) {
        // Each result code is checked on its own. Code 1 comes from OnClickEdit and opens the
        // player on the returned path. trashRequestCode and 1006 start the deletion, and
        // writeRequestCode reopens the rename dialog for pendingRenameItem.
        if (event.requestCode == 1 && event.resultCode == Activity.RESULT_OK) {
            String result = event.data.getStringExtra("result");
            Intent resultIntent = new Intent(activity, FilePlayActivity.class);
            resultIntent.putExtra("extra_string_file_path", result);
            startActivity(resultIntent);
        }
        if (event.requestCode == FileUtils.trashRequestCode && event.resultCode == Activity.RESULT_OK) {
            deleteFilesAsync();
        }
        if (event.requestCode == FileUtils.writeRequestCode && event.resultCode == Activity.RESULT_OK) {
            showRenameDialog(pendingRenameItem);
        }
        if (event.requestCode == 1006 && event.resultCode == Activity.RESULT_OK) {
            deleteFilesAsync();
        }
    }
}
