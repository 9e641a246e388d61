/*
 * Public entry points for sharing, friend requests, feedback, the question list, the feedback
 * screen Intent and built-in ad windows. Network calls go through the private OperateTask, whose
 * integer typeValue picks the OperateHttpManager call: 19 sends feedback, 20 applies to befriend a
 * user and 21 fetches questions, the only one that stores a result. Each public network method
 * first passes its callback to callBackNullException, then builds a task and queues it on the task
 * pool, or for the question list hands it to the personal-center activity when that is the caller.
 * Sharing dispatches by share type to a per-platform helper.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.bean.MDKQuestion;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.OperateHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;

/**
 * 
 * 常用操作接口 如 好友邀请 ，建议反馈等
 * 
 */
public class MDKOperate {

	/**
	 * One task class serves every request here; the constructor used decides which fields are
	 * filled, and typeValue must agree with them, e.g. 20 reads userId while 19 reads desc and
	 * type.
	 */
	private class OperateTask<T> extends BaseTask {

		T result = null;
		HttpCallBack<T> callBack = null;
		String backName = "";
		int typeValue = 0;

		String userId;

		String desc;
		int type;

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, String userId) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.userId = userId;

		}

		/**
		 * The fourth argument is the selector kept in typeValue; httpType is stored in type and
		 * later passed as feedback's second argument.
		 */
		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, String desc, int httpType) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.desc = desc;
			this.type = httpType;
		}

		/**
		 * Delegates to the five-argument constructor with an empty userId.
		 */
		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int type) {
			this(context, callBack, backName, type, "");
		}

		@Override
		protected void onTaskStart() {
		}

		@Override
		protected Void executeInBackground(Object... arg0) throws MDKException {
			switch (typeValue) {
			case 19:
				OperateHttpManager feedBackManager = new OperateHttpManager();
				feedBackManager.feedback(desc, type);
				break;

			case 20:
				OperateHttpManager applyBeFriendManager = new OperateHttpManager();
				applyBeFriendManager.applyBeFriends(userId);
				break;

			case 21:
				OperateHttpManager getQustionManager = new OperateHttpManager();
				// The unchecked cast holds only when the task was created with T as
				// List<MDKQuestion>, as getQustion does.
				result = (T) getQustionManager.getQustion(getContext());
				break;

			default:
				break;
			}

			// The result is kept in the field rather than returned; onSuccess reads this.result
			// and ignores its parameter, so requests 19 and 20 deliver null.
			return null;
		}

		@Override
		protected void onSuccess(Object result) {
			if (callBack != null){
				
				// Only the question request passes the enclosing MDKOperate's bigInfo as a second
				// argument to the callback.
				if(21==typeValue){
					MoMoLog.i("成功 bigInfo = " + bigInfo);
					callBack.doSucess(this.result, bigInfo);
				}else{
					
					callBack.doSucess(this.result);
				}
				
			}
			else
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName,
						"MDKOperateTask");
		}

		@Override
		protected void onError(Exception ex) {
			TaskErrorLogUtils.getInstance().taskerrorLog(ex, "MDKOperateTask",
					backName, callBack);
			// The context is cast to Activity; base error handling runs only when it is the
			// personal-center activity, other callers get just the log entry.
			Activity act = (Activity)getContext();
			if (act != null && act instanceof MDKNewPersionalCenterActivity) {			
				super.onError(ex);
			}	
		}

		@Override
		protected void onTaskFinished() {
			// The broadcast action is the kit's package name followed by a fixed suffix, and it
			// goes out only when typeValue is 31.
			if (typeValue == 31) {
				Intent httpfinish = new Intent();
				httpfinish.setAction(SDKKit.defaultkit().getPackageName()
						+ ".com.talvetra.com.HTTPFINISH");
				getContext().sendBroadcast(httpfinish);
			}
		};
	}

	/**
	 * 分享到各个平台
	 * 
	 * @param societyShareType
	 *            社交类型 如微信，微博等
	 * @param societyShareObject
	 *            分享内容
	 * @param activity
	 */
	public void share(final MDKSocietyShareType societyShareType,
			final MDKSocietyShareObject societyShareObject,
			final HttpCallBack httpCallBack, Activity activity) {
		// Types not listed fall to default and do nothing; a null type makes the enum switch throw
		// NullPointerException.
		switch (societyShareType) {

		case MDKSocietyShareTypeMomoFeed:
		case MDKSocietyShareTypeMomoUser:
		case MDKSocietyShareTypeMomoGroup:
			Share2mmUtil.getInstance().send2Momo(societyShareType,
					societyShareObject, httpCallBack, activity);
			break;
		case MDKSocietyShareTypeWechatFriend:
		case MDKSocietyShareTypeWechatTimeline:
			WechatShareManager.getInstance().share(societyShareType,
					societyShareObject, httpCallBack, activity);
			break;
		case MDKSocietyShareTypeWeiboContact:
		case MDKSocietyShareTypeWeiboRepost:
			Share2wbUtil.getInstance().share(societyShareType,
					societyShareObject, httpCallBack, activity);
			break;
		case MDKSocietyShareTypeSDKView:
			new SharePopupWindow(societyShareType, societyShareObject,
					httpCallBack, activity);
			break;
		default:
			break;
		}

	}

	/**
	 * 申请加好友
	 * 
	 * @param activity
	 * @param applyBeFriendsCallBack
	 * @param userID
	 * @throws MDKException
	 */
	public void applyBeFriends(Activity activity,
			HttpCallBack<Object> applyBeFriendsCallBack, String userID)
			throws MDKException {
		// The callback is checked, with its name and this method's label, before any task is
		// created.
		TaskErrorLogUtils.getInstance().callBackNullException(
				applyBeFriendsCallBack, "applyBeFriendsCallBack",
				"public_applyBeFriends");
		OperateTask<Object> task = new OperateTask<Object>(activity,
				applyBeFriendsCallBack, "applyBeFriendsCallBack",
				20, userID);
		task.executeTaskPool();
	}

	/**
	 * 意见反馈接口
	 * 
	 * @param activity
	 * @param feedbackCallBack
	 *            用户自定义的回调接口
	 * @param content
	 *            意见反馈的内容
	 * @param type
	 */
	public void feedback(Activity activity,
			HttpCallBack<Object> feedbackCallBack, String content, int type)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(feedbackCallBack,
				"feedbackCallBack", "public_feedback");
		OperateTask<Object> task = new OperateTask<Object>(activity,
				feedbackCallBack, "feedbackCallBack",
				19, content, type);
		task.executeTaskPool();
	}
    /**
     * Read by OperateTask.onSuccess for the question request and handed to the callback with the
     * list.
     */
    String bigInfo;
	/**
	 * 获取用户常见问题列表
	 * 
	 * @param activity
	 * @param getQustionListCallBack
	 * @throws MDKException
	 */
	public void getQustion(Activity activity,
			HttpCallBack<List<MDKQuestion>> getQustionListCallBack)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				getQustionListCallBack, "getQustionListCallBack",
				"public_getQustion");
		OperateTask<List<MDKQuestion>> task = new OperateTask<List<MDKQuestion>>(
				activity, getQustionListCallBack, "getQustionListCallBack",
				21);
		// Inside the personal-center activity the task is run through that activity's
		// execAsyncTask instead of the shared pool.
		if (activity != null && activity instanceof MDKNewPersionalCenterActivity) {
			((MDKNewPersionalCenterActivity) activity).execAsyncTask(task);
		} else {
			task.executeTaskPool();
		}
	}

	/**
	 * 获取反馈页面
	 * 
	 * @param activity
	 * @return
	 */
	public synchronized Intent getFeedbackActivityIntent(Activity activity) {
		// Same activity as the personal center, told apart only by the KEY_FRAGMENT extra set to
		// TYPE_FEEDBACK.
		Intent intent = new Intent();
		intent.setClass(activity, MDKNewPersionalCenterActivity.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT,
				MDKConstant.TYPE_FEEDBACK);
		return intent;
	}

	/**
	 * 内置广告时显示
	 * 
	 * @param activity
	 * @param params
	 */
	public void showAdWindow(Activity activity, final int params) {
		AdUtils.defaultAdUtils().showAd(activity, params);
	}

	/**
	 * 内置广告出现时使用
	 * 
	 * @param activity
	 */
	public void dissMissAdWindow(Activity activity) {
		AdPopupWindowUtils.defaultPopupWindow().dismisspopwindow(activity);
	}

}
