package com.talvetra.gamesdk.widget.photoview;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool of the image loaders. Work waits in an unbounded queue, which callers may drain to
 * drop stale requests; when the pool is shut down the oldest waiting work is dropped.
 */
public class MomoThreadPool extends ThreadPoolExecutor {
    private static final long KEEP_ALIVE_SECONDS = 5;

    private static MomoThreadPool localImagePool;
    private static MomoThreadPool httpImagePool;

    public MomoThreadPool(int coreThreads, int maxThreads) {
        super(coreThreads, maxThreads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
    }

    /** Pool for images already on disk. */
    public static synchronized MomoThreadPool getLocalImagePool() {
        if (localImagePool == null) {
            localImagePool = new MomoThreadPool(2, 2);
        }
        return localImagePool;
    }

    /** Pool for images to download. */
    public static synchronized MomoThreadPool getHttpImagePool() {
        if (httpImagePool == null) {
            httpImagePool = new MomoThreadPool(3, 3);
        }
        return httpImagePool;
    }
}
