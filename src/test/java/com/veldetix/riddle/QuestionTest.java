/*
 * Covers the question screen against the RiddleServer from WithServer: showing a riddle and its
 * picture, dragging and zooming the full-size question and answer pictures, unlocking an answer
 * fetched on an earlier day, holding back one fetched today unless its flag allows, and keeping
 * the lock when the server is down. Helpers tap the answer button and report which screen it
 * started, and build multi-pointer touch events by hand.
 */
package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.next;
import static com.veldetix.riddle.AppStart.row;
import static com.veldetix.riddle.AppStart.settle;
import static com.veldetix.riddle.AppStart.text;
import static com.veldetix.riddle.AppStart.tick;
import static com.veldetix.riddle.FetchTest.fetch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends WithServer {

    /** Taps the answer button; returns the screen that the server's reply leads to, if any. */
    private static String askForAnswer(TldaQuestionActivity question) {
        question.findViewById(R.id.button1).performClick();
        settle();
        // getNextStartedActivity is null when no screen was started, which the tests read as the
        // answer staying locked.
        Intent started = shadowOf(question).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName();
    }

    private static void touch(View view, int action, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer, with pointer ids 0 up to count-1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // A second finger's down action must carry its pointer index shifted by
        // ACTION_POINTER_INDEX_SHIFT, as dragZoomAndClose passes it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Drags the full-size picture by (50, 30), doubles it with two fingers about (150, 100), closes. */
    private static void dragZoomAndClose(Activity screen) {
        ImageView picture = screen.findViewById(R.id.imageView);
        assertNotNull(picture.getDrawable());
        // Dragging from (10,10) to (60,40) leaves a translation of (50,30).
        touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, MotionEvent.ACTION_MOVE, 60, 40);
        touch(picture, MotionEvent.ACTION_UP, 60, 40);
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 200, 100);
        // Spacing grows from 100 to 200, so the scale is 2 about the midpoint (150,100).
        touch(picture, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        // Scaling the (50,30) translation by 2 about (150,100) gives 2*50-150 = -50 and 2*30-100 =
        // -40.
        assertArrayEquals(new float[] { 2, 0, -50, 0, 2, -40, 0, 0, 1 }, values, 0.001f);

        screen.findViewById(R.id.imageView1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRiddleShowsItsQuestionAndPictureAndCloses() {
        TldaQuestionActivity question = open(1);
        assertEquals("两个间谍", text(question, R.id.textView2));
        // The question text is the q1 raw resource with a newline added on each side.
        assertEquals("\n" + list.readRawResource(R.raw.q1) + "\n", text(question, R.id.textView1));
        assertNotNull(((ImageView) question.findViewById(R.id.imageView3)).getDrawable());
        question.findViewById(R.id.button2).performClick();
        assertTrue(question.isFinishing());

        // Riddle 2 has no stored question picture, so its view stays empty.
        assertNull(((ImageView) open(2).findViewById(R.id.imageView3)).getDrawable());
    }

    @Test
    public void theQuestionPictureShowsFullSizeAndMovesAndZooms() {
        TldaQuestionActivity question = open(1);
        question.findViewById(R.id.imageView3).performClick();
        QuestionImageActivity picture = next(question);
        assertEquals("两个间谍 图片", text(picture, R.id.textView1));
        dragZoomAndClose(picture);
    }

    @Test
    public void aRiddleFetchedOnAnEarlierDayUnlocksAndShowsItsAnswer() {
        TldaQuestionActivity question = open(1);
        // The built-in riddles count as fetched on an earlier day, so the server's reply opens the
        // answer.
        assertEquals(".TldaAnswerActivity", askForAnswer(question));
        question.findViewById(R.id.button1).performClick(); // unlocked now: no server asked
        TldaAnswerActivity answer = next(question);
        assertEquals("两个间谍 答案", text(answer, R.id.textView2));
        assertEquals("\n" + list.readRawResource(R.raw.a1) + "\n", text(answer, R.id.textView1));

        answer.findViewById(R.id.imageView3).performClick();
        AnswerImageActivity picture = next(answer);
        assertEquals("两个间谍 答案图片", text(picture, R.id.textView1));
        dragZoomAndClose(picture);
        answer.findViewById(R.id.imageView1).performClick();
        assertTrue(answer.isFinishing());

        // One tick lets the list's refresh task notice the pending refresh and redraw row 1 as
        // unlocked, while row 0 stays locked.
        tick(1);
        assertEquals(String.valueOf(R.drawable.unlock), row(list, 1, "image"));
        assertEquals(String.valueOf(R.drawable.lock), row(list, 0, "image"));
    }

    @Test
    public void aRiddleFetchedTodayKeepsItsAnswerUntilTomorrowUnlessItsFlagAllows() {
        fetch(list);
        TldaQuestionActivity question = open(0);
        // A riddle fetched today gets the wait-until-tomorrow notice, which the status line then
        // keeps until enough empty polls clear it.
        assertNull(askForAnswer(question));
        assertEquals("别这么心急，答案明日揭晓！", ShadowToast.getTextOfLatestToast());
        tick(2);
        assertEquals("别这么心急，答案明日揭晓！", text(question, R.id.textViewmsg));
        tick(9);
        assertEquals("别这么心急，答案明日揭晓！", text(question, R.id.textViewmsg));
        tick(1);
        assertEquals("", text(question, R.id.textViewmsg));

        // Two more fetches bring the third riddle, whose flag lets its answer open on the day it
        // was fetched.
        fetch(list);
        assertEquals("同一天出生的兄弟", fetch(list));
        assertEquals(".TldaAnswerActivity", askForAnswer(open(0)));
    }

    @Test
    public void withTheServerDownTheAnswerStaysLocked() {
        server.stop();
        TldaQuestionActivity question = open(0);
        assertNull(askForAnswer(question));
        assertEquals("服务器连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // The failed request leaves itlock at 1 and the answer button enabled.
        assertEquals(1, question.getLockState(question.itemId));
        assertTrue(question.answerEnabled);
    }
}
