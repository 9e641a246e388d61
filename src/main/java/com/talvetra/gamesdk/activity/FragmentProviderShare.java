/*
 * Replaces a caller-owned map's contents with two new share fragments: friend under key 0 and
 * group under key 1.
 */
package com.talvetra.gamesdk.activity;

import java.util.Map;

public class FragmentProviderShare{
	private Map<Integer, BaseFragment> fragments = null;

	public FragmentProviderShare(Map<Integer, BaseFragment> fragments) {
		this.fragments = fragments;
	}

	public void addFragment() {
		fragments.clear();
		fragments.put(0, new ShareFriendFragment());
		fragments.put(1, new GroupShareFragment());
	}
}
