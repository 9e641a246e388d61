package com.talvetra.gamesdk.http.manager;

/**
 * 选择请求走新策略（HttpRequester）还是旧策略（DirectHttpConnector），与RefereeManager用同一开关。
 */
class ConnectionStrategy {

	private static final ConnectionStrategy INSTANCE = new ConnectionStrategy();

	static ConnectionStrategy getInstance() {
		return INSTANCE;
	}

	boolean useNewStrategy() {
		return HostFailover.getInstance().isUseNewReferee();
	}
}
