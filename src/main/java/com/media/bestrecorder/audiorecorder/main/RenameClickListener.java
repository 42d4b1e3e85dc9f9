/*
 * Handles the confirm button of a rename dialog. It reads the new name from the text field, runs
 * the rename off the main thread with RxJava, and handles the outcome back on the main thread.
 * onClick builds this pipeline, renameFile does the blocking work, and onRenameResult either
 * refreshes the list screen or shows an error toast. The dialog closes as soon as the work is
 * scheduled, before the rename finishes.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.FileUtils;
import unnamed.RecordItem;

public class RenameClickListener implements View.OnClickListener {
    public final ListFileActivity activity;
    public final EditText edtRename;
    public final String dir;
    public final String fileName;
    public final String ext;
    public final String filePath;
    public final RecordItem item;
    public final Dialog dialog;
    public RenameClickListener(ListFileActivity activity, EditText edtRename, String dir, String fileName, String ext, String filePath, RecordItem item, Dialog dialog) {
        this.activity = activity;
        this.edtRename = edtRename;
        this.dir = dir;
        this.fileName = fileName;
        this.ext = ext;
        this.filePath = filePath;
        this.item = item;
        this.dialog = dialog;
    }

    /**
     * Runs on an io scheduler thread, and the Boolean it returns becomes the Single's value that
     * onRenameResult receives.
     */
    public final Boolean renameFile(String dir, String oldFileName, String newFileName, String ext) {
        return UtilsFun.renameFileUtils(this.activity.activity, dir, oldFileName, newFileName, ext);
    }

    public final void onRenameResult(String newFileName, String ext, String dir, String filePath, RecordItem item, Boolean result) {
        // The result arrives asynchronously and may come after the screen is gone, so this returns
        // before any activity state is touched.
        if (this.activity.isNotAttached()) {
            return;
        }
        if (result) {
            // No separator is added, so ext must carry its own dot: newFileName take2, ext .mp3
            // and dir /a give /a/take2.mp3.
            String name = newFileName + ext;
            String newPath = dir + "/" + name;
            UtilsFun.sendBroadcastFile(this.activity.activity, newPath);
            // Both the new path and the old filePath are broadcast.
            UtilsFun.sendBroadcastFile(this.activity.activity, filePath);
            // The renamed item leaves the checked selection before playback stops and the list
            // reloads.
            this.activity.fileAdapter.getCheckedItems().remove(item);
            this.activity.stopPlayerService();
            this.activity.searchPresenter.loadAudio();
        } else {
            Toast.makeText(this.activity.activity, this.activity.getResources().getString(R.string.can_not_rename), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The text is read here on the main thread and captured by the lambda, so later edits
        // don't change it.
        String newFileName = this.edtRename.getText().toString();
        this.activity.addDisposable("renameFile",
                Single.fromCallable(() -> renameFile(this.dir, this.fileName, newFileName, this.ext))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            onRenameResult(newFileName, this.ext, this.dir, this.filePath, this.item, result);
                        }));
        // The keyboard and dialog close right away, while the rename is still pending.
        FileUtils.hideKeyboard(this.activity.activity, this.edtRename);
        this.dialog.dismiss();
    }
}
