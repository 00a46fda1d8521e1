/*
 * Gives an AnswerImageActivity the same one-finger drag and two-finger zoom as
 * QuestionImageTouchListener.
 */
package com.veldetix.riddle;

class AnswerImageTouchListener extends QuestionImageTouchListener {

    AnswerImageTouchListener(AnswerImageActivity activity) {
        super(activity);
    }
}
