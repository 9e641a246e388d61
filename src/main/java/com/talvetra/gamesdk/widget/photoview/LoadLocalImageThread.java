/*
 * Variant of the image task that first tries to decode the target file from disk. If the file
 * exists and decodes to a Bitmap, that bitmap goes to callBack and run returns. Otherwise,
 * including when an error is thrown, it falls back to the parent's download-and-save path.
 */
package com.talvetra.gamesdk.widget.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.activity.ImageProessCallback;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;

public class LoadLocalImageThread extends LoadHttpImageThread {
	String contentType;

	public LoadLocalImageThread(String imageId, Callback<Bitmap> callback, int imagetype, ImageProessCallback processcallback) {
		super(imageId, callback, imagetype, processcallback);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public void run() {
		try {
			if (saveFile != null) {

				Bitmap bitmap = decodeLocalImage(saveFile);
				if (bitmap != null) {
					MoMoLog.i("LoadLocalImageThread run imageId = " + imageId);
					this.callBack(bitmap);
					return;
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			MoMoLog.e(e);
		}

		super.run();
	}

	private Bitmap decodeLocalImage(File imageFile) {
		Bitmap bt = null;
		MoMoLog.i("loadLocalImage imageFile path = " + imageFile.getAbsolutePath());
		// A missing file yields null, which sends run on to the download path.
		if (imageFile.exists()) {
			bt = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

		}

		return bt;
	}
}
