package com.veldetix.riddle;

import android.view.View;

class ListEditClickListener implements View.OnClickListener {
    final TldaListActivity activity;

    ListEditClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.prevPage();
    }
}
