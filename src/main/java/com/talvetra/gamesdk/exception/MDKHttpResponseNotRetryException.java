/*
 * Exception with a fixed message for an abnormal request frequency; toString prints the class
 * name, then ": " and the message when one exists.
 */
package com.talvetra.gamesdk.exception;

public  class MDKHttpResponseNotRetryException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKHttpResponseNotRetryException() {
		super("网络请求频率异常，请关闭软件后重试");
	}

	public MDKHttpResponseNotRetryException(Throwable t) {
		super("网络请求频率异常，请关闭软件后重试", t);
	}

	@Override
	public String toString() {
		String s = getLocalizedMessage();
		String as = getClass().getName();
		return s == null ? as : as + ": " + s;
	}

}
