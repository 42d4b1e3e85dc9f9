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

/**
 * OK handler of the rename dialog shown after a recording stops. It renames the file off the main
 * thread. On success it updates the service path, broadcasts both paths and reloads the audio
 * list.
 */
public class RenameOkListener implements View.OnClickListener {
    private final MainActivity mainActivity;
    private final EditText nameInput;
    private final String originalFile;
    private final String finalFile;
    private final String finalFileObjectOriginal;
    private final String finalWhichPath;
    private final String fileObjectName;
    private final Dialog dialog;

    public RenameOkListener(MainActivity mainActivity, EditText nameInput, String originalFile, String finalFile, String finalFileObjectOriginal, String finalWhichPath, String fileObject, Dialog dialog) {
        this.mainActivity = mainActivity;
        this.nameInput = nameInput;
        this.originalFile = originalFile;
        this.finalFile = finalFile;
        this.finalFileObjectOriginal = finalFileObjectOriginal;
        this.finalWhichPath = finalWhichPath;
        // The parameter named fileObject carries the extension with its dot, e.g. ".m4a", which is
        // appended after the new base name.
        this.fileObjectName = fileObject;
        this.dialog = dialog;
    }

    /**
     * Runs on the IO scheduler. Its result is handled by onRenameResult on the main thread.
     */
    public final Boolean renameFile(String finalWhichPath, String originalFile, String newFileName, String fileObjectName) {
        return UtilsFun.renameFileUtils(mainActivity.activity, finalWhichPath, originalFile, newFileName, fileObjectName);
    }

    public final void onRenameResult(String finalWhichPath, String newFileName, String fileObjectName, String finalFile, Boolean success) {
        // The rename can finish after the screen is gone. In that case the result is dropped
        // without a toast, preference change or list reload.
        if (mainActivity.isNotAttached()) {
            return;
        }
        if (success) {
            // E.g. folder "/a/b", name "Talk" and ".m4a" give "/a/b/Talk.m4a".
            String renamedFilePath = finalWhichPath + "/" + newFileName + fileObjectName;
            RecorderService.setFilePath(renamedFilePath);
            UtilsFun.sendBroadcastFile(mainActivity.activity, renamedFilePath);
            // Both the new path and the old one are broadcast.
            UtilsFun.sendBroadcastFile(mainActivity.activity, finalFile);

            if (UtilsFun.isContextValid(mainActivity.activity)) {
                Toast.makeText(
                        mainActivity.activity,
                        mainActivity.getString(R.string.file) + " " + renamedFilePath + " " +
                                mainActivity.getString(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }

            // The decremented counter is clamped at 0, e.g. 5 becomes 4 and 0 stays 0.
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
        // The comparison is exact and case-sensitive, so "rec" against "Rec" still renames.
        final String newFileName = nameInput.getText().toString();
        // nothing changes. Do not need to rename file
        if ((newFileName).equals(finalFileObjectOriginal)) {
            UtilsFun.sendBroadcastFile(mainActivity.activity, finalFile);

            if (UtilsFun.isContextValid(mainActivity.activity)) {
                Toast.makeText(
                        mainActivity.activity,
                        mainActivity.getString(R.string.file) + " " + originalFile + " " +
                                mainActivity.getString(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            // The rename runs asynchronously under the key "renameFileMain". The keyboard and
            // dialog are closed right away without waiting for it.
            mainActivity.addDisposable("renameFileMain", Single.fromCallable(() -> renameFile(finalWhichPath, originalFile, newFileName, fileObjectName)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> onRenameResult(finalWhichPath, newFileName, fileObjectName, finalFile, success)));
        }

        FileUtils.hideKeyboard(mainActivity.activity, nameInput);
        dialog.dismiss();
    }
}
