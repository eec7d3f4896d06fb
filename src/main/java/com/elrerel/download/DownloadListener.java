/*
 * Observer contract for download events: percentage progress, completion, registration, and the
 * notice that an earlier listener already handled a finished file. The boolean returned from
 * fileDownloaded decides which of the two completion calls the listeners after it receive.
 */
package com.elrerel.download;

/**
 * Receives the events of the DownloadHandler. downloadProgress, fileDownloaded and
 * fileDownloadedButAlreadyHandled arrive on a download thread; fileRegisterdToBeDownloaded on the
 * thread that called DownloadHandler.downloadFile.
 */
public interface DownloadListener {

    /**
     * @param percent 0 to 100
     */
    void downloadProgress(Download download, int percent);

    /**
     * The download has finished, successfully or not (see Download.isGelukt).
     * @return true when this listener handled the file; the listeners after it then get
     * fileDownloadedButAlreadyHandled
     */
    boolean fileDownloaded(Download download);

    void fileRegisterdToBeDownloaded(Download download);

    /**
     * Sent instead of fileDownloaded once an earlier listener has returned true.
     */
    void fileDownloadedButAlreadyHandled(Download download);
}
