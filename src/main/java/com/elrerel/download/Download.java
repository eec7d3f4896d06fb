/*
 * Value object describing one file download and carrying its outcome between threads. The local
 * target path is resolved in the app's files directory at construction, and again on first use if
 * no activity existed then. The download thread records success, and the caller stores the
 * requesting object for the listeners.
 */
package com.elrerel.download;

import com.elrerel.defaultClasses.BaseModel;

import java.io.File;

/**
 * One file to download: the remote URL, the local file name in the app's files directory and the
 * origin tag of the requester. The URL is also the identifier, so the DownloadHandler downloads
 * each URL only once at a time and the listeners match a download on it.
 */
public class Download {

    private final String fileName;
    private final String verstuurdVanuit;
    private final String url;
    /** Fixed when the download is created, so the worker thread never needs the activity. */
    private String fileNameAndDirectory;
    /** Written by the download thread, read by the listeners on other threads. */
    private volatile boolean gelukt;
    /** The object that asked for the download; cleared once the listeners have been told. */
    private volatile Object instance;

    /**
     * @param fileName the local file name, without directory
     * @param verstuurdVanuit the origin tag of the requester
     * @param url the remote URL, also used as identifier
     */
    public Download(String fileName, String verstuurdVanuit, String url) {
        this.fileName = fileName;
        this.verstuurdVanuit = verstuurdVanuit;
        this.url = url;
        // May be null here when no activity exists yet; getFileNameAndDirectory tries again later.
        this.fileNameAndDirectory = maakFileNameAndDirectory();
    }

    /**
     * The identifier is the remote URL.
     */
    public String getIdentifier() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The absolute local path of the (downloaded) file in the app's files directory, or null when
     * there was no activity to find that directory.
     */
    public String getFileNameAndDirectory() {
        // Lazy retry: when the constructor ran without an activity, the path is computed on the
        // first call made after one exists.
        if (fileNameAndDirectory == null) {
            fileNameAndDirectory = maakFileNameAndDirectory();
        }
        return fileNameAndDirectory;
    }

    public String getVerstuurdVanuit() {
        return verstuurdVanuit;
    }

    /**
     * True when the file was downloaded completely.
     */
    public boolean isGelukt() {
        return gelukt;
    }

    /**
     * Only the download thread sets the result.
     */
    void setGelukt(boolean gelukt) {
        this.gelukt = gelukt;
    }

    public Object getInstance() {
        return instance;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }

    private String maakFileNameAndDirectory() {
        // Both a file name and an activity are needed; without either the result is null, which
        // makes DownloadRunnable skip the download.
        if (fileName == null || BaseModel.getActivity() == null) {
            return null;
        }
        // Example: the file name "a.jpg" becomes the absolute files directory, a separator and
        // "a.jpg".
        return BaseModel.getAbsolutePath() + File.separator + fileName;
    }
}
