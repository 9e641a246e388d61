/*
 * Shows images in ImageViews from a process-wide memory cache of soft-referenced bitmaps, falling
 * back to a LoadImageTask that reads the disk cache or downloads. loadImage tags the view with the
 * image's cache key. The ImageViewCallback it registers caches the finished bitmap, then posts it
 * to the view only if the view still carries that tag. Every access to the cache map is
 * synchronized on the map.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.HandyListView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ImageLoader {
	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a reclaimed entry reads as
	 * a miss.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public static void loadImage(Image image, ImageView imageView, HandyListView listView) {
		Bitmap bitmap = getCachedBitmap(image.getCacheKey());
		// The tag is set before any early return so that a late callback for an earlier image on a
		// reused view sees a mismatch and skips it.
		imageView.setTag(image.getCacheKey());
		if (bitmap == null) {
			imageView.setImageBitmap(null);
			// If this same Image instance is already downloading, its existing callback is pointed
			// at the new view instead of starting a second task.
			if (image.isImageLoading()) {
				Callback<Bitmap> cachedCallback = image.getCallback();
				if (cachedCallback != null && cachedCallback instanceof ImageViewCallback) {
					MoMoLog.i("下载之前就开始了===");
					ImageViewCallback imageViewCallback = (ImageViewCallback) cachedCallback;
					imageViewCallback.setImageView(imageView);
					return;
				}
			}
			// Anytime always loads; Easy loads while scrolling only when the disk cache file
			// already exists; Idle loads only when not scrolling. A null list view or any other
			// policy leaves load true.
			boolean load = true;
			if (listView != null) {
				if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Anytime) {
					load = true;
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Easy) {
					if (listView.isScrolling()) {
						load = image.getCacheFile().exists();
					} else {
						load = true;
					}
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Idle) {
					if (!listView.isScrolling()) {
						load = true;
					} else {
						load = false;
					}
				}
			}
			if (load) {
				MoMoLog.i("下载图片====" + image.getCacheKey());
				// Flag and callback are set before start so a repeat call during the download
				// finds them.
				LoadImageTask imageTask = new LoadImageTask(image);
				image.setImageLoading(true);
				image.setCallback(new ImageViewCallback(imageView, image));
				imageTask.addCallback(image.getCallback());
				imageTask.start();
			}
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns null both for a missing key and for an entry whose bitmap was reclaimed.
	 */
	static Bitmap getCachedBitmap(String imageid) {
		synchronized (cache) {
			return cache.get(imageid) == null ? null : cache.get(imageid).get();
		}
	}

	public static void releaseAll() {
		// Entries are moved out under the lock and recycled afterwards, so recycling happens
		// outside the lock.
		Map<String, SoftReference<Bitmap>> tempMap = new HashMap<String, SoftReference<Bitmap>>();
		synchronized (cache) {
			tempMap.putAll(cache);
			cache.clear();
		}

		Iterator<Entry<String, SoftReference<Bitmap>>> iterator = tempMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, SoftReference<Bitmap>> entry = iterator.next();
			Bitmap bitmap = entry.getValue().get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	static void cacheBitmap(String imageid, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		synchronized (cache) {
			cache.put(imageid, new SoftReference<Bitmap>(bitmap));
		}
	}

	static class ImageViewCallback implements Callback<Bitmap> {
		WeakReference<ImageView> imageView = null;
		Image image = null;

		public ImageViewCallback(ImageView imageView, Image image) {
			this.imageView = new WeakReference<ImageView>(imageView);
			this.image = image;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = new WeakReference<ImageView>(imageView);
		}

		public ImageView getImageView() {
			return imageView != null ? imageView.get() : null;
		}

		public  void onBitmapLoaded(Bitmap t) {
			// Loading state is reset before the null check, so after a failed load the next
			// loadImage call starts a new task.
			image.setImageLoading(false);
			image.setCallback(null);
			if (t == null) {
				return;
			}
			ImageLoader.cacheBitmap(image.getCacheKey(), t);
			ImageView imageView = getImageView();
			// the view may have been recycled for another image in the meantime
			if (imageView == null || !imageView.getTag().equals(image.getCacheKey())) {
				return;
			}
			final Bitmap bitmap = t;
			final ImageView iv = imageView;
			MoMoLog.i(iv.getTag() + " --uuuu-----" + image.getCacheKey());
			// post runs the update on the view's UI thread, since this callback runs on a pool
			// thread.
			iv.post(new Runnable() {

				@Override
				public void run() {
					MoMoLog.i("图片下载完成，刷新界面=000==");
					iv.setImageBitmap(bitmap);
				}
			});
		}

		@Override
		public void callback(Bitmap t) {
			onBitmapLoaded(t);
		}
	}

	public static void loadImageWithNoView(Image image) {

		// Returns early only while a view-bound load holds a callback; the task started here has
		// no callbacks, so its result reaches only the disk cache file, not the memory cache.
		if (image.isImageLoading()) {
			Callback<Bitmap> cachedCallback = image.getCallback();
			if (cachedCallback != null) {
				MoMoLog.i("下载之前就开始了===");
				return;
			}
		}
		MoMoLog.i("下载图片====");
		LoadImageTask imageTask = new LoadImageTask(image);
		image.setImageLoading(true);
		imageTask.start();
	}

}
