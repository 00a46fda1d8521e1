package com.veldetix.riddle;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final TldaQuestionActivity activity;

    CloseClickListener(TldaQuestionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
