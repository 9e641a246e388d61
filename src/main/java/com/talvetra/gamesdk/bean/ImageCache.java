package com.talvetra.gamesdk.bean;

import java.util.Date;

/**
 * A downloaded image saved to a file: its cache id, file path, time saved and image type.
 */
public class ImageCache {

	public String id;
	public String path;
	public Date time;
	public int type;
}
