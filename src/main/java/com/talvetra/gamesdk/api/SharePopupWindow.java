/*
 * Shows a popup of share targets at the bottom of the given activity, then passes the chosen
 * target to the matching share helper. The constructor stores the share type, payload, callback
 * and activity and calls showPopup at once, so building the object also displays it. showPopup
 * builds a title and a horizontal row of buttons, requesting a pair of targets for each platform
 * whose preference switch reads 2. addShareButton then leaves a target empty when its app is
 * missing or the login does not qualify. Tapping outside, touching the content off a button or
 * pressing back closes the popup and reports doCancel; clicking a button closes it and leaves the
 * result to the share helper.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.HandyButton;

class SharePopupWindow {

    private Activity activity;
    private PopupWindow popupWindow;
    RelativeLayout contentLayout;
    LinearLayout shareButtonsLayout;
    /**
     * The payload and callback go unchanged to whichever helper the clicked button picks, and
     * callBack also receives doCancel from every close path other than a button click.
     */
    MDKSocietyShareObject shareObject;
    MDKSocietyShareType shareType;
    HttpCallBack callBack;

    /**
     * Fields are assigned before showPopup because showPopup and the listeners it installs read
     * activity and callBack; the popup is already shown when the constructor returns.
     */
    SharePopupWindow(MDKSocietyShareType societyShareType, MDKSocietyShareObject societyShareObject, HttpCallBack httpCallBack, Activity context) {
        activity = context;
        shareObject = societyShareObject;
        shareType = societyShareType;
        callBack = httpCallBack;
        showPopup();

    }

    void showPopup() {

        contentLayout = new RelativeLayout(activity);
        contentLayout.setBackgroundColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "mdk_white")));

        TextView textViewTitle = new TextView(activity);
        textViewTitle.setText("分享到:");
        // Id 1002 is the anchor for the BELOW rule given to the button row further down, so the
        // two values must change together.
        textViewTitle.setId(1002);
        LayoutParams tvParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        textViewTitle.setTextSize(10);
        int magin = SDKKit.getPixels(10, activity);
        tvParmas.setMargins(magin, 0, 0, 0);
        contentLayout.addView(textViewTitle, tvParmas);


        shareButtonsLayout = new LinearLayout(activity);

        // The window width matches the parent but its height is fixed at this value, so the title
        // and the cells of icon and label must fit inside it.
        int height = SDKKit.getPixels(70, activity);
        shareButtonsLayout.setBackgroundColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "mdk_white")));
        MoMoLog.i("height=====" + height);

        // The true argument makes the window focusable at creation; the flags are set again before
        // showing, and setFocusable(true) below is the value in force when showAtLocation runs.
        popupWindow = new PopupWindow(contentLayout, LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);


        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(SDKKit.getPixels(40, activity), SDKKit.getPixels(40, activity));
        linearParams.setMargins(SDKKit.getPixels(10, activity), 0, SDKKit.getPixels(10, activity), 0);


        // A switch value of 2 adds the pair, while the default of 1 applies when the key is absent
        // from the sharemomo file, so a platform stays hidden until 2 is stored; pairs are added
        // WeChat, Weibo, Momo, which fixes their left-to-right order.
        if (SharedPreferencesUtil.getIntValueOfFile(activity, "share_wechat", 1, "sharemomo") == 2) {//如果微信打开

            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeWechatTimeline);
            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeWechatFriend);
        }

        if (SharedPreferencesUtil.getIntValueOfFile(activity, "share_weibo", 1, "sharemomo") == 2) {//如果微博打开

            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeWeiboRepost);
            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeWeiboContact);
        }
        if (SharedPreferencesUtil.getIntValueOfFile(activity, "share_momo", 1, "sharemomo") == 2) {//如果陌陌打开

            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeMomoFeed);
            addShareButton(MDKSocietyShareType.MDKSocietyShareTypeMomoUser);
        }

        // The row wraps its content width, fills the height and is centred, and BELOW 1002 places
        // it under the title.
        LayoutParams rlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.END_OF);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.addRule(RelativeLayout.BELOW, 1002);

        contentLayout.addView(shareButtonsLayout, rlParams);


        popupWindow.setOutsideTouchable(true);
        // The window must be focusable for key events such as back to reach the content view's key
        // listener below.
        popupWindow.setFocusable(true);
        // Dismissals done by the window itself (outside tap, back) report a cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callBack.doCancel();
            }
        });
        // A touch reaching the content view itself, not taken by a button, closes the popup and
        // reports a cancel; dismiss removes the dismiss listener first, so doCancel fires once
        // here and not again through onDismiss.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss(activity);
                callBack.doCancel();
                return true;
            }
        });

        // The content view has to be focusable in touch mode to receive key events; without it
        // back would not reach this listener.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back is consumed; returning false for other keys lets them continue to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss(activity);
                    callBack.doCancel();
                    return true;
                }
                return false;
            }
        });

        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);
        MoMoLog.i("showPopwindow");
    }


    /**
     * The dismiss is posted to the UI thread, which also nulls the field. Nothing happens if the
     * window is already null.
     */
    public void dismiss(final Activity activity) {
        MoMoLog.i(Boolean.valueOf(popupWindow == null));
        // A null activity also makes this a no-op, because the dismiss is posted through
        // runOnUiThread on it.
        if (popupWindow != null && activity != null) {
            MoMoLog.i("popupWindow  dissmiss");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the listener before dismissing keeps a programmatic close from
                    // firing onDismiss and its doCancel; the touch and back paths report the
                    // cancel themselves, and the click path leaves reporting to the share helper.
                    popupWindow.setOnDismissListener(null);
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
    }


    /**
     * Builds one vertical cell, an icon button above a text label, and appends it to the row; when
     * the checks below reject the target, the cell gets no children and shows nothing.
     */
    private void addShareButton(final MDKSocietyShareType societyShareType) {


        LinearLayout linearLayoutTemp = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutTemp.setOrientation(LinearLayout.VERTICAL);

        // params sizes the square icon with small side margins, while layoutParams centres the
        // whole cell vertically in the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SDKKit.getPixels(40, activity), SDKKit.getPixels(40, activity));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(SDKKit.getPixels(5, activity), 0, SDKKit.getPixels(5, activity), 0);

        HandyButton handyButton = new HandyButton(activity);
        TextView tvName = new TextView(activity);
        LinearLayout.LayoutParams tvParmas = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParmas.gravity = Gravity.CENTER_HORIZONTAL;
        tvName.setTextSize(10);

        switch (societyShareType) {

            case MDKSocietyShareTypeWechatFriend:
                // Both WeChat targets need the com.tencent.mm package installed; otherwise this
                // case leaves the cell empty.
                if (PackageUtils.isPkgInstalled(activity, "com.tencent.mm")) {
                    handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_wx_session"));
                    tvName.setText("微信好友");

                    linearLayoutTemp.addView(handyButton, params);
                    linearLayoutTemp.addView(tvName, tvParmas);

                }

                break;
            case MDKSocietyShareTypeWechatTimeline:
                if (PackageUtils.isPkgInstalled(activity, "com.tencent.mm")) {
                    handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_wx_timeline"));
                    tvName.setText("朋友圈");
                    linearLayoutTemp.addView(handyButton, params);
                    linearLayoutTemp.addView(tvName, tvParmas);
                }

                break;
            case MDKSocietyShareTypeWeiboRepost:
                // Both Weibo targets need the com.sina.weibo package installed; otherwise the cell
                // stays empty.
                if (PackageUtils.isPkgInstalled(activity, "com.sina.weibo")) {
                    handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_wb_repost"));
                    tvName.setText("微博");

                    linearLayoutTemp.addView(handyButton, params);
                    linearLayoutTemp.addView(tvName, tvParmas);
                }

                break;

            case MDKSocietyShareTypeWeiboContact:
                if (PackageUtils.isPkgInstalled(activity, "com.sina.weibo")) {
                    handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_wb_session"));
                    tvName.setText("微博私信");

                    linearLayoutTemp.addView(handyButton, params);
                    linearLayoutTemp.addView(tvName, tvParmas);
                }

                break;
            // With no profile from AuthManager nothing is added; otherwise the button shows when
            // source is 4 or 5, or when the user type is MDKUNormal and source is not 6, so source
            // 6 with MDKUNormal is rejected while source 5 passes whatever the user type.
            case MDKSocietyShareTypeMomoFeed://只有陌陌账号登录的用户才可以分享到陌陌动态
                MDKPersional mdkPersional1 = AuthManager.getInstance().getPersional();
                if (mdkPersional1 != null) {
                    if (mdkPersional1.getSource() == 4 || mdkPersional1.getSource() == 5 || ((mdkPersional1.getUserType() == MDKUserType.MDKUNormal) && mdkPersional1.getSource() != 6)) {
                        handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_momo_feed"));
                        tvName.setText("陌陌动态");

                        linearLayoutTemp.addView(handyButton, params);
                        linearLayoutTemp.addView(tvName, tvParmas);
                    }
                }
                break;
            case MDKSocietyShareTypeMomoUser:
            // MomoGroup shares this case with MomoUser, getting the same icon, label and profile
            // check, though showPopup itself only requests MomoUser.
            case MDKSocietyShareTypeMomoGroup:
                MDKPersional mdkPersional = AuthManager.getInstance().getPersional();
                if (mdkPersional != null) {
                    if (mdkPersional.getSource() == 4 || mdkPersional.getSource() == 5 || ((mdkPersional.getUserType() == MDKUserType.MDKUNormal) && mdkPersional.getSource() != 6)) {

                        handyButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_ic_share_momo_freind_group"));
                        tvName.setText("陌陌好友");
                        linearLayoutTemp.addView(handyButton, params);
                        linearLayoutTemp.addView(tvName, tvParmas);
                    }
                }

                break;


        }
        // The popup is closed before routing, and because dismiss strips the dismiss listener a
        // click never reports doCancel; the helper called below owns the result.
        handyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(activity);

                switch (societyShareType) {

                    case MDKSocietyShareTypeMomoFeed:
                        // Only the feed target sends directly; the user and group targets go
                        // through startShareActivity instead.
                        Share2mmUtil.getInstance().send2Momo(societyShareType, shareObject, callBack, activity);
                        break;
                    case MDKSocietyShareTypeMomoUser:
                    case MDKSocietyShareTypeMomoGroup:

                        Share2mmUtil.getInstance().startShareActivity(societyShareType, shareObject, callBack, activity);
                        break;

                    // WechatFriend falls through to Timeline, so both reach WechatShareManager
                    // with their own type, which sets the scene there.
                    case MDKSocietyShareTypeWechatFriend:


                    case MDKSocietyShareTypeWechatTimeline:
                        WechatShareManager.getInstance().share(societyShareType, shareObject, callBack, activity);


                        break;
                    case MDKSocietyShareTypeWeiboContact:
                    case MDKSocietyShareTypeWeiboRepost:
                        Share2wbUtil.getInstance().share(societyShareType, shareObject, callBack, activity);
                        break;
                }
            }
        });


        // Cells are appended in call order, so the order of addShareButton calls in showPopup sets
        // the visible order.
        shareButtonsLayout.addView(linearLayoutTemp, layoutParams);
    }


}
