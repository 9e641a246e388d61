/*
 * Creates instances of T; make may throw access or instantiation exceptions.
 */
package com.talvetra.gamesdk.widget.largeview.decoder;

public interface DecoderFactory<T> {
	T make() throws IllegalAccessException, InstantiationException;
}
