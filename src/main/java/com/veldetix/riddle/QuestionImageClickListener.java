/*
 * Opens QuestionImageActivity for the current question. The question activity's item id goes with
 * it, stored under the extra key "itid".
 */
package com.veldetix.riddle;

import android.content.Intent;
import android.view.View;

class QuestionImageClickListener implements View.OnClickListener {
    final TldaQuestionActivity activity;

    QuestionImageClickListener(TldaQuestionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        i.setClass(activity, QuestionImageActivity.class);
        i.putExtra("itid", activity.itemId);
        activity.startActivity(i);
    }
}
