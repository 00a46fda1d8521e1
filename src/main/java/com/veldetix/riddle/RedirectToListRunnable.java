/*
 * Opens the list screen and finishes the main activity, so Back does not return to it.
 */
package com.veldetix.riddle;

import android.content.Intent;
import android.os.Handler;

class RedirectToListRunnable implements Runnable { 
	final TldaMainActivity activity;
    private final Handler handler;

    RedirectToListRunnable(TldaMainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        // Drops any other queued copy of this runnable on the handler, so the redirect runs only
        // once.
        handler.removeCallbacks(this);
        Intent intent = new Intent();
        intent.setClass(activity, TldaListActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
