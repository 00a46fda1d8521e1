/*
 * Opens the riddle behind a tapped list row in TldaQuestionActivity, passing its id as the itid
 * extra.
 */
package com.veldetix.riddle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final TldaListActivity activity;

    ListItemClickListener(TldaListActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count only within the current page, so the page offset is added: with a
        // pageSize of 30, position 2 on page 2 gives 1*30+2 = 32.
        int index = (activity.currentPage - 1) * activity.pageSize + position;
        Intent i = new Intent();
        i.setClass(activity, TldaQuestionActivity.class);
        i.putExtra("itid", String.valueOf(activity.itemIds[index]));
        activity.startActivity(i);
    }
}
