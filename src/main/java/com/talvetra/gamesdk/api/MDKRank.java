/*
 * Ranking and score queries. Each public method checks its callback, builds a RankTask whose
 * typeValue picks a RankHttpManager call (23 nearby, 24 area, 25 friends, 26 world, 28 scores for
 * one user, 39 scores for several users) and queues it on the task pool. The background step
 * stores the response in the task's result field; onSuccess hands that field to the callback, and
 * errors are only logged through TaskErrorLogUtils. Nearby and area requests also send needLoc and
 * the context, while friend and world requests send only score type and count.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.RankHttpManager;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;
import java.util.Map;

/**
 * 排行榜模块
 */
public class MDKRank {

	/**
	 * Constructors fill different subsets of fields and typeValue must agree with the one used,
	 * e.g. 28 needs userId and scoreTypes from the third constructor, while 23 and 24 need needLoc
	 * from the second.
	 */
	private class RankTask<T> extends BaseTask {

		T result = null;
		HttpCallBack<T> callBack = null;
		String backName = "";
		int typeValue = 0;

		int scoreType;
		boolean needLoc;
		int count;

		String userId;
		String[] userIds;
		String[] scoreTypes;

		/**
		 * Leaves needLoc false; used for friend and world lists, whose calls do not read it.
		 */
		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, int scoreType, int count) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.scoreType = scoreType;
			this.count = count;
		}

		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, int scoreType, boolean needLoc,
				int count) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.scoreType = scoreType;
			this.needLoc = needLoc;
			this.count = count;
		}

		/**
		 * Single-user form, used with selector 28.
		 */
		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, String userId, String[] scoreTypes) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.userId = userId;
			this.scoreTypes = scoreTypes;
		}

		/**
		 * Several-user form, used with selector 39.
		 */
		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, String[] userIds, String[] scoreTypes) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = type;
			this.userIds = userIds;
			this.scoreTypes = scoreTypes;
		}

		@Override
		protected void onTaskStart() {

		}

		@Override
		protected Void executeInBackground(Object... arg0) throws MDKException {
			// Every case casts the manager's return to T unchecked, so the caller's type argument
			// must match: MDKRankList for 23 to 26, Map<String, String> for 28, List<Map<String,
			// String>> for 39.
			switch (typeValue) {
			case 23:
				RankHttpManager nearbyRankListManager = new RankHttpManager();
				result = (T) nearbyRankListManager.getNearbyRankList(
						scoreType, needLoc, count, getContext());
				break;

			case 24:
				RankHttpManager areaRankListManager = new RankHttpManager();
				result = (T) areaRankListManager.getAreaRankList(scoreType,
						needLoc, count, getContext());
				break;

			case 25:
				RankHttpManager friendRankListManager = new RankHttpManager();
				result = (T) friendRankListManager.getFriendRankList(scoreType,
						count);
				break;

			case 26:
				RankHttpManager worldRankListManager = new RankHttpManager();
				result = (T) worldRankListManager.getWorldRankList(scoreType,
						count);
				break;

			case 28:
				RankHttpManager scoreListWithUserIDManager = new RankHttpManager();
				result = (T) scoreListWithUserIDManager.getScoreListWithUserID(
						userId, scoreTypes);
				break;

			case 39:
				RankHttpManager userRankListManager = new RankHttpManager();
				result = (T) userRankListManager.getScoreListWithUserIDs(userIds, scoreTypes);
				break;

			default:
				break;
			}
			// The result lives in the field and onSuccess ignores its parameter; an unmatched
			// typeValue leaves result null.
			return null;
		}

		@Override
		protected void onSuccess(Object result) {
			// A null callback is logged by name rather than thrown here.
			if (callBack != null)
				callBack.doSucess(this.result);
			else
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName,
						"MDKRankTask");
		}

		@Override
		protected void onError(Exception ex) {
			// No base error handling runs; the exception, task label, callback name and callback
			// all go to the error logger.
			TaskErrorLogUtils.getInstance().taskerrorLog(ex, "MDKRankTask",
					backName, callBack);
		}

		@Override
		protected void onTaskFinished() {

		};

	}

	/**
	 * 获取面前用户的附近排行榜
	 * 
	 * @param activity
	 * @param nearbyRankListCallBack
	 * @param scoreType
	 * @param needLoc
	 * @param count
	 * @throws MDKException
	 */
	public void getNearbyRankList(Activity activity,
			HttpCallBack<MDKRankList> nearbyRankListCallBack, int scoreType,
			boolean needLoc, int count) throws MDKException {
		// The callback check happens before the task exists, so a failure there queues nothing.
		TaskErrorLogUtils.getInstance().callBackNullException(
				nearbyRankListCallBack, "nearbyRankListCallBack",
				"public_getNearbyRankList");
		RankTask<MDKRankList> task = new RankTask<MDKRankList>(activity,
				nearbyRankListCallBack, "nearbyRankListCallBack",
				23, scoreType,
				needLoc, count);
		task.executeTaskPool();
	}

	/**
	 * 获取用户所在区域的排行榜
	 * 
	 * @param activity
	 * @param areaRankListCallBack
	 * @param scoreType
	 * @param needLoc
	 * @param count
	 * @throws MDKException
	 */
	public void getAreaRankList(Activity activity,
			HttpCallBack<MDKRankList> areaRankListCallBack, int scoreType,
			boolean needLoc, int count) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				areaRankListCallBack, "areaRankListCallBack",
				"public_getAreaRankList");
		RankTask<MDKRankList> task = new RankTask<MDKRankList>(activity,
				areaRankListCallBack, "areaRankListCallBack",
				24, scoreType, needLoc,
				count);
		task.executeTaskPool();
	}

	/**
	 * 获取用户好友排行榜
	 * 
	 * @param activity
	 * @param friendRankListCallBack
	 * @param scoreType
	 * @param count
	 * @throws MDKException
	 */
	public void getFriendRankList(Activity activity,
			HttpCallBack<MDKRankList> friendRankListCallBack, int scoreType,
			int count) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				friendRankListCallBack, "friendRankListCallBack",
				"public_getFriendRankList");
		RankTask<MDKRankList> task = new RankTask<MDKRankList>(activity,
				friendRankListCallBack, "friendRankListCallBack",
				25, scoreType, count);
		task.executeTaskPool();
	}

	/**
	 * 获取世界排行
	 * 
	 * @param activity
	 * @param worldRankListCallBack
	 * @param scoreType
	 * @param count
	 * @throws MDKException
	 */
	public void getWorldRankList(Activity activity,
			HttpCallBack<MDKRankList> worldRankListCallBack, int scoreType,
			int count) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				worldRankListCallBack, "worldRankListCallBack",
				"public_getWorldRankList");
		RankTask<MDKRankList> task = new RankTask<MDKRankList>(activity,
				worldRankListCallBack, "worldRankListCallBack",
				26, scoreType, count);
		task.executeTaskPool();
	}

	/**
	 * Sends selector 39 with both arrays as given; here the callback is the last parameter, unlike
	 * the other methods.
	 */
	public void batchGetScoreList(Activity activity, String[] userids, String[] socreTypes,
			HttpCallBack<List<Map<String, String>>> usersRankListCallBack) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				usersRankListCallBack, "usersdRankListCallBack",
				"public_getUserRankAndScore");
		RankTask<List<Map<String, String>>> task = new RankTask<List<Map<String, String>>>(activity,
				usersRankListCallBack, "getUserRankAndScore",
				39, userids, socreTypes);
		task.executeTaskPool();
	}
    
	/**
	 * 获取指定用户的各排行榜的成绩
	 * 
	 * @param activity
	 * @param scoreListWithUserIDCallBack
	 * @param userId
	 * @param scoreTypes
	 * @throws MDKException
	 */
	public void getScoreListWithUserID(Activity activity,
			HttpCallBack<Map<String, String>> scoreListWithUserIDCallBack,
			String userId, String[] scoreTypes) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(
				scoreListWithUserIDCallBack, "scoreListWithUserIDCallBack",
				"public_getScoreListWithUserID");
		// Selector 28 pairs one user id with the requested score types.
		RankTask<Map<String, String>> task = new RankTask<Map<String, String>>(
				activity, scoreListWithUserIDCallBack,
				"scoreListWithUserIDCallBack",
				28, userId,
				scoreTypes);
		task.executeTaskPool();
	}

	
}
