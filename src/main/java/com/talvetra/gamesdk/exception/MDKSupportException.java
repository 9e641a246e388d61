package com.talvetra.gamesdk.exception;

/**
 * Thrown when the installed client is missing or too old for the requested feature.
 */
public class MDKSupportException extends MDKException {

	private static final long serialVersionUID = 1L;

	public MDKSupportException() {
		super(40901, "未安装对应客户端或者客户端版本过低");
	}
}
