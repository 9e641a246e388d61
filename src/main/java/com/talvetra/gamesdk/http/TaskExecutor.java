/*
 * Thread pools with an unbounded queue, so they never grow past core size and discard-oldest
 * applies only after shutdown; the 5-second keep-alive covers threads above core.
 */
package com.talvetra.gamesdk.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskExecutor extends ThreadPoolExecutor {
	private static final TimeUnit timeUnit = TimeUnit.SECONDS;

	private TaskExecutor() {
		super(3, 3, 5, timeUnit, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	TaskExecutor(int core, int maxsize) {
		super(core, maxsize, 5, timeUnit, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
	}
}
