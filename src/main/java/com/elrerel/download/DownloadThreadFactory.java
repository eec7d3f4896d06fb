/*
 * Thread factory for the download pool: each thread gets a numbered name, daemon status so it
 * never keeps the process alive, and minimum priority.
 */
package com.elrerel.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named, low-priority daemon threads of the download pool.
 */
class DownloadThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNummer = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "DownloadThread-" + threadNummer.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
