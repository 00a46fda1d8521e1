/*
 * Moves the list activity to its previous page when the clicked view is tapped.
 */
package com.veldetix.riddle;

import android.view.View;

class ListPrevClickListener implements View.OnClickListener {
    final TldaListActivity activity;

    ListPrevClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.prevPage();
    }
}
