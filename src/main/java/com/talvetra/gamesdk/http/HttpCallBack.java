package com.talvetra.gamesdk.http;

/**
 * Result of an SDK request or screen: exactly one of the three methods is called.
 * doSucess receives the parsed result and, where the job has them, the raw response strings.
 */
public interface HttpCallBack<T> {

	void doSucess(T data, String... response);

	void doFailure(Exception exception, int code);

	void doCancel();
}
