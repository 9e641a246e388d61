/*
 * Contract for decoding an image in regions: init takes the Uri and returns a Point, decodeRegion
 * gives a Bitmap for a Rect at a sample size, and isReady and recycle report and end its usable
 * state.
 */
package com.talvetra.gamesdk.widget.largeview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {

	Point init(Context context, Uri uri) throws Exception;

	Bitmap decodeRegion(Rect rect, int sampleSize);

	boolean isReady();

	void recycle();
}
