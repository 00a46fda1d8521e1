/*
 * Calls the question activity's refreshMessage once per second for as long as this runnable stays
 * queued on the given handler.
 */
package com.veldetix.riddle;

import android.os.Handler;

class QuestionPollingRunnable implements Runnable {
    final TldaQuestionActivity activity;
    private final Handler handler;

	QuestionPollingRunnable(TldaQuestionActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
	
	public void run() {
	    // It posts itself again before refreshing, so it keeps running until someone removes it
	    // with removeCallbacks.
	    handler.postDelayed(this, 1000);
		activity.refreshMessage();
	}
}
