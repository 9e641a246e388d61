/*
 * Callback a fragment implements to report whether it handled a back press.
 */
package com.talvetra.gamesdk.activity;

public interface FragmentBackHandler {

	 boolean onBackPressed();

}
