/*
 * Timeout exception with a fixed default message, or with a message the caller gives.
 */
package com.talvetra.gamesdk.exception;

public class MDKHttpTimeoutException extends MDKException {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	public MDKHttpTimeoutException(String msg) {
		super(msg);
	}

	public MDKHttpTimeoutException() {
		super("网络请求超时，请稍后重试");
	}
}
