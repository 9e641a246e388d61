/*
 * Runs an OAuth authorization-code sign-in in a WebView built in code. loadAuthPage opens the
 * authorize endpoint with a fresh random state. The page client then watches navigations: a link
 * with action=ssoLogin and the matching state returns code and state to the caller as RESULT_OK
 * and finishes, and one with action=close just finishes. The WebView stays hidden behind a spinner
 * until a page finishes loading.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.RelativeLayout.LayoutParams;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.security.SecureRandom;

public class MDKActivityMomowebLogin extends BaseActivity {
	RelativeLayout rootLayout = null;
	private WebView webView = null;
	/**
	 * Random value sent as the state parameter. A returning link must carry exactly this value
	 * before its code is passed on.
	 */
	private String authState = null;
	/**
	 * Base authorize address. It is copied into a new builder before query text is appended, so
	 * the shared static builder itself is never changed.
	 */
	private static StringBuilder authUrl = new StringBuilder(
			"https://oauth.provider.example/oauth/authorize");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		rootLayout = new RelativeLayout(this);
		LayoutParams relLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		rootLayout.setLayoutParams(relLayoutParams);
		webView = new WebView(MDKActivityMomowebLogin.this);
		ProgressBar mProgressBar = new ProgressBar(this);
		setupWebView(webView, mProgressBar);
		rootLayout.addView(webView, webParams);

		LayoutParams progressParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.addView(mProgressBar, progressParams);
		rootLayout.addView(layout, progressParams);
		// Hidden until onPageFinished reveals it, so only the spinner shows while the first page
		// loads.
		webView.setVisibility(View.GONE);

		loadAuthPage();

		setContentView(rootLayout);
		WebViewFullScreenUtils.assistActivity(this);

	}

	private void loadAuthPage() {
		String userAgent = webView.getSettings().getUserAgentString();

		MoMoLog.w("userAgent = " + userAgent);
		// Optional icon address read from the "other_token" preferences file; an empty default
		// means no iconurl parameter is added.
		String appIcon = SharedPreferencesUtil.getStringValueOfFile(this, "appIcon", "",
				"other_token");
		// A fresh state on each load: a SecureRandom double as text, such as "0.5" giving
		// state=0.5.
		authState = String.valueOf(new SecureRandom().nextDouble());
		String url = new StringBuilder(authUrl).append(
				"?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=&scope=name,avatar&state=")
				.append(authState).toString();
		if (!StringUtils.isEmpty(appIcon)) {
			// Uri.encode percent-encodes the icon address so it stays one query value.
			url += ("&iconurl=" + Uri.encode(appIcon));
		}
		MoMoLog.i(url + "   url");
		webView.loadUrl(url);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void setupWebView(WebView webView, final View loadingView) {
		SDKKit.defaultkit().clearCookies(this);
		WebSettings webSettings = webView.getSettings();
		// Disables caching so the authorize page is always fetched fresh.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent += " momogame-sdk/1.1.0";
		webSettings.setUserAgentString(userAgent);

		webView.setWebChromeClient(new JsDialogChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// The error-page client is given the authorize base address.
		webView.setWebViewClient(new ErrorPageWebViewClient(authUrl.toString(),
				this) {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("on page started, url = " + url);
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished, url = " + url);
				// Reveals the WebView that initViews hid, now that content is ready.
				MDKActivityMomowebLogin.this.webView.setVisibility(View.VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MoMoLog.i("override url loading, url = " + url);
				// A null address skips every check and reaches return false.
				if (url != null) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					// Only the action query parameter decides the case; the host and path of the
					// address are not checked.
					if (!StringUtils.isEmpty(action)
							&& action.equals("ssoLogin")) {
						String code = uri.getQueryParameter("code");
						String state = uri.getQueryParameter("state");
						// A missing or different state swallows the navigation and keeps the
						// screen open, so a code from another request is never returned.
						if (state == null || !state.equals(authState)) {
							return true;
						}
						Intent bundle = new Intent();
						// getQueryParameter gives null for a missing code, so the caller may
						// receive a null "code" extra.
						bundle.putExtra("code", code);
						bundle.putExtra("state", state);
						setResult(RESULT_OK, bundle);
						MDKActivityMomowebLogin.this.finish();
						return true;
					} else if (!StringUtils.isEmpty(action)
							&& action.equals("close")) {
						// Finishes without setResult, so the caller gets RESULT_CANCELED; the
						// navigation then falls through to return false.
						MDKActivityMomowebLogin.this.finish();
					}
				}
				// Any other navigation loads inside the WebView.
				return false;
			}
		});
	}

}
