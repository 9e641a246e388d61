package com.talvetra.gamesdk.exception;

/**
 * A response whose HTTP status marks an error; statusCode is the status received.
 * MDKHttpStatusException, which the requests throw, is one.
 */
public class MDKHttpResponseStatusErrorException extends MDKException {

	private static final long serialVersionUID = 1L;
	public int statusCode;

	public MDKHttpResponseStatusErrorException(int statusCode) {
		super(40200, "网络请求失败，请稍后再试");
		this.statusCode = statusCode;
	}
}
