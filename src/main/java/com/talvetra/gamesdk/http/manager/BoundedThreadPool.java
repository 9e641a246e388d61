/*
 * A ThreadPoolExecutor whose constructors fix a 2-second keep-alive, an unbounded
 * LinkedBlockingQueue and a handler that drops rejected tasks without notice. With an unbounded
 * queue, ThreadPoolExecutor starts threads beyond the core count only when queuing fails, so extra
 * work waits behind the core threads.
 */
package com.talvetra.gamesdk.http.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 有界限线程池
 * 
 */
class BoundedThreadPool extends ThreadPoolExecutor
{
	/**
	 * Both constructors pass a keep-alive of 2, which this unit makes 2 seconds for idle threads
	 * above the core size.
	 */
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
	
	private static ThreadPoolExecutor smallPool = null;
	private static ThreadPoolExecutor mediumPool = null;
	private static ThreadPoolExecutor largePool = null;
	
	private static ExecutorService serialExecutor = null;
	
	private static ThreadPoolExecutor fixedPool = null;
	private static ThreadPoolExecutor cachedPool = null;
			
	// 拒绝的任务被直接丢弃
	private static class SilentRejectionHandler implements
			RejectedExecutionHandler
	{
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
		{
		}
	}
	
	private BoundedThreadPool()
	{
		// Two core threads stay alive; any thread above them ends after 2 idle seconds.
		super(2, 10, // 10 threads no more than
				2, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(),
				// unbounded queue
				new SilentRejectionHandler());
	}
	
	/**
	 * minThread becomes the core size; ThreadPoolExecutor throws IllegalArgumentException if
	 * minThread is negative, maxThread is not positive, or maxThread is below minThread.
	 */
	public BoundedThreadPool(int minThread, int maxThread)
	{
		super(minThread, maxThread,
				2, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(),
				// unbounded queue
				new SilentRejectionHandler());
	}
	
	@Override
	protected void finalize()
	{
		super.finalize();
	}
}
