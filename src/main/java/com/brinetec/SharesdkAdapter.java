/*
 * Bridges a Cocos2d-x Lua game to ShareSDK so it can share to QZone, QQ, WeChat friends and WeChat
 * Moments, and reports each outcome back to a Lua function. registerActive must run before
 * registerSDK and before any share or toast, because they all rely on the stored activity.
 * registerHandler supplies the Lua callback. Each share method sets the shared busy flag and
 * builds the platform's parameters. It then either reports a missing client at once or hands the
 * share to the SDK, whose listener reports through executeCallBack, which clears the flag.
 * onResume turns a share that is still flagged busy into a cancel.
 */
package com.brinetec;

import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SharesdkAdapter {
	//cocos2d activity
	private static Cocos2dxActivity m_mainActivity = null;
	//callback
	private static int m_requestHandler = -1;
	//sharing
	private static boolean m_sharing = false;
	
	public static void registerActive(Cocos2dxActivity _content)
	{
		m_mainActivity = _content;
	}
	public static void registerSDK()
	{
		System.out.print("share sdk registered");
		ShareSDK.initSDK(m_mainActivity);
	}
	public static void registerHandler(int _callback)
	{
		m_requestHandler = _callback;
	}
	/**
	 * Packs a result as JSON with keys ret, msg and data and posts it to the Lua handler. The ret
	 * codes used here are 0 for success, 1 for failure or cancel, and 3 for client not installed.
	 * For example, ret 0 with null data yields ret 0, the message, and data as an empty string, so
	 * Lua always finds a data key.
	 */
	private static void executeCallBack(int _ret,final String _msg,JSONObject _data)
	{
		// Cleared even when no handler is registered, so a later onResume does not report the same
		// share again.
		m_sharing = false;
		if(m_requestHandler != -1)
		{
			JSONObject _dataJsonObject = new JSONObject();
			try{
				_dataJsonObject.put("ret", _ret);
				_dataJsonObject.put("msg", _msg);
				if(_data != null){
					_dataJsonObject.put("data", _data);
				}else{
					_dataJsonObject.put("data", "");
				}
				// Serialized into a final string so the GL-thread runnable can capture it.
				final String _finalstr = _dataJsonObject.toString();
				//the lua callback must run on the GL thread
				m_mainActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.v("executeCallBack", _finalstr);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_requestHandler,_finalstr);
					}
				});
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A non-empty title makes this a web-page share with a title link and a remote image. An empty
	 * title treats imageurl as a local file path instead. Text and site fields are set either way.
	 */
	public static void shareWebPageToQzone(String title,String titleurl,String text,String imageurl,String sitename,String siteurl)
	{
		System.out.println("cocos2d-x:share web page to qzone");
		m_sharing = true;
        QZone.ShareParams _sp = new QZone.ShareParams();  
        if(!title.isEmpty()){
	       _sp.setTitle(title); 
	       _sp.setTitleUrl(titleurl);
	       _sp.setImageUrl(imageurl);
        }else{
	       _sp.setImagePath(imageurl);
        }
        _sp.setText(text);  
        _sp.setSite(sitename);  
        _sp.setSiteUrl(siteurl);  
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);  
        // Without an installed client nothing is sent: the user sees a long toast and Lua gets
        // code 3 straight away.
        if(!qzone.isClientValid()){
        	SharesdkAdapter.showToast("请安装QQ客户端", 1);
        	SharesdkAdapter.executeCallBack(3, "请安装QQ客户端", null);
        }else{
        	// The listener is set before share so every outcome goes through executeCallBack;
        	// error and cancel both map to code 1 and differ only in msg.
        	qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Log.d("cocos","onError: qzone分享失败");
				SharesdkAdapter.executeCallBack(1, "分享失败", null);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Log.d("cocos","onComplete: qzone分享成功");
				SharesdkAdapter.executeCallBack(0, "分享成功", null);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				Log.d("cocos","onCancel: qzone分享取消");
				SharesdkAdapter.executeCallBack(1, "分享取消", null);
			}
		});
	     // 执行图文分享  
	     qzone.share(_sp);  
        }
	}
	/**
	 * Same flow as the QZone share, but the branch depends on titleurl. A non-empty titleurl gives
	 * a title, link, text and remote image share; an empty one sends only the local image at
	 * imageurl.
	 */
	public static void shareWebPageToQQ(String title,String titleurl,String text,String imageurl)
	{
		System.out.println("cocos2d-x:share web page to qq");
		m_sharing = true;
		QQ.ShareParams _sp = new QQ.ShareParams();
		if(!titleurl.isEmpty()){
	        _sp.setTitle(title);  
	        _sp.setTitleUrl(titleurl); // 标题的超链接  
	        _sp.setText(text);  
	        _sp.setImageUrl(imageurl);
		}else{
			 _sp.setImagePath(imageurl);
		}
		Platform qq = ShareSDK.getPlatform (QQ.NAME);
		if(!qq.isClientValid()){
			SharesdkAdapter.showToast("请安装QQ客户端", 1);
			SharesdkAdapter.executeCallBack(3, "请安装QQ客户端", null);
		}else{
			qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Log.d("cocos","onError: QQ分享失败");
					SharesdkAdapter.executeCallBack(1, "分享失败", null);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Log.d("cocos","onComplete: QQ分享成功");
					SharesdkAdapter.executeCallBack(0, "分享成功", null);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.d("cocos","onCancel: QQ分享取消");
					SharesdkAdapter.executeCallBack(1, "分享取消", null);
					}
				});
			qq.share(_sp);
		}
	}
	/**
	 * Picks the share type from the inputs. A non-empty titleurl gives a web page; otherwise a
	 * non-empty imageurl gives an image, set as both path and URL; otherwise plain text. Title and
	 * text are set in every case.
	 */
	public static void shareWebPageToPYQ(String title,String titleurl,String text,String imageurl)
	{
		System.out.println("cocos2d-x:share web page to PYQ");
		m_sharing = true;
		WechatMoments.ShareParams _sp = new WechatMoments.ShareParams(); 
		_sp.setTitle(title);  
		_sp.setText(text);
		if(!titleurl.isEmpty()){
			_sp.setShareType(Platform.SHARE_WEBPAGE);
			_sp.setUrl(titleurl);
			if(imageurl.isEmpty()){
				_sp.setImageUrl(titleurl);
				_sp.setImagePath(imageurl);
			}
		}else{
			if(!imageurl.isEmpty()){
				_sp.setShareType(Platform.SHARE_IMAGE);
				_sp.setImagePath(imageurl);
				_sp.setImageUrl(imageurl);
			}else{
				_sp.setShareType(Platform.SHARE_TEXT);
			}
		}
		Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
		if(!circle.isClientValid()){
			SharesdkAdapter.showToast("请安装微信客户端", 1);
			SharesdkAdapter.executeCallBack(3, "请安装微信客户端", null);
		}else{
			circle.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Log.d("cocos","onError: 朋友圈分享失败");
					SharesdkAdapter.executeCallBack(1, "分享失败", null);
					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Log.d("cocos","onComplete: 朋友圈分享成功");
					SharesdkAdapter.executeCallBack(0, "分享成功", null);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.d("cocos","onCancel: 朋友圈分享取消");
					SharesdkAdapter.executeCallBack(1, "分享取消", null);
					
				}
			});
			// 执行图文分享  
			circle.share(_sp);   
		}
	}
	/**
	 * Same parameter rules and reporting as the Moments share, but sent to a WeChat friend.
	 */
	public static void shareWebPageToWechat(String title,String titleurl,String text,String imageurl)
	{
		System.out.println("cocos2d-x:share web page to wechat");
		m_sharing = true;
		Wechat.ShareParams _sp = new Wechat.ShareParams(); 
		_sp.setTitle(title);  
		_sp.setText(text);
		if(!titleurl.isEmpty()){
			_sp.setShareType(Platform.SHARE_WEBPAGE);
			_sp.setUrl(titleurl);
			if(imageurl.isEmpty()){
				_sp.setImageUrl(titleurl);
				_sp.setImagePath(imageurl);
			}
		}else{
			if(!imageurl.isEmpty()){
				_sp.setShareType(Platform.SHARE_IMAGE);
				_sp.setImagePath(imageurl);
				_sp.setImageUrl(imageurl);
			}else{
				_sp.setShareType(Platform.SHARE_TEXT);
			}
		}
		Platform circle = ShareSDK.getPlatform(Wechat.NAME);
		if(!circle.isClientValid()){
			SharesdkAdapter.showToast("请安装微信客户端", 1);
			SharesdkAdapter.executeCallBack(3, "请安装微信客户端", null);
		}else{
			circle.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Log.d("cocos","onError: 微信好友分享失败");
					SharesdkAdapter.executeCallBack(1, "分享失败", null);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Log.d("cocos","onComplete: 微信好友分享成功");
					SharesdkAdapter.executeCallBack(0, "分享成功", null);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.d("cocos","onCancel: 微信好友分享取消");
					SharesdkAdapter.executeCallBack(1, "分享取消", null);
				}
			});
			circle.share(_sp);   
		}
	}
	/**
	 * Toasts must be shown from the UI thread, hence the post. _time goes straight to
	 * Toast.makeText, where 1 is LENGTH_LONG.
	 */
	private static void showToast(final String _msg,final int _time)
	{
		m_mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(m_mainActivity.getApplicationContext(),_msg,_time).show();  		
			}
		});
	}
	//onResume is called when returning to the game view.
	//if a share is still pending then, it is reported as canceled:
	//executeCallBack(1,"分享取消",null).
	public static void onResume()
	{
		if(SharesdkAdapter.m_sharing == true)
		{
			Log.d("cocos","onResume: qzone分享取消");
			SharesdkAdapter.executeCallBack(1, "分享取消", null);
		}
	}
}
