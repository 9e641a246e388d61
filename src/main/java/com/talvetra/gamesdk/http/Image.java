/*
 * Describes one image to load, keyed by StringUtils.md5 of its URL or, for a non-URL source, by
 * the source string itself. The key drives equality, the disk cache path and ImageLoader's memory
 * cache lookup. The loading flag and callback are per-instance state that ImageLoader reads to
 * avoid a second download for the same object.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class Image {
	private String imageUrl;
	private String cacheKey;
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_FEED = 2;

	private int type;

	private boolean urlAddress;

	boolean imageLoading = false;

	public Image(String source, boolean isUrl) {
		urlAddress = isUrl;
		if (urlAddress) {
			setUrl(source);
		} else {
			cacheKey = source;
		}
	}

	ImageLoader.ImageViewCallback callback = null;

	String getImageUrl() {
		return imageUrl;
	}

	void setUrl(String url) {
		this.imageUrl = url;
		cacheKey = StringUtils.md5(url);
	}

	int getType() {
		return type;
	}

	String getCacheKey() {
		if (cacheKey == null) {
			return "";
		} else {
			return cacheKey;
		}

	}

	public String getLoadImageId() {
		return getCacheKey();
	}

	public boolean isImageLoading() {
		return imageLoading;
	}

	public void setImageLoading(boolean imageLoading) {
		this.imageLoading = imageLoading;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash use only the cache key, so two instances built from the same URL are
		// equal even though each keeps its own loading flag and callback.
		result = prime * result + ((cacheKey == null) ? 0 : cacheKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Image other = (Image) obj;
		if (cacheKey == null) {
			if (other.cacheKey != null)
				return false;
		} else if (!cacheKey.equals(other.cacheKey))
			return false;
		return true;
	}

	ImageLoader.ImageViewCallback getCallback() {
		return callback;
	}

	void setCallback(ImageLoader.ImageViewCallback callback) {
		this.callback = callback;
	}

	public File getCacheFile() {

		// Files go under the external cache dir in a subfolder named by the key's first character,
		// so a non-empty key is required; the subfolder is created on demand.
		File tempFile = new File(SDKKit.defaultkit().getContext().getExternalCacheDir(), getCacheKey()
				.substring(0, 1));
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		return new File(tempFile, getCacheKey());

	}

	public boolean isUrlAddress() {
		return urlAddress;
	}

}
