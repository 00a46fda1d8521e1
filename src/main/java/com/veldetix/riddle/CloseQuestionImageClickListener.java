/*
 * Binds CloseClickListener's handling, unchanged, to a QuestionImageActivity, adding nothing of
 * its own.
 */
package com.veldetix.riddle;

class CloseQuestionImageClickListener extends CloseClickListener {

    CloseQuestionImageClickListener(QuestionImageActivity activity) {
        super(activity);
    }
}
