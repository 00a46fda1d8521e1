/*
 * Dismisses the dialog as DismissClickListener does, then marks the shared UpdateManager as
 * cancelled by setting its cancelled field.
 */
package com.veldetix.riddle;

import android.content.DialogInterface;

class CancelDownloadClickListener extends DismissClickListener {

    CancelDownloadClickListener(UpdateManager manager) {
        super(manager);
    }

    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        manager.cancelled = true;
    }
}
