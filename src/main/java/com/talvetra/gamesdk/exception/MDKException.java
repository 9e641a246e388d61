/*
 * Base checked exception of the SDK, carrying an integer error code and a message alongside the
 * usual Throwable message and cause. The code-and-message constructors and the String constructors
 * fill different fields, and getMessage chooses between them.
 */
package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

public class MDKException extends Exception {

	private static final long serialVersionUID = -790475490430440297L;
	private int errorCode;
	private String errorMessage;
	/**
	 * Set only by the constructors that take a Throwable; getThrowable returns it, or null
	 * otherwise.
	 */
	private Throwable cause;

	public MDKException(String msg) {
		super(msg);
	}

	public MDKException(int ecode, String emsg) {		
		super();
		this.errorCode = ecode;
		errorMessage = emsg;
	}

	public MDKException(int ecode, String emsg, Throwable throwable) {
		super(throwable);
		this.cause = throwable;
		this.errorCode = ecode;
		errorMessage = emsg;
	}

	public MDKException() {
		super();
		errorCode = MDKError.CLIENT_OTHER;
		errorMessage = "请求失败，请重试";
	}

	public MDKException(Throwable throwable) {
		super(throwable);
		this.cause = throwable;
		errorCode = MDKError.CLIENT_OTHER;
		errorMessage = "请求失败，请重试";
	}

	public MDKException(String msg, Throwable t) {
		super(msg, t);
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		// Constructors that take only a String leave the code 0 and the message null, so the
		// Throwable message is used. Otherwise code 5 with "x" gives "5 x".
		if (errorCode == 0 && errorMessage == null) {
			return super.getMessage();
		}
		return errorCode + " " + errorMessage;
	}

	public Throwable getThrowable() {
		return cause;
	}
}
