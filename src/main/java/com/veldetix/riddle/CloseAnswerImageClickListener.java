/*
 * Binds CloseClickListener's handling, unchanged, to an AnswerImageActivity, adding nothing of its
 * own.
 */
package com.veldetix.riddle;

class CloseAnswerImageClickListener extends CloseClickListener {

    CloseAnswerImageClickListener(AnswerImageActivity activity) {
        super(activity);
    }
}
