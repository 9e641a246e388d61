package com.talvetra.gamesdk.api;

/**
 * Set by the game through MDKMomo.setActivityCallback; the SDK's login screen forwards its
 * lifecycle to it, so the game can pause and resume around the SDK's screens.
 */
public interface MDKActivityCallback {

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onDestroy();
}
