/*
 * Hosts several child activities in one container and shows one of them at a time. A subclass adds
 * activity classes to tabClasses after super.onCreate, and onPostCreate then shows the saved tab
 * or tab 0. setCurrentTab starts the chosen class through the LocalActivityManager, places its
 * decor view in the "tabcontent" container, removes the previous view and plays the optional in
 * and out animations. onSaveInstanceState saves the current index under "currentTab", and
 * onPostCreate reads it back.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation"})
public class TabActivityGroup extends ActivityGroup {

	/**
	 * 存放添加的TabHost的数组; a subclass adds its tab classes after super.onCreate
	 */
	protected List<Class<? extends Activity>> tabClasses = null;

	/**
	 * tab内容的容器
	 */
	private ViewGroup tabContainer = null;

	/**
	 * 当前选中tab的下标
	 */
	private int currentTabIndex = -1;

	/**
	 * 保存当前切换的子窗口的LocalActivityManager管理器对象
	 */
	private LocalActivityManager localActivityManager = null;

	/**
	 * 子窗体根View
	 */
	private View currentTabView = null;

	/**
	 * 窗体进入动画
	 */
	private Animation inAnimation = null;

	/**
	 * 窗体退出动画
	 */
	private Animation outAnimation = null;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		tabClasses = new ArrayList<Class<? extends Activity>>();
		// setCurrentTab depends on this manager and on tabClasses, so no tab can be shown before
		// onCreate has run.
		localActivityManager = getLocalActivityManager();
	}

	/**
	 * 添加完View调用
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A restored state selects the saved tab, defaulting to 0. Otherwise tab 0 is shown only
		// if nothing is selected yet, for example by a subclass in onCreate.
		if (savedInstanceState != null) {
			setCurrentTab(savedInstanceState.getInt("currentTab", 0));
		} else {
			if (currentTabIndex == -1) {
				setCurrentTab(0);
			}
		}
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	public void setAnimation(Animation inAnimation, Animation outAnimation) {
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}
	// These ints are animation resource ids, and AnimationUtils loads them at once.
	public void setAnimation(int inAnimation, int outAnimation) {
		this.inAnimation = AnimationUtils.loadAnimation(this, inAnimation);
		this.outAnimation = AnimationUtils.loadAnimation(this, outAnimation);
	}
	
	/**
	 * 切换到指定tab
	 * 
	 * @param position tab下标
	 */
	public void setCurrentTab(int position) {
		// The container is found on first use, which requires the content view to be set by then.
		if(tabContainer == null)
			tabContainer = findViewById(MResource.getIdByName(this, "id", "tabcontent"));
		// Reselecting the current index, or having no tabs, does nothing. The clamping below runs
		// after this check, so the index is compared as it was given.
		if (position == currentTabIndex || tabClasses.isEmpty()) {
			return;
		}
		// Out-of-range positions are clamped. With three tabs, -1 becomes 0 and 5 becomes 2.
		if (position < 0) {
			position = 0;
		} else if (position >= tabClasses.size()) {
			position = tabClasses.size() - 1;
		}
		Class<? extends Activity> clazz = tabClasses.get(position);
		if (clazz != null) {

			Intent intent = new Intent(this.getApplicationContext(), clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Activities are keyed by class name, so each tab class maps to one embedded activity
			// id across switches.
			Window w = localActivityManager.startActivity(clazz.getName(), intent);
			View wd = null;
			if (w != null) {
				wd = w.getDecorView();
			}
			final View pre = currentTabView;
			currentTabView = wd;
			if (currentTabView != null) {
				currentTabView.setVisibility(View.VISIBLE);
				currentTabView.setFocusableInTouchMode(true);
				((ViewGroup) currentTabView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				// The new window's decor view fills the container, and the previous view is
				// removed below.
				tabContainer.addView(currentTabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			// Animations run only when a previous view is replaced, so the first tab appears
			// without the in animation.
			if (pre != wd) {
				if (pre != null) {
					if (outAnimation != null) {
						pre.startAnimation(outAnimation);
					}
					tabContainer.removeView(pre);
					if (inAnimation != null) {
						currentTabView.startAnimation(inAnimation);
					}
				}
			}
			currentTabView.requestFocus();
			// The index changes only when the class is non-null, so a null entry in tabClasses
			// leaves the current tab as it was.
			currentTabIndex = position;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		int currentTab = getCurrentTab();
		outState.putInt("currentTab", currentTab);
		super.onSaveInstanceState(outState);
	}

	public int getCurrentTab() {
		return currentTabIndex;
	}

}
