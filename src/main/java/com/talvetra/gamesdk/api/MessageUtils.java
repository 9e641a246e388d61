/*
 * Shows a one-line message banner as a popup at the top of an activity and clears the
 * message-center red point. A lazily created singleton holds at most one popupWindow: each new
 * message dismisses the current one before inflating the next, a tap opens the security-center
 * activity on the message page, and a timer removes the banner after 2000 ms. Dismissal runs on
 * the UI thread and clears the field only if it still points at the popup being dismissed, so a
 * newer banner is not lost.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MDKActivitySecurityCenter;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;

public class MessageUtils {

	private PopupWindow popupWindow;

	/**
	 * Holder idiom: the instance is created on the first call to defaultPopupWindow, and class
	 * initialization guarantees one instance.
	 */
	private static class InstanceHolder {
		private static final MessageUtils instance = new MessageUtils();
	}

	private MessageUtils() {
	};

	public static MessageUtils defaultPopupWindow() {
		return InstanceHolder.instance;
	}

	public void showMessage(String msg, Activity activity) {

		replacePopup(msg, activity);
		
		// A fresh RedManager is used, so only the stored dropzone data carries over between calls.
		new RedManager().hideMsgCenterRedPoint(activity);
	}

	private void replacePopup(String msg, Activity activity) {
		dismissPopup(activity);
		showPopup(msg, activity);
	}

	private void dismissPopup(Activity activity) {
		MoMoLog.i(popupWindow == null);
		if (popupWindow != null && activity != null) {
			MoMoLog.i("popupWindow  dissmiss");
			// Captured now so that if a new banner is shown before the runnable executes, the
			// field pointing at it is not cleared.
			final PopupWindow current = popupWindow;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					current.dismiss();
					if (popupWindow == current) {
						popupWindow = null;
					}
				}
			});

		}
	}

	@SuppressWarnings("deprecation")
	private void showPopup(String msg, final Activity activity) {
		// A finishing activity gets no banner, but showMessage still clears the red point.
		if (activity != null && !activity.isFinishing()) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (inflater != null) {
				View v = inflater.inflate(
						MResource.getIdByName(activity, "layout",
								"mdk_toast_login"), null);

				RelativeLayout mLayout = new RelativeLayout(activity);
				mLayout.setBackgroundColor(
						MResource.getIdByName(activity, "color", "mdk_white"));
				int height = 0;
				height = activity.getResources().getDimensionPixelOffset(
						MResource.getIdByName(activity, "dimen", "ad_height"));

				MoMoLog.i("height=====" + height);

				// Width fills the parent and height comes from the ad_height dimension; not
				// focusable, so the activity keeps key input while the banner shows.
				popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
						height);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(true);

				TextView tv = (TextView) v.findViewById(
						MResource.getIdByName(activity, "id", "txt_welcome"));
				tv.setText(msg);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MoMoLog.i("跳转到消息中心页面");
						dismissPopup(activity);
						Intent intent = new Intent(activity,
								MDKActivitySecurityCenter.class);
						intent.putExtra(MDKConstant.KEY_FRAGMENT,
								MDKConstant.TYPE_CENTER_MSG);
						// The result of the opened screen returns to this activity's
						// onActivityResult with request code 11111.
						activity.startActivityForResult(intent,
								11111);
					}
				});

				popupWindow.setAnimationStyle(MResource.getIdByName(activity,
						"style", "mdk_anim_pop_bottombar"));

				popupWindow.showAtLocation(popupWindow.getContentView(),
						Gravity.TOP, 0, 0);

				// Hides itself after 2000 ms even if never tapped; if already dismissed or
				// replaced, nothing happens.
				final PopupWindow shown = popupWindow;
				new Handler(activity.getMainLooper()).postDelayed(
						new Runnable() {

							@Override
							public void run() {
								if (popupWindow == shown) {
									dismissPopup(activity);
								}
							}
						}, 2000);

			}
		}
	}

}
