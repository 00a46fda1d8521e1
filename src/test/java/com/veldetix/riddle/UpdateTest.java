/*
 * Exercises the update flow: a RiddleServer offering a build newer than the app's makes the list
 * show a prompt, and the tests walk the download into the app's files directory, the install
 * intent, Later, Cancel, a forced update and a failed download. One test checks that downloadText
 * decodes UTF-8 correctly when a character crosses a read boundary. The server started in each
 * test is stopped after it.
 */
package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.launch;
import static com.veldetix.riddle.AppStart.settle;
import static com.veldetix.riddle.AppStart.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import riddleserver.RiddleServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A yyyyMMddHHmmss build stamp after the app's; its first eight digits appear in the prompt.
     */
    private static final String NEWER = "20991231235959";
    /**
     * The file the server offers; a complete download must match its length.
     */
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
        // Where the download is expected to land: the updatafiletlda folder in the app's files
        // directory, under the served file's name.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "updatafiletlda/" + SERVED.getName());
    }

    /** The install intent that the finished download starts, for the file that it stored. */
    private static void assertInstalled(TldaListActivity list) {
        // Some progress must have been reported before the install started.
        assertTrue(((ProgressBar) dialog().findViewById(R.id.progress)).getProgress() > 0);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package-archive MIME type makes the system treat the data as an APK to install.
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

        AlertDialog prompt = dialog();
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming replaces the prompt with a new dialog, the progress one.
        assertNotSame(prompt, dialog());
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
        // Later only dismisses, so no newer dialog was created.
        assertSame(prompt, dialog());

        // A second launch runs the update check again, which brings the prompt back.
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
        // The partial file is smaller than the served one, so the download stopped early.
        assertTrue(download().length() < SERVED.length());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnce() throws Exception {
        server = startServer(NEWER, "100");
        TldaListActivity list = launch();
        // Mode 100 hides the Later button and starts the download without any tap.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        settle();
        assertInstalled(list);
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        server = startServer(NEWER, "0");
        TldaListActivity list = launch();
        // Stopping the server once the prompt is up makes the download itself fail.
        server.stop();
        click(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(dialog().isShowing());
        assertEquals("更新下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // A failed download starts no install.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aReplyReadInPiecesKeepsTheCharactersAcrossThem() throws Exception {
        // 3-byte characters, so that one of them straddles the end of the first 1024-byte read
        String reply = new String(new char[400]).replace('\0', '谜');
        File dir = Files.createTempDirectory("reply").toFile();
        // 400 three-byte characters make 1200 bytes, so character 341, counted from 0, spans bytes
        // 1023 to 1025.
        Files.write(new File(dir, "reply.txt").toPath(), reply.getBytes(StandardCharsets.UTF_8));
        server = new RiddleServer(0, dir, "00000000000000", "0");
        server.start();
        // downloadText must decode the byte stream as a whole, not each read on its own, to give
        // back the same string.
        assertEquals(reply, TldaListActivity.downloadText("http://localhost:" + server.port() + "/files/reply.txt"));
    }

    @Test
    public void noNewerBuildShowsNothing() throws Exception {
        server = startServer("00000000000000", "0");
        launch();
        // With the server's build no newer, no dialog was ever created.
        assertNull(dialog());
    }
}
