/*
 * Shows the user's own forum posts page in a WebView and routes the page's client-launch and
 * detail requests to native screens. initNewView registers a WebViewInterface as "aobj",
 * configures the WebView with an extended user agent, adds an empty centred LinearLayout to the
 * root and POSTs the session fields. A progress dialog covers the load until onPageFinished.
 * gotoBro and processGoto do nothing here, while goToSDKClient and directGoto hand off to
 * GameCenterFlyHandler and the security-center detail screen. Back presses walk web history before
 * anything else.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.VersionInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;

import org.apache.http.util.EncodingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyTieba extends BaseFragment implements
		FragmentBackHandler, GotoCallback{

	private WebViewInterface jsInterface;

	private WebView webView;

	private RelativeLayout rootLayout;

	/**
	 * Read once when the fragment is constructed, using the SDK's context rather than the
	 * activity.
	 */
	private int appVersionCode = PackageUtils.getAppVersionCode(SDKKit
			.defaultkit().getContext(), "com.talvetra.momo");

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
	}

	@Override
	protected int getLayoutId () {
		return MResource.getIdByName(getActivity(), "layout",
				"mdk_fragment_my_tieba");
	}



	@Override
	protected void initNewView() {
		showProgressDialog("");

		rootLayout = this.findCachedView(MResource
				.getIdByName(getActivity(), "id", "layout_root"));

		webView = findCachedView(MResource.getIdByName(getActivity(),
				"id", "center_webview_layout"));

		// The bridge is in place before any page loads, since loadMyTiebaUrl runs only at the end
		// of initNewView.
		jsInterface = new WebViewInterface(this, webView, this);
		webView.addJavascriptInterface(jsInterface, "aobj");
		initWebView();

		RelativeLayout.LayoutParams tiebaLoadingParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tiebaLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// An empty wrap-content layout centred in the root view.
		LinearLayout tiebaLoading = new LinearLayout(getActivity());
		rootLayout.addView(tiebaLoading, tiebaLoadingParams);
		loadMyTiebaUrl();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void initWebView() {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);


		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAppCacheEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Appends to the WebView's default user agent rather than replacing it. The added segment
		// carries the SDK name, the SDK version code, the device model, the API level and the
		// market source in parentheses.
		String userAgent = webSettings.getUserAgentString();
		StringBuffer sb = new StringBuffer();
		sb.append(" momoGameWebView/").append(SDKKit.defaultkit().getSDKName()).append(" ")
				.append("Android/")
				.append(VersionInfo.MDKVersionCode).append(" ").append("(")
				.append(Build.MODEL + ";").append(" ")
				.append("Android " + Build.VERSION.SDK_INT + ";").append(" ")
				.append(SDKKit.defaultkit().getMarketSource()).append(")");

		webSettings.setUserAgentString(userAgent + sb.toString());
		MoMoLog.i("userAgent = " + webSettings.getUserAgentString());
		webView.setWebChromeClient(new JsDialogChromeClient());

		webView.setWebViewClient(new ErrorPageWebViewClient(
				"https://game.example/sdk/forum/mypost",getActivity()) {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				MoMoLog.i("failingUrl========" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("onPageStarted ur = " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("onPageFinished ur = " + url);
				// Clears the background colour and alpha so the fragment's layout shows behind the
				// page.
				webView.setBackgroundColor(0);
				webView.getBackground().setAlpha(0);
				webView.setVisibility(View.VISIBLE);
				dismissProgressDialog();
			}
		});
	}

	private void loadMyTiebaUrl() {
		// appid and gversion are sent as they are, and ua, token and redirect_uri go through
		// encodeValue. has_momo_client is 0 when getMomoVersion() returns -1 and 1 for any other
		// value.
		String postData = "client=android"
				+ "&appid="
				+ AuthManager.getInstance().getAppid()
				+ "&gversion="
				+ SDKKit.defaultkit().getGameVersion()
				+ "&ua="
				+ URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr())
				+ "&token="
				+ URLProcessUtil.encodeValue(AuthManager.getInstance().getToken())
				+ "&redirect_uri="
				+ URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl())
				+ "&is_user_center_v2=2"
				+ "&has_momo_client="
				+ (SDKKit.defaultkit().getMomoVersion() == -1 ? 0 : 1)+
				"&isVerticalScreen="+orientation;
		MoMoLog.i("mLoginUrl = https://game.example/sdk/forum/mypost");

		// reload calls this same method, so every reload re-sends the current token.
		webView.postUrl("https://game.example/sdk/forum/mypost",
				EncodingUtils.getBytes(postData, "base64"));
	}

	/**
	 * Requests from the page to open an external browser are ignored here.
	 */
	@Override
	public void gotoBro(String extra) {
	}

	@Override
	public void goToSDKClient(String extra) {
		MoMoLog.i("TAG", extra);
		String keyType = null;
		String keyUrl = null;
		String keyFramename = null;
		try {
			JSONObject tiebaObject = new JSONObject(extra);
			keyType = tiebaObject.optString("type");
			keyUrl = tiebaObject.optString("url");
			keyFramename = tiebaObject
					.optString("framename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure leaves type, url and framename null, and dispatch still runs with them.
		// Only a missing personal record returns early.
		MDKPersional persional = AuthManager.getInstance().getPersional();
		if (persional == null) {
			return;
		}
		// The handler receives the user's type and then the three parsed fields.
		GameCenterFlyHandler jumpToFlyPage = new GameCenterFlyHandler(this,
				persional.getUserType());
		jumpToFlyPage.dispatch(keyType, keyUrl, keyFramename);
	}

	@Override
	public void processGoto(String extra) {
	}

	@Override
	public void reload() {
		// Posted so the POST runs on the UI thread. There is no error flag here to clear.
		webView.post(new Runnable() {
			@Override
			public void run() {
				loadMyTiebaUrl();
			}
		});
	}

	@Override
	public void directGoto(String extra) {

		MoMoLog.i("directGoto = " + extra);
		String uri = null;
		try {
			JSONObject json = new JSONObject(extra);
			uri = json.optString("param");
			// Params shorter than 7 characters return early. At length 7 the result is empty, and
			// at length 10 characters 6 to 8 are kept.
			if (uri.length() < 7) {
				return;
			}
			// drop the 6-character prefix and the trailing character
			uri = uri.substring(6, uri.length() - 1);

			// Opens the extracted url in the security-center forum-detail fragment, started for
			// result with this fragment as the caller.
			Intent intent = new Intent(getActivity(), MDKActivitySecurityCenter.class);
			intent.putExtra(MDKConstant.KEY_FRAGMENT, MDKConstant.TYPE_CENTER_TIEBA_DETAIL);
			intent.putExtra("url", uri);

			JumpManager jump = new JumpManager();
			jump.startIntentForResult(intent, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		// No error check here: any web history is walked back first. Returning false leaves the
		// back press to the caller.
		if (webView.canGoBack()) {
			webView.goBack();
			MoMoLog.i("我的帖子goback");
			result = true;
		}
		return result;
	}
}
