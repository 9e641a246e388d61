/*
 * Shows the bound phone number with its middle four digits masked under a fixed title. Both the
 * title-bar back button and the system back key go through goBack. When hosted in
 * MDKActivitySecurityCenter, goBack hands the phone back to that activity with request code 101
 * and RESULT_OK, then lets BackHandlerHelper decide whether the back press was handled.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.HandyBackView;

public class FragmentSecurityTip extends BaseFragment implements View.OnTouchListener, FragmentBackHandler {

    String phone;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
    	initNewView();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_activity_security_tips");
    }
    
    private void loadArguments(){
    	Bundle bundle = getArguments();
        // The "phone" argument must be present, since initNewView calls replaceAll on it and a
        // null value throws a NullPointerException.
        phone = bundle.getString("phone");
        MoMoLog.i("initData phone = " + phone);
    }

    @Override
    protected void initNewView() {
    	
    	Activity activity = getActivity();
    	RelativeLayout back = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
    	TextView tvPhone = findCachedView(MResource.getIdByName(activity, "id", "tv_phone_binded"));
    	TextView tvTitle = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
    	
    	// Arguments are loaded inside initNewView, after the views are found but before phone is
    	// first used.
    	loadArguments();
    	MoMoLog.i("phone = " + phone);
    	MoMoLog.i("tvPhone = " + tvPhone);
    	// Mask the middle four digits of the phone number
    	tvPhone.setText((phone).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    	tvTitle.setText("安全中心");
    	back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
    	 View backView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
     	 HandyBackView backv = (HandyBackView)backView;
     	 backv.setColor(Color.BLACK);
     	
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return goBack();
	}
	
	private boolean goBack(){
		Activity activity = getActivity();
		if (activity instanceof MDKActivitySecurityCenter) {
			MDKActivitySecurityCenter mdkNewPersionalCenterActivity = (MDKActivitySecurityCenter) activity;
			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			mdkNewPersionalCenterActivity.handleSecurityCenterBack(101,
					Activity.RESULT_OK, intent);
		}
		// The activity callback runs first, and the return value comes only from
		// BackHandlerHelper, so it is not affected by whether the activity was notified.
		return BackHandlerHelper.handleBackFragment(FragmentSecurityTip.this);
	}
}
