package com.veldetix.riddle;

// Asks the server whether a newer build of the app exists
class FetchUpdateRunnable implements Runnable {
    final TldaListActivity activity;

    FetchUpdateRunnable(TldaListActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.serverResponse = TldaListActivity.downloadText(AppConfig.baseUrl
                + "tldapage/getupdate.aspx?key=" + activity.updateKey);
        // The reply is left in serverResponse; UPDATE tells the handler to read it there.
        activity.refreshHandler.sendEmptyMessage(ListMessageHandler.UPDATE);
    }
}
