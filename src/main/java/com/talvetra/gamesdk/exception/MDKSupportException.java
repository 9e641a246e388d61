package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

/**
 * Thrown when the installed client is missing or too old for the requested feature.
 */
public class MDKSupportException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKSupportException() {
		super(MDKError.CLIENT_VERSION_ERROR, "未安装对应客户端或者客户端版本过低");
	}
}
