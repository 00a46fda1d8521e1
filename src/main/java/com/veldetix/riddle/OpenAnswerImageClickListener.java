/*
 * When clicked, opens AnswerImageActivity for the answer screen's riddle, handing over the
 * activity's itemId as the itid extra.
 */
package com.veldetix.riddle;

import android.content.Intent;
import android.view.View;

class OpenAnswerImageClickListener implements View.OnClickListener {
    final TldaAnswerActivity activity;

    OpenAnswerImageClickListener(TldaAnswerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        i.setClass(activity, AnswerImageActivity.class);
        i.putExtra("itid", activity.itemId);
        activity.startActivity(i);
    }
}
