/*
 * Holds one API host name with the IP addresses it can be reached at, plus a host type and a
 * failSwitchArea value that callers set and read.
 */
package com.talvetra.gamesdk.http.manager;

public class NewApiHost {

	private String originalHost;
	private HostAddress[] ipHosts;
	private int hostType;
	private int failSwitchArea = 0;

	public int getFailSwitchArea() {
		return failSwitchArea;
	}

	public void setFailSwitchArea(int failSwitchArea) {
		this.failSwitchArea = failSwitchArea;
	}

	public NewApiHost(String original) {
		originalHost = original;
	}
	
	public NewApiHost(String original, HostAddress[] array) {
		this(original);
		this.ipHosts = array;
	}
	
	public NewApiHost(String original, String ipHost) {
		this(original);
		// A single IP string becomes a one-element array whose HostAddress gets 0 as its second
		// argument.
		this.ipHosts = new HostAddress[] {new HostAddress(ipHost, 0)};
	}

	public synchronized void setIpHosts(HostAddress[] newIpHosts) {
		this.ipHosts = newIpHosts;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public HostAddress[] getIpHosts() {
		return ipHosts;
	}

	public int getHostType() {
		return hostType;
	}

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	public String getOriginalHost() {
		return originalHost;
	}

}
