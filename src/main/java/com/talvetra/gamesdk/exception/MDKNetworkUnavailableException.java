/*
 * Exception for an unavailable network; both constructors give the same fixed message, and the msg
 * argument is not used.
 */
package com.talvetra.gamesdk.exception;

public class MDKNetworkUnavailableException extends MDKException {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	public MDKNetworkUnavailableException(String msg) {
		super("当前网络不可用，请检查");
	}

	public MDKNetworkUnavailableException() {
		super("当前网络不可用，请检查");
	}
}
