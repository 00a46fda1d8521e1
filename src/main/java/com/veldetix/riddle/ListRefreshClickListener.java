/*
 * Makes the list activity fetch its data again when the clicked view is tapped.
 */
package com.veldetix.riddle;

import android.view.View;

class ListRefreshClickListener implements View.OnClickListener {
    final TldaListActivity activity;

    ListRefreshClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.fetchData();
    }
}
