/*
 * Moves the list activity to its next page when the clicked view is tapped.
 */
package com.veldetix.riddle;

import android.view.View;

class ListNextClickListener implements View.OnClickListener {
    final TldaListActivity activity;

    ListNextClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.nextPage();
    }
}
