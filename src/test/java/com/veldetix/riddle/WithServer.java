package com.veldetix.riddle;

import static com.veldetix.riddle.AppStart.launch;
import static com.veldetix.riddle.AppStart.startServer;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;

import riddleserver.RiddleServer;

/** The app started from its launcher, with the riddle server stand-in running. */
abstract class WithServer {

    /**
     * Started before each test and stopped after it, so each test has its own server.
     */
    RiddleServer server;
    TldaListActivity list;

    @Before
    public void startTheApp() throws Exception {
        server = startServer("00000000000000", "0");
        list = launch();
    }

    /** Taps a row of the list; returns the question screen that it opens. */
    TldaQuestionActivity open(int position) {
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, position, 0);
        return AppStart.next(list);
    }

    @After
    public void stopTheServer() {
        server.stop();
    }
}
