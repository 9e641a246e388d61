package com.talvetra.gamesdk.bean;

/**
 * 位置信息: latitude, longitude, accuracy radius in metres, and whether the coordinate has been
 * corrected (sent as loctype 1) or is raw (loctype 0).
 */
public class MDKLocation {

	private double latitude;
	private double longitude;
	private float accuracy;
	private boolean corrected;

	public MDKLocation(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public boolean isCorrected() {
		return corrected;
	}

	public void setCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	@Override
	public String toString() {
		return "MDKLocation [lat=" + latitude + ", lng=" + longitude + ", acc=" + accuracy + ", corrected=" + corrected + "]";
	}
}
