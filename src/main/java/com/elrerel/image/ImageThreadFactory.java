/*
 * Creates each thread of the image pool with a running number in its name, as a daemon at the
 * lowest priority.
 */
package com.elrerel.image;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named, low-priority daemon threads of the image pool.
 */
class ImageThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNummer = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        // Numbers start at 1 and stay unique across threads because the counter is atomic.
        Thread thread = new Thread(r, "ImageThread-" + threadNummer.getAndIncrement());
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
