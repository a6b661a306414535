/*
 * Stand-in for the async-http download library's progress callback. Every call comes on the main
 * thread: start, download_current as bytes arrive, then success or fail, then finish.
 */
package com.async.http.callback;

public abstract class DownProgrossCallback<T> {
    public void start() {
    }

    public void download_current(long current, long total) {
    }

    public abstract void success(T t);

    public abstract void fail(Exception e, T t);

    public void finish() {
    }
}
