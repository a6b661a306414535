/*
 * Starts an asynchronous download as soon as it is constructed and names the file after the URL's
 * last path segment. The library callback's start, progress, success and failure events are mapped
 * onto IDownProgress statuses. onDestroy stops the running task.
 */
package com.zaltanex.game;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.async.http.android.AsyncHttpUtils;
import com.async.http.callback.DownProgrossCallback;
import com.async.http.entity.ResponseBody;
import com.async.http.handler.TaskHandler;
import com.zaltanex.base.IDownProgress;
import com.zaltanex.base.PLog;

import java.io.File;

/**
 * Downloads an APK into the app's download folder, reporting each step to the game as
 * (status, bytes so far, total bytes).
 */
public class DownloadApk {
    private static final String TAG = "CatDog" + DownloadApk.class.getSimpleName();

    private TaskHandler mTask;

    public DownloadApk(Activity activity, String url, final IDownProgress progress) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir gives null when shared storage is not mounted, so the file goes to
        // the cache directory instead.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // For example, a URL whose path ends in /dl/game.apk is saved as game.apk.
        String name = Uri.parse(url).getLastPathSegment();
        PLog.d(TAG, "download " + url + " to " + dir + "/" + name);
        mTask = AsyncHttpUtils.download(url, dir.getAbsolutePath(), name,
                new DownProgrossCallback<ResponseBody<File>>() {
                    public void start() {
                        progress.onChangeState(IDownProgress.STATUS_STARTED, 0, 0);
                    }

                    public void download_current(long current, long total) {
                        progress.onChangeState(IDownProgress.STATUS_DOWNLOADING, (int) current, (int) total);
                    }

                    @Override
                    public void success(ResponseBody<File> body) {
                        // On success both counts are the saved file's length, so the receiver sees
                        // current equal to total.
                        int size = (int) body.getResult().length();
                        progress.onChangeState(IDownProgress.STATUS_FINISHED, size, size);
                    }

                    @Override
                    public void fail(Exception e, ResponseBody<File> body) {
                        PLog.e(TAG, "download failed: " + e);
                        progress.onChangeState(IDownProgress.STATUS_FAILED, 0, 0);
                    }
                });
    }

    public void onDestroy() {
        if (mTask != null) {
            mTask.stop();
            // Nulling the task makes a second onDestroy do nothing.
            mTask = null;
        }
    }
}
