/*
 * Fetches a token page from the server off the main thread. It then reports to the activity's
 * handler with code 1 when the token looks valid, or 0 otherwise, matching the codes
 * QuestionResultHandler handles.
 */
package com.veldetix.riddle;

import android.os.Message;

class TokenFetchRunnable implements Runnable {
    final TldaQuestionActivity activity;

    TokenFetchRunnable(TldaQuestionActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // It stays empty if the fetch throws, so the length check below fails and code 0 is sent.
        String result = "";
        try
        {
            String fetchTokenUrl = AppConfig.baseUrl + "tldapage/gettokent.aspx";
            result = activity.fetchPageText(fetchTokenUrl);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Message msg = new Message();
            // A valid token is 17 characters long and starts with the server date
            if(result.length() == 17)
            {
                // The first eight characters become the shared server date that the result handler
                // compares with the record's fetch time.
                AppConfig.currentDate = result.substring(0, 8);
                msg.what = 1;
            }
            else
                msg.what = 0;
            activity.handler.sendMessage(msg);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
