/*
 * Base for runnable tasks that gather callbacks before running, then mark themselves finished and
 * pass one result to every callback, in the order added.
 */
package com.talvetra.gamesdk.http;

import java.util.ArrayList;
import java.util.List;

abstract class CallbackTask<T> implements Runnable {
	protected List<Callback<T>> callbacks = null;

	CallbackTask() {
		callbacks = new ArrayList<Callback<T>>();
	}

	public void addCallback(Callback<T> callback) {
		this.callbacks.add(callback);
	}

	protected void notifyCallbacks(T bitmap) {
		finished = true;
		for (Callback<T> c : callbacks) {
			c.callback(bitmap);
		}
	}

	boolean finished = false;
}
