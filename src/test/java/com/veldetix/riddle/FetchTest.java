/*
 * Checks the list's fetch button end to end against the RiddleServer that WithServer starts: each
 * fetch puts the next served riddle on top, locked, with its picture and fetch date stored;
 * fetching past the newest shows the no-more notice; and a stopped server gives the
 * connection-failure notice without changing the list, after which a server restarted on the same
 * port serves again.
 */
package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.row;
import static com.veldetix.riddle.AppStart.settle;
import static com.veldetix.riddle.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import riddleserver.RiddleServer;

@RunWith(RobolectricTestRunner.class)
public class FetchTest extends WithServer {

    /** Taps fetch; returns the title on top of the list once the fetch has ended. */
    static String fetch(TldaListActivity list) {
        list.findViewById(R.id.imageView2).performClick();
        settle();
        // canFetch must be true again once the handler has taken the result, whatever it was.
        assertTrue(list.canFetch);
        return row(list, 0, "title");
    }

    @Test
    public void fetchPutsTheNextRiddleOnTopWithItsPictures() {
        assertEquals("雪地里的脚印", fetch(list));
        assertEquals(String.valueOf(R.drawable.lock), row(list, 0, "image"));

        TldaQuestionActivity question = open(0);
        assertEquals("雪地里的脚印", text(question, R.id.textView2));
        assertNotNull(((ImageView) question.findViewById(R.id.imageView3)).getDrawable());
        // The fetch time stored for the riddle equals the server date taken from the token.
        assertEquals(AppConfig.currentDate, question.getFetchTime(question.itemId));

        assertEquals("回家的电梯", fetch(list));
    }

    @Test
    public void fetchPastTheNewestRiddleSaysThereIsNone() {
        // Three riddles are new; the fourth fetch finds none, so the top row stays the third.
        for (String title : new String[] { "雪地里的脚印", "回家的电梯", "同一天出生的兄弟", "同一天出生的兄弟" }) {
            assertEquals(title, fetch(list));
        }
        assertEquals("暂时没有更新的谜题了，明天再来看看吧！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchWithTheServerDownFailsAndWorksOnceItIsBack() throws Exception {
        // The port is kept so that the restarted server answers at the same baseUrl.
        int port = server.port();
        server.stop();
        // The failed fetch leaves the first built-in riddle on top.
        assertEquals("从树上掉下来的男人", fetch(list));
        assertEquals("服务器连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());

        server = new RiddleServer(port, new File("stubs/data"), "00000000000000", "0");
        server.start();
        assertEquals("雪地里的脚印", fetch(list));
    }
}
