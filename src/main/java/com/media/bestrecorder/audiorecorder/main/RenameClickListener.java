package com.media.bestrecorder.audiorecorder.main;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.FileUtils;
import unnamed.IoScheduler;
import unnamed.MainScheduler;
import unnamed.RecordItem;
import unnamed.Task;

/**
 * OK handler for the rename dialog. The rename runs on the IO scheduler and its result is handled
 * on the main scheduler.
 */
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
     * In onClick, the typed text is passed as newFileName, even though the local there is called
     * oldFileName.
     */
    public final Boolean renameFile(String dir, String oldFileName, String newFileName, String ext) {
        return UtilsFun.renameFileUtils(ListFileActivity.getActivityForRenameUtils(this.activity), dir, oldFileName, newFileName, ext);
    }

    public final void onRenameResult(String newFileName, String ext, String dir, String filePath, RecordItem item, Boolean result) {
        if (ListFileActivity.isAttachedAndAlive(this.activity)) {
            return;
        }
        if (result) {
            String name = newFileName + ext;
            // For example, dir "/a", name "b" and ext ".m4a" give "/a/b.m4a". Both the new and old
            // paths are broadcast.
            String newPath = dir + "/" + name;
            UtilsFun.sendBroadcastFile(ListFileActivity.getActivityForRenameBroadcast(this.activity), newPath);
            UtilsFun.sendBroadcastFile(ListFileActivity.getActivityForBroadcast(this.activity), filePath);
            // The renamed item leaves the selection, playback stops, and the list reloads.
            ListFileActivity.getFileAdapter(this.activity).getSelectedItems().remove(item);
            ListFileActivity.stopPlayerServiceFromActivity(this.activity);
            ListFileActivity.getFileManager(this.activity).loadAudio();
        } else {
            Toast.makeText(ListFileActivity.getActivityForToast(this.activity), this.activity.O().getString(R.string.can_not_rename), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        String oldFileName = this.edtRename.getText().toString();
        RenameClickListener listener = RenameClickListener.this;
        ListFileActivity.startRenameTask(this.activity, "renameFile",
                Task.fromCallable(() -> listener.renameFile(this.dir, this.fileName, oldFileName, this.ext))
                        .subscribeOn(IoScheduler.get())
                        .observeOn(MainScheduler.get())
                        .subscribe(result -> {
                            listener.onRenameResult(oldFileName, this.ext, this.dir, this.filePath, this.item, result);
                        }));
        // The dialog closes before the rename finishes. The outcome is reported later by
        // onRenameResult.
        FileUtils.hideKeyboard(ListFileActivity.getActivityForRenameFocus(this.activity), this.edtRename);
        this.dialog.dismiss();
    }
}
