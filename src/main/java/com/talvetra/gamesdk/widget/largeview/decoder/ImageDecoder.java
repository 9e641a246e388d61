/*
 * Decodes the whole image at a Uri into one Bitmap, and may throw any Exception.
 */
package com.talvetra.gamesdk.widget.largeview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {
	Bitmap decode(Context context, Uri uri) throws Exception;
}
