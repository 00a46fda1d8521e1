package com.veldetix.riddle;

import android.view.View;

class ListSubmitClickListener implements View.OnClickListener {
    final TldaListActivity activity;

    ListSubmitClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.nextPage();
    }
}
