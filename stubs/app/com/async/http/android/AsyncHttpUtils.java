/*
 * Stand-in for the async-http download library: it downloads a URL over HTTP into a file on a
 * background thread and reports to the callback on the main thread.
 */
package com.async.http.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.async.http.callback.DownProgrossCallback;
import com.async.http.entity.ResponseBody;
import com.async.http.handler.TaskHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpUtils {
    private static final String TAG = "AsyncHttp";

    /**
     * Downloads url into dir/fileName (dir is created). download_current comes about every
     * hundredth of the file (every 64 KiB when its size is unknown) and at the end.
     */
    public static TaskHandler download(final String url, final String dir, final String fileName,
                                       final DownProgrossCallback<ResponseBody<File>> callback) {
        final TaskHandler task = new TaskHandler();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "download " + url + " -> " + dir + fileName);
                post(main, task, new Runnable() {
                    @Override
                    public void run() {
                        callback.start();
                    }
                });
                File file = new File(dir, fileName);
                int code = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try {
                        code = conn.getResponseCode();
                        if (code / 100 != 2) {
                            throw new IOException("HTTP " + code + " for " + url);
                        }
                        final long total = conn.getContentLength();
                        file.getParentFile().mkdirs();
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            long step = total > 0 ? Math.max(total / 100, 1) : 65536;
                            long current = 0;
                            long reported = 0;
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                if (task.isStopped()) {
                                    break;
                                }
                                out.write(buffer, 0, n);
                                current += n;
                                if (current - reported >= step) {
                                    reported = current;
                                    progress(main, task, callback, current, total);
                                }
                            }
                            if (!task.isStopped() && reported != current) {
                                progress(main, task, callback, current, total);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (task.isStopped()) {
                        file.delete();
                        return;
                    }
                    final ResponseBody<File> body = new ResponseBody<File>(url, code, file);
                    post(main, task, new Runnable() {
                        @Override
                        public void run() {
                            callback.success(body);
                            callback.finish();
                        }
                    });
                } catch (final Exception e) {
                    Log.w(TAG, "download failed: " + e);
                    file.delete();
                    final ResponseBody<File> body = new ResponseBody<File>(url, code, file);
                    post(main, task, new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(e, body);
                            callback.finish();
                        }
                    });
                }
            }
        }).start();
        return task;
    }

    private static void progress(Handler main, TaskHandler task, final DownProgrossCallback<ResponseBody<File>> callback,
                                 final long current, final long total) {
        post(main, task, new Runnable() {
            @Override
            public void run() {
                callback.download_current(current, total);
            }
        });
    }

    /** Runs r on the main thread unless the task has been stopped by then. */
    private static void post(Handler main, final TaskHandler task, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!task.isStopped()) {
                    r.run();
                }
            }
        });
    }
}
