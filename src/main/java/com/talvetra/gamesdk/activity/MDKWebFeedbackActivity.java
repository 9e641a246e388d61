/*
 * Shows the feedback-submission web page in a WebView and closes with RESULT_OK once the page
 * navigates to a fixed exit URL prefix. onCreate inflates the layout and calls initViews.
 * initViews registers a WebObject bridge as "aobj", configures the WebView with a centred spinner,
 * and posts user, app, token and player fields to the feedback start page. JavaScript alert,
 * confirm and prompt are shown as MAlertDialogs, and links to other sites open in external apps.
 * Lifecycle, state and activity-result callbacks are forwarded to the WebObject until onDestroy
 * tears down both the bridge and the WebView.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.WebObject;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnCancelButtonListener;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;

import org.apache.http.util.EncodingUtils;

public class MDKWebFeedbackActivity extends BaseActivity {

	/**
	 * Created and configured in initViews; set to null in onDestroy after the bridge is removed
	 * and the view destroyed.
	 */
	private WebView webView = null;
	/**
	 * Bridge exposed to page scripts as "aobj"; it also receives every lifecycle, state and
	 * activity-result callback this activity gets.
	 */
	private WebObject jsObject = null;
	/**
	 * Starts as the fixed label set in initViews and is replaced by each page title the chrome
	 * client reports.
	 */
	private TextView titleView = null;
	/**
	 * Filled only by the bridge's onShareInit callback.
	 */
	String shareText = null;
	String shareLinkUrl = null;
	String sharePicUrl = null;
	RelativeLayout backButton;  //返回按钮
	private RelativeLayout rootLayout;

	@Override
	protected void initViews() {

		// Landscape adds 30 units of padding on the left and right and 5 on the top and bottom;
		// portrait swaps the two.
		rootLayout = findViewById(MResource.getIdByName(this, "id", "mdk_web_feedback_layout_root"));

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			int hpadding = SDKKit.getPixels(5, this);
			int vpadding = SDKKit.getPixels(30, this);
			rootLayout.setPadding(vpadding, hpadding, vpadding, hpadding);
		} else {
			int hpadding = SDKKit.getPixels(5, this);
			int vpadding = SDKKit.getPixels(30, this);
			rootLayout.setPadding(hpadding, vpadding, hpadding, vpadding);
		}

		((TextView)findViewById(MResource.getIdByName(this,"id","title_name_tv"))).setText("提交问题");
		// Same view as rootLayout; the spinner wrapper is added to it.
		RelativeLayout mLayout = findViewById(MResource.getIdByName(this, "id", "mdk_web_feedback_layout_root"));
		titleView = findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		backButton = findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		webView = findViewById(MResource.getIdByName(this, "id", "mdk_webview_feedback_detail"));
		ProgressBar mProgressBar = new ProgressBar(this);

		// The bridge must exist before configureWebView, which registers callbacks on jsObject and
		// would fail on null.
		jsObject = new WebObject(this, webView);
		webView.addJavascriptInterface(jsObject, "aobj");
		configureWebView(webView, mProgressBar);
		// Wrapping the ProgressBar in a LinearLayout centred in the root keeps the spinner in the
		// middle of the page area.
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(layParams);
		layout.addView(mProgressBar);
		mLayout.addView(layout);
		MoMoLog.i("初始化webview ");
		// Runs after configureWebView so the spinner and URL rules are in place when the first
		// load starts.
		loadFeedbackPage();
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			// The title-bar back button walks the WebView history first and closes only when there
			// is nothing to go back to.
			if (webView.canGoBack()) {
				 webView.goBack();
			} else {
				finish();
			}
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void loadFeedbackPage() {
		// Each value is URL-encoded, so a missing user id, which comes back as an empty string, is
		// still sent as an empty userid field.
		String postData = "userid=" + URLProcessUtil.encodeValue(getCurrentUserId()) + "&client=android&faq_version=2&appid=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) +
				"&gversion=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getGameVersion()) + "&ua=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()) +
				"&token=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getToken()) +
				"&playerinfo=" + URLProcessUtil.encodeValue(MDKMomo.defaultMDKMomo().getPlayerInfo());

		String mLoginUrl = FeedbackUrls.SHOW_FIRST_PAGE_URL;

		MoMoLog.i("mLoginUrl = " + mLoginUrl);
		// The page is requested with an HTTP POST, so the first load carries the form fields
		// rather than a query string.
		webView.postUrl(mLoginUrl, EncodingUtils.getBytes(postData, "base64"));
	}


	@SuppressLint({"SetJavaScriptEnabled","NewApi","InlinedApi"})
	private void configureWebView(WebView webView, final View loadingView) {
		// Cookies are cleared and caching is turned off, so each visit starts without earlier
		// session state.
		SDKKit.defaultkit().clearCookies(this);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.x以后，webview开启混合模式
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());

				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.setBlockKeyCode(true);

				mAlertDialog.customViewDialog(message);
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());

				mAlertDialog.setBlockKeyCode(true);

				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {

					@Override
					public void onConfirmListener() {
						result.confirm();
					}
				});

				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {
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
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setCancelable(false);

				mAlertDialog.setBlockKeyCode(true);
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);

				mAlertDialog.customViewDialog(et, "提示", message);
				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
					@Override
					public void onConfirmListener() {
						String value = et.getText().toString();
						result.confirm(value);
					}
				});

				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {

					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				MoMoLog.i("title=======" + title);
				titleView.setText(title);
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// The superclass gets the start-page URL and this activity; each overridden callback calls
		// super first and then only toggles the spinner or handles navigation.
		webView.setWebViewClient(new ErrorPageWebViewClient(FeedbackUrls.SHOW_FIRST_PAGE_URL, MDKWebFeedbackActivity.this) {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loads that start without going through shouldOverrideUrlLoading, such as the
				// first postUrl, are also checked here for the exit prefix.
				super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = "+url);
				if (url.startsWith("http://tips.gamesdk.example/?faq_version=2/")) {
					setResult(RESULT_OK);
					finish();
				}

				if(loadingView != null){
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = "+url);

				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = "+url);
				if (url.startsWith("http://tips.gamesdk.example/?faq_version=2/")) {
					setResult(RESULT_OK);
					finish();
					return false;
				}
				if (!URLProcessUtil.isSameSite(FeedbackUrls.SHOW_FIRST_PAGE_URL, url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						MoMoLog.i("no activity for url = " + url);
					}
					return true;
				}
				return false;
			}
		});

		jsObject.setWebJavaScriptCallback(new WebObject.WebJavaScriptCallback() {

			@Override
			public void onJsInit(boolean canBackHistory, boolean canShare, boolean canRefresh) {
				if (!isFinishing()) {
                    MoMoLog.i("canBackHistory=" + canBackHistory + ", canShare=" + canShare + ", canRefresh =" + canRefresh);
				}
			}

			@Override
			public void onShareInit(String linkUrl, String picUrl, String textContent) {
				shareLinkUrl = linkUrl;
				sharePicUrl = picUrl;
				shareText = textContent;
			}
		});
	}




	@Override
	public void onBackPressed() {
		// The hardware back key behaves like the title-bar button, stepping back in WebView
		// history before closing the activity.
		if (webView.canGoBack()) {
			webView.goBack();
			MoMoLog.i("意见反馈返回");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initViews must follow setContentView because every view it looks up comes from this
		// layout.
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_web_feedback"));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		jsObject.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		jsObject.onPause();
	}

	boolean destroyed = false;

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		jsObject.onDestory();
		jsObject = null;

		if (webView != null) {
			webView.removeAllViews();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.removeJavascriptInterface("aobj");
			}
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		jsObject.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		jsObject.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		jsObject.onActivityResult(requestCode, resultCode, data);
	}

	public String getCurrentUserId() {
		// Reads from the private "user_info" preferences and returns an empty string when no user
		// id has been stored.
		SharedPreferences local= getSharedPreferences("user_info", MODE_PRIVATE);
		String key_userid=local.getString("key_userid", "");
		return key_userid;
	}

}
