/*
 * Hosts two login pages, a verification-code login and a password login, in a pager whose swiping
 * is turned off, so pages change only through the two title tabs. onCreate inflates the layout and
 * then calls setupViews before setupListeners, because the listeners are attached to views that
 * setupViews looks up. setupViews reads the "verifyType" and "phone" extras, builds both fragments
 * and selects the starting page. setCurrentTab keeps the pager page, the tab indicator images and
 * currentTab in step, and the back button closes the screen only when no fragment consumes the
 * press.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.ScrollViewPager;

import java.util.HashMap;
import java.util.Map;

public class MDKLoginCodeAndPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RelativeLayout btnBack;

	private RelativeLayout rlTitleOne;
	private RelativeLayout rlTitleTwo;

	private ImageView ivTitleOne;
	private ImageView ivTitleTwo;

	private ScrollViewPager viewPager;
	private TextView tvMeetQuestions;

	/**
	 * Maps each pager position to its fragment: 0 is the code login and 1 the password login. The
	 * adapter holds this same map and writes back into it whenever the pager instantiates a page.
	 */
	public Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

	/**
	 * Index of the page being shown: 0 is the code login and 1 the password login.
	 */
	int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(MDKLoginCodeAndPasswordActivity.this, "layout", "mdk_activity_login_other"));
		setupViews();
		setupListeners();
	}

	private void setupViews() {
		Intent it = getIntent();
		// Only verifyType 1 opens the code login. A missing extra (-1) or any other value opens
		// the password login, so verifyType 2 gives currentTab 1.
		int verifyType = it.getIntExtra("verifyType", -1);
		if(verifyType == 1){
			currentTab = 0;
		}else {
			currentTab = 1;
		}

		View layout_title = findViewById(MResource.getIdByName(this, "id", "layout_title"));
		btnBack = layout_title.findViewById(MResource.getIdByName(this, "id", "btn_back"));

		ivTitleOne = findViewById(MResource.getIdByName(this, "id", "iv_title_one"));
		ivTitleTwo = findViewById(MResource.getIdByName(this, "id", "iv_title_two"));
		rlTitleOne = findViewById(MResource.getIdByName(this, "id", "rl_title_one"));
		rlTitleTwo = findViewById(MResource.getIdByName(this, "id", "rl_title_two"));
		tvMeetQuestions = findViewById(MResource.getIdByName(this, "id", "tv_meet_questions"));

		viewPager = findViewById(MResource.getIdByName(this, "id", "pagertabcontent"));
		// With touch scrolling off, the page changes only through setCurrentTab.
		viewPager.setEnableTouchScroll(false);

		fragments.clear();

		// Both fragments share this one Bundle, so each receives the same phone extra and
		// isSecurity false.
		Bundle b = new Bundle();
		b.putString("phone", it.getStringExtra("phone"));
		b.putBoolean("isSecurity", false);
		FragmentCodeLogin fragmentCodeLogin = new FragmentCodeLogin();
		fragmentCodeLogin.setArguments(b);
		FragmentPwdLogin fragmentPwdLogin = new FragmentPwdLogin();
		fragmentPwdLogin.setArguments(b);

		fragments.put(0, fragmentCodeLogin);
		fragments.put(1, fragmentPwdLogin);

		// With only two pages, a limit of 2 keeps both fragments alive while the other page is on
		// screen.
		int offscreenPageLimit = 2;
		viewPager.setOffscreenPageLimit(offscreenPageLimit);

		viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager(), fragments));

		setCurrentTab(currentTab);
	}

	private void setupListeners() {
		rlTitleOne.setOnClickListener(this);
		rlTitleTwo.setOnClickListener(this);
		tvMeetQuestions.setOnClickListener(this);

		btnBack.setOnClickListener(this);
	}

	class LoginPagerAdapter extends FragmentPagerAdapter {
		private Map<Integer, BaseFragment> fragmentMap;

		LoginPagerAdapter(FragmentManager fm, Map<Integer, BaseFragment> fragments) {
			super(fm);
			this.fragmentMap = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null when the map is empty; otherwise returns the fragment stored under that
			// position.
			if (fragmentMap == null || fragmentMap.size() == 0) {
				return null;
			} else {
				return fragmentMap.get(arg0);
			}
		}

		@Override
		public int getCount() {
			return fragmentMap == null ? 0 : fragmentMap.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object ret = super.instantiateItem(container, position);
			this.fragmentMap.put(position, (BaseFragment) ret);
			return ret;
		}
	}

	/**
	 * Any index other than 0 or 1 shows the first indicator, but the index is still passed to the
	 * pager and stored in currentTab. For example, setCurrentTab(1) makes only ivTitleTwo visible.
	 */
	public void setCurrentTab(int i) {
		if (viewPager != null) {
			viewPager.setCurrentItem(i);
		}

		switch (i) {
			case 0:
				ivTitleOne.setVisibility(View.VISIBLE);
				ivTitleTwo.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivTitleOne.setVisibility(View.INVISIBLE);
				ivTitleTwo.setVisibility(View.VISIBLE);
				break;
			default:
				ivTitleOne.setVisibility(View.VISIBLE);
				ivTitleTwo.setVisibility(View.INVISIBLE);
				break;
		}

		currentTab = i;
	}

	@Override
	public void onClick(View v) {
		if (v == rlTitleOne) {
			setCurrentTab(0);
		} else if (v == rlTitleTwo) {
			setCurrentTab(1);
		} else if (v == tvMeetQuestions) {
			// Hands off to JumpManager.openLoginOther with this activity and 7.
			new JumpManager().openLoginOther(this, 7);
		} else if (v == btnBack) {
			MoMoLog.i("点击返回");
			// BackHandlerHelper first offers the press to the fragment manager; the activity
			// finishes only when it returns false.
			if (!BackHandlerHelper.handleBackPress(getSupportFragmentManager())) {
				finish();
			}
		}

	}

	/**
	 * setResult runs before finish so that RESULT_OK reaches the caller.
	 */
	void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A result for request 5002 closes this screen whatever its result code or data. Other
			// request codes go to the base class.
			case 5002:
				finish();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
