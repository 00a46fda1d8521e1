/*
 * Handles a tap on the answer control, which is ignored while answerEnabled is false. A lock state
 * of 0 opens the answer at once. Any other state blocks further taps, queues a "connecting"
 * message and starts a token fetch on a new thread.
 */
package com.veldetix.riddle;

import android.view.View;

class ServerConnectClickListener implements View.OnClickListener {
    final TldaQuestionActivity activity;

    ServerConnectClickListener(TldaQuestionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if(activity.answerEnabled)
            if(activity.getLockState(activity.itemId) == 0){
                activity.openAnswer();
            }else{
                // Stays false until the result handler sets it back to true after the fetch.
                activity.answerEnabled = false;

                activity.enqueueMessage("正在尝试连接服务器，请稍后……");

                Thread tokenFetchThread = new Thread(new TokenFetchRunnable(activity));
                tokenFetchThread.start();
            }
    }
}
