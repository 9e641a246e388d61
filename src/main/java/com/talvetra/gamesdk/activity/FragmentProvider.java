/*
 * Replaces a caller-owned map's contents with new customer-service, community and user-center
 * fragments, under keys 0, 1 and 2.
 */
package com.talvetra.gamesdk.activity;

import java.util.Map;

public class FragmentProvider {
	private Map<Integer, BaseFragment> fragments = null;

	public FragmentProvider(Map<Integer, BaseFragment> fragments) {
		this.fragments = fragments;
	}

	public void addFragment() {
		fragments.clear();
		fragments.put(0, new FragmentCustomerServiceFeedBack());
		fragments.put(1, new FragmentCommunity());
		fragments.put(2, new FragmentPersionCenter());
	}
}
