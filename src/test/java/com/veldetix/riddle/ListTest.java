/*
 * Checks the list screen's paging and status line: a fresh start lists the three built-in riddles
 * locked and newest first on one page; paging stays within its bounds and warns at either end
 * through a toast and the status line; and the status line shows one queued message a second and
 * clears once the queue has stayed empty long enough.
 */
package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.launch;
import static com.veldetix.riddle.AppStart.row;
import static com.veldetix.riddle.AppStart.text;
import static com.veldetix.riddle.AppStart.tick;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private static final String HINT = "点击获取最新谜题，每天可以获取多道新谜题哦！";
    private static final String FIRST = "已经是第一页了哦！";
    private static final String LAST = "已经是最后一页了哦！";

    private static int rows(TldaListActivity list) {
        return ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount();
    }

    @Test
    public void firstStartListsTheBuiltInRiddlesLockedNewestFirst() {
        TldaListActivity list = launch();
        tick(1);

        // A fresh install lists only the three riddles stored at first start.
        assertEquals(3, rows(list));
        String[] titles = { "从树上掉下来的男人", "两个间谍", "杀死弟弟的凶手" };
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], row(list, i, "title"));
            assertEquals(String.valueOf(R.drawable.lock), row(list, i, "image"));
        }
        assertEquals("第 1/1 页", text(list, R.id.textView2));
        assertEquals(HINT, text(list, R.id.textViewmsg));
    }

    @Test
    public void pagesMoveWithinTheirBoundsAndSaySoAtEitherEnd() {
        TldaListActivity list = launch();
        // Thirty locked rows go straight into the table, with itid left for SQLite to assign, and
        // the list shows them ahead of the built-in riddles.
        SQLiteDatabase database = list.openOrCreateDatabase("tldadatabase", Context.MODE_PRIVATE, null);
        for (int i = 0; i < 30; i++) {
            ContentValues cv = new ContentValues();
            cv.put("itname", "riddle " + i);
            cv.put("itlock", 1);
            database.insert("infodata", null, cv);
        }
        database.close();

        // The tap on previous also redraws the page, which is how the inserted rows show up and
        // the page count becomes 2.
        list.findViewById(R.id.imageView1).performClick();
        assertEquals(FIRST, ShadowToast.getTextOfLatestToast());
        assertEquals("第 1/2 页", text(list, R.id.textView2));
        // 33 rows make a first page of 30 and a second page of 3.
        assertEquals(30, rows(list));
        assertEquals("riddle 29", row(list, 0, "title"));

        list.findViewById(R.id.imageView3).performClick();
        assertEquals("第 2/2 页", text(list, R.id.textView2));
        assertEquals(3, rows(list));
        assertEquals("杀死弟弟的凶手", row(list, 2, "title"));

        list.findViewById(R.id.imageView3).performClick();
        assertEquals(LAST, ShadowToast.getTextOfLatestToast());
        assertEquals("第 2/2 页", text(list, R.id.textView2));
        // Four one-second ticks are enough to work through the queued hint and notices down to the
        // last-page warning.
        tick(4);
        assertEquals(LAST, text(list, R.id.textViewmsg));
    }

    @Test
    public void statusLineShowsOneMessageASecondAndClearsOnceTheQueueStaysEmpty() {
        TldaListActivity list = launch();
        list.findViewById(R.id.imageView1).performClick();

        tick(1);
        // The hint queued at start comes first, then the first-page warning a tick later.
        assertEquals(HINT, text(list, R.id.textViewmsg));
        tick(1);
        assertEquals(FIRST, text(list, R.id.textViewmsg));
        // After the warning the queue stays empty: the line still shows it after 8 empty ticks and
        // clears on the ninth.
        tick(8);
        assertEquals(FIRST, text(list, R.id.textViewmsg));
        tick(1);
        assertEquals("", text(list, R.id.textViewmsg));

        // A new message shows within a second even after the line was cleared.
        list.findViewById(R.id.imageView3).performClick();
        tick(1);
        assertEquals(LAST, text(list, R.id.textViewmsg));
    }
}
