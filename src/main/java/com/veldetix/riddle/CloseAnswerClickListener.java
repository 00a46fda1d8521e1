/*
 * Binds CloseClickListener's handling, unchanged, to a TldaAnswerActivity, adding nothing of its
 * own.
 */
package com.veldetix.riddle;

class CloseAnswerClickListener extends CloseClickListener {

    CloseAnswerClickListener(TldaAnswerActivity activity) {
        super(activity);
    }
}
