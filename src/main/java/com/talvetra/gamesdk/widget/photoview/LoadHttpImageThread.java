/*
 * Downloads one image as a Bitmap, writes it to a local file and passes it to the registered
 * callbacks. The constructors fix the id, image type, progress callback and target file, taken
 * from FileUtils by id or from a given directory and name; setUrl can replace the id as the
 * download source. execute sends the task to the local-image pool when the target file already
 * exists and to the HTTP pool otherwise. run always ends by passing the bitmap to callBack.
 */
package com.talvetra.gamesdk.widget.photoview;

import android.graphics.Bitmap;

import com.talvetra.gamesdk.activity.ImageProessCallback;
import com.talvetra.gamesdk.bean.ImageCache;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.http.manager.HttpClient;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.NetBitmap;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.util.Date;

public class LoadHttpImageThread extends MomoThread<Bitmap> {
	protected File saveFile = null;
	protected int imageType;
	protected ImageProessCallback processCallback;
	protected String imageId = null;
	protected String url;
	protected String fileName = null;
	public static final int TYPE_FEED_SMALL = 15;
	public static final int TYPE_FEED_LARGE = 16;
	public static final int TYPE_URL = 18;
	public String suffix = ".jpg_";

	public LoadHttpImageThread(Callback<Bitmap> callback) {
		super(callback);
	}

	/**
	 * Requires a non-empty imageId; this form registers no Callback, so callBack reaches only
	 * callbacks added later.
	 */
	public LoadHttpImageThread(String imageId, int imagetype, ImageProessCallback processcallback) {
		if (imageId == null || "".equals(imageId)) {
			throw new RuntimeException(new NullPointerException("imageId == null || \"\".equals(imageId)"));
		}
		this.imageId = imageId;
		this.fileName = imageId;
		this.imageType = imagetype;
		this.processCallback = processcallback;
		this.saveFile = FileUtils.getImageFile(imageId);
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * Chains to the four-argument constructor, then replaces its target file with the
	 * StringUtils.md5 form of the id inside saveDirFile.
	 */
	public LoadHttpImageThread(String imageId, Callback<Bitmap> callback, int imagetype, File saveDirFile, ImageProessCallback processCallback) {
		this(imageId, callback, imagetype, processCallback);
		this.saveFile = new File(saveDirFile, StringUtils.md5(imageId));
	}

	/**
	 * Like the five-argument form, but the given file name replaces the id-derived file that
	 * constructor set.
	 */
	public LoadHttpImageThread(String imageId, Callback<Bitmap> callback, int imagetype, File saveDirFile, String saveFileName, ImageProessCallback processcallCallback) {

		this(imageId, callback, imagetype, saveDirFile, processcallCallback);
		this.fileName = saveFileName;
		this.saveFile = new File(saveDirFile, saveFileName);
	}

	public LoadHttpImageThread(String imageId, Callback<Bitmap> callback, int imagetype, ImageProessCallback processcallback) {
		super(callback);
		if (imageId == null || "".equals(imageId)) {
			throw new RuntimeException(new NullPointerException("imageId == null || \"\".equals(imageId)"));
		}
		this.imageId = imageId;
		this.fileName = imageId;
		this.imageType = imagetype;
		this.processCallback = processcallback;
		this.saveFile = FileUtils.getImageFile(imageId);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {

			NetBitmap netBitmap;
			// With no url, the imageId itself is passed to downloadBitmap as the source.
			if (StringUtils.isEmpty(url)) {
				MoMoLog.i("LoadHttpImageThread image imageId = " + imageId);
				netBitmap = HttpClient.downloadBitmap(imageId, processCallback);
			} else {
				MoMoLog.i("LoadHttpImageThread image url = " + url);
				netBitmap = HttpClient.downloadBitmap(url, processCallback);
			}

			bitmap = netBitmap.bitmap;

			if (bitmap != null) {
				if (saveFile != null) {
					Bitmap.CompressFormat format = null;
					if ("image/png".equals(netBitmap.contentType)) {
						format = Bitmap.CompressFormat.PNG;
					} else {
						format = Bitmap.CompressFormat.JPEG;
					}
					File file = FileUtils.saveImageFile(bitmap, saveFile);
					ImageCache ic = new ImageCache();
					ic.id = imageId;
					ic.path = file.getAbsolutePath();
					ic.time = new Date();
					ic.type = imageType;

					// Types 10 and 31 add a suffix to the cache id: id abc becomes abc_96 with
					// type 10 and abc_250 with type 31.
					if (imageType == 10) {
						ic.id += "_96";
					} else if (imageType == 31) {
						ic.id += "_" + 250;
					}
					MoMoLog.i("LoadHttpImageThread ic.id = " + ic.id);
				}
			}

		} catch (Throwable e1) {
			// On any failure the progress callback gets -1 values, and the finally block still
			// delivers whatever bitmap was assigned, null if the download failed before
			// assignment.
			e1.printStackTrace();
			if (processCallback != null) {
				processCallback.callback(-1, -1L, -1L, -1L);
			}
		} finally {
			callBack(bitmap);
		}
	}

	public boolean isLocalExists() {
		return saveFile.exists();
	}

	@Override
	public void execute() {
		if (isLocalExists()) {
			MomoThreadPool.getLocalImagePool().execute(this);
		} else {
			MomoThreadPool.getHttpImagePool().execute(this);
		}
	}

}
