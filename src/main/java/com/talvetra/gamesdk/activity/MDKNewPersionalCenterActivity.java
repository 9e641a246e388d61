/*
 * Shows a personal-center screen as a pager of fragments behind three tabs: feedback is page 0,
 * community page 1 and personal page 2. Touch swiping is turned off, so pages change only through
 * the tabs or setCurrentTab. onCreate reads the requested tab from the intent and stores any
 * screenshot path. initViews then builds the pager over the shared fragments map and colors views
 * from the momo_sdk_new preferences, and bindListeners wires the tabs. Tab clicks, page-selection
 * callbacks and setCurrentTab all update selectedTab, while resume and the exit paths toggle
 * MsgManager's show-center flag and its dropzone.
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

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.RedManager;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.ScreenShotCallback;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.HandyTextView;
import com.talvetra.gamesdk.widget.ScrollViewPager;

import java.util.HashMap;
import java.util.Map;

public class MDKNewPersionalCenterActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private ScrollViewPager viewPager;
    private RelativeLayout contentLayout;
    /**
     * Holds the MDKConstant tab type read from the intent until the switch at the end of
     * initViews, and a page index (0 to 2) after that. It is -1 when the intent has no
     * KEY_FRAGMENT extra.
     */
    int selectedTab = -1;
    /**
     * Maps page index to fragment. FragmentProvider, the pager adapter and the page listener all
     * share this one instance, and the adapter overwrites entries with the fragments the
     * FragmentManager actually attaches.
     */
    public Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

    private LinearLayout titleLayout = null;
    private RelativeLayout feedbackTab = null;
    private RelativeLayout communityTab = null;
    private RelativeLayout persionalTab = null;
    private ImageView feedbackLine = null;
    private ImageView communityLine = null;
    private ImageView persionalLine = null;

    private HandyBackView backView = null;

    /**
     * Red-dot badge view that RedManager paints in initViews and getOutSideRedPointImg hands out;
     * it is null until initViews runs.
     */
    private ImageView outSideRedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first; MResource resolves each
        // resource ID by name.
        setContentView(MResource.getIdByName(this, "layout", "mdk_user_center_layout"));
        // Must run before initViews, whose closing switch turns the tab type read here into a page
        // index. bindListeners then uses views that initViews finds.
        handleIntentAndScreenshot();
        initViews();
        bindListeners();
    }

    private void handleIntentAndScreenshot() {
        Intent intent = getIntent();
        selectedTab = intent.getIntExtra(MDKConstant.KEY_FRAGMENT, -1);
        MDKMomo api = MDKMomo.defaultMDKMomo();
        ScreenShotCallback screenShot = api.getScreenCallback();
        // When getScreenCallback returns null, ScreenShotPath is not touched.
        if (screenShot != null) {
            String path = screenShot.screenShotImagePath();
            // An empty or null path leaves any earlier ScreenShotPath value in place.
            if (!StringUtils.isEmpty(path)) {
                ScreenShotPath.getInstance().value = path;
            }
        }
    }

    private void initViews() {

        contentLayout = findViewById(MResource.getIdByName(this, "id", "mdk_user_center_layout"));
        outSideRedPoint = findViewById(MResource.getIdByName(this, "id", "mdk_outside_all_redpoint"));

        RedManager manager = new RedManager();
        manager.showRedPoint(outSideRedPoint, MDKNewPersionalCenterActivity.this);


        // The larger margin always goes on the long screen axis. Landscape pads left and right
        // with the 30 value and top and bottom with 5; portrait swaps them.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int heightMargin = SDKKit.getPixels(5, this);
            int widthMargin = SDKKit.getPixels(30, this);
            contentLayout.setPadding(widthMargin, heightMargin, widthMargin,
                    heightMargin);
        } else {
            int heightMargin = SDKKit.getPixels(5, this);
            int widthMargin = SDKKit.getPixels(30, this);
            contentLayout.setPadding(heightMargin, widthMargin,
                    heightMargin, widthMargin);
        }

        viewPager = findViewById(MResource.getIdByName(this, "id", "pagertabcontent"));
        // With touch scrolling off, page changes come only from setCurrentItem calls made by the
        // tab code.
        viewPager.setEnableTouchScroll(false);
        viewPager.setOffscreenPageLimit(3);// 切换分类的时候的缓冲数量。

        // The provider gets the same map instance the adapter reads, so whatever addFragment puts
        // in it sets the page count.
        FragmentProvider provider = new FragmentProvider(fragments);
        provider.addFragment();

        MoMoLog.d("fragments size = " + fragments.size());

        PersonalCenterPagerAdapter adapter = new PersonalCenterPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // From here on, page changes reach pageChangeListener, including one caused by the
        // setCurrentTab call at the end of this method, so the tab views must be found before that
        // call.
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
        persionalTab = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_persional"));
        feedbackLine = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_feedback_line"));
        communityLine = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_community_line"));
        persionalLine = findViewById(MResource.getIdByName(this, "id",
                "usercenter_tab_persional_line"));
        // All three indicator lines share one color; setCurrentTab only toggles which one is
        // visible.
        feedbackLine.setBackgroundColor(readColor("scroll", "#000000"));
        communityLine.setBackgroundColor(readColor("scroll", "#000000"));
        persionalLine.setBackgroundColor(readColor("scroll", "#000000"));

        backView = findViewById(MResource.getIdByName(this, "id", "btn_back"));
        backView.setColor(readColor("button", "#000000"));

        HandyTextView tvFeedback = findViewById(MResource.getIdByName(this,
                "id", "tv_feedback"));
        HandyTextView tvCommunity = findViewById(MResource.getIdByName(this,
                "id", "tv_community"));
        HandyTextView tvPersional = findViewById(MResource.getIdByName(this,
                "id", "tv_persion"));

        tvFeedback.setTextColor(readColor("font", "#000000"));
        tvCommunity.setTextColor(readColor("font", "#000000"));
        tvPersional.setTextColor(readColor("font", "#000000"));

        /*
         * end 设置样式
         */
        switch (selectedTab) {
            // Maps the intent's type constant to a page: feedback 0, community 1, personal 2. A
            // value of -1 or any other value opens community (1), and setCurrentTab then stores
            // the page index in selectedTab.
            case MDKConstant.TYPE_FEEDBACK:
                setCurrentTab(0);
                break;
            case MDKConstant.TYPE_CENTER_COMMUNITY:
                setCurrentTab(1);
                break;
            case MDKConstant.TYPE_CENTER_PERSIONAL:
                setCurrentTab(2);
                break;
            default:
                setCurrentTab(1);
                break;
        }
    }

    /**
     * Runs after initViews, so updateTabSelection sees a page index rather than the intent's type.
     * For example, TYPE_CENTER_PERSIONAL ends here as 2 and selects the personal tab.
     */
    private void bindListeners() {
        feedbackTab.setOnClickListener(this);
        communityTab.setOnClickListener(this);
        persionalTab.setOnClickListener(this);
        backView.setOnClickListener(this);
        updateTabSelection(selectedTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MoMoLog.i("个人中心onDestroy");
        // Clears both the feedback and center flags; the exit paths below clear only the center
        // flag.
        MsgManager.getDefaultMsgManager(this).setIsShowFeedback(false);
        MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // The activity's own back handling runs only when handleBackPress returns false. It clears
        // the center flag, shows the dropzone at the manager's logo place type, then finishes
        // through super, as the back button in onClick does.
        if (!BackHandlerHelper.handleBackPress(this)) {
            MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
            MsgManager.getDefaultMsgManager(this).showDropzone(this,
                    MsgManager.getDefaultMsgManager(this).getLogoPlaceType());
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the exit paths: while the center is showing, the flag is set and the dropzone
        // is hidden, and leaving restores both.
        MsgManager.getDefaultMsgManager(this).setIsShowCenter(true);
        MsgManager.getDefaultMsgManager(this).hideDropzone();
        MoMoLog.i("个人中心activity onResume");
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
     * Marks exactly one tab view as selected; indexes outside 0..2, such as -1, leave all three
     * unchanged.
     */
    private void updateTabSelection(int index) {
        switch (index) {
            case 0:
                feedbackTab.setSelected(true);
                communityTab.setSelected(false);
                persionalTab.setSelected(false);
                break;
            case 1:
                feedbackTab.setSelected(false);
                communityTab.setSelected(true);
                persionalTab.setSelected(false);
                break;
            case 2:
                feedbackTab.setSelected(false);
                communityTab.setSelected(false);
                persionalTab.setSelected(true);
                break;
        }
    }

    /**
     * Shared by tab clicks and pageChangeListener. Each case drops the drawing cache of the pager
     * child at the previous selectedTab index, if one exists. When setCurrentItem changes the
     * page, the pager calls onPageSelected, which re-enters this method for the page now current,
     * so the nested setCurrentItem does not move again.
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
                // Checked before setCurrentTab overwrites selectedTab, so tapping community while
                // it is already current scrolls it to the top. Entry 1 of fragments must be a
                // FragmentCommunity for this cast.
                if (selectedTab == 1) {
                    FragmentCommunity fc = (FragmentCommunity) fragments.get(1);
                    fc.scrollToTop();
                }
                if (viewPager.getChildAt(selectedTab) != null) {
                    viewPager.getChildAt(selectedTab).destroyDrawingCache();
                }
                updateTabSelection(1);
                setCurrentTab(1);
                break;
            case 2:
                if (viewPager.getChildAt(selectedTab) != null) {
                    viewPager.getChildAt(selectedTab).destroyDrawingCache();
                }
                updateTabSelection(2);
                setCurrentTab(2);
                break;

        }
    }

    /**
     * Moves the pager, shows the indicator line for the page and records the page in selectedTab.
     * A value outside 0..2 shows the community line and is still stored.
     */
    public void setCurrentTab(int currentTab) {
        if (viewPager != null)
            viewPager.setCurrentItem(currentTab);

        switch (currentTab) {
            case 0:
                feedbackLine.setVisibility(View.VISIBLE);
                communityLine.setVisibility(View.INVISIBLE);
                persionalLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                feedbackLine.setVisibility(View.INVISIBLE);
                communityLine.setVisibility(View.VISIBLE);
                persionalLine.setVisibility(View.INVISIBLE);
                break;
            case 2:
                feedbackLine.setVisibility(View.INVISIBLE);
                communityLine.setVisibility(View.INVISIBLE);
                persionalLine.setVisibility(View.VISIBLE);
                break;
            default:
                feedbackLine.setVisibility(View.INVISIBLE);
                communityLine.setVisibility(View.VISIBLE);
                persionalLine.setVisibility(View.INVISIBLE);
                break;
        }
        // Assigned last, so the nested onPageSelected call set off by setCurrentItem above still
        // sees the previous page in selectedTab.
        selectedTab = currentTab;
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields set in initViews; clicks from any other
        // view are ignored.
        if (v == feedbackTab) {
            onTabSelected(0);
        } else if (v == communityTab) {
            onTabSelected(1);
        } else if (v == persionalTab) {
            onTabSelected(2);
        } else if (v == backView) {
            // Does the same exit steps as onBackPressed, but finishes directly without asking
            // BackHandlerHelper.
            MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
            MsgManager.getDefaultMsgManager(this).showDropzone(this,
                    MsgManager.getDefaultMsgManager(this).getLogoPlaceType());
            finish();
        }

    }

    public ImageView getOutSideRedPointImg() {
        return this.outSideRedPoint;
    }

    /**
     * Serves pages from the activity's fragments map, which it holds by reference rather than
     * copying.
     */
    class PersonalCenterPagerAdapter extends FragmentPagerAdapter {

        private Map<Integer, BaseFragment> fragmentMap;

        PersonalCenterPagerAdapter(FragmentManager fm,
                                   Map<Integer, BaseFragment> fragments) {
            super(fm);
            this.fragmentMap = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            // An absent or empty map yields null; getCount then reports 0, so the pager requests
            // no items.
            if (fragmentMap == null || fragmentMap.size() == 0)
                return null;
            BaseFragment f = fragmentMap.get(arg0);
            return f;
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
            // getItem. Writing it into the shared map keeps the cast in onTabSelected and the null
            // check in onPageSelected working on the fragment actually shown.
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
            // Positions with no map entry are ignored. The assignment after onTabSelected repeats
            // what setCurrentTab already stored.
            Fragment fragment = fragments.get(position);

            if (fragment != null) {
                onTabSelected(position);
                selectedTab = position;
            }
        }
    };

    @Override
    public void setTitleVisible(final boolean visible) {
        // Posts to the UI thread so callers on other threads can use it; before initViews sets
        // titleLayout, a request does nothing.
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
     * Reads a color string from the momo_sdk_new preferences file, falling back to the given
     * default. A stored value that Color.parseColor cannot read makes it throw
     * IllegalArgumentException.
     */
    private int readColor(String key, String defaultColor) {
        return Color.parseColor(SharedPreferencesUtil.getStringValueOfFile(
                this, key, defaultColor, "momo_sdk_new"));
    }
}
