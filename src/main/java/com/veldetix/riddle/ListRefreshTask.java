/*
 * A once-a-second tick: it reschedules itself first, so that it keeps running, then updates the
 * status line and redraws the page when listRefreshPending was set, clearing the flag before the
 * redraw.
 */
package com.veldetix.riddle;

import android.os.Handler;

class ListRefreshTask implements Runnable {
    final TldaListActivity activity;
    private final Handler handler;

    ListRefreshTask(TldaListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        handler.postDelayed(this, 1000);
        activity.updateStatus();
        if (AppConfig.listRefreshPending) {
            AppConfig.listRefreshPending = false;
            activity.refreshPage();
        }
    }
}
