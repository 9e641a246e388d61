/*
 * Shows one of several account screens inside a single activity, choosing the fragment from an
 * integer extra in the launching intent. onCreate sets the keyboard mode and layout, reads that
 * type, then setupFragment pads the container for the current orientation and commits one replace
 * into the id_content container, copying the extras that screen needs into its arguments. Later,
 * handleUserCenterBack, handleSecurityCenterBack and setTitleVisible find the live fragment again
 * by its tag, so they reach only screens added under the matching tag. Back presses go to
 * BackHandlerHelper first and to the default behaviour only if it does not handle them.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;

/**
 * 账号安全界面
 */

public class MDKActivitySecurityCenter extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Screen selector read from the launching intent, or -1 when the extra is absent; a value that
     * matches no case constant commits no fragment and leaves the content container empty.
     */
    int fragmentType;
    private RelativeLayout userCenterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout while the keyboard is open so input fields stay
        // visible, and STATE_HIDDEN keeps the keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The layout is looked up by resource name at runtime, so a layout with exactly this name
        // must exist in the packaged resources.
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_security_center"));
        // fragmentType must be read before setupFragment runs, because the switch there depends on
        // it.
        readFragmentType();
        setupFragment();

        // 监听键盘弹出与隐藏
        WebViewFullScreenUtils.assistActivity(this);
    }

    private void readFragmentType() {
        fragmentType = getIntent().getIntExtra(MDKConstant.KEY_FRAGMENT, -1);
    }

    private void setupFragment() {

        userCenterLayout = findViewById(MResource.getIdByName(this, "id", "mdk_user_center_layout"));

        // Landscape gets wide side padding and thin top and bottom padding; portrait swaps them.
        // For example, landscape pads left and right with getPixels(30f) and top and bottom with
        // getPixels(5f).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int top = SDKKit.getPixels(5f, this);
            int left = SDKKit.getPixels(30f, this);
            userCenterLayout.setPadding(left, top, left, top);
        } else {
            int left = SDKKit.getPixels(5f, this);
            int top = SDKKit.getPixels(30f, this);
            userCenterLayout.setPadding(left, top, left, top);
        }

        // Each case builds its fragment, replaces whatever is in id_content and commits this
        // single transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (fragmentType) {
            // The profile screen is tagged "tag_security_center", the same tag the security
            // screens use. Both handleUserCenterBack and handleSecurityCenterBack look fragments
            // up under this tag.
            case MDKConstant.TYPE_CENTER_PROFILE:
                //显示UserCenter
                FragmentUserInfoCenter fragmentUserInfoCenter = new FragmentUserInfoCenter();
                Bundle bundle = new Bundle();
                fragmentUserInfoCenter.setArguments(bundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentUserInfoCenter, "tag_security_center");
                transaction.commit();
                break;
            // Both security types show the same fragment. The community constant matters again
            // only as a request code in handleSecurityCenterBack, where it closes the activity.
            case MDKConstant.TYPE_CENTER_SECURITY:
            case MDKConstant.TYPE_CENTER_SECURITY_COMMUNITY:
                FragmentSecurityCenter securityCenter = new FragmentSecurityCenter();
                MoMoLog.i("securityCenter = " + securityCenter);
                Bundle securityBundle = new Bundle();
                securityCenter.setArguments(securityBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), securityCenter, "tag_security_center");
                transaction.commit();
                break;
            case MDKConstant.TYPE_CENTER_TRADE_RECORD:
                //显示TradeRecord
                FragmentTradeRecord tradeRecord = new FragmentTradeRecord();
                MoMoLog.i("securityCenter = " + tradeRecord);
                Bundle tradeRecordBundle = new Bundle();
                tradeRecord.setArguments(tradeRecordBundle);
                // This screen is added without a tag, so none of the tag lookups in this class can
                // reach it.
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), tradeRecord);
                transaction.commit();
                break;
            case MDKConstant.TYPE_FEEDBACK:
                //显示CustomerServer
                FragmentCustomerServiceFeedBack fragmentCustomerServiceFeedback = new FragmentCustomerServiceFeedBack();
                Bundle feedbackBundle = new Bundle();
                fragmentCustomerServiceFeedback.setArguments(feedbackBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentCustomerServiceFeedback);
                transaction.commit();
                break;
            case MDKConstant.TYPE_CENTER_MSG:
                //显示消息中心
                FragmentMsgCenter msgcenter = new FragmentMsgCenter();
                Bundle msgCenterBundle = new Bundle();
                msgcenter.setArguments(msgCenterBundle);
                // setTitleVisible searches for exactly this tag, so renaming it breaks title-bar
                // forwarding.
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), msgcenter, "tag_MSG_center");
                transaction.commit();
                break;
            case MDKConstant.TYPE_MY_TIABA:
                //显示我的贴吧
                FragmentMyTieba fragmentMyTieba = new FragmentMyTieba();
                Bundle tiebabundle = new Bundle();
                fragmentMyTieba.setArguments(tiebabundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentMyTieba);
                transaction.commit();
                break;
            case MDKConstant.TYPE_TIPS:
                Intent intent = getIntent();
                // 显示绑定提示页
                FragmentCenterTips fragmentTips = new FragmentCenterTips();
                Bundle tipBundle = new Bundle();
                // These extras are passed through to the tips fragment; when they are absent they
                // default to false and -1.
                tipBundle.putBoolean("isLoginQuick", intent.getBooleanExtra("isLoginQuick", false));
                tipBundle.putInt("isNormalUserType", intent.getIntExtra("isNormalUserType", -1));
                fragmentTips.setArguments(tipBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentTips);
                transaction.commit();
                break;
            case MDKConstant.TYPE_CENTER_TIEBA_DETAIL:
                // 显示详情
                FragmentTiebaDetail fragmentDetail = new FragmentTiebaDetail();
                Bundle tiebaBundle = new Bundle();
                // Read as a CharSequence, so the fragment gets null when the caller supplied no
                // url extra.
                tiebaBundle.putCharSequence("url", getIntent().getCharSequenceExtra("url"));
                fragmentDetail.setArguments(tiebaBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentDetail);
                transaction.commit();
                break;
            case MDKConstant.TYPE_SETTING:
                //显示设置
                FragmentSet fragmentSet = new FragmentSet();
                // Unlike the other screens, this fragment gets no arguments bundle.
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), fragmentSet);
                transaction.commit();
                break;
            case MDKConstant.TYPE_CHANGE_PASSWORD:
                FragmentSecurityChangePwd securityChangePwd = new FragmentSecurityChangePwd();
                Bundle conBundle = new Bundle();
                // The three extras are copied as they are, and each is null when it is missing
                // from the intent.
                conBundle.putCharSequence("phone", getIntent().getCharSequenceExtra("phone"));
                conBundle.putCharSequence("show_msg", getIntent().getCharSequenceExtra("show_msg"));
                conBundle.putCharSequence("title", getIntent().getCharSequenceExtra("title"));
                securityChangePwd.setArguments(conBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), securityChangePwd);
                transaction.commit();
                break;
            case MDKConstant.TYPE_BIND:
                FragmentSecurityBind securityBind = new FragmentSecurityBind();
                Bundle bindBundle = new Bundle();
                // Defaults to false when the caller does not set fromOutSide.
                bindBundle.putBoolean("fromOutSide", getIntent().getBooleanExtra("fromOutSide", false));
                securityBind.setArguments(bindBundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), securityBind);
                transaction.commit();
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared feedback flag whichever screen this activity was showing.
        MsgManager.getDefaultMsgManager(this).setIsShowFeedback(false);
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // The flag is cleared before back handling, so it is reset even when a fragment consumes
        // the back press.
        MsgManager.getDefaultMsgManager(this).setIsShowCenter(false);
        // The default back behaviour runs only when the helper reports that nothing handled the
        // press.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * 将返回结果传给用户中心 Fragment
     */
    void handleUserCenterBack(int requestCode, int resultCode, Intent data) {
        MoMoLog.i("handleUserCenterBack --------");
        // Returns null when no fragment under this tag was committed (for example, an untagged
        // screen was chosen), and in that case the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_security_center");
        if (fragment != null) {
            FragmentUserInfoCenter fragmentSecurityCenter = (FragmentUserInfoCenter) fragment;
            fragmentSecurityCenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 将返回结果传给安全中心 Fragment，来自 H5 的请求直接关闭页面
     */
    void handleSecurityCenterBack(int requestCode, int resultCode, Intent data) {
        MoMoLog.i("handleSecurityCenterBack --------");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_security_center");

        // finish() only schedules the close, so the code below still runs and the fragment still
        // receives the result.
        if (requestCode == MDKConstant.TYPE_CENTER_SECURITY_COMMUNITY) {
            finish();
        }

        // The instanceof check matters because the profile screen shares this tag; a
        // FragmentUserInfoCenter found here is skipped.
        if (fragment != null && fragment instanceof FragmentSecurityCenter) {
            FragmentSecurityCenter fragmentSecurityCenter = (FragmentSecurityCenter) fragment;
            fragmentSecurityCenter.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        MoMoLog.i("setTitleVisible ===");
        // Only the message center is added under this tag, so for every other screen this call
        // only logs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_MSG_center");
        if (fragment != null && fragment instanceof FragmentMsgCenter) {
            MoMoLog.i("setTitleVisible ==msg cetner=");
            FragmentMsgCenter fragmentMsgCenter = (FragmentMsgCenter) fragment;
            fragmentMsgCenter.setTitleBarVisible(visible);
        }
    }

    /**
     * App Indexing API 的页面动作
     */
    public Action getIndexApiAction() {
        // Builds a schema.org ViewAction with a completed status, whose object is a Thing naming
        // this page.
        Thing object = new Thing.Builder()
                .setName("MDKActivitySecurityCenter Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
