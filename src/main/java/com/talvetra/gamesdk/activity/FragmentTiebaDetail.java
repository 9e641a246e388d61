/*
 * Shows a web page inside a WebView by POSTing the signed-in session's parameters to the "url"
 * argument, and exposes a JavaScript bridge to the page under the name "aobj". initNewView wires
 * the bridge, configures the WebView (user agent, JavaScript dialogs, downloads, navigation), then
 * calls loadPostUrl. Requests from the page come back through the GotoCallback methods;
 * goToSDKClient sets needReload, which onResume consumes to refresh the page once. Back presses
 * and lifecycle events (pause, destroy, saved state, activity results) are passed on to the
 * WebView or to the bridge object.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.VersionInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTiebaDetail extends BaseFragment implements FragmentBackHandler, GotoCallback {

	/**
	 * Set by goToSDKClient when it launches the game center, and cleared by onResume after one
	 * reload.
	 */
	private boolean needReload = false;

	/**
	 * 1 in portrait and 0 otherwise; it is sent to the server as isVerticalScreen on every load.
	 */
	protected int verticalScreen;

	private WebView webView = null;
	private String url;

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_community");
	}

	private WebViewInterface webViewInterface;

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void initNewView() {
		url = getArguments().getString("url");

		// The orientation is read once here, so a later rotation does not change the value posted
		// on reload.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			verticalScreen = 1;
		} else {
			verticalScreen = 0;
		}
		RelativeLayout mLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "layout_root"));

		webView = findCachedView(MResource.getIdByName(getActivity(), "id", "webview"));
		// The bridge must exist before configureWebView runs, because that method installs a
		// callback on webViewInterface and would fail on null.
		webViewInterface = new WebViewInterface(this, webView, this);
		webView.addJavascriptInterface(webViewInterface, "aobj");
		configureWebView(webView);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// An empty, wrap-content container centered in the root layout.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(progressParams);
		mLayout.addView(layout);
		MoMoLog.i("初始化webview ");
		loadPostUrl();
		WebViewFullScreenUtils.assistActivity(getActivity());
	}

	private void loadPostUrl() {
		// Text values are URL-encoded and numbers are inserted as they are; has_momo_client is 1
		// whenever getMomoVersion() returns anything other than -1, so version 0 still counts as
		// present.
		String postData = String.format("client=android&appid=%s&gversion=%d&ua=%s&token=%s&userType=%d&redirect_uri=%s&is_user_center_v2=2&has_momo_client=%d&isVerticalScreen=%d",
				URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()), SDKKit.defaultkit().getGameVersion(), URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()), URLProcessUtil.encodeValue(AuthManager.getInstance().getToken()),
				AuthManager.getInstance().getPersional().getUserType().getFlag(), URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl()),
				SDKKit.defaultkit().getMomoVersion() != -1 ? 1 : 0, verticalScreen);
		MoMoLog.i("url = " + url);
		// the token is masked so it does not end up in the log
		MoMoLog.i("postData = " + postData.replaceAll("token=[^&]*", "token=***"));
		webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void configureWebView(WebView webView) {
		// Cookies are cleared before any page loads, so the POST does not carry cookies left over
		// from an earlier session.
		SDKKit.defaultkit().clearCookies(getActivity());
		WebSettings webSettings = webView.getSettings();

		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		// 不允许https页面加载http混合内容
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		String ua = webSettings.getUserAgentString();

		StringBuffer sb = new StringBuffer();
		// Appends " momoGameWebView/<SDK name> Android/<SDK version code> (<device model>; Android
		// <API level>; <market source>)" to the WebView's default user agent, which lets the page
		// recognize the SDK container.
		sb.append(" momoGameWebView" + "/").append(SDKKit.defaultkit().getSDKName()).append(" ").append("Android/").append(VersionInfo.MDKVersionCode).append(" ").append("(")
				.append(Build.MODEL + ";").append(" ").append("Android " + android.os.Build.VERSION.SDK_INT + ";").append(" ").append(SDKKit.defaultkit().getMarketSource()).append(")");

		webSettings.setUserAgentString(ua + sb.toString());

		MoMoLog.i("userAgent = " + webSettings.getUserAgentString());

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				final MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.setBlockKeyCode(true);
				mAlertDialog.customViewDialog(message);
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				final MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setBlockKeyCode(true);
				mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
					@Override
					public void onConfirmListener() {
						result.confirm();
					}
				});

				mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});

				AlertDialog builder = mAlertDialog.customViewDialog(message);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final android.webkit.JsPromptResult result) {
				final MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setCancelable(false);

				mAlertDialog.setBlockKeyCode(true);

				final EditText et = new EditText(view.getContext());
				et.setSingleLine();

				et.setText(defaultValue);
				mAlertDialog.customViewDialog(et, "提示", message);
				mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

					@Override
					public void onConfirmListener() {
						result.confirm(et.getText().toString());
					}
				});

				mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				super.onReceivedTitle(view, title);
				MoMoLog.i("title=======" + title);

			}
		});

		webView.setDownloadListener(new DownloadListener() {
			// Downloads are not saved by the WebView; the link is passed to whichever app handles
			// ACTION_VIEW for it.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new ErrorPageWebViewClient(FeedbackUrls.SHOW_FIRST_PAGE_URL, getActivity()) {

			@Override
			public void onReceivedError(final android.webkit.WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				// The progress dialog stays up from the start of each page load until
				// onPageFinished dismisses it.
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("on page started" + ", url = " + url);

				showProgressDialog("");

			}

			@Override
			public void onPageFinished(final android.webkit.WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished" + ", url = " + url);
				dismissProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final String url) {
				MoMoLog.i("override url loading" + ", url = " + url);
				// The bridge stays with the site of the post: other pages open in the browser.
				if (!URLProcessUtil.isSameSite(FragmentTiebaDetail.this.url, url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						MoMoLog.i("no activity for url = " + url);
					}
					// Returning true marks an off-site link as handled even when no app could open
					// it, so the WebView never loads it; returning false lets same-site links load
					// in place.
					return true;
				}
				return false;
			}

		});
		webViewInterface.setWebJavaScriptCallback(new WebViewInterface.WebJavaScriptCallback() {

			@Override
			public void onJsInit(boolean actionBtnEnabled, boolean shareBtnEnabled, boolean refreshBtnEnabled) {

			}

			@Override
			public void onShareInit(String linkUrl, String picUrl, String textContent) {

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Bridge state is saved together with the fragment's own state, so the bridge can restore
		// it when the fragment is recreated.
		webViewInterface.onSaveInstanceState(outState);

	}
	@Override
	public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		super.onActivityResultReceived(requestCode, resultCode, data);
		webViewInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// Back goes through the WebView's history first; false is returned only when there is no
		// history, which leaves the back press to the host.
		if (webView.canGoBack()) {
			webView.goBack();
			MoMoLog.i("消息中心goback");
			handled = true;
		} 
		return handled;
	}

	@Override
	public void gotoBro(String parameters) {
		
	}

	@Override
	public void goToSDKClient(String parameters) {
		MoMoLog.i("TAG", parameters);
		String type = null;
		String url = null;
		String framename = null;
		try {
			// If parsing fails, type, url and framename stay null and are still dispatched below.
			JSONObject jsonObject = new JSONObject(parameters);
			type = jsonObject.optString("type");
			url = jsonObject.optString("url");
			framename = jsonObject.optString("framename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MDKPersional persional = AuthManager.getInstance().getPersional();
		// Without a signed-in user profile there is no user type for the handler, so the request
		// is dropped.
		if (persional == null) {
			return;
		}
		GameCenterFlyHandler jumpToFlyPage = new GameCenterFlyHandler(this, persional.getUserType());
		jumpToFlyPage.dispatch(type, url, framename);
		// Recording this lets onResume refresh the page after the user comes back from the game
		// center.
		needReload = jumpToFlyPage.hasLaunchedGameCenter();

	}

	@Override
	public void reload() {
		// Posting to the WebView's queue makes loadPostUrl run on the UI thread, even when reload
		// is called from another thread such as a JavaScript bridge thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				loadPostUrl();
			}
		});
	}

	@Override
	public void directGoto(String parameters) {
		MoMoLog.i("directGoto = " + parameters);
		JumpManager jumpManager = new JumpManager();
		jumpManager.gotoDirectGotoUrl(parameters, getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MoMoLog.i("TAG", "onresume=========");
		MoMoLog.i("个人中心fragment的onResume");
		if (needReload) {
			// The reload goes through the bridge rather than this fragment's reload(); clearing
			// the flag afterwards makes sure it happens only once per launch.
			webViewInterface.reload();
			needReload = false;
		}
	}


	@Override
	public void processGoto(String parameters) {
		
	}

	@Override
	public void onDestroyView() {
		MoMoLog.i("TAG", "onDestroyView========");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		MoMoLog.i("TAG", "onDetach=========");
		super.onDetach();
	}

	@Override
	public void onAttach(Context context) {
		MoMoLog.i("TAG", "onAttach=========");
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		MoMoLog.i("TAG", "onDestroy======");
		// The bridge is released before the fragment finishes its own teardown.
		webViewInterface.onDestory();
		super.onDestroy();
	}
	@Override
	public void onPause() {
		MoMoLog.i("TAG", "onPause===========");
		webViewInterface.onPause();
		super.onPause();
	}

	@Override
	public void onStart() {
		MoMoLog.i("TAG", "onStart======");
		super.onStart();
	}

	@Override
	public void onStop() {
		MoMoLog.i("TAG", "onStop=======");
		super.onStop();
	}
}
