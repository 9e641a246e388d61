/*
 * Recycles bitmaps on a background thread: put queues a non-null bitmap, starting a worker through
 * run if there is no queue, and BitmapRecycler takes bitmaps off the queue one at a time and
 * recycles each. run calls finish first, so each call replaces any earlier queue and worker. All
 * static entry points are synchronized on the class.
 */
package com.talvetra.gamesdk.widget.photoview;

import android.graphics.Bitmap;

import com.talvetra.gamesdk.log.MoMoLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageGC {
	private static BlockingQueue<Bitmap> queue = null;
	private static Thread thread = null;
	private static BitmapRecycler recycler = null;

	public static synchronized void run() {
		finish();
		queue = new LinkedBlockingQueue<Bitmap>();
		recycler = new BitmapRecycler(queue);
		thread = new Thread(recycler);
		thread.start();
	}

	public static synchronized void finish() {
		queue = null;
		if (recycler != null) {
			recycler.stop();
			recycler = null;
		}
		if (thread != null) {
			try {
				thread.interrupt();
			} catch (Exception e) {
			}
			thread = null;
		}
	}

	public static synchronized void put(Bitmap bitmap) {
		if (bitmap != null) {
			if (queue == null) {
				run();
			}
			try {
				queue.put(bitmap);
			} catch (InterruptedException e) {
				MoMoLog.e(e);
			}
		}
	}

	private static class BitmapRecycler implements Runnable {
		private BlockingQueue<Bitmap> queue = null;
		private boolean running = true;

		public BitmapRecycler(BlockingQueue<Bitmap> queue) {
			this.queue = queue;
		}

		public void stop() {
			running = false;
		}

		@Override
		public void run() {
			try {
				// The worker holds its own queue reference, so clearing the static one does not
				// empty it; take blocks on an empty queue, and the interrupt from finish is what
				// ends a waiting worker.
				while (running || queue.size() > 0) {
					Bitmap bitmap = queue.take();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			} catch (InterruptedException ie) {
				// ignore
			}
		}
	}
}
