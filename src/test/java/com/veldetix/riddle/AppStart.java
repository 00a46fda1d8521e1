package com.veldetix.riddle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import riddleserver.RiddleServer;

/**
 * Starts the app on Robolectric, its host here, as a device would: the launcher, with the riddle
 * server stand-in running, and prints the screen once the splash has
 * handed over to the list. `mvn -q test -Dtest=AppStart`; -Dbuild=yyyyMMddHHmmss has the stand-in
 * offer a newer build, -Dmode=100 forces it. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * baseUrl is pointed at the port the server reports, so this has to come before launch.
     */
    static RiddleServer startServer(String buildStamp, String mode) throws Exception {
        RiddleServer server = new RiddleServer(0, new File("stubs/data"), buildStamp, mode);
        server.start();
        AppConfig.baseUrl = "http://localhost:" + server.port() + "/";
        return server;
    }

    /** Opens the launcher; returns the list that its splash hands over to, its update check done. */
    static TldaListActivity launch() {
        Activity splash = Robolectric.buildActivity(TldaMainActivity.class).setup().get();
        // Two seconds cover the 1.5-second splash delay before the list is started.
        tick(2);
        TldaListActivity list = next(splash);
        settle();
        return list;
    }

    /** Builds the activity that the given one started last, as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // Throws NullPointerException when the activity started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Unchecked: if the caller's expected type is not the started activity, the caller
            // fails with ClassCastException.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the app's background threads have ended and reported through it. */
    static void settle() {
        // Gives up after 20 seconds instead of hanging the run.
        long deadline = System.currentTimeMillis() + 20000;
        // Unnamed threads get default Thread-N names, so any such thread still alive keeps this
        // loop going.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-"))) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("background work did not end");
            }
            // Each round delivers what the threads posted to the main looper; the 10 ms park
            // avoids a busy spin.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10000000);
        }
        // One last idle for messages posted just before the last thread ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A field ("image" or "title") of a row of the list's current page. */
    static String row(TldaListActivity list, int position, String key) {
        ListView view = list.findViewById(R.id.listView1);
        // Rows are maps; the image is a drawable id, compared as its string.
        return String.valueOf(((Map<?, ?>) view.getAdapter().getItem(position)).get(key));
    }

    static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof ImageView ? (((ImageView) view).getDrawable() != null ? " [image]" : " [empty]") : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + what);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Every adapter row is built through getView and printed, not just the laid-out
            // children.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Both properties have defaults, so a plain run needs no flags.
        RiddleServer server = startServer(System.getProperty("build", "00000000000000"),
                System.getProperty("mode", "0"));
        TldaListActivity list = launch();
        // One more second lets the status line show its first message.
        tick(1);
        System.out.println("== " + list.getTitle());
        print(list.findViewById(android.R.id.content), "");
        // The latest dialog may be an update offer; only one still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        server.stop();
    }
}
