/*
 * Dismisses the dialog as DismissClickListener does, then asks the shared UpdateManager to show
 * its progress dialog.
 */
package com.veldetix.riddle;

import android.content.DialogInterface;

class ConfirmClickListener extends DismissClickListener {

    ConfirmClickListener(UpdateManager manager) {
        super(manager);
    }

    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        manager.showProgressDialog();
    }
}
