/*
 * Fetches a riddle in three steps: it downloads a token, and only when the token is 17 characters
 * long does it take the first 8 as the server date, post a request keyed by the md5 of token plus
 * nowId, and parse the reply with processResponse. The resulting code, 0 when the token is
 * rejected, goes both into fetchState and to refreshHandler as an empty message.
 */
package com.veldetix.riddle;

class FetchTokenRunnable implements Runnable {
    final TldaListActivity activity;

    FetchTokenRunnable(TldaListActivity activity) {
        this.activity = activity;
    }

    public void run() {
        String token = TldaListActivity.downloadText(AppConfig.baseUrl + "tldapage/gettokent.aspx");
        int state = 0;
        // A valid token is 17 characters long and starts with the server date
        if (token.length() == 17) {
            AppConfig.currentDate = token.substring(0, 8);
            activity.fetchCount = activity.countByTime(AppConfig.currentDate);
            activity.fetchText = activity.postRequest(AppConfig.baseUrl
                    + "tldapage/getdata.aspx?id=" + AppConfig.nowId
                    + "&count=" + activity.fetchCount
                    + "&key=" + TldaListActivity.md5(token + AppConfig.nowId));
            state = activity.processResponse(activity.fetchText);
        }
        activity.fetchState = state;
        activity.refreshHandler.sendEmptyMessage(state);
    }
}
