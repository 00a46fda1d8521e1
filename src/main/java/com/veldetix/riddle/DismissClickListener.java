/*
 * Dialog button listener that only dismisses its dialog, holding the UpdateManager so that
 * subclasses can act on it after dismissing.
 */
package com.veldetix.riddle;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    DismissClickListener(UpdateManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
