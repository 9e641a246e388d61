package com.talvetra.gamesdk.http.manager;

/**
 * A host string plus an optional array of alternate addresses.
 */
public class NewApiHost {

	private String originalHost;
	private HostAddress[] tempArray;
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
		this.tempArray = array;
	}
	
	public NewApiHost(String original, String addTempHost) {
		this(original);
		// Wraps a single alternate host with 0 as its second argument.
		this.tempArray = new HostAddress[] {new HostAddress(addTempHost, 0)};
	}

	/**
	 * Only the setter is synchronized; the getter is not.
	 */
	public synchronized void setTempArray(HostAddress[] newTempArray) {
		this.tempArray = newTempArray;
	}

	public HostAddress[] getTempArray() {
		return tempArray;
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
