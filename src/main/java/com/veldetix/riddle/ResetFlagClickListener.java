package com.veldetix.riddle;

import android.content.DialogInterface;

class ResetFlagClickListener extends DismissClickListener {

    ResetFlagClickListener(UpdateManager manager) {
        super(manager);
    }

    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        manager.cancelled = true;
    }
}
