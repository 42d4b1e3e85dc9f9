package com.media.bestrecorder.audiorecorder.main;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.AudioFileManager;
import unnamed.FileUtils;
import unnamed.IoScheduler;
import unnamed.MainScheduler;
import unnamed.Task;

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
        return UtilsFun.renameFileUtils(MainActivity.hostActivityOf(mainActivity), finalWhichPath, originalFile, newFileName, fileObjectName);
    }

    public final void onRenameResult(String finalWhichPath, String newFileName, String fileObjectName, String finalFile, Boolean success) {
        // The rename can finish after the screen is gone. In that case the result is dropped
        // without a toast, preference change or list reload.
        if (MainActivity.viewDetached(mainActivity)) {
            return;
        }
        if (success) {
            // E.g. folder "/a/b", name "Talk" and ".m4a" give "/a/b/Talk.m4a".
            String renamedFilePath = finalWhichPath + "/" + newFileName + fileObjectName;
            RecorderService.setFilePath(renamedFilePath);
            UtilsFun.sendBroadcastFile(MainActivity.hostActivityOf(mainActivity), renamedFilePath);
            // Both the new path and the old one are broadcast.
            UtilsFun.sendBroadcastFile(MainActivity.hostActivityOf(mainActivity), finalFile);

            if (UtilsFun.isContextValid(MainActivity.hostActivityOf(mainActivity))) {
                Toast.makeText(
                        MainActivity.hostActivityOf(mainActivity),
                        mainActivity.U(R.string.file) + " " + renamedFilePath + " " +
                                mainActivity.U(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }

            // The decremented counter is clamped at 0, e.g. 5 becomes 4 and 0 stays 0.
            int newCountFile = Math.max(
                    RecorderPreference.getCountPrefixFile(MainActivity.hostActivityOf(mainActivity)) - 1,
                    0);
            RecorderPreference.setCountPrefixFile(MainActivity.hostActivityOf(mainActivity), newCountFile);
            AudioFileManager.getInstance(MainActivity.hostActivityOf(mainActivity)).loadAudio();
        } else {
            Toast.makeText(
                    MainActivity.hostActivityOf(mainActivity),
                    mainActivity.O().getString(R.string.cannot_rename),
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
            UtilsFun.sendBroadcastFile(MainActivity.hostActivityOf(mainActivity), finalFile);

            if (UtilsFun.isContextValid(MainActivity.hostActivityOf(mainActivity))) {
                Toast.makeText(
                        MainActivity.hostActivityOf(mainActivity),
                        mainActivity.U(R.string.file) + " " + originalFile + " " +
                                mainActivity.U(R.string.file_was_saved),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            // The rename runs asynchronously under the key "renameFileMain". The keyboard and
            // dialog are closed right away without waiting for it.
            MainActivity.runRenameTask(mainActivity, "renameFileMain", Task.fromCallable(() -> renameFile(finalWhichPath, originalFile, newFileName, fileObjectName)).subscribeOn(IoScheduler.get()).observeOn(MainScheduler.get()).subscribe(success -> onRenameResult(finalWhichPath, newFileName, fileObjectName, finalFile, success)));
        }

        FileUtils.hideKeyboard(MainActivity.hostActivityOf(mainActivity), nameInput);
        dialog.dismiss();
    }
}
