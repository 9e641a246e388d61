/*
 * Reads images from the media store for a picker. It lists image folders (buckets) with counts,
 * loads one bucket's images, fetches recent images, and decodes thumbnails into a memory-bounded
 * cache. Selection is tracked as a list of file paths, and each bucket's mSelectImgNum is kept in
 * step either by a full recount or by single-image updates. getImages fills the shared
 * loadedImages list with a first batch on the caller's thread. It then hands the still-open cursor
 * to a background thread that appends the rest and calls back. The Async methods run their queries
 * on a new thread and invoke the callback on that thread.
 */
package com.talvetra.gamesdk.service;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.mulimagepacker.AllBucketsInfoCallBack;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageBucketInfo;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageInfo;
import com.talvetra.gamesdk.bean.mulimagepacker.RecentImagesCallBack;
import com.talvetra.gamesdk.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ImagePickerService{
	public static final int MAX_SELECT_IMAGE_NUM = 6;	// 最大图像选择数目
	
	
	/**
	 * Read only by isCanBeAdd; addSelectImage does not check it.
	 */
	private int maxSelectNum = MAX_SELECT_IMAGE_NUM;	
	private BitmapCache imageCache = null;
	
	public List<String> mSelectedImagePaths = new ArrayList<String>(); // 已经被选择的图像文件 名称列表	
	public List<ImageBucketInfo> mBuckets = new ArrayList<ImageBucketInfo>();	// 所有的ImageBucket列表	
	/**
	 * Shared between the caller and ImageLoadThread; appends and getImage both lock on the list
	 * itself.
	 */
	List<ImageInfo> loadedImages = new ArrayList<ImageInfo>();
	
	private Context context = null;
	/**
	 * Number of rows getImages reads synchronously before handing the cursor to the background
	 * thread.
	 */
	private int preLoadCount = 12;
	private ImageLoadThread loaderThread = null;
	
	public ImagePickerService(Context context){
		this.context = context;
	}
	
	/**
	 * Non-positive values are ignored, keeping the previous count.
	 */
	public void setPreLoadCount(int num){
		if (num > 0) {
			this.preLoadCount = num;
		}
	}
	
	public void setMaxSelectNum(int num){
		maxSelectNum = num ;
	}
	
	public int getMaxSelectNum(){
		return maxSelectNum;
	}
	
	public int getSelectedImageNums(){
		return mSelectedImagePaths.size();
	}
	
	public boolean isCanBeAdd(){
		return mSelectedImagePaths.size() < maxSelectNum;
	}
	
	/**
	 * Full recount. Each selected path is looked up in the media store for its bucket id, and
	 * every bucket's count is set to how many selected paths map to it. Paths with no media store
	 * row are skipped. Example: paths in buckets A, A and B give A 2, B 1 and every other bucket
	 * 0.
	 */
	public synchronized void updateBucketSelectNum(){
		if (mSelectedImagePaths.size()>0) {
			List<String> selectBuckets = new ArrayList<String>();
			for (String imagePath : mSelectedImagePaths) {
				String[] columns = {MediaStore.Images.Media.BUCKET_ID};
				String selection = MediaStore.Images.Media.DATA + "=?";
				String[] selectionArgs = {imagePath};
				Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						selectBuckets.add(cursor.getString(0));
					}
					cursor.close();
				}
			}
			
			for (ImageBucketInfo bucket : mBuckets) {
				bucket.mSelectImgNum = 0;
				for (String bucketId : selectBuckets) {
					if (bucket.mBucketId.equalsIgnoreCase(bucketId)) {
						bucket.mSelectImgNum += 1;
					}
				}
			}
		}else{
			for (ImageBucketInfo bucket : mBuckets) {
				bucket.mSelectImgNum = 0;
			}
		}
	}
	
	/**
	 * Incremental update. info.mSelected must already hold the new state: one is added when
	 * selected and subtracted when not.
	 */
	public synchronized void updateBucketSelectNum(ImageInfo info){
		for (ImageBucketInfo bucket : mBuckets) {
			if (bucket.mBucketId.equalsIgnoreCase(info.mBucketId)) {
				if(true == info.mSelected){
					bucket.mSelectImgNum += 1 ;
				}else{
					bucket.mSelectImgNum -= 1 ;
				}
			}
		}
	}
	
	/**
	 * Removes only the first path that equals the image path, ignoring case.
	 */
	public void deleteSelectImage(ImageInfo info){
		Iterator<String> iter = mSelectedImagePaths.iterator();
		while (iter.hasNext()){
			String name = iter.next();
			if (name.equalsIgnoreCase(info.mImagePath)) {
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * Duplicates are skipped using a case-insensitive comparison.
	 */
	public void addSelectImage(ImageInfo info){
		boolean exist = false ;
		for (String path : mSelectedImagePaths) {
			if (path.equalsIgnoreCase(info.mImagePath)) {
				exist = true ;
				break ;
			}
		}
		
		if (!exist) {
			mSelectedImagePaths.add(info.mImagePath);
		}
	}
	
	public ImageInfo getImage(int position){
		// Locks the list because ImageLoadThread may be appending at the same time.
		synchronized (loadedImages) {
			return loadedImages.get(position);
		}
	}
	
	/**
	 * Rebuilds the list from external storage only and recounts selections. It returns the shared
	 * mBuckets list itself.
	 */
	public synchronized List<ImageBucketInfo> getAllBucketsInfo(){
		if (mBuckets == null) {
			mBuckets = new ArrayList<ImageBucketInfo>();
		}		
		mBuckets.clear();	
		
		mBuckets.addAll(queryBuckets(false));
		updateBucketSelectNum();
		return mBuckets;
	}
	
	/**
	 * The callback runs on the new thread, not the caller's.
	 */
	public void getAllBucketsInfoAsync(final AllBucketsInfoCallBack callback){
		new Thread(){
			public void run(){
				List<ImageBucketInfo> bucketsInfo = getAllBucketsInfo();
				callback.callBucketsInfo(bucketsInfo);
			}
		}.start();
	}
	
	public void getAllRecentImagesAsync(final int count , final RecentImagesCallBack callback){
		new Thread(){
			public void run(){
				List<ImageInfo> images = getRecentImages(count);
				callback.listRecentImages(images);
			}
		}.start();
	}
	
	private List<ImageBucketInfo> queryBuckets(boolean inter){
		final String or = "0" + "==" + "0";
		List<ImageBucketInfo> buckets = new ArrayList<ImageBucketInfo>();
		// Yields an empty list when SDKKit reports no SD card.
		if (SDKKit.defaultkit().isSdcardEnable()) {
			Uri uri = null;
			if(true == inter){
				uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			}else{
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}
			
			String[] projection = {
					"bucket_id", 
					"bucket_display_name", 
					"COUNT(DISTINCT _display_name) AS files_count", 
					"MAX(_id)"			};
			// The selection closes the provider's WHERE parentheses and appends GROUP BY. The
			// query therefore returns one row per bucket_id with its name, count of distinct file
			// names and highest image id.
			String selection = or+") GROUP BY (bucket_id"; 
			Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
			if (cursor!=null) {
				while(cursor.moveToNext()){
					ImageBucketInfo bucket = new ImageBucketInfo();
					bucket.mBucketId = cursor.getString(0);			
					bucket.mBucketName = cursor.getString(1);		
					bucket.mImageCount = cursor.getInt(2);
					bucket.mMaxImageId = cursor.getInt(3);
					// mSource is 1 for the internal URI and 2 for external.
					if (true == inter) {
						bucket.mSource = 1 ;
					}else{
						bucket.mSource = 2 ;
					}		
					buckets.add(bucket);
				}
				cursor.close();
			}		
		}
		
		return buckets;		
	}
	
	/**
	 * Looks only in the cache, never the media store; internal images and cache misses give null.
	 */
	public Bitmap loadCacheImage(int id,boolean inter){
		Bitmap bmp = null ;  
		if(true != inter){
			if(null != imageCache){
				bmp = imageCache.get(""+id);
			}
		} 
		
		return bmp;
	}
	
	public Bitmap loadImage(int id , boolean inter){
		return loadImage(id, inter, 200 , 200);
	}
	
	/**
	 * Internal images give null. For external ones the system thumbnail is tried first: MINI_KIND
	 * on screens wider than 720, MICRO_KIND otherwise. If that fails, the file path is looked up
	 * by id and decoded at width by height. Any result is cached under the id as a string; an
	 * OutOfMemoryError while decoding leaves null.
	 */
	public Bitmap loadImage(int id , boolean inter, int width , int height){
		Bitmap bmp = null ;    
		if(true != inter){
			if(null == imageCache){
				imageCache = new BitmapCache() ;
			}
			
			Cursor cursor = null ;
			try{
				if (SDKKit.defaultkit().getScreenWidth()>720) {
					bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null); 
				}else{
					bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null); 
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				
				if (null == bmp) {
					String[] projection = {"_id", "_data"} ;
					String where = "_id=?" ;
					String[] selectArgs = {""+id} ;
					cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectArgs, null) ; 
					if (null != cursor) {
						if (cursor.moveToFirst()) {						
							File f = new File(cursor.getString(1));
							if (null != f && f.exists()) {
								bmp = ImageUtil.loadResizedImage(f, width, height) ;
							}
						}
						 
					}
				}
				
				if (null != bmp) {
					imageCache.put(""+id, bmp);	
				}  
				
			} catch(OutOfMemoryError e){
				e.printStackTrace();
			} finally {
				// The cursor is closed here whether decoding succeeded or not.
				if (null != cursor) {
					cursor.close();
				}
			}
			 
		}
		
		return bmp ;
	}
	
		
	public List<ImageInfo> getImages(String bucketid , ILoadedCompleted callback){
		// Cancels any earlier loader before clearing the list, so that loader stops appending to
		// it.
		if (null != loaderThread) {
			loaderThread.cancel();
			loaderThread = null;
		}		
		
		loadedImages.clear();
		
		String[] projection = {"_id", "_data", "bucket_id"};
		String where = "bucket_id=?" ;
		String[] selectArgs = {bucketid};
		String sortOrder = "_id DESC";
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectArgs, sortOrder);
		if (null != cursor) {
			// Reads up to preLoadCount rows, newest id first, marking each image that is already
			// selected.
			for (int i = 0;i < preLoadCount; i++) {
				if (cursor.moveToNext()) {
					ImageInfo newImages = new ImageInfo();
					newImages.mBucketId = bucketid;
					newImages.mImageId = cursor.getInt(0);
					newImages.mImagePath = cursor.getString(1);					
					markSelected(newImages);
					loadedImages.add(newImages);					
				}else{
					break;
				}
			}
			
			// When the bucket holds at least preLoadCount images, the cursor stays open and the
			// loader thread closes it. Otherwise it is closed here and no callback follows.
			// Example: with preLoadCount 12, a bucket of 12 still starts the thread, which finds
			// no more rows and calls back at once; a bucket of 11 returns without a callback.
			if (cursor.getCount() >= preLoadCount) {
				loaderThread = new ImageLoadThread(cursor,callback);
				loaderThread.start();
			}else{
				cursor.close();
			}
		}
		
		// The returned list is the shared one, which the loader thread keeps growing after this
		// returns.
		return loadedImages ;
	}
	
	/**
	 * Returns null when count is not positive. The row limit is carried in the sort order string
	 * as LIMIT count OFFSET 0, newest date taken first.
	 */
	public List<ImageInfo> getRecentImages(int count){
		List<ImageInfo> recentImages = null ;
		if (count > 0) {
			recentImages = new ArrayList<ImageInfo>();
			String[] projection = {"_id", "_data", "bucket_id"};
			String sortOrder = "datetaken DESC LIMIT "+ count +" OFFSET 0";
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
			if (null != cursor) { 	
				for (int i = 0;i < count; i++) {
					if (cursor.moveToNext()) {
						ImageInfo newImage = new ImageInfo();
						newImage.mBucketId = cursor.getString(2);
						newImage.mImageId = cursor.getInt(0);
						newImage.mImagePath = cursor.getString(1);			
						recentImages.add(newImage);
					}else{
						break;
					}
				}
				
				cursor.close();				
			}
		}		
		
		return recentImages;
	}
	
	public List<String> getRecentImagePaths(int count){
		List<String> recentPaths = new ArrayList<String>();
		if (count > 0) {
			List<ImageInfo> recentImages = getRecentImages(count);
			for (ImageInfo info:recentImages) {
				recentPaths.add(info.mImagePath);
			}
		}		
		
		return recentPaths;
	}
	
	private void markSelected(ImageInfo info){
		Set<String> paths = new HashSet<String>();
		paths.addAll(mSelectedImagePaths);			
		// Adding the path to a copy of the selected paths fails only when it is already there,
		// which sets mSelected to true. This check is case sensitive.
		info.mSelected = !paths.add(info.mImagePath);
	}
	
	/**
	 * Holds bitmaps until their estimated size exceeds one eighth of the maximum heap, then drops
	 * all of them at once. Example: with a 64 MB heap the limit is 8,388,608 bytes. A 200 by 200
	 * ARGB_8888 bitmap takes 160,000 bytes, so the 53rd put clears the cache.
	 */
	private class BitmapCache{
		private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
		private Queue<String> keys = new LinkedList<String>();
		private long maxBytes = Runtime.getRuntime().maxMemory()/8;
		private int currentBytes = 0;
		
		public void put(String id, Bitmap bitmap){
			// An existing key is never replaced.
			if (keys.contains(id))
			{
				return;
			}
			try
			{
				keys.offer(id);
				bitmaps.put(id, bitmap);		
				
				// Size is estimated as row bytes times height.
				currentBytes += bitmap.getRowBytes() * bitmap.getHeight();				
			}
			catch (OutOfMemoryError e)
			{
				// Running out of memory while storing empties the whole cache.
				clear();
				
			}
			evictIfFull();
		}
				
		public Bitmap get(String id){
			if (!keys.contains(id)) {
				return null;
			}
			
			Bitmap bitmap = bitmaps.get(id);
			
			return bitmap;
		}
		
		void evictIfFull(){
			if (this.currentBytes > this.maxBytes)	{
				clear();	
			}	
		}
		
		public void clear(){
			currentBytes = 0;
			keys.clear();
			bitmaps.clear();
		}
		
	}
	
	/**
	 * Continues reading the cursor handed over by getImages and appends each row to loadedImages.
	 */
	private class ImageLoadThread extends Thread{
		private Cursor cursor = null;
		private ILoadedCompleted callback = null;
		private volatile boolean cancelled = false;
		
		ImageLoadThread(Cursor cursor,ILoadedCompleted callback) {
			this.cursor = cursor;
			this.callback = callback;
			cancelled = false;
		}
		
		@Override
		public void run(){
			while(true){
				// Each row is read under the thread's own lock, which cancel also takes, so the
				// cursor cannot be closed mid-read.
				synchronized (this) {
					if (cancelled || !cursor.moveToNext()) {
						break;
					}
					ImageInfo newImages = new ImageInfo();
					newImages.mBucketId = cursor.getString(2);
					newImages.mImageId = cursor.getInt(0);
					newImages.mImagePath = cursor.getString(1);					
					markSelected(newImages);
					synchronized (loadedImages) {
						loadedImages.add(newImages);
					}
				}
			}
			
			synchronized (this) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			
			// A cancelled load never reports, so only the latest getImages call gets a callback.
			// It runs on this thread and receives the shared list.
			if (!cancelled) {
				callback.OnAllLoadedCompleted(loadedImages);
			}
		}
		
		/**
		 * Called from another thread; the volatile flag and the closed cursor both end the loop.
		 */
		public synchronized void cancel(){
			cancelled = true;
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		
	}
	
	public interface ILoadedCompleted{
		void OnAllLoadedCompleted(List<ImageInfo> images);
	}
	
	public void onDestroy(){
		// Empties the bitmap cache, if one was created.
		if (null != imageCache) {
			imageCache.clear();
		}
	}
}
