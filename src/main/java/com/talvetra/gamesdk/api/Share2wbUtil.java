/*
 * Starts MDKActivityWeiboShareActivity for text, image and web page objects, after checking a
 * stored switch and that a client package is installed, and returns the outcome through a
 * broadcast receiver. Each share method records the type and context in the singleton and
 * registers a new WeiboResultReceiver on the application context, holding the caller's callback.
 * It then starts the activity with the object and the type flag. Bitmaps travel through the public
 * bitmap field rather than the intent. The receiver turns the broadcast code into success, cancel
 * or failure and unregisters itself.
 */
package com.talvetra.gamesdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import com.talvetra.gamesdk.activity.MDKActivityWeiboShareActivity;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareWebPageObject;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

public class Share2wbUtil {
	
	/**
	 * Type of the latest share; the receiver reads it to decide whether a broadcast applies.
	 */
	private MDKSocietyShareType shareType;
	/**
	 * Image or thumbnail of the latest share, taken off the object before it goes into the intent;
	 * nothing here resets it.
	 */
	public Bitmap bitmap = null;
	/**
	 * Context of the latest share; registerResultReceiver uses it, so each share method sets it
	 * before registering.
	 */
	private Context context;
	private WeiboResultReceiver receiver;

	private Share2wbUtil() {
	}

	public static Share2wbUtil getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		private static Share2wbUtil instance = new Share2wbUtil();
	}
	
	void share(MDKSocietyShareType type,
			MDKSocietyShareObject object, HttpCallBack callBack, Context context) {
		// Same switch rule as the other share util: a value of 1, also the default, fails with
		// CLIENT_SHARE_TRANGLE_CLOSE.
		if (SharedPreferencesUtil.getIntValueOfFile(context,
				"share_weibo", 1,
				"sharemomo") == 1) {
			callBack.doFailure(new MDKException(
					MDKError.CLIENT_SHARE_TRANGLE_CLOSE,
					"分享开关关闭,请打开后台开关"),
					MDKError.CLIENT_SHARE_TRANGLE_CLOSE);
			return;
		}
		
		// Fails with CLIENT_VERSION_ERROR when that package is missing, before any receiver is
		// registered.
		if (!PackageUtils.isPkgInstalled(context, "com.sina.weibo")) {
			callBack.doFailure(new MDKException(
					MDKError.CLIENT_VERSION_ERROR,
					"未安装对应客户端或者客户端版本过低"),
					MDKError.CLIENT_VERSION_ERROR);
			return;
		}
		
		switch(type) {

		// Repost accepts all three object kinds; an object of another class, and any type with no
		// case, returns without calling the callback.
		case MDKSocietyShareTypeWeiboRepost:
			if (object instanceof MDKSocietyShareTextObject) {
				MDKSocietyShareTextObject obj = (MDKSocietyShareTextObject) object;
				shareText(type, obj, callBack, context);
			} else if (object instanceof MDKSocietyShareImageObject) {
				MDKSocietyShareImageObject obj = (MDKSocietyShareImageObject) object;
				shareImage(type, obj, callBack, context);
			} else if (object instanceof MDKSocietyShareWebPageObject) {
				MDKSocietyShareWebPageObject obj = (MDKSocietyShareWebPageObject) object;
				shareWebPage(type, obj, callBack, context);
			}
			break;
		case MDKSocietyShareTypeWeiboContact:
			if (object instanceof MDKSocietyShareWebPageObject) {
				MDKSocietyShareWebPageObject obj = (MDKSocietyShareWebPageObject) object;
				shareWebPage(type, obj, callBack, context);
			} else {
				callBack.doFailure(
						new MDKException(
								40904,
								"暂不支持该分享类型"),
						40904);
			}
			break;
		}
	}

	private void shareText(MDKSocietyShareType type,
			MDKSocietyShareTextObject object, HttpCallBack callBack,
			Context context) {
		this.shareType = type;
		this.context = context;		
		registerResultReceiver(callBack);
		Intent intent = new Intent(context, MDKActivityWeiboShareActivity.class);
		intent.putExtra("object", object);
		intent.putExtra("type", type.getSocietyTypeFlag());
		context.startActivity(intent);
	}

	private void shareImage(MDKSocietyShareType type,
			MDKSocietyShareImageObject object, HttpCallBack callBack,
			Context context) {
		this.shareType = type;
		this.context = context;		
		registerResultReceiver(callBack);
		// the bitmap is handed over through the singleton instead of the intent
		if (object.bitmapImage != null) {
			// Nulling the field on the caller's own object keeps the Bitmap out of the extras, so
			// the caller sees bitmapImage as null afterwards.
			getInstance().bitmap = object.bitmapImage;
			object.bitmapImage = null;
		}
		Intent intent = new Intent(context, MDKActivityWeiboShareActivity.class);
		intent.putExtra("object", object);
		intent.putExtra("type", type.getSocietyTypeFlag());
		context.startActivity(intent);
	}
	
	private void shareWebPage(MDKSocietyShareType type,
			MDKSocietyShareWebPageObject object, HttpCallBack callBack,
			Context context) {
		this.shareType = type;
		this.context = context;	
		registerResultReceiver(callBack);
		// Same hand-off as shareImage, using the thumbnail.
		if (object.thumbImage != null) {
			getInstance().bitmap = object.thumbImage;
			object.thumbImage = null;
		}
		Intent intent = new Intent(context, MDKActivityWeiboShareActivity.class);
		intent.putExtra("object", object);
		intent.putExtra("type", type.getSocietyTypeFlag());
		context.startActivity(intent);
	}
	
	private void registerResultReceiver(HttpCallBack callBack) {
		// Only one receiver is kept: a pending one is unregistered first, so an earlier share's
		// callback is never called.
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
		}
		receiver = new WeiboResultReceiver();
		receiver.setCallBack(callBack);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.WEIBOSHARE_RESULT");
		context.getApplicationContext().registerReceiver(receiver, filter);
	}
	
	private class WeiboResultReceiver extends BroadcastReceiver {
		
		private HttpCallBack callBack;
		
		public void setCallBack(HttpCallBack callBack) {
			this.callBack = callBack;
		}
		
		@Override 
		public void onReceive(Context context, Intent intent) 
		{
			
			String action = intent.getAction();
			// Acts only when the latest type is MDKSocietyShareTypeWechatFriend or
			// MDKSocietyShareTypeWechatTimeline. Code 0 succeeds, -2 cancels, and any other code
			// fails, including the -1 default when the extra is absent.
			if(!StringUtils.isEmpty(action) && action.equals("android.intent.action.WXSHARE_RESULT")) 
			{
				switch(shareType) {
				case MDKSocietyShareTypeWechatFriend:
				case MDKSocietyShareTypeWechatTimeline:
					int code = intent.getIntExtra("code", -1);

					Log.i("TAG", "微博分享结果 = " );
					if (code == 0) {
						callBack.doSucess(null, "");
					} else if (code == -2) {
						callBack.doCancel();
					} else {
						callBack.doFailure(new MDKException(), code);
					}

					context.unregisterReceiver(receiver);
					break;
				}

			} else if(!StringUtils.isEmpty(action) && action.equals("android.intent.action.WEIBOSHARE_RESULT")) {
				
				// For the two types that register here, 0 succeeds, 1 cancels, and any other code,
				// including the default -1, fails with that code.
				switch(shareType) {
				case MDKSocietyShareTypeWeiboContact:
				case MDKSocietyShareTypeWeiboRepost:				
				
					int code = intent.getIntExtra("code", -1);

					Log.i("TAG", "微博分享结果" );
					if (code == 0) {
						callBack.doSucess(null, "");
					} else if (code == 1) {
						callBack.doCancel();
					} else {
						callBack.doFailure(new MDKException(), code);
					}
					context.unregisterReceiver(this);
					// Clearing the field stops the next registerResultReceiver from unregistering
					// this receiver again, which Android rejects with IllegalArgumentException.
					receiver = null;
					break;
				}
			}
			
		}
	}
}
