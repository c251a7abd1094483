/*
 * download reports the start on the calling thread. A new thread then fetches the URL, writes the
 * body to fileName in the activity's cache directory, and hands the outcome back through a
 * main-looper Handler. The worker passes either the file path or the exception as one Object, and
 * the posted Runnable picks onReceived or onErrorReceived by its type. Failures are also written
 * to the Debug log.
 */
package com.jallafen.android.common.resources;

import android.os.Handler;
import android.os.Looper;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.services.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a resource into the cache directory on a worker thread; reports on the main thread. */
public class HttpResourceDownloader {
    private static final String TAG = "HttpResourceDownloader";

    public interface Listener {
        void onStartDownloading();

        void onReceived(String filePath);

        void onErrorReceived(Throwable throwable);
    }

    public void download(final MainActivity activity, final String url, final String fileName, final Listener listener) {
        // Bound to the main looper whichever thread calls download, so both results reach the
        // listener on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        listener.onStartDownloading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Status 400 and above counts as a failure, so an error page is not saved as
                    // the file. Asking for the code also sends the request.
                    if (connection.getResponseCode() >= 400) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    File file = new File(activity.getCacheDir(), fileName);
                    // try-with-resources closes both streams even when a write fails. An existing
                    // file with the same name is overwritten.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream; each pass copies a chunk of up
                        // to 8192 bytes.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    result = file.getPath();
                } catch (IOException e) {
                    Debug.getInstance().log("E", TAG, e.toString());
                    result = e;
                }
                // Copied to a final local so the posted Runnable can capture it.
                final Object received = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (received instanceof String) {
                            listener.onReceived((String) received);
                        } else {
                            listener.onErrorReceived((Throwable) received);
                        }
                    }
                });
            }
        }).start();
    }
}
