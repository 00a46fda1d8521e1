/*
 * Turns each result code that reaches it into action: code 1 resets the list to page 1 and redraws
 * it, while 2, 3 and any other code show a notice. The UPDATE code hands the update reply to
 * handleUpdate and returns early, so canFetch is left alone for it.
 */
package com.veldetix.riddle;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ListMessageHandler extends Handler {
    // Beside the results of processResponse: the update reply is in serverResponse
    static final int UPDATE = 4;

    final TldaListActivity activity;

    ListMessageHandler(TldaListActivity activity) {
        this.activity = activity;
    }

    /**
     * Each notice goes both into the activity's status queue and into a short toast.
     */
    private void showMessage(String msg) {
        activity.enqueueMessage(msg);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case UPDATE:
                activity.handleUpdate(activity.serverResponse);
                return;
            case 1:
                activity.currentPage = 1;
                activity.refreshPage();
                break;
            case 2:
                showMessage("暂时没有更新的谜题了，明天再来看看吧！");
                break;
            case 3:
                showMessage("服务器正忙，请稍后再试！");
                break;
            default:
                showMessage("服务器连接失败，请稍后再试！");
                break;
        }
        // Re-enables fetching after every fetch result, whatever its outcome.
        activity.canFetch = true;
    }
}
