/*
 * Shows a tips page whose text and button depend on the "isLoginQuick" and "isNormalUserType"
 * arguments. Quick-login users get a bind-phone button. Other users get a button that opens the
 * client download link, with an outdated-client message for the normal user type and a list of
 * benefits otherwise. When the activity delivers request 120 with RESULT_OK, the stored user
 * becomes the normal type and the page is removed from the back stack.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.util.MDKUserType;

public class FragmentCenterTips extends BaseFragment {

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(),"layout", "mdk_fragment_tips_persionnal");
	}

	@Override
	protected void initNewView() {
		final Bundle data = getArguments();
		boolean isQuick = data.getBoolean("isLoginQuick");
		// A missing user-type argument defaults to 3.
		int userType = data.getInt("isNormalUserType", 3);
		Activity activity = getActivity();
		TextView mTvTitle = findCachedView(MResource.getIdByName(activity,"id", "textView1"));
		TextView mTvContent = findCachedView(MResource.getIdByName(activity,"id", "textView2"));
		Button mButton = findCachedView(MResource.getIdByName(activity,"id", "mdk_tips_button"));
		TextView titleText = findCachedView(MResource.getIdByName(activity,"id", "title_name_tv"));
		RelativeLayout backImg = findCachedView(MResource.getIdByName(activity,"id", "titlebar_back_btn"));
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button calls the base class's popOrFinish directly.
				FragmentCenterTips.super.popOrFinish();
			}
		});
		titleText.setText(getResources().getString(MResource.getIdByName(activity,"string","mdk_tips")));
		if (isQuick) {
			mTvTitle.setText("修改资料和访问游戏社区需要:");
			mTvContent.setText("1.绑定手机                                      \n2.下载陌陌客户端                          \n3.使用手机号登录陌陌                  ");
			mButton.setText("绑定手机");
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MDKMomo.defaultMDKMomo().goBindAuth(getActivity());
				}
			});
		} else {
			// This branch leaves the content text as the layout defines it and sets only the title
			// and button.
			if(userType ==MDKUserType.MDKUNormal.getFlag()) {
				mTvTitle.setText("您当前未安装或者安装的陌陌客户端版本过低，请及时更新");
				mButton.setText("下载陌陌客户端");
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download URL is opened with ACTION_VIEW, so whatever app handles
						// that URI shows it.
						Uri uri = Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}else {
				mTvTitle.setText("安装陌陌客户端即可:");
				mTvContent.setText("1.提高账号安全               \n2.修改昵称和头像           \n3.访问陌陌吧                  \n4.访问积分商城               ");
				mButton.setText("下载陌陌客户端");
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
		}

	}

	@Override
	public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		// Only request 120 with RESULT_OK is acted on; other codes and results are ignored.
		switch (requestCode) {
		case 120:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The cached user is marked as the normal type, so reopening the page takes the
				// non-quick branch.
				AuthManager.getInstance().getPersional().setUserType(MDKUserType.MDKUNormal.getFlag());
				Activity activity = getActivity();
				if(activity instanceof MDKActivitySecurityCenter){
					// Only a security-center host gets RESULT_OK set; every host has this page
					// popped.
					getActivity().setResult(Activity.RESULT_OK);
				}
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			}
			break;
		}
	}

}
