/*
 * Shows one feedback FAQ entry in a WebView. onCreate runs initViews, which reads the issue id
 * from the launching intent, pads the layout for the current orientation and adds a centered
 * progress bar. It then posts a form body with the issue id, app id, token, game version and user
 * agent to the detail URL. The web view client shows the progress bar when a page starts and hides
 * it when the page finishes or fails, and back presses walk the web history before closing.
 * onDestroy stops and destroys the web view before BaseActivity cancels its tracked tasks.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;

import org.apache.http.util.EncodingUtils;

public class MDKWebQuestionDetailActivity extends BaseActivity {

	/**
	 * web view
	 */
	private WebView webView = null;

	/**
	 * issue id passed in the launching intent
	 */
	private String issueId = null;

	private RelativeLayout rootLayout;

	/**
	 * Set at the end of onDestroy. This is a separate field from BaseActivity's private flag, so
	 * isDestroyed() and putAsyncTask do not read it.
	 */
	boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void readIssueId() {
		Intent i = getIntent();
		issueId = i.getStringExtra("id");
	}

	@Override
	protected void initViews() {
		// The id must be read before postDetailRequest, at the end of this method, builds the
		// body. If the "id" extra is missing, issueId stays null and is concatenated as the text
		// "null".
		readIssueId();
		setContentView(MResource.getIdByName(MDKWebQuestionDetailActivity.this, "layout", "mdk_activity_webdetail"));
		rootLayout = (RelativeLayout) findViewById(MResource.getIdByName(MDKWebQuestionDetailActivity.this, "id", "mdk_feedback_detail_layout_root"));

		// Landscape uses getPixels(30) for left and right padding and getPixels(5) for top and
		// bottom. Portrait swaps the two, putting the wider margin above and below.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int top = SDKKit.getPixels(5F, this);
			int left = SDKKit.getPixels(30F, this);
			rootLayout.setPadding(left, top, left, top);
		} else {
			int left = SDKKit.getPixels(5F, this);
			int top = SDKKit.getPixels(30F, this);
			rootLayout.setPadding(left, top, left, top);
		}

		// This is looked up by the same resource name as rootLayout, and the progress holder built
		// below is added to it.
		RelativeLayout mLayout = findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "mdk_feedback_detail_layout_root"));

		TextView titleTv = findViewById(MResource.getIdByName(MDKWebQuestionDetailActivity.this, "id", "title_name_tv"));
		titleTv.setText("用户帮助");

		webView = findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "mdk_webview_detail"));

		RelativeLayout backImageView = findViewById(MResource.getIdByName(MDKWebQuestionDetailActivity.this, "id", "titlebar_back_btn"));

		// The bar is handed to configureWebView as the loading view, so the page callbacks can
		// show and hide it. Its LinearLayout wrapper carries the CENTER_IN_PARENT rule.
		ProgressBar mProgressBar = new ProgressBar(this);
		configureWebView(webView, mProgressBar);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(progressParams);
		layout.addView(mProgressBar);
		mLayout.addView(layout);
		postDetailRequest();
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void postDetailRequest() {
		// appid, token and ua are URL-encoded through URLProcessUtil, while issue_id and gversion
		// are appended as they are.
		String postData = "&issue_id=" + issueId + "&appid=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) + "&token=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getToken())
				+ "&gversion=" + SDKKit.defaultkit().getGameVersion() + "&&ua=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr());
		MoMoLog.i("post detail request, issue_id = " + issueId);
		String mDetailUrl = "https://www.talvetra.com/feedback/list/?action=gameFaqDetail&faq_version=2";
		// postUrl sends these bytes as the POST body. Because the cache mode is LOAD_NO_CACHE, the
		// page is not served from cache.
		webView.postUrl(mDetailUrl, EncodingUtils.getBytes(postData, "base64"));
	}

	/**
	 * Sets up the web view and shows or hides the loading view while pages load.
	 */
	@SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
	private void configureWebView(WebView webView, final View loadingView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.setWebChromeClient(new JsDialogChromeClient());
		// The web view does not handle downloads. Instead, the URL is passed in an ACTION_VIEW
		// intent to whichever app handles it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webView.setWebViewClient(new ErrorPageWebViewClient("https://www.talvetra.com/feedback/list/?action=gameFaqDetail&faq_version=2", this) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hiding the bar on error too keeps the spinner from staying on screen after a
				// failed load.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("on page started, url = " + url);
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished, url = " + url);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MoMoLog.i("override url loading, url = " + url);
				// Returning false lets the WebView load each link itself rather than handing it to
				// another app.
				return false;
			};
		});
	}

	@Override
	public void onBackPressed() {
		// Back goes through the page history first. The activity closes only when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is stopped and destroyed before super.onDestroy, which cancels tracked
		// tasks and dismisses the progress dialog.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
		destroyed = true;
	}
}
