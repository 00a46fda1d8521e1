/*
 * Handles the result of a token fetch on the question screen and first turns answering back on.
 * Code 0 means the server could not be reached, so it queues a connection-failure message and
 * shows a toast. Code 1 means AppConfig.currentDate now holds the server date. The answer then
 * opens only if that date sorts after the record's fetch time or the unlock flag is 1. Otherwise a
 * "come back tomorrow" message is queued and shown as a toast.
 */
package com.veldetix.riddle;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class QuestionResultHandler extends Handler {
    final TldaQuestionActivity activity;

    QuestionResultHandler(TldaQuestionActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // This undoes the block that ServerConnectClickListener sets before the fetch, so the user
        // can tap again.
        activity.answerEnabled = true;

        if(msg.what == 0)
        {
            activity.enqueueMessage("服务器连接失败，请稍后再试！");
            Toast toast = Toast.makeText(
                    activity,
                    "服务器连接失败，请稍后再试！",
                    Toast.LENGTH_SHORT
            );
            toast.show();
        }

        if(msg.what == 1)
        {
            String fetchTime = activity.getFetchTime(activity.itemId);
            // The answer unlocks once the server date has passed the record's fetch date
            if(AppConfig.currentDate.compareTo(fetchTime)>0 || activity.unlockFlag == 1)
            {
                activity.enqueueMessage(" ");
                activity.unlockRecord(activity.itemId);
                // Raises the shared flag so code that reads listRefreshPending learns a record was
                // unlocked.
                AppConfig.listRefreshPending = true;
                activity.openAnswer();
            }
            else
            {
                activity.enqueueMessage("别这么心急，答案明日揭晓！");
                activity.enqueueMessage("别这么心急，答案明日揭晓！");
                // The extra hint is queued only when points are above 25, so 25 itself gets no
                // hint.
                if(AppConfig.points > 25)
                    activity.enqueueMessage("点击广告不用等明日，可以立即查看答案哦！^_^");
                Toast toast = Toast.makeText(
                        activity,
                        "别这么心急，答案明日揭晓！",
                        Toast.LENGTH_SHORT
                );
                toast.show();
            }
        }
    }
}
