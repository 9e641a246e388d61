/*
 * Shows a two-tab share screen as a pager of fragments: the friend tab is page 0 and the group tab
 * page 1, and touch swiping is turned off. onCreate decodes the share type and the parcelable
 * share object from the intent, and a saved tab index overrides the intent's choice. initViews
 * then builds the pager and colors it from the momo_sdk_new preferences, and bindListeners wires
 * the tabs. Tab clicks, page-selection callbacks and setCurrentTab all update selectedTab, and
 * onSaveInstanceState writes the current page back under the same "tab" key.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.HandyTextView;
import com.talvetra.gamesdk.widget.ScrollViewPager;

import java.util.HashMap;
import java.util.Map;

public class MDKShareMomoActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private ScrollViewPager viewPager;
    private RelativeLayout contentLayout;
    /**
     * Decoded from the "type" extra; here it only decides whether the friend tab opens first.
     */
    MDKSocietyShareType shareType;
    /**
     * Parcelable from the "object" extra, or null when the intent has none; getShareObject exposes
     * it.
     */
    MDKSocietyShareObject shareObject;

    /**
     * Page index: 0 for the friend tab, 1 for the group tab. parseIntent replaces the initial -1
     * before it is used.
     */
    int selectedTab = -1;
    /**
     * Maps page index to fragment. FragmentProviderShare and the adapter share this instance, and
     * the adapter overwrites entries with the fragments actually attached.
     */
    public Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

    private LinearLayout titleLayout = null;
    private RelativeLayout feedbackTab = null;
    private RelativeLayout communityTab = null;
    private ImageView feedbackLine = null;
    private ImageView communityLine = null;

    private HandyBackView backView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_share_momo_layout"));
        parseIntent();
        // A saved "tab" value overrides the intent's choice, and the default argument keeps the
        // intent's value when the key is absent. This must run before initViews, which turns
        // selectedTab into the page shown.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab", selectedTab);
        }
        initViews();
        bindListeners();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without a "type" extra, code 5 is decoded.
        shareType = MDKSocietyShareType.getMDKSocietyShareType(intent.getIntExtra( "type", 5));
        // Only the momo-user share type opens the friend tab; every other decoded type opens group
        // page 1.
        if (shareType == MDKSocietyShareType.MDKSocietyShareTypeMomoUser) {
            selectedTab = 0;// 当前为分享给好友
        } else {
            selectedTab = 1;
        }
        shareObject = intent.getParcelableExtra("object");

    }

    private void initViews() {

        contentLayout = findViewById(MResource.getIdByName(this, "id", "mdk_user_center_layout"));
        // The larger margin always goes on the long screen axis: the 30 value pads the sides in
        // landscape and the top and bottom in portrait, with 5 on the other pair.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int heightMargin = SDKKit.getPixels(5, this);
            int widthMargin = SDKKit.getPixels(30, this);// 横屏
            contentLayout.setPadding(widthMargin, heightMargin, widthMargin,
                    heightMargin);
        } else {
            int heightMargin = SDKKit.getPixels(5, this);
            int widthMargin = SDKKit.getPixels(30, this);
            contentLayout.setPadding(heightMargin, widthMargin,
                    heightMargin, widthMargin);
        }

        viewPager = findViewById(MResource.getIdByName(this, "id", "pagertabcontent"));
        viewPager.setEnableTouchScroll(false);
        viewPager.setOffscreenPageLimit(3);// 切换分类的时候的缓冲数量。

        // The provider fills the same map the adapter reads, so its entries set the page count.
        FragmentProviderShare provider = new FragmentProviderShare(fragments);
        provider.addFragment();

        MoMoLog.d("fragments size = " + fragments.size());

        ShareMomoPagerAdapter adapter = new ShareMomoPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Registered after setAdapter, so the setCurrentTab call at the end of this method can
        // already reach onTabSelected through the listener.
        viewPager.setOnPageChangeListener(pageChangeListener);

        titleLayout = findViewById(MResource.getIdByName(this, "id", "mdk_tab_Layout"));

        /*
         * 设置样式
         */

        MoMoLog.i(SharedPreferencesUtil.getStringValueOfFile(this,
                "backgroud", "#ffffff", "momo_sdk_new"));
        titleLayout.setBackgroundColor(readColor("backgroud", "#ffffff"));

        LinearLayout layout_content = findViewById(MResource.getIdByName(this,
                "id", "layout_content"));
        layout_content.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_line_color"));
        feedbackTab = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_feedback"));
        communityTab = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_community"));
        feedbackLine = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_feedback_line"));

        communityLine = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_community_line"));

        feedbackLine.setBackgroundColor(readColor("scroll", "#000000"));
        communityLine.setBackgroundColor(readColor("scroll", "#000000"));

        backView = findViewById(MResource.getIdByName(this, "id", "btn_back"));
        backView.setColor(readColor("button", "#000000"));

        HandyTextView tvFeedback = findViewById(MResource.getIdByName(this,
                "id", "tv_feedback"));
        HandyTextView tvCommunity = findViewById(MResource.getIdByName(this,
                "id", "tv_community"));

        tvFeedback.setTextColor(readColor("font", "#000000"));
        tvCommunity.setTextColor(readColor("font", "#000000"));

        /*
         * end 设置样式
         */
        switch (selectedTab) {
            // Values 0 and 1 pass through, and any other value, such as -1, falls back to group
            // page 1.
            case 0:
                setCurrentTab(0);
                break;
            case 1:
                setCurrentTab(1);
                break;
            default:
                setCurrentTab(1);
                break;
        }
    }

    /**
     * Runs after initViews, so updateTabSelection sees the page index that setCurrentTab stored.
     * For example, a momo-user share ends here as 0 and marks the friend tab selected.
     */
    private void bindListeners() {
        feedbackTab.setOnClickListener(this);
        communityTab.setOnClickListener(this);
        backView.setOnClickListener(this);

        updateTabSelection(selectedTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Only logs; unlike the close button in onClick, it changes no MsgManager flag.
        MoMoLog.i("个人中心onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // When handleBackPress returns false, the activity finishes through super without the
        // MsgManager calls that the close button in onClick makes.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Marks exactly one of the two tabs as selected; values other than 0 and 1 leave both
     * unchanged.
     */
    private void updateTabSelection(int index) {
        switch (index) {
            case 0:
                feedbackTab.setSelected(true);
                communityTab.setSelected(false);
                break;
            case 1:
                feedbackTab.setSelected(false);
                communityTab.setSelected(true);
                break;
        }
    }

    /**
     * Shared by tab clicks and pageChangeListener. Each case drops the drawing cache of the pager
     * child at the previous selectedTab index, if one exists. A page change from setCurrentItem
     * re-enters here through onPageSelected for the page now current, so the nested call does not
     * move again.
     */
    private void onTabSelected(int position) {
        switch (position) {
            case 0:
                if (viewPager.getChildAt(selectedTab) != null) {
                    viewPager.getChildAt(selectedTab).destroyDrawingCache();
                }
                setCurrentTab(0);
                updateTabSelection(0);
                break;
            case 1:
                // Tapping the group tab while it is current scrolls it to the top. The check
                // must precede setCurrentTab, which overwrites selectedTab.
                if (selectedTab == 1) {
                    // Entry 1 of fragments must be a GroupShareFragment for this cast.
                    GroupShareFragment fc = (GroupShareFragment) fragments.get(1);
                    fc.scrollToTop();
                }
                if (viewPager.getChildAt(selectedTab) != null) {
                    viewPager.getChildAt(selectedTab).destroyDrawingCache();
                }
                updateTabSelection(1);
                setCurrentTab(1);
                break;
        }
    }

    /**
     * Moves the pager, shows the matching indicator line and records the page. Values other than 0
     * and 1 show the group line and are still stored in selectedTab.
     */
    public void setCurrentTab(int currentTab) {
        if (viewPager != null)
            viewPager.setCurrentItem(currentTab);
        switch (currentTab) {
            case 0:
                feedbackLine.setVisibility(View.VISIBLE);
                communityLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                feedbackLine.setVisibility(View.INVISIBLE);
                communityLine.setVisibility(View.VISIBLE);
                break;
            default:
                feedbackLine.setVisibility(View.INVISIBLE);
                communityLine.setVisibility(View.VISIBLE);
                break;
        }
        // Assigned after setCurrentItem, so a nested onPageSelected call still sees the previous
        // page in selectedTab.
        selectedTab = currentTab;
    }

    @Override
    public void onClick(View v) {
        if (v == feedbackTab) {
            onTabSelected(0);
        } else if (v == communityTab) {
            onTabSelected(1);
        } else if (v == backView) {
            // Clears the center flag and shows the dropzone at the manager's logo place type
            // before finishing.
            MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
            MsgManager.getDefaultMsgManager(this).showDropzone(this,
                    MsgManager.getDefaultMsgManager(this).getLogoPlaceType());
            finish();
        }

    }

    /**
     * Serves pages from the activity's fragments map, held by reference rather than copied.
     */
    class ShareMomoPagerAdapter extends FragmentPagerAdapter {

        private Map<Integer, BaseFragment> fragmentMap;

        ShareMomoPagerAdapter(FragmentManager fm,
                              Map<Integer, BaseFragment> fragments) {
            super(fm);
            this.fragmentMap = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            // An absent or empty map yields null, and getCount then reports 0, so no item is
            // requested.
            if (fragmentMap == null || fragmentMap.size() == 0) {
                return null;
            } else
                return fragmentMap.get(arg0);

        }

        @Override
        public int getCount() {
            return fragmentMap == null ? 0 : fragmentMap.size();
        }

        /*
         * 记录 FragmentManager 实际使用的 fragment 实例。
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager can hand back an instance it already holds instead of calling
            // getItem. Storing it keeps the GroupShareFragment lookup in onTabSelected pointing at
            // the fragment on screen.
            Object object = super.instantiateItem(container, position);
            fragmentMap.put(position, (BaseFragment) object);
            return object;
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions with no map entry are ignored; the later assignment repeats what
            // setCurrentTab stored.
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                onTabSelected(position);
                selectedTab = position;
            }
        }
    };

    @Override
    public void setTitleVisible(final boolean visible) {
        // Posts to the UI thread so any thread can call it; nothing happens while titleLayout is
        // still null.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (titleLayout != null && visible == false) {
                    titleLayout.setVisibility(View.GONE);
                } else if (titleLayout != null && visible == true) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads a color string from the momo_sdk_new preferences file with the given fallback.
     * Color.parseColor throws IllegalArgumentException for a stored value it cannot read.
     */
    private int readColor(String key, String defaultColor) {
        return Color.parseColor(SharedPreferencesUtil.getStringValueOfFile(
                this, key, defaultColor, "momo_sdk_new"));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the pager's current page under "tab", which onCreate reads back. It removes
        // the support-library fragment-state key, so fragments are not restored from this bundle.
        // Before initViews sets the pager, nothing is written.
        if (viewPager != null) {
            outState.putInt("tab", viewPager.getCurrentItem());
            outState.remove("android:support:fragments");
        }
    }

    /**
     * Package-private accessor; it returns null when the launching intent had no "object" extra.
     */
    MDKSocietyShareObject getShareObject() {
        return shareObject;
    }
}
