/* Stand-in for the async-http download library's task handle: stop() cancels the download. */
package com.async.http.handler;

public class TaskHandler {
    private volatile boolean stopped;

    /** Stops the download; its partial file is removed and no further callback comes. */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
