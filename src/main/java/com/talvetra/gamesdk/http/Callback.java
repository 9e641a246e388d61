package com.talvetra.gamesdk.http;

/**
 * Receives the result of a background load (a bitmap, a phone number); null when it failed.
 */
public interface Callback<T> {

	void callback(T result);
}
