/*
 * Starts a Weibo share from the share data in the launching intent, either as a post through the
 * SDK request or as a private message through shareMessageToWeiyou. It reports the outcome by
 * broadcasting "android.intent.action.WEIBOSHARE_RESULT" with code 0 for success, 1 for cancel or
 * 2 for failure, then finishes. Post results come back through onNewIntent and handleWeiboResponse
 * into onResponse. Private-message results arrive as an "extend_third_share_result" broadcast,
 * which the inner receiver handles. Images come from the bitmap held by the Share2wbUtil
 * singleton. The contactStarted flag, set in onStop and read in onResume, turns a return to this
 * screen with no result into a cancel.
 */
package com.talvetra.gamesdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.talvetra.gamesdk.api.Share2wbUtil;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareWebPageObject;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 进行微博分享的Activity 
 */
public class MDKActivityWeiboShareActivity extends BaseActivity implements IWeiboHandler.Response {
	
	
	/**私信分享结果接收器*/
	ShareResultReceiver shareResultReceiver;
	/** 微博Api主类 */
	private IWeiboShareAPI weiboShareApi = null;
	/**是否已离开当前页面去进行私信分享*/
	private boolean contactStarted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoMoLog.i("TAG", "微博分享activity onCreate");
		dispatchShare(savedInstanceState);
	}
	
	/**
	 * 调用相应的分享方法
	 *
	 */
	private void dispatchShare(Bundle savedInstanceState){
		// The app key comes from the "sharemomo" preferences file and defaults to an empty string.
		// Without a key no API object is created, and a failure result is broadcast before
		// anything else runs.
		String appkey = SharedPreferencesUtil.getStringValueOfFile(this, "app_key", "", "sharemomo");
		if(StringUtils.isEmpty(appkey)){
			finishWithFailure();
			return;
		}
		//微博分享
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, appkey);
		weiboShareApi.registerApp();
		// On recreation the launching intent is handed to the SDK so a response it carries can
		// reach onResponse. Dispatch then continues below with the same intent.
		if(savedInstanceState != null){
			weiboShareApi.handleWeiboResponse(getIntent(), this);
		}
		// A missing "type" extra reads as -1. Any type other than the two Weibo types starts no
		// share and sends no result from here.
		MDKSocietyShareType __type = MDKSocietyShareType.getMDKSocietyShareType(getIntent().getIntExtra("type", -1));
		if(__type == MDKSocietyShareType.MDKSocietyShareTypeWeiboRepost){
			MoMoLog.i("TAG", "发送信息到微博");
			SendMultiMessageToWeiboRequest request = buildWeiboMessage();
			weiboShareApi.sendRequest(this, request);
		}else if(__type == MDKSocietyShareType.MDKSocietyShareTypeWeiboContact){
			shareToContact();
		}

	}
	
	/**
	 * 创建微博消息请求
	 * 
	 * @return SendMultiMessageToWeiboRequest
	 */
	private SendMultiMessageToWeiboRequest buildWeiboMessage(){
		// Only the subclass of the share object decides the message content. Text gives a text
		// object alone. An image gives an image object plus a text object with the same content. A
		// web page gets a fresh GUID as its identify. An object of any other kind, or none, leaves
		// the message without media.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		MDKSocietyShareObject shareObject = getIntent().getParcelableExtra("object");
		if(shareObject instanceof MDKSocietyShareTextObject){
			MDKSocietyShareTextObject __shareObject = (MDKSocietyShareTextObject)shareObject;
			TextObject textObject = new TextObject();
			textObject.text = __shareObject.content;
			MoMoLog.i("TAG", "分享的文字为:"+textObject.text);
			weiboMessage.mediaObject = textObject;
		}else if(shareObject instanceof MDKSocietyShareImageObject){
			MDKSocietyShareImageObject __shareObject = (MDKSocietyShareImageObject)shareObject;
			ImageObject imageObject = new ImageObject();
			// The image is attached only when the singleton holds a bitmap; otherwise the image
			// object carries just its description.
			if(Share2wbUtil.getInstance().bitmap != null)
				imageObject.setImageObject(Share2wbUtil.getInstance().bitmap);
			imageObject.description = __shareObject.content;
			MoMoLog.i("TAG", "分享的图片为:"+Share2wbUtil.getInstance().bitmap);
			TextObject textObject = new TextObject();
			textObject.text = __shareObject.content;
			
			weiboMessage.mediaObject = imageObject;
			weiboMessage.textObject  = textObject;
		}else if(shareObject instanceof MDKSocietyShareWebPageObject){
			MDKSocietyShareWebPageObject __shareObject = (MDKSocietyShareWebPageObject)shareObject;
			WebpageObject webpageObject = new WebpageObject();
			webpageObject.identify		= Utility.generateGUID();
			webpageObject.title			= __shareObject.title;
			webpageObject.description	= __shareObject.description;
			if(Share2wbUtil.getInstance().bitmap != null)
				webpageObject.setThumbImage(Share2wbUtil.getInstance().bitmap);
			webpageObject.actionUrl		= __shareObject.url;
			webpageObject.defaultText	= __shareObject.content;
			
			TextObject textObject = new TextObject();
			textObject.text = __shareObject.content;
			
			weiboMessage.mediaObject = webpageObject;
			weiboMessage.textObject	= textObject;
		}
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction id is the current time in milliseconds as a decimal string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		return request;
	
	}
	
	/**
	 * 分享到微博好友
	 */
	private void shareToContact(){
		// The receiver is registered before the share is sent so the result broadcast cannot
		// arrive while nothing is listening.
		shareResultReceiver = new ShareResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("extend_third_share_result");
		registerReceiver(shareResultReceiver, filter);
		Bundle bundle = new Bundle();
		MDKSocietyShareObject shareObject = getIntent().getParcelableExtra("object");
		// Every object type puts its content under "shareDesc". Images and web pages add
		// "shareImage" bytes when a bitmap exists, and web pages also add "shareTitle" and
		// "shareUrl".
		if(shareObject instanceof MDKSocietyShareTextObject){
			MDKSocietyShareTextObject __shareObject = (MDKSocietyShareTextObject)shareObject;
			bundle.putString("shareDesc", __shareObject.content);
		}else if(shareObject instanceof MDKSocietyShareImageObject){
			MDKSocietyShareImageObject __shareObject = (MDKSocietyShareImageObject)shareObject;
			bundle.putString("shareDesc", __shareObject.content);
			if(Share2wbUtil.getInstance().bitmap != null)
				bundle.putByteArray("shareImage", ImageUtil.bmpToByteArray(Share2wbUtil.getInstance().bitmap, true));
		}else if(shareObject instanceof MDKSocietyShareWebPageObject){
			MDKSocietyShareWebPageObject __shareObject = (MDKSocietyShareWebPageObject)shareObject;
			if(Share2wbUtil.getInstance().bitmap != null)
				bundle.putByteArray("shareImage", ImageUtil.bmpToByteArray(Share2wbUtil.getInstance().bitmap, true));
			bundle.putString("shareTitle", __shareObject.title);
			bundle.putString("shareDesc", __shareObject.content);
			bundle.putString("shareUrl", __shareObject.url);
		}

		// The app name is read from the "other_token" preferences file, and "游戏" is used when it
		// is empty.
		String appName = SharedPreferencesUtil.getStringValueOfFile(this, "app_name", "", "other_token");
		if(StringUtils.isEmpty(appName)){
			bundle.putString("shareAppName", "游戏");
		}else{
			bundle.putString("shareAppName", appName);
		}
		bundle.putString("shareBackScheme", "weibo_"+AuthManager.getInstance().getScheme()+"://share");
		bundle.putString("share_from", "extend_share_570");
		weiboShareApi.shareMessageToWeiyou(this, bundle);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MoMoLog.i("TAG", "onNewIntent");
		// A post result returns to this activity as a new intent, and the SDK passes it on to
		// onResponse.
		weiboShareApi.handleWeiboResponse(intent, this);
	}

	/**
	 * 微博回调
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp!=null) {
			// Error code 0 maps to success, 1 to cancel and 2 to failure. Any other code, or a
			// null response, leaves the activity open with no result broadcast.
			switch (baseResp.errCode) {
			case 0:
				finishWithSuccess();
				MoMoLog.i("TAG", "微博分享成功");
				Log.i("TAG", "微博分享成功");
				break;
			case 1:
				finishWithCancel();
				MoMoLog.i("TAG", "微博分享取消");
				Log.i("TAG", "微博分享取消");
				break;
			case 2:
				MoMoLog.i("TAG", "微博分享失败");
				Log.i("TAG", "微博分享失败");
				finishWithFailure();
				
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The receiver may already have been unregistered by onResume or by the receiver itself,
		// so a second unregister throws IllegalArgumentException, which is ignored here.
		if(shareResultReceiver != null){
			try{
				unregisterReceiver(shareResultReceiver);
			}catch(IllegalArgumentException e){
				// already unregistered
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MoMoLog.i("TAG", "isConcactStart = " + contactStarted);
		// contactStarted is true here only after onStop, that is, once the user has left for the
		// other app and come back. If no result has cleared it by then, the share counts as
		// cancelled.
		if(contactStarted && shareResultReceiver!=null){
			Log.i("TAG", "返回游戏,得不到结果时取消");
			MoMoLog.i("返回游戏,得不到结果时取消");
			contactStarted = false;
			unregisterReceiver(shareResultReceiver); 
			finishWithCancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This is set on every stop, but onResume acts on it only when a receiver exists, which
		// happens only on the private-message path.
		contactStarted = true;
	}
	
	/**
	 * 返回分享成功
	 */
	private void finishWithSuccess(){
		// The three finish helpers differ only in the code they send. Each one clears the
		// singleton bitmap so the next share cannot reuse the image.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.WEIBOSHARE_RESULT");
		intent.putExtra("code", 0);
		sendBroadcast(intent);
		Share2wbUtil.getInstance().bitmap = null;
		finish();
	}
	
	/**
	 * 返回分享失败
	 */
	private void finishWithFailure(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.WEIBOSHARE_RESULT");
		intent.putExtra("code", 2);
		sendBroadcast(intent);
		Share2wbUtil.getInstance().bitmap = null;
		finish();
	}
	
	/**
	 * 取消分享 
	 */
	private void finishWithCancel(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.WEIBOSHARE_RESULT");
		intent.putExtra("code", 1);
		sendBroadcast(intent);
		Share2wbUtil.getInstance().bitmap = null;
		finish();
	}
	
	/**
	 * 私信分享结果回调
	 */
	class ShareResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only resultCode fixes the reported code. 0 maps to success and 1 to failure. 2 maps
			// to cancel and finishes at once, leaving the unregister to onDestroy.
			Bundle bundle = intent.getExtras();
			Intent _share_intent = new Intent();	//返回值Intent
			_share_intent.setAction("android.intent.action.WEIBOSHARE_RESULT");
			if(bundle != null){
				int resultCode = bundle.getInt("resultCode", -1);
				Log.i("TAG", "resultCode = " + resultCode);
				int actionCode = bundle.getInt("actionCode", -1);
				switch (resultCode) {
				case 0:
					contactStarted = false;
					_share_intent.putExtra("code", 0);
					break;
				case 1:
					contactStarted = false;
					_share_intent.putExtra("code", 2);
					break;
				case 2:
					contactStarted = false;
					_share_intent.putExtra("code", 1);
					MoMoLog.i("TAG", "分享私信返回键---");
					sendBroadcast(_share_intent);
					finish();
					return;
				default:
					MoMoLog.i("TAG", "分享私信返回键-default--");
					break;
				}
				// An actionCode of 0 or 1 unregisters, broadcasts and finishes. With any other
				// actionCode the activity finishes only when resultCode was 0 or 1. For example,
				// resultCode 1 with no actionCode still sends code 2, while resultCode -1 with no
				// actionCode sends nothing and keeps waiting.
				switch (actionCode) {
				case 0:	//回调至APP
					MoMoLog.i("TAG", "分享私信成功,并返回APP---");
					contactStarted = false;
					unregisterReceiver(shareResultReceiver); 
					sendBroadcast(_share_intent);
					finish();
					break;
				case 1:	//留在微博
					MoMoLog.i("TAG", "分享私信成功,留在微博");
					contactStarted = false;
					unregisterReceiver(shareResultReceiver); 
					sendBroadcast(_share_intent);
					finish();
					break;
				default:
					MoMoLog.i("TAG", "分享私信返回键");
					if(resultCode == 0 || resultCode == 1){
						unregisterReceiver(shareResultReceiver); 
						sendBroadcast(_share_intent);
						finish();
					}
					break;
				}
			}else{
				// A broadcast with no extras is reported as a failure.
				contactStarted = false;
				_share_intent.putExtra("code", 2);
				unregisterReceiver(shareResultReceiver); 
				sendBroadcast(_share_intent);
				finish();
			}
		
		}
	}
}
