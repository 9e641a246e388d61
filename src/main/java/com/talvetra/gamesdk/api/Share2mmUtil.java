/*
 * Sends share requests for text and image objects as background tasks that call
 * OperateHttpManager, after a stored switch check. send2Momo reads a preference value, then
 * dispatches by object class to shareText or shareImage. Those pick a numeric share code and a
 * callback name for each share type and build a ShareTask. ShareTask stores what its constructor
 * was given, runs the matching OperateHttpManager call in executeInBackground, and reports through
 * the HttpCallBack. startShareActivity is a separate path that keeps the callback in the
 * singleton's public callBack field and starts MDKShareMomoActivity.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKShareMomoActivity;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.OperateHttpManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

/**
 * The single instance is built by the holder class the first time getInstance runs, through JVM
 * class initialization, so no locking is needed.
 */
public class Share2mmUtil {

	/**
	 * Holds the callback from the most recent startShareActivity call; the send2Momo paths pass
	 * their callback straight to ShareTask and leave this field unchanged.
	 */
	public HttpCallBack callBack;
	private Share2mmUtil() {
	}

	public static Share2mmUtil getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static Share2mmUtil instance = new Share2mmUtil();
	}

	public void send2Momo(MDKSocietyShareType type,
			MDKSocietyShareObject object, HttpCallBack callBack, Context context) {
		// A preference value of 1, which is also the default passed here when nothing is stored,
		// means sharing is switched off: the callback fails with CLIENT_SHARE_TRANGLE_CLOSE and no
		// task starts.
		if (SharedPreferencesUtil.getIntValueOfFile(context,
				"share_momo", 1,
				"sharemomo") == 1) {
			callBack.doFailure(new MDKException(
					MDKError.CLIENT_SHARE_TRANGLE_CLOSE,
					"分享开关关闭,请打开后台开关"),
					MDKError.CLIENT_SHARE_TRANGLE_CLOSE);
			return;
		}
		// Text objects are tested before image objects; an object of any other class fails with
		// code 40904.
		if (object instanceof MDKSocietyShareTextObject) {
			MDKSocietyShareTextObject obj = (MDKSocietyShareTextObject) object;
			shareText(type, obj, callBack, context);
		} else if (object instanceof MDKSocietyShareImageObject) {
			MDKSocietyShareImageObject obj = (MDKSocietyShareImageObject) object;
			shareImage(type, obj, callBack, context);
		} else {
			callBack.doFailure(new MDKException(
					40904,
					"暂不支持该分享类型"),
					40904);
		}
	}

	void startShareActivity(MDKSocietyShareType type,
			MDKSocietyShareObject object, HttpCallBack callBack, Context context) {
		// The callback is stored before the activity starts; the type travels as its integer flag
		// from getSocietyTypeFlag.
		this.callBack = callBack;
		Intent intent = new Intent(context, MDKShareMomoActivity.class);
		intent.putExtra("object", object);
		intent.putExtra("type", type.getSocietyTypeFlag());
		context.startActivity(intent);
	}

	private void shareText(MDKSocietyShareType type,
			MDKSocietyShareTextObject object, HttpCallBack callBack,
			Context context) {
		// Each share type maps to a code that executeInBackground switches on: feed 11, group 9,
		// user 13; a type with no case starts no task and leaves the callback uncalled.
		switch (type) {
		case MDKSocietyShareTypeMomoFeed:
			// The seven-argument text constructor leaves groupId and friendId null; the feed
			// request takes neither.
			ShareTask<Object> shareToFeedTask = new ShareTask<Object>(context,
					callBack, "shareToFeedCallBack",
					11, object.content,
					object.callbackid, object.summ);
			shareToFeedTask.executeTaskPool();
			break;
		case MDKSocietyShareTypeMomoGroup:
			// Resolves to the constructor with eight String arguments, which forwards an empty
			// imageUrl; since 9 is outside 13-16, romoteid is stored as groupId.
			new ShareTask<Object>(context, callBack, "shareToGroupCallBack",
					9, object.romoteid,
					object.content, object.callbackid, object.summ)
					.executeTaskPool();
			break;
		case MDKSocietyShareTypeMomoUser:
			// Code 13 falls in 13-16, so romoteid is stored as friendId and reaches shareToFriend.
			new ShareTask<Object>(context, callBack, "shareToFriendCallBack",
					13, object.romoteid,
					object.content, object.callbackid, object.summ)
					.executeTaskPool();
			break;
		}
	}

	private void shareImage(MDKSocietyShareType type,
			MDKSocietyShareImageObject object, HttpCallBack callBack,
			Context context) {
		// Only feed shares take an image; group and user image shares fail with 40904, and any
		// other type does nothing.
		switch (type) {
		case MDKSocietyShareTypeMomoFeed:
			// The Bitmap argument selects the image constructor, so content and bitmapImage both
			// reach shareToFeed under code 11.
			ShareTask<Object> imageshareToFeedTask = new ShareTask<Object>(
					context, callBack, "shareToFeedCallBack",
					11, object.content,
					object.bitmapImage, object.callbackid, object.summ);
			imageshareToFeedTask.executeTaskPool();
			break;
		case MDKSocietyShareTypeMomoGroup:
		case MDKSocietyShareTypeMomoUser:
			callBack.doFailure(
					new MDKException(
							40904,
							"暂不支持该分享类型"),
					40904);
			break;
		}
	}

	/**
	 * 网络操作异步任务
	 */
	private class ShareTask<T> extends BaseTask {
		/**
		 * Stays at its initial null in the shown code; notifyCallback passes this value to
		 * doSucess.
		 */
		T result = null;
		HttpCallBack<T> callback = null;
		String backName = "";
		/**
		 * Selects the request in executeInBackground and the broadcast in onTaskFinished; the
		 * default 0 matches no case in either.
		 */
		int shareType = 0;
		String content;
		Bitmap bitmapImage;
		String imageUrl;
		String groupId;
		String friendId;
		/**
		 * feedbackText and feedbackType are read only under code 19, and no constructor assigns
		 * them.
		 */
		String feedbackText;
		int feedbackType;
		String callbackId;
		String summary;

		/**
		 * Stores the target id by code: 13-16 put it in friendId, every other code in groupId. For
		 * example, code 9 with a group id sets groupId and leaves friendId null.
		 */
		public ShareTask(Context context, HttpCallBack<T> callback,
				String backName, int shareType, String groupId,
				String content, String imageUrl, String callbackId, String summ) {
			super(context);
			this.callback = callback;
			this.backName = backName;
			this.shareType = shareType;
			// friend and player shares (13-16) target a user, the rest a group
			switch (shareType) {
			case 13:
			case 14:
			case 15:
			case 16:
				this.friendId = groupId;
				break;
			default:
				this.groupId = groupId;
				break;
			}
			this.content = content;
			this.imageUrl = imageUrl;
			this.callbackId = callbackId;
			this.summary = summ;
		}

		public ShareTask(Context context, HttpCallBack<T> callback,
				String backName, int shareType, String content,
				String callbackId, String summ) {
			super(context);
			this.callback = callback;
			this.backName = backName;
			this.shareType = shareType;
			this.content = content;
			this.callbackId = callbackId;
			this.summary = summ;
		}

		public ShareTask(Context context, HttpCallBack<T> callback,
				String backName, int shareType, String content,
				Bitmap bitmapImage, String callbackId, String summ) {
			super(context);
			this.callback = callback;
			this.backName = backName;
			this.shareType = shareType;
			this.content = content;
			this.bitmapImage = bitmapImage;
			this.callbackId = callbackId;
			this.summary = summ;
		}

		/**
		 * Has no imageUrl parameter, unlike the nine-argument form it delegates to, so imageUrl
		 * becomes an empty string.
		 */
		public ShareTask(Context context, HttpCallBack<T> callback,
				String backName, int shareType, String groupId,
				String content, String callbackId, String summ) {
			this(context, callback, backName, shareType, groupId, content, "",
					callbackId, summ);
		}

		@Override
		protected void onTaskStart() {
		}

		@Override
		protected Void executeInBackground(Object... params) throws MDKException {
			OperateHttpManager httpManager;
			switch (shareType) {
			case 13:
				httpManager = new OperateHttpManager();
				httpManager.shareToFriend(friendId, content, callbackId,
						summary);
				break;
			case 14:
				httpManager = new OperateHttpManager();
				httpManager.shareToFriendWithUrl(friendId, content, callbackId,
						summary);
				break;
			case 9:
				httpManager = new OperateHttpManager();
				httpManager.shareToGroup(groupId, content, callbackId, summary);
				break;
			case 11:
				httpManager = new OperateHttpManager();
				httpManager.shareToFeed(content, bitmapImage, callbackId,
						summary);
				break;
			case 12:
				httpManager = new OperateHttpManager();
				httpManager.shareToFeedWithUrl(content, imageUrl, callbackId,
						summary);
				break;
			case 10:
				httpManager = new OperateHttpManager();
				httpManager.shareToGroupWithUrl(groupId, content, callbackId,
						summary);
				break;
			case 15:
				httpManager = new OperateHttpManager();
				httpManager.shareToPlayer(friendId, content, callbackId,
						summary);
				break;
			case 16:
				httpManager = new OperateHttpManager();
				httpManager.shareToPlayerWithUrl(friendId, content, callbackId,
						summary);
				break;
			case 19:
				new OperateHttpManager().feedback(feedbackText, feedbackType);
				break;
			case 20:
				new OperateHttpManager().applyBeFriends(friendId);
			}
			return null;
		}

		@Override
		protected void onSuccess(Object result) {
			// executeInBackground returns null, so result is null here.
			notifyCallback((Void) result);
		}

		protected void notifyCallback(Void _result) {
			if (callback != null) {
				callback.doSucess(result);
			} else {
				// With no callback, the missing callback is logged under backName instead.
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName,
						"MDKOperateTask");
			}
		}

		@Override
		protected void onError(Exception e) {
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKOperateTask",
					backName, callback);
			// The error is always logged; BaseTask's own error handling runs only when the task's
			// context is MDKNewPersionalCenterActivity.
			Activity ac = (Activity) getContext();
			if (ac != null && ac instanceof MDKNewPersionalCenterActivity) {
				super.onError(e);
			}
		}

		@Override
		protected void onTaskFinished() {
			// Only code 31 sends the finish broadcast, whose action is built from the kit's
			// package name; none of the share methods here use 31.
			if (shareType == 31) {
				Intent spIntent = new Intent();
				spIntent.setAction(SDKKit.defaultkit().getPackageName()
						+ ".com.talvetra.com.HTTPFINISH");
				getContext().sendBroadcast(spIntent);
			}
		}

	}

}
