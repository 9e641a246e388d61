package com.talvetra.gamesdk.widget.largeview;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Holds the scale, center and orientation of an image view, so that they can
 * be saved and restored.
 */
public class ImageViewState implements Serializable {

	/**
	 * Kept as plain floats rather than a PointF, which is not Serializable.
	 */
	private float scale;

	private float centerX;

	private float centerY;

	private int orientation;

	/**
	 * center must be non-null; its coordinates are copied, so later changes to that PointF do not
	 * affect this state.
	 */
	public ImageViewState(float scale, PointF center, int orientation) {
		this.scale = scale;
		this.centerX = center.x;
		this.centerY = center.y;
		this.orientation = orientation;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Returns a new PointF each call, so callers cannot change the stored center.
	 */
	public PointF getCenter() {
		return new PointF(centerX, centerY);
	}

	public int getOrientation() {
		return orientation;
	}

}
