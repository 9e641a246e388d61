/*
 * Preference keys under which a drop zone's X and Y position, left-side flag, and stored info and
 * file name are saved.
 */
package com.talvetra.gamesdk.contant;

public interface SharedPreferenceConstant {

	public static final String DROPZONE_LOCATION_X = "dropzone_locationX";
	public static final String DROPZONE_LOCATION_Y = "dropzone_locationY";
	public static final String DROPZONE_LEFT_SHOW = "dropzone_left_show";
	public static final String DROPZONE_INFO_KEY = "dropzone_info_key";
	public static final String DROPZONE_INFO_FILENAME = "dropzone_info_filename";
}
