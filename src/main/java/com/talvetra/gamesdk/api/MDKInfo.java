/*
 * Turns each personal-info query into a background InfoTask. Each public method except
 * getPersonalInfo first passes its callback to TaskErrorLogUtils, then builds the task with a
 * numeric type and the query arguments and queues it. executeInBackground switches on that type,
 * calls PersionalInfoHttpManager and stores the answer in the result field, which notifySuccess
 * hands to the callback. Types 3, 7 and 22 have no case and end in an MDKException. Errors are
 * logged with the task's backName and reach BaseTask's own onError only when the task's context is
 * MDKNewPersionalCenterActivity.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;

/**
 * MomoSDK个人信息中心业务，请调用MomoSDK此类中的方法实现
 * 获取用户的个人信息
 *
 */
public class MDKInfo {
    /**
     * 加载用户自己的个人信息
     * @param context         调用页面的activity
     * @param persionaCallBack 返回结果
     * @throws MDKException
     */
    public void getPersonalInfo(Activity context, final HttpCallBack<MDKPersional> persionaCallBack) throws MDKException {
        // Type 1 takes no argument and goes through the four-argument constructor chain; unlike
        // the other entry points it does not pass its callback to callBackNullException first.
        new InfoTask<MDKPersional>(context, persionaCallBack, "persionalCallBack", 1).executeTaskPool();
    }

    /**
     * 根据momoid加载用户的个人信息
     * @param context         调用页面的activity
     * @param userCallBack 返回结果
     * @throws MDKException
     */
    public void getUserInfo(Activity context, final HttpCallBack<MDKUser> userCallBack,String momoid) throws MDKException {
    	// The callback, its name and an entry label go to callBackNullException before the task is
    	// built; each following method opens the same way.
    	TaskErrorLogUtils.getInstance().callBackNullException(userCallBack, "userCallBack", "public_getUserInfo");
		new InfoTask<MDKUser>(context, userCallBack, "userCallBack",2, momoid).executeTaskPool();
    }
    
    /**
     * 根据公会ID加载公会信息
     * @param context         调用页面的activity
     * @param groupCallBack 返回结果
     * @throws MDKException
     */
    public void getGroupInfo(Activity context, final HttpCallBack<MDKGroup> groupCallBack,String groupId) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(groupCallBack, "groupCallBack", "public_getGroupInfo");
		// Type 3 has no case in executeInBackground, so groupId is stored but this request ends in
		// the default branch's exception.
		new InfoTask<MDKGroup>(context, groupCallBack, "groupCallBack",3, groupId).executeTaskPool();
		
    }
    
    /**
     * 加载用户所加入进的公会列表
     * @param context         调用页面的activity
     * @param groupListCallBack 返回结果
     * @throws MDKException
     */
    public void getGroupList(Activity context, final HttpCallBack<List<MDKGroup>> groupListCallBack) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(groupListCallBack, "groupListCallBack", "public_getGroupList");
		new InfoTask<List<MDKGroup>>(context, groupListCallBack, "groupListCallBack",4).executeTaskPool();
    }
    
    /**
	 * 加载好友列表
	 * @param context 调用页面
	 * @param userListCallBack 结果
	 * @param authType
	 * @throws MDKException
	 */
    public void getFriendList(Activity context, final HttpCallBack<List<MDKUser>> userListCallBack,MDKAuthType authType) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(userListCallBack, "userListCallBack", "public_getFriendList");
		// The MDKAuthType argument selects the constructor that passes on to the full one with no
		// sex or time filter and zero index and count.
		new InfoTask<List<MDKUser>>(context, userListCallBack, "userListCallBack",5, authType).executeTaskPool();
    			
    }
    
    /**
     * 根据性别获取附近的玩家列表
     * @param context         调用页面的activity
     * @param nearbyListCallBack 返回结果
     * @param sexType
     * @param time
     * @param needLoc 更新坐标
     * @param index
     * @param count
     * @throws MDKException
     */
    public void getNearbyPlayerList(Activity context,
    								final HttpCallBack<List<MDKUser>> nearbyListCallBack,
    								MDKSexType sexType,
    								MDKTimeType time,
    								boolean needLoc,
    								int index,
    								int count) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(nearbyListCallBack, "nearbyListCallBack", "public_getNearbyPlayerList");
		// Type 6 passes needLoc, index and count to getNearbyPlayerList together with the task's
		// context.
		new InfoTask<List<MDKUser>>(context, nearbyListCallBack, "nearbyListCallBack",6, sexType,time,needLoc,index,count).executeTaskPool();
    }
    
    /**
     * 根据查询条件查询附近在线用户
     * @param context         调用页面的activity
     * @param nearbyUserListCallBack 返回结果
     * @param sex 
     * @param zodiac
     * @param constellation
     * @param startAge 开始年龄
     * @param endAge 结束年龄
     * @param minPopularLevel 开始人气值
     * @param maxPopularLevel 结束人气值
     * @param startTime 查询起始位置
     * @param rows 查询的条数
     * @param needLoc
     * @throws MDKException
     */
    public void getNearbyUserList(Activity context,
    								final HttpCallBack<List<MDKUserPop>> nearbyUserListCallBack,
    								MDKSexType sex,
    								MDKZodiacType zodiac,
    								MDKConstellationType constellation,
    								int startAge,
    								int endAge,
    								int minPopularLevel,
    								int maxPopularLevel,
    								int startTime,
    								int rows,
    								boolean needLoc
    								) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(nearbyUserListCallBack, "nearbyUserListCallBack", "public_getNearbyUserList");
		// startAge and endAge land in minAge and maxAge, and startTime and rows in index and
		// count; type 7 has no case, so this request ends in the default branch's exception.
		new InfoTask<List<MDKUserPop>>(context, nearbyUserListCallBack, "nearbyUserListCallBack", 7, sex, zodiac, constellation,startAge,endAge,minPopularLevel,maxPopularLevel,startTime,rows, needLoc).executeTaskPool();
		
	}
    
    /**
     * 获取用户列表
     * @param context          调用页面的activity
     * @param userInfoListCallBack 返回结果
     * @param momoIds
     * @throws MDKException
     */
    public void getUserList(Activity context,final HttpCallBack<List<MDKUser>> userInfoListCallBack,String[] momoIds) throws MDKException {
    	TaskErrorLogUtils.getInstance().callBackNullException(userInfoListCallBack, "userInfoListCallBack", "public_getUserList");
        // The whole id array is kept as userIds and sent in one getUserList request.
        new InfoTask<List<MDKUser>>(context, userInfoListCallBack, "userInfoListCallBack", 8, momoIds).executeTaskPool();
    }
    
    /**
	 * 异步获取用户Momoid
	 * @param context
	 * @param getPersonMomoIdCallBack 返回结果
	 * @throws MDKException
	 */
	public void getPersonMomoId(Activity context,
			final HttpCallBack<String> getPersonMomoIdCallBack)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(getPersonMomoIdCallBack, "getPersonMomoIdCallBack", "public_getPersonMomoId");
		InfoTask<String> task = new InfoTask<String>(context,
				getPersonMomoIdCallBack, "getPersonMomoIdCallBack", 22);
		// Inside MDKNewPersionalCenterActivity the activity runs the task through execAsyncTask;
		// from any other context it goes to the shared pool.
		if (context != null
				&& context instanceof MDKNewPersionalCenterActivity) {
			((MDKNewPersionalCenterActivity) context).execAsyncTask(task);
		} else {
			task.executeTaskPool();
		}
	}
    
    /**
     * One task class serves every query: the type code picks the request, and only the fields its
     * constructor sets matter, while the rest keep their defaults of null, false or 0.
     */
    private class InfoTask<T> extends BaseTask {

        // 用于记录task执行结果
        T result = null;
        // 用于记录task传入的callback
        HttpCallBack<T> callback = null;
        String backName = "";
        int typeValue = 0;
        
        String momoId = null;
        MDKAuthType authType = null;
        MDKSexType sexType = null;
        MDKTimeType timeType = null;
        MDKZodiacType zodiacType = null;
        MDKConstellationType constellationType = null;

        boolean needLoc;
        int index;
        int count;
        /**
         * Age bounds, set only by the nearby-user constructor.
         */
        int minAge, maxAge;
		int minPopularLevel;
		int maxPopularLevel;
        String[] userIds;

        public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type, MDKAuthType authType, MDKSexType sexType,
				MDKTimeType timeType, boolean needLoc, int index, int count) {
			super(context);
			this.callback = callBack;
			this.backName = backName;
			typeValue = type;
			this.authType = authType;
			this.sexType = sexType;
			this.timeType = timeType;
			this.needLoc = needLoc;
			this.index = index;
			this.count = count;
		}
		
		/**
		 * Constructor for the nearby-user query; index and count carry the start position and row
		 * count.
		 */
		public InfoTask(Context context, HttpCallBack<T> callBack,
				String backName, int type, MDKSexType sexType,
				MDKZodiacType zodiacType, MDKConstellationType constellationType,
				int minAge, int maxAge, int minPopularLevel, int maxPopularLevel,
				int index, int count, boolean needLoc) {
			super(context);
			this.callback = callBack;
            this.backName = backName;
            typeValue = type;
            this.sexType = sexType;
            this.zodiacType = zodiacType;
            this.constellationType = constellationType;
            this.minAge = minAge;
            this.maxAge = maxAge;
            this.minPopularLevel = minPopularLevel;
            this.maxPopularLevel = maxPopularLevel;
            this.needLoc =needLoc;
            this.index = index;
            this.count = count ;
		}
		
		public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type, String momoId) {
			super(context);
			this.callback = callBack;
            this.backName = backName;
            typeValue = type;
            this.momoId = momoId;
		}
		public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type, String[] momoIds) {
			super(context);
			this.callback = callBack;
            this.backName = backName;
            typeValue = type;
            this.userIds = momoIds;
		}
        public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type) {
            // The cast selects the MDKAuthType overload, since a bare null would match the String,
            // String[] and MDKAuthType constructors alike and not compile.
            this(context, callBack, backName, type, (MDKAuthType) null);
        }

        public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type, MDKAuthType authType) {
            // Passes on with no sex or time filter, needLoc false and zero index and count.
            this(context, callBack, backName, type, authType, null, null, false, 0, 0);
        }

        public InfoTask(Context context, HttpCallBack<T> callBack, String backName, int type, MDKSexType sexType, MDKTimeType timeType, boolean needLoc, int index, int count) {
            // authType is null here, so case 6 gets only the sex and time filters.
            this(context, callBack, backName, type, null, sexType, timeType, needLoc, index, count);
        }
        

        @Override
        protected void onTaskStart() {
        }

        @Override
        protected Void executeInBackground(Object... params) throws MDKException {

            // Each cast to T is unchecked, so a caller's callback type must match what the manager
            // method for that case returns.
            switch (typeValue) {
                case 1:
                    result = (T) new PersionalInfoHttpManager().getPersonalInfo();
                    break;
                case 2:
            		result = (T)new PersionalInfoHttpManager().getUserInfo(momoId);
                    break;
                case 4: 
                	result = (T) new PersionalInfoHttpManager().getGroupList();
                    break;
                case 5:
                	result = (T) new PersionalInfoHttpManager().getFriendList(authType);
            		break;
                case 6: 
                	result = (T) new PersionalInfoHttpManager().getNearbyPlayerList(sexType, timeType, needLoc, index, count, getContext());
            		break;
                case 8: 
                	result = (T) new PersionalInfoHttpManager().getUserList(userIds);
                    break;
                default:
                	// No request serves this type (3 group info, 7 nearby users, 22 momo id): the
                	// callback is told it failed rather than given a null result.
                	throw new MDKException(MDKError.CLIENT_OTHER, "不支持的请求类型 " + typeValue);
            }
            return null;
        }

        @Override
        protected void onTaskFinished() {
        }

        
        @Override
		protected void onError(Exception ex) {
        	// Every error is first logged with backName and the callback.
        	TaskErrorLogUtils.getInstance().taskerrorLog(ex, "MDKInfoTask", backName, callback);
        	// getContext is cast to Activity; every public method here passes an Activity.
        	Activity act = (Activity) getContext();
			// BaseTask's own error handling runs only for tasks whose context is
			// MDKNewPersionalCenterActivity; elsewhere the error goes only to taskerrorLog.
			if(act != null && act instanceof MDKNewPersionalCenterActivity){
				super.onError(ex);
			}
			
		}

         @SuppressWarnings("unchecked")
        @Override
        protected void onSuccess(Object t) {
            // The value passed in is ignored. The callback gets result as set in executeInBackground.
            notifySuccess((Void) t);
        }

        protected void notifySuccess(Void r) {
            // With no callback the success cannot be delivered, so the missing callback is logged
            // under backName instead.
            if (callback != null) {
                callback.doSucess(result);
            }else{
            	TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "MDKInfoTask");
            }
        }

    }
}
