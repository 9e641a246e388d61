package com.talvetra.gamesdk.api;

/**
 * Set by the game through MDKMomo.setScreenCallback; asked for the path of a screenshot of the
 * game when the personal center opens.
 */
public interface ScreenShotCallback {

	String screenShotImagePath();
}
