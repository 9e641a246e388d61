package com.talvetra.gamesdk.trade;

/**
 * Answer of a one-shot confirm dialog.
 */
interface SingleClickListener {

	void onConfirm(String... args);

	void onCancel();
}
