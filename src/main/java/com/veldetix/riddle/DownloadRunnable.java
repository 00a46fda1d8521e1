/*
 * Downloads the file at the manager's download URL into its fixed download path on a background
 * thread and reports back through the manager's handler. Message 1 means the progress field
 * changed, 2 means end of stream, and 3 means a URL or I/O failure. Setting the manager's
 * cancelled flag ends the loop after the current chunk is written, and no message 2 is sent.
 */
package com.veldetix.riddle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

 class DownloadRunnable implements Runnable {
    final UpdateManager manager;

    DownloadRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    public void run() {
        try {
            URL url = new URL(manager.downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // HttpURLConnection returns -1 here when the server sends no length.
            int fileSize = conn.getContentLength();
            int count = 0;
            InputStream is = conn.getInputStream();
            File file = new File(UpdateManager.downloadDir);
            if (!file.exists())
                file.mkdir();
            File apkFile = new File(UpdateManager.downloadPath);
            FileOutputStream fos = new FileOutputStream(apkFile);
            byte buf[] = new byte[1024];

            // Copy until end of stream or until the user cancels
            do {
                int numread = is.read(buf);
                count += numread;
                // Worked example: with 512000 of 1024000 bytes read, 0.5 × 100 gives 50.
                manager.progress = (int) (((float) count / fileSize) * 100f);
                manager.handler.sendEmptyMessage(1);
                // read returns -1 at end of stream, and message 2 makes the handler install the
                // file.
                if (numread <= 0) {
                    manager.handler.sendEmptyMessage(2);
                    break;
                }
                fos.write(buf, 0, numread);
            } while (!manager.cancelled);

            fos.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Message 3 makes the handler dismiss the progress dialog and show a failure toast.
            manager.handler.sendEmptyMessage(3);
        } catch (IOException e) {
            e.printStackTrace();
            manager.handler.sendEmptyMessage(3);
        }
    }
}
