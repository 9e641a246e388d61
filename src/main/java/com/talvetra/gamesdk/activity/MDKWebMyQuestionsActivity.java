/*
 * Shows the user's list of submitted feedback in a WebView, posting sign-in and device fields to
 * the list page. onCreate inflates the layout and calls initViews. initViews attaches a WebObject
 * bridge as "aobj", configures the WebView with a centred spinner, and starts the POST. A view
 * client closes the activity at a fixed exit URL prefix and sends URLs outside one https domain
 * and its subdomains to external apps. Lifecycle, state and activity-result callbacks are
 * forwarded to the WebObject until onDestroy releases both the bridge and the WebView.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import org.apache.http.util.EncodingUtils;

public class MDKWebMyQuestionsActivity extends BaseActivity {
	private WebView webView = null;
	private WebObject jsObject = null;
	private TextView titleView = null;
	/**
	 * Static, so every instance in the process shares the first value getRequestSign stores.
	 */
	private static String signTimestamp = null;
	@SuppressLint({"NewApi","InlinedApi","SetJavaScriptEnabled"})
	private void configureWebView(WebView webView, final View loadingView) {
		SDKKit.defaultkit().clearCookies(this);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// Overview mode and a wide viewport make the page lay out at its own width and then scale
		// to fit the view.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.x以后，webview开启混合模式
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebChromeClient(new JsDialogChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				MoMoLog.i("title=======" + title);
				// A title containing "jpg" or "png" is replaced by a fixed label; any other title
				// is shown as it is.
				if (title.contains("jpg") || title.contains("png")) {
					titleView.setText("意见反馈记录");
				} else {
					titleView.setText(title);
				}


			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads go to an external app through ACTION_VIEW rather than being fetched in
				// the WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new ErrorPageWebViewClient("https://www.gamesdk.example/feedback/list/?action=indexForGame&faq_version=2", MDKWebMyQuestionsActivity.this) {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadResource(WebView webview, String url) {
				super.onLoadResource(webview, url);
				MoMoLog.i("onLoadResource==========="+url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = "+url);
				// This checks loads that skip shouldOverrideUrlLoading, such as the initial POST.
				// Unlike the feedback screen, no result code is set before finishing.
				if (url.startsWith("http://tips.gamesdk.example/?faq_version=2/")) {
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
					finish();
				} else if (!isTrustedUrl(url)) {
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
	}

	private static boolean isTrustedUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		return "https".equalsIgnoreCase(uri.getScheme()) && host != null
				&& (host.equalsIgnoreCase("gamesdk.example") || host.toLowerCase().endsWith(".gamesdk.example"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_my_question"));
		// initViews must follow setContentView because all of its view lookups come from this
		// layout.
		initViews();

	}

	@Override
	protected void initViews() {
		RelativeLayout root = findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_qustion_rl"));

		// Landscape puts 30 units of padding on the left and right and 5 on the top and bottom;
		// portrait swaps them.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			int hpadding = SDKKit.getPixels(5, this);
			int vpadding = SDKKit.getPixels(30, this);
			root.setPadding(vpadding, hpadding, vpadding, hpadding);
		} else {
			int hpadding = SDKKit.getPixels(5, this);
			int vpadding = SDKKit.getPixels(30, this);
			root.setPadding(hpadding, vpadding, hpadding, vpadding);
		}

		((TextView)findViewById(MResource.getIdByName(this,"id","title_name_tv"))).setText("我的问题");
		RelativeLayout mLayout = findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_qustion_rl"));
		titleView = findViewById(MResource.getIdByName(this, "id", "title_name_tv"));

		RelativeLayout backImageView = findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		webView = findViewById(MResource.getIdByName(this, "id", "mdk_activity_my_questions_webview_pay"));
		ProgressBar mProgressBar = new ProgressBar(this);

		// The bridge is built before configureWebView so it is already attached to the WebView
		// when the page loads.
		jsObject = new WebObject(this, webView);
		webView.addJavascriptInterface(jsObject, "aobj");
		configureWebView(webView, mProgressBar);
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(layParams);
		layout.addView(mProgressBar);
		mLayout.addView(layout);
		loadQuestionPage();
		// This button always closes the activity, while the hardware back key walks the WebView
		// history first.
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	private void loadQuestionPage() {
		// has_momo_client is 0 when getMomoVersion returns -1 and 1 for any other value. The sign
		// field carries the cached timestamp from getRequestSign.
		String postData = "redirect_uri=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl()) + "&appid=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) +
				"&sign=" + getRequestSign() + "&faq_version=2" +
				"&token=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getToken()) + "&client=android" +
				"&has_momo_client=" + ((SDKKit.defaultkit().getMomoVersion() == -1) ? 0 : 1) +
				"&momoid=" + AuthManager.getInstance().getPersional().getUserId()+
				"&gversion=" + SDKKit.defaultkit().getGameVersion() + "&ua=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()) +
				"&playerinfo=" + URLProcessUtil.encodeValue(MDKMomo.defaultMDKMomo().getPlayerInfo());
		String mLoginUrl = "https://www.gamesdk.example/feedback/list/?action=indexForGame&faq_version=2";
		// The list page is requested by POST with the form fields as the body.
		webView.postUrl(mLoginUrl, EncodingUtils.getBytes(postData, "base64"));
	}

	// the timestamp is taken once and reused for the whole process
	private String getRequestSign() {
		// The first call stores the current epoch milliseconds as a string; later calls return
		// that stored value.
		if (signTimestamp == null) {
			signTimestamp = System.currentTimeMillis() + "";
		}
		return signTimestamp;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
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
}
