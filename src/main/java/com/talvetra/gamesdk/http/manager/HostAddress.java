package com.talvetra.gamesdk.http.manager;

import java.util.regex.Pattern;

/**
 * 一个候选地址（IP或域名，可带端口）及其权重。
 */
public class HostAddress {

	private static final Pattern IP = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?$");

	public String host;
	public int weight;

	public HostAddress() {
	}

	/**
	 * @param port 端口，0表示不带端口
	 */
	public HostAddress(String addr, int port) {
		this.host = port > 0 ? addr + ":" + port : addr;
	}

	static boolean isIpHost(String host) {
		return host != null && IP.matcher(host).matches();
	}

	/**
	 * ping成功后以 域名->ip 保存的文件，文件名为referee配置中的域名
	 */
	static boolean isHostStateFile(String fileName) {
		return !isIpHost(fileName) && NewRefereeManager.getInstance().findHost(fileName) != null;
	}

	/**
	 * ping成功后以 ip->域名 保存的文件，文件名为IP
	 */
	static boolean isHostRecordFile(String fileName) {
		return isIpHost(fileName);
	}
}
