package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.launch;
import static com.veldetix.riddle.AppStart.settle;
import static com.veldetix.riddle.AppStart.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import riddleserver.RiddleServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String NEWER = "20991231235959";
    private static final File SERVED = new File("stubs/data/riddle-update.apk");

    private RiddleServer server;

    @After
    public void stopTheServer() {
        server.stop();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File download() {
        return new File(Environment.getExternalStorageDirectory(), "updatafiletlda/" + SERVED.getName());
    }

    /** The install intent that the finished download starts, for the file that it stored. */
    private static void assertInstalled(TldaListActivity list) {
        assertTrue(((ProgressBar) dialog().findViewById(R.id.progress)).getProgress() > 0);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(download().getPath(), install.getData().getPath());
        assertEquals(SERVED.length(), download().length());
    }

    @Test
    public void aNewerBuildIsOfferedAndDownloadedAndInstalled() throws Exception {
        server = startServer(NEWER, "0");
        TldaListActivity list = launch();
        assertTrue(dialog().isShowing());
        assertEquals("新版本 20991231 已经发布，更新后可以获取更多谜题哦！",
                shadowOf(dialog()).getMessage().toString());

        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        settle();
        assertInstalled(list);
    }

    @Test
    public void laterClosesThePromptAndCancelStopsTheDownload() throws Exception {
        server = startServer(NEWER, "0");
        TldaListActivity list = launch();
        AlertDialog prompt = dialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertSame(prompt, dialog());

        launch();
        // Holding the main queue's lock stops the download at its first progress report, so the
        // user's cancel comes while it runs, as on a slow line
        synchronized (Looper.getMainLooper().getQueue()) {
            click(DialogInterface.BUTTON_POSITIVE);
            click(DialogInterface.BUTTON_NEGATIVE);
        }
        settle();
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(download().length() < SERVED.length());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnce() throws Exception {
        server = startServer(NEWER, "100");
        TldaListActivity list = launch();
        assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        settle();
        assertInstalled(list);
    }

    @Test
    public void noNewerBuildShowsNothing() throws Exception {
        server = startServer("00000000000000", "0");
        launch();
        assertNull(dialog());
    }
}
