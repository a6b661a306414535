package com.zaltanex.base;

/**
 * Progress of a download: a status (one of the constants below), the bytes received so far and
 * the total (-1 while unknown).
 */
public interface IDownProgress {
    int STATUS_FAILED = -1;
    int STATUS_STARTED = 0;
    int STATUS_DOWNLOADING = 1;
    int STATUS_FINISHED = 2;

    void onChangeState(int status, int progress, int max);
}
