/*
 * Lets the user choose male or female, marking the choice with a check image. On the title-bar
 * back button or the system back, it sends the sex flag to the hosting MDKActivitySecurityCenter
 * with code 129 and pops itself. The starting choice comes from the "update_sex_key" argument: "M"
 * means male, any other non-empty value means female, and an empty or missing value leaves nothing
 * marked.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;

public class FragmentUserSex extends BaseFragment implements View.OnClickListener, FragmentBackHandler{
    private RelativeLayout backButton;
    private ImageView manCheckImg, womCheckImg;
    private RelativeLayout manLayout, womanLayout;
    /**
     * Null until restoreSex finds a value or the user taps a row; finishWithSex reads it.
     */
    private MDKSexType selectedSex;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        bindClickListeners();
        // Runs after initNewView because it changes the visibility of the check images looked up
        // there.
        restoreSex(getArguments());
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_usercenter_userinfo_editsex_layout");
    }

    private void restoreSex(Bundle bundle){
        if (bundle != null){
            String sexValue = bundle.getString("update_sex_key");//获取性别字符串
            if (!StringUtils.isEmpty(sexValue)) {
                // Only the exact string "M" selects male; a value such as "F" or "m" selects
                // female.
                if ("M".equals(sexValue)){
                    manCheckImg.setVisibility(View.VISIBLE);
                    womCheckImg.setVisibility(View.GONE);
                    selectedSex = MDKSexType.Male;
                } else {
                    manCheckImg.setVisibility(View.GONE);
                    womCheckImg.setVisibility(View.VISIBLE);
                    selectedSex = MDKSexType.Female;
                }
            }
        }
    }

    private void bindClickListeners(){
        backButton.setOnClickListener(this);
        manLayout.setOnClickListener(this);
        womanLayout.setOnClickListener(this);
    }

    @Override
    protected void initNewView() {
        Activity activity = getActivity();
        manCheckImg = findCachedView(MResource.getIdByName(activity, "id", "man_sex_check_img"));
        womCheckImg  = (ImageView) findCachedView(MResource.getIdByName(activity, "id", "weman_sex_check_img"));
        manLayout = findCachedView(MResource.getIdByName(activity,"id","man_sex_layout"));
        womanLayout = (RelativeLayout) findCachedView(MResource.getIdByName(activity,"id","weman_sex_layout"));
        backButton = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        TextView titleName = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
        titleName.setText("性别");//设置标题
        HandyBackView backView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        backView.setColor(Color.BLACK);
    }


    /**
     * Each row tap shows its own check image, hides the other, and updates selectedSex, so at most
     * one is visible.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton){
            finishWithSex();
        } else if(v == manLayout){
            manCheckImg.setVisibility(View.VISIBLE);
            womCheckImg.setVisibility(View.GONE);
            selectedSex = MDKSexType.Male;
        } else if (v == womanLayout){
            manCheckImg.setVisibility(View.GONE);
            womCheckImg.setVisibility(View.VISIBLE);
            selectedSex = MDKSexType.Female;
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithSex();
        return true;
    }

    private void finishWithSex(){
        // selectedSex is set by restoreSex or by a tap; unset, no data is sent and the profile keeps its sex.
        Intent it = selectedSex == null ? null : new Intent().putExtra("update_sex_key", selectedSex.getSexFlag());
        Activity activity = getActivity();
        MoMoLog.i(activity.getClass());
        // Only with an MDKActivitySecurityCenter host is the result delivered and the fragment
        // popped; under any other host, back leaves the screen in place.
        if (activity instanceof MDKActivitySecurityCenter) {
            MoMoLog.i("修改年龄");
            ((MDKActivitySecurityCenter) activity).handleUserCenterBack(129, Activity.RESULT_OK, it);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
