/*
 * Shows a message-center web page inside a fragment and turns requests from that page into native
 * navigation. initNewView wires the title bar and back button and calls initWebView, which
 * configures the WebView and also issues the POST carrying the user's id and session fields. It
 * then registers a WebViewInterface as "aobj" so page script can call the GotoCallback methods
 * below. The pageError flag is set by the WebViewClient on a load error and cleared by reload, and
 * it decides whether back steps through web history or leaves the screen. onDestroy detaches the
 * bridge and destroys the WebView.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMsgCenter extends BaseFragment implements
		FragmentBackHandler, GotoCallback{

	private WebViewInterface jsInterface;

	private WebView webView;


	private View titleBar;
	private RelativeLayout rootLayout;


	/**
	 * Set on any load error and cleared only in reload. While it is true, both the title-bar back
	 * button and onBackPressed skip web history.
	 */
	private boolean pageError = false;


	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
	}

	@Override
	protected int getLayoutId () {
		return MResource.getIdByName(getActivity(), "layout",
				"mdk_msgcenter_layout");

	}





	@Override
	protected void initNewView() {
		// The dialog stays up until onPageFinished in the WebViewClient dismisses it.
		showProgressDialog("");
		rootLayout = this.findCachedView(MResource
				.getIdByName(getActivity(), "id", "mdk_msg_center_layout"));
		titleBar = this.findCachedView(MResource.getIdByName(getActivity(),
				"id", "mdk_title"));
		RelativeLayout backImage = (RelativeLayout) this
				.findCachedView(MResource.getIdByName(getActivity(), "id",
						"titlebar_back_btn"));

		TextView title = this.findCachedView(MResource.getIdByName(
				getActivity(), "id", "title_name_tv"));

		title.setText("消息中心");

		webView = this.findCachedView(MResource.getIdByName(
				getActivity(), "id", "mdk_msgcenter_webview"));

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same rule as onBackPressed: go back in web history only when there
				// is history and no error has been seen. Otherwise pop the fragment or finish the
				// activity.
				if (webView.canGoBack() && !pageError) {
					webView.goBack();
				} else {
					FragmentMsgCenter.super.popOrFinish();
				}
			}
		});

		// initWebView already starts the POST, so the "aobj" bridge is added just after the load
		// is issued. It stays registered until onDestroy removes it.
		initWebView();
		jsInterface = new WebViewInterface(this, webView, this);
		webView.addJavascriptInterface(jsInterface, "aobj");

		HandyBackView btn = findCachedView(MResource
				.getIdByName(getActivity(), "id", "btn_back"));
		btn.setColor(0xff000000);
		WebViewFullScreenUtils.assistActivity(getActivity());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void initWebView() {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowContentAccess(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setAllowFileAccess(true);
		// File URLs may be loaded, but script on a file page cannot read other file URLs.
		webSettings.setAllowFileAccessFromFileURLs(false);
		// Mixed-content mode exists only from API 21, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebChromeClient(new JsDialogChromeClient());

		// Each override calls super first, so ErrorPageWebViewClient's behaviour is kept. The
		// overrides add only the error flag and the end-of-load UI changes.
		webView.setWebViewClient(new ErrorPageWebViewClient(
				"https://game.example/sdk/forum/message", getActivity()) {
			@Override
			public void onReceivedError(WebView webView, int errorCode,
					String description, String failingUrl) {
				pageError = true;
				super.onReceivedError(webView, errorCode, description,
						failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibility(View.VISIBLE);
				dismissProgressDialog();
			}
		});

		loadMsgCenterUrl();

	}

	private void loadMsgCenterUrl() {
		// Builds a form-style body in which each dynamic value passes through
		// URLProcessUtil.encodeValue and the constant fields are literal. The screen orientation
		// is appended last as isVerticalScreen.
		String postData = "userid=" + URLProcessUtil.encodeValue(getUserId()) + "&client=android"
				+ "&faq_version=2" + "&appid="
				+ URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) + "&gversion="
				+ URLProcessUtil.encodeValue(SDKKit.defaultkit().getGameVersion()) + "&ua="
				+ URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()) + "&appid="
				+ URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) + "&token="
				+ URLProcessUtil.encodeValue(AuthManager.getInstance().getToken())+
				"&isVerticalScreen="+orientation;

		MoMoLog.i("mLoginUrl = https://game.example/sdk/forum/message");

		// reload calls this same method, so every reload re-sends the current token and user id.
		webView.postUrl("https://game.example/sdk/forum/message",
				EncodingUtils.getBytes(postData, "base64"));
	}

	private String getUserId() {
		return AuthManager.getInstance().getPersional().getUserId();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when a web-history step was taken. False leaves the back press to the
		// caller.
		boolean result = false;
		if (webView != null && webView.canGoBack() && !pageError) {
			webView.goBack();
			MoMoLog.i("消息中心goback");
			result = true;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView is nulled at the end, so a repeated call does nothing.
		if (webView != null) {
			// Children are removed and the "aobj" bridge is detached before destroy().
			// removeJavascriptInterface exists from API 11, hence the guard.
			webView.removeAllViews();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.removeJavascriptInterface("aobj");
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void reload() {
		// Posted to the WebView's queue, so the flag reset and the new POST run on the UI thread
		// whichever thread calls reload.
		webView.post(new Runnable() {
			@Override
			public void run() {
				pageError = false;
				loadMsgCenterUrl();
			}
		});
	}

	@Override
	public void gotoBro(String extra) {
		try {
			// Only the "url" member is used. optString yields "" when it is missing, so nothing
			// opens and the dropzone stays.
			String value = new JSONObject(extra).optString("url");
			if (!StringUtils.isEmpty(value)) {
				Intent browerIntent = SDKKit.defaultkit()
						.getDefaultBrowserApp(getActivity(), value);
				startActivity(browerIntent);
				MsgManager.getDefaultMsgManager(getActivity()).hideDropzone();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void goToSDKClient(String extra) {
		MoMoLog.i("消息中心点击item  goToMomoClient ==== " + extra);
		try {
			JSONObject tiebaObject = new JSONObject(extra);
			// When the SDK game center is supported, the page's url and framename go to
			// openGameCenter. Otherwise the user is sent to the security center's quick-login tips
			// screen.
			if (AuthManager.getInstance().isSupportGameSDK()) {
				openGameCenter(tiebaObject.optString("url"),tiebaObject.optString("framename"));
			} else {
				JumpManager jump = new JumpManager();
				jump.openSecurityCenterWithQuickLogin(this, false, -1,
						MDKConstant.TYPE_TIPS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processGoto(String extra) {
		MoMoLog.i("消息详情 processGoto = " + extra);
		if(StringUtils.isEmpty(extra)){
			return;
		}
		String param = null;
		String type = null;
		String title = null;
		String content = null;
		String phone = null;
		try {
			JSONObject json = new JSONObject(extra);
			param = json.optString("param");
			// strip the enclosing characters and split the fields on '|'
			String verifyStr = param.substring(1, param.length() - 1).trim();
			// The split pattern is escaped because split takes a regex. For example, param
			// "(goto|updatePwd|hi|p)" becomes "goto|updatePwd|hi|p", which yields type, title,
			// content and phone.
			String[] mypairs = verifyStr.split("\\|");
			MoMoLog.i("解析出来后的参数数组 " + mypairs.length);
			type = mypairs[0];
			title = mypairs[1];
			content = mypairs[2];
			phone = mypairs[3];

			// Either a "goto" type or an "updatePwd" title opens the change-password screen,
			// passing the phone and content fields and the localized set-password label.
			if (type.equals("goto") || title.equals("updatePwd")) {
				JumpManager jump = new JumpManager();
				jump.openSecurityCenterWithMessage(MDKConstant.TYPE_CHANGE_PASSWORD,phone,content,getString(MResource.getIdByName(getActivity(), "string", "mdk_set_pwd")),this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void directGoto(String extra) {
		MoMoLog.i("directGoto = " + extra);
		String uri = null;
		try {
			JSONObject json = new JSONObject(extra);
			uri = json.optString("param");
			// Shorter params return early. At length 7 the result is an empty string, and at
			// length 11 characters 6 to 9 are kept.
			if (uri.length() < 7) {
				return;
			}
			// drop the 6-character prefix and the trailing character
			uri = uri.substring(6, uri.length() - 1);

			// The extracted url opens in the security-center activity's forum-detail fragment,
			// started for result through JumpManager with this fragment as the caller.
			Intent intent = new Intent(getActivity(), MDKActivitySecurityCenter.class);
			intent.putExtra(MDKConstant.KEY_FRAGMENT, MDKConstant.TYPE_CENTER_TIEBA_DETAIL);
			intent.putExtra("url", uri);

			JumpManager jump = new JumpManager();
			jump.startIntentForResult(intent, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void openGameCenter(String url,String framename) {
		// An implicit intent matched by action. key_source marks the launch as coming from this
		// SDK.
		Intent intent = new Intent("com.talvetra.momo.action.GAMECENTER");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String key_params_string = buildGameCenterParams(url,framename);
		intent.putExtra("key_params_string", key_params_string);
		intent.putExtra("key_source",
				"isFromGameSdk");

		startActivity(intent);
	}

	/**
	 * Puts frameName and url into a JSON object, then URL-encodes its text as UTF-8, so quotes,
	 * braces and colons become percent escapes and spaces become '+'. If UTF-8 encoding fails, an
	 * empty string is returned.
	 */
	protected String buildGameCenterParams(String url,String framename) {

		JSONObject paramJSON = new JSONObject();
		try {
			paramJSON.put("frameName", framename);
			paramJSON.put("url", url);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String params = paramJSON.toString();
		try {
			params = URLEncoder.encode(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			params = "";
		}
		return params;
	}

	void setTitleBarVisible(final boolean visible) {
		// Visibility changes run on the UI thread, so callers on any thread may use this. Nothing
		// happens while titleBar is still null.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (titleBar != null && !visible) {
					titleBar.setVisibility(View.GONE);
				} else if (titleBar != null && visible) {
					titleBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}



}
