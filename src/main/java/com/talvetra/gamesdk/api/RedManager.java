/*
 * Tracks two red-point flags, feedback and message center, where 2 means shown and 1 hidden, and
 * persists them in a DropzoneInfo stored in shared preferences under a fixed key and file. Each
 * hide method loads that object, sets its own flag to 1, keeps the other values, saves it and,
 * when the other flag is already 1, calls hideOutSideRedPoint to set both. Callers create fresh
 * instances, so the stored object, not these fields, is the shared state.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

public class RedManager {
	private int feedBackRedPoint; // 反馈
	private int msgCenterRedPoint;// 游戏消息中心

	public void hideMsgCenterRedPoint(Context activity) {
		msgCenterRedPoint = 1;
		if (activity != null) {

			DropzoneInfo mDropzoneInfo = (DropzoneInfo) SharedPreferencesUtil
					.getObject(activity, "dropzone_info_key",
							"dropzone_info_filename");
			if (mDropzoneInfo != null) {

				// Setting a field from its own getter leaves it unchanged; only the message-center
				// value is altered.
				mDropzoneInfo.setFeedBackRedPoint(mDropzoneInfo
						.getFeedBackRedPoint());
				mDropzoneInfo.setMsgCenterRedPoint(msgCenterRedPoint);
				mDropzoneInfo.setDropzoneSwitch(mDropzoneInfo
						.getDropzoneSwitch());
				reSetDropzoneDate(mDropzoneInfo, activity);

				// Example: feedback stored as 1 and message center now 1, so both are rewritten as
				// 1 and saved a second time.
				if (mDropzoneInfo.getFeedBackRedPoint() == 1) {
					hideOutSideRedPoint(activity);
				}
			}

		}
	}

	public void hideFeedBackRedPoint(Context context) {
		feedBackRedPoint = 1;

		DropzoneInfo mDropzoneInfo = (DropzoneInfo) SharedPreferencesUtil
				.getObject(context, "dropzone_info_key",
						"dropzone_info_filename");

		if (mDropzoneInfo != null) {

			mDropzoneInfo.setFeedBackRedPoint(feedBackRedPoint);
			mDropzoneInfo.setMsgCenterRedPoint(mDropzoneInfo
					.getMsgCenterRedPoint());
			mDropzoneInfo.setDropzoneSwitch(mDropzoneInfo.getDropzoneSwitch());
			new RedManager().reSetDropzoneDate(mDropzoneInfo, context);

			if (mDropzoneInfo.getMsgCenterRedPoint() == 1) {
				hideOutSideRedPoint(context);
			}
		}
	}

	public void reSetDropzoneDate(DropzoneInfo mDropZoneInfo, Context activity) {
		SharedPreferencesUtil.saveObject(activity,
				"dropzone_info_key",
				"dropzone_info_filename", mDropZoneInfo);
	}

	/**
	 * Any value other than 2, including the initial 0 before showRedPoint loads data, counts as
	 * hidden.
	 */
	public boolean isShowOutSideRedPoint() {
		return feedBackRedPoint == 2 || msgCenterRedPoint == 2;
	}

	public void hideOutSideRedPoint(Context activity) {
		feedBackRedPoint = 1;
		msgCenterRedPoint = 1;

		DropzoneInfo mDropzoneInfo = (DropzoneInfo) SharedPreferencesUtil
				.getObject(activity, "dropzone_info_key",
						"dropzone_info_filename");
		if (mDropzoneInfo != null) {

			mDropzoneInfo.setFeedBackRedPoint(feedBackRedPoint);
			mDropzoneInfo.setMsgCenterRedPoint(msgCenterRedPoint);
			mDropzoneInfo.setDropzoneSwitch(mDropzoneInfo.getDropzoneSwitch());

			reSetDropzoneDate(mDropzoneInfo, activity);
		}
	}

	public void showRedPoint(final ImageView outSideRedPointImg,
			final Context context) {

		DropzoneInfo mDropzoneInfo = (DropzoneInfo) SharedPreferencesUtil
				.getObject(context, "dropzone_info_key",
						"dropzone_info_filename");
		// With nothing stored the image keeps whatever visibility it had.
		if (mDropzoneInfo != null) {
			MoMoLog.i("悬浮窗接口返回的数据 ========= " + mDropzoneInfo.toString());
			feedBackRedPoint = mDropzoneInfo.getFeedBackRedPoint();
			msgCenterRedPoint = mDropzoneInfo.getMsgCenterRedPoint();

			if (isShowOutSideRedPoint()) {
				outSideRedPointImg.setVisibility(View.VISIBLE);
			} else {
				outSideRedPointImg.setVisibility(View.GONE);
			}

		}

	}

	public void setRedVisibleOrGone(final ImageView outSideRedPointImg) {

		// Hides the dot 200 ms later on the main looper regardless of the stored flags.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				outSideRedPointImg.setVisibility(View.GONE);
			}
		}, 200);

	}
}
