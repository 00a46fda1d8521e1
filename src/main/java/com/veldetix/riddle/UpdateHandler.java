/*
 * Applies the download thread's messages to the manager's UI. It runs on the looper it was created
 * on rather than on the download thread. Code 1 moves the progress bar, 2 installs the file, and 3
 * dismisses the dialog and shows a failure toast.
 */
package com.veldetix.riddle;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                manager.progressBar.setProgress(manager.progress);
                break;
            case 2:
                manager.installApk();
                break;
            case 3:
                manager.progressDialog.dismiss();
                // The toast uses the dialog's context because the manager's context field is
                // private.
                Toast.makeText(manager.progressDialog.getContext(), "更新下载失败，请稍后再试！",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
