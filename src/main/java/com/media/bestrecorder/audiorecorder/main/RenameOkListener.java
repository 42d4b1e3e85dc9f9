/*
 * Handles the OK press of a rename dialog for a recording. If the typed name equals the old name,
 * it only rebroadcasts the old path and shows a "saved" toast. Otherwise it renames on an IO
 * thread through a Single and handles the result on the main thread. On success it points the
 * recorder service at the new path, broadcasts both paths, lowers the stored prefix count and
 * reloads the audio list. The subscription is registered with the activity under a fixed key.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.AudioFileManager;
import unnamed.FileUtils;

public class RenameOkListener implements View.OnClickListener {
    private final MainActivity mainActivity;
    private final EditText nameInput;
    private final String fileName;
    private final String oldFilePath;
    private final String oldFileName;
    private final String folderPath;
    private final String fileExtension;
    private final Dialog dialog;

    public RenameOkListener(MainActivity mainActivity, EditText nameInput, String fileName, String oldFilePath, String oldFileName, String folderPath, String fileExtension, Dialog dialog) {
        this.mainActivity = mainActivity;
        this.nameInput = nameInput;
        this.fileName = fileName;
        this.oldFilePath = oldFilePath;
        this.oldFileName = oldFileName;
        this.folderPath = folderPath;
        this.fileExtension = fileExtension;
        this.dialog = dialog;
    }

    /**
     * Runs on the IO scheduler from onClick, and its Boolean is passed unchanged to
     * onRenameResult.
     */
    public final Boolean renameFile(String folderPath, String fileName, String newFileName, String fileExtension) {
        return UtilsFun.renameFileUtils(mainActivity.activity, folderPath, fileName, newFileName, fileExtension);
    }

    public final void onRenameResult(String folderPath, String newFileName, String fileExtension, String oldFilePath, Boolean success) {
        // The result can arrive after the screen is gone, so a detached activity makes the whole
        // callback a no-op.
        if (mainActivity.isNotAttached()) {
            return;
        }
        if (success) {
            // No dot is inserted between name and extension, so with "/rec", "talk" and ".mp3" the
            // path is "/rec/talk.mp3".
            String renamedFilePath = folderPath + "/" + newFileName + fileExtension;
            RecorderService.setFilePath(renamedFilePath);
            UtilsFun.sendBroadcastFile(mainActivity.activity, renamedFilePath);
            // The old path is broadcast too, not just the new one.
            UtilsFun.sendBroadcastFile(mainActivity.activity, oldFilePath);

            if (UtilsFun.isContextValid(mainActivity.activity)) {
                Toast.makeText(
                        mainActivity.activity,
                        mainActivity.getString(R.string.file) + " " + renamedFilePath + " " +
                                mainActivity.getString(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }

            // Clamped at zero, so a stored count of 0 stays 0 rather than becoming -1.
            int newCountFile = Math.max(
                    RecorderPreference.getCountPrefixFile(mainActivity.activity) - 1,
                    0);
            RecorderPreference.setCountPrefixFile(mainActivity.activity, newCountFile);
            AudioFileManager.getInstance(mainActivity.activity).loadAudio();
        } else {
            Toast.makeText(
                    mainActivity.activity,
                    mainActivity.getResources().getString(R.string.cannot_rename),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onClick(View view) {
        // An exact, case-sensitive match with oldFileName is taken as "unchanged", so "Talk"
        // versus "talk" still triggers a rename.
        final String newFileName = nameInput.getText().toString();
        // nothing changes. Do not need to rename file
        if (newFileName.equals(oldFileName)) {
            UtilsFun.sendBroadcastFile(mainActivity.activity, oldFilePath);

            if (UtilsFun.isContextValid(mainActivity.activity)) {
                Toast.makeText(
                        mainActivity.activity,
                        mainActivity.getString(R.string.file) + " " + fileName + " " +
                                mainActivity.getString(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            // The rename runs off the main thread, and onRenameResult receives the new name with
            // the folder and extension captured in the constructor.
            mainActivity.addDisposable("renameFileMain", Single.fromCallable(() -> renameFile(folderPath, fileName, newFileName, fileExtension)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> onRenameResult(folderPath, newFileName, fileExtension, oldFilePath, success)));
        }

        // This runs in both branches, right after the async rename starts, so the dialog closes
        // before the rename result arrives.
        FileUtils.hideKeyboard(mainActivity.activity, nameInput);
        dialog.dismiss();
    }
}
