/*
 * Runs tasks on a ThreadPoolExecutor fed by an unbounded LinkedBlockingQueue and using
 * DiscardOldestPolicy for rejected tasks; threads above the core count stop after five idle
 * seconds.
 */
package com.talvetra.gamesdk.activity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DiscardingThreadPool extends ThreadPoolExecutor {

	/**
	 * Single copy of {@link TimeUnit#SECONDS}
	 * */
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	private DiscardingThreadPool() {
		super(3, 3, 5, KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}

	DiscardingThreadPool(int coreThreads, int maxThreads) {
		// Callers choose the core and maximum thread counts; the keep-alive time, queue type and
		// rejection policy match the private constructor.
		super(coreThreads, maxThreads, 5, KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
	}

}
