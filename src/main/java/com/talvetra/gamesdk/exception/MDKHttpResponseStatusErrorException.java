package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

/**
 * A response whose HTTP status marks an error; statusCode is the status received.
 * MDKHttpStatusException, which the requests throw, is one.
 */
public class MDKHttpResponseStatusErrorException extends MDKException {

	private static final long serialVersionUID = 1L;
	public int statusCode;

	public MDKHttpResponseStatusErrorException(int statusCode) {
		super(MDKError.CLIENT_NET, "网络请求失败，请稍后再试");
		this.statusCode = statusCode;
	}
}
