/*
 * Wraps the cause of a certificate failure, with a fixed default message or one the caller
 * supplies.
 */
package com.talvetra.gamesdk.exception;

public class MDKHttpsCertificateException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKHttpsCertificateException(Throwable t) {
		super("网络认证失败，请确认手机时间正确", t);
	}

    public MDKHttpsCertificateException(Throwable t, String s) {
        super(s, t);
    }
}
