/*
 * Shows a server payment page in a WebView and turns the page's result into a trade notification.
 * onCreate reads the pay url, app id, product id, trade number and bin flag from the Intent,
 * configures the WebView, registers the "aobj" JavaScript bridge and POSTs form data to the pay
 * url. When the page calls the bridge, paySuccess is set and TradeResultDispatcher is told of
 * success or failure three seconds later; the back key reports immediately from the same flag.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MDKWebPayActivity extends BaseTradeActivity {

	private String payUrl = null;
	private String appId = null;
	private String token = null;
	private String productId = null;
	private String tradeNo = null;
	private WebView webView = null;
	/**
	 * From key_pay_bin_account, default 0; it is only compared with 2 when building
	 * PaySuccessInfo.
	 */
	private int payBinAccount = 0;
	/**
	 * Set by loadPayPage and cleared at the first onPageFinished, which wipes the WebView history
	 * so it starts at the pay page.
	 */
	private boolean firstPageLoad = true;
	/**
	 * Written by the bridge method, which runs on a WebView background thread, and read by
	 * reportPayResult and onBackPressed.
	 */
	private boolean paySuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUpdateDialog();
		initViews();
	}

	private void initUpdateDialog() {
		payUrl = getIntent().getStringExtra("key_pay_url");
		productId = getIntent().getStringExtra("key_product_id");
		appId = getIntent().getStringExtra("key_app_id");
		tradeNo = getIntent().getStringExtra("key_trade_no");
		payBinAccount = getIntent().getIntExtra("key_pay_bin_account", 0);
		// Missing app id, url or product id shows a toast and finishes; tradeNo is optional.
		if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(payUrl) || StringUtils.isEmpty(productId)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
			finish();
		}

		token = AuthManager.getInstance().getToken();
		paySuccess = false;

		MoMoLog.i("payUrl = " + payUrl + ",Product id = " + productId + ",App id = " + appId + ",mExternalTradeNo = " + tradeNo);

	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_webpay"));

		RelativeLayout mLayout = findViewById(MResource.getIdByName(getApplicationContext(), "id", "layout_root"));

		webView = findViewById(MResource.getIdByName(getApplicationContext(), "id", "webview_pay"));

		// Created in code and centered in layout_root through a wrapping LinearLayout;
		// configureWebView shows it when a page starts and hides it when it finishes.
		ProgressBar mProgressBar = new ProgressBar(this);

		configureWebView(webView, mProgressBar);
		MoMoLog.i("初始化成功之后=====");

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(progressParams);
		layout.addView(mProgressBar);

		mLayout.addView(layout);

		WebViewInterface webViewInterface = new WebViewInterface();

		// Page scripts reach WebViewInterface as "aobj"; only @JavascriptInterface methods are
		// callable, so "ali" exposes nothing, since AliCallback declares no methods.
		webView.addJavascriptInterface(webViewInterface, "aobj");

		AliCallback webViewAliCallBack = new AliCallback();
		webView.addJavascriptInterface(webViewAliCallBack, "ali");

		loadPayPage();
	}

	private void loadPayPage() {
		firstPageLoad = true;
		MoMoLog.i("进入方法======");
		// Form body of appid, token, productid, app_trade_no and ua, each value encoded by
		// URLProcessUtil and joined with "&".
		String postData = "appid=" + URLProcessUtil.encodeValue(appId) + "&token=" + URLProcessUtil.encodeValue(token) + "&productid=" + URLProcessUtil.encodeValue(productId) + "&app_trade_no=" + URLProcessUtil.encodeValue(tradeNo) + "&ua=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr());

		MoMoLog.i("PayUrl = " + payUrl);
		// Sent as a POST body in UTF-8 bytes, so the parameters are not part of the URL.
		webView.postUrl(payUrl, EncodingUtils.getBytes(postData, "UTF-8"));
		String userAgent = webView.getSettings().getUserAgentString();
		MoMoLog.w("userAgent = " + userAgent);
	}

	class AliCallback {

	}

	class WebViewInterface {

		public WebViewInterface() {

		}

		@JavascriptInterface
		public void momoSdkAlipayCallback(final String result) {
			if (!StringUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					paySuccess = "success".equals(json.opt("result"));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				reportPayResult();
			}
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void configureWebView(WebView webView, final View loadingView) {
		WebSettings webSettings = webView.getSettings();
		// No cache, so every load goes to the network; JavaScript must be on for the bridge to
		// work.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		String aus = " momoGameWebView";
		// Appends a fixed marker to the default user agent; loadPayPage separately sends the SDK's
		// own user agent in the ua field.
		webSettings.setUserAgentString(userAgent + aus);
		MoMoLog.i("userAgent = " + userAgent + aus);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content is blocked on API 21 and above, where the setting exists.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

		};

		webView.setWebChromeClient(wvcc);

		// Downloads are handed to another app through an ACTION_VIEW Intent rather than fetched
		// here.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (errorCode == ERROR_HOST_LOOKUP) {
					Toast.makeText(MDKWebPayActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				}
				String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1>" + "<ul style='text-align: left;'><li>可能原因：</li>" + "<li>此网页可能暂时出现故障</li>" + "<li>输入的网址不正确</li>" + "<li>没有网络信号或数据连接</li>" + "</ul></article></body>";

				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
				if (loadingView != null) {
					Toast.makeText(MDKWebPayActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished, url = " + url);

				if (firstPageLoad) {
					MDKWebPayActivity.this.webView.clearHistory();
					firstPageLoad = false;
				}

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

				// payUrl tracks the last finished page.
				payUrl = url;
			}
		});
	}

	/**
	 * Timer(true) runs a daemon thread, and the result is dispatched 3000 ms after the bridge
	 * call. Success sends product_id, the trade number if any, and PaySuccessInfo with the bin
	 * flag; failure sends CLIENT_PAY_FAILED_WEB with an error message.
	 */
	private void reportPayResult() {
		if (paySuccess) {
			MoMoLog.i("网页支付成功=======");
			Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra("product_id", productId);
					if (!StringUtils.isEmpty(tradeNo)) {
						data.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, tradeNo);
					}
					TradeResultDispatcher.getInstance().notifyPaySuccess(MDKWebPayActivity.this, new PaySuccessInfo(2, data, payBinAccount == 2, null));
				}
			};
			timer.schedule(timerTask, 3000);

		} else {
			MoMoLog.i("网页支付失败======");
			Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, "网页支付失败");
					TradeResultDispatcher.getInstance().notifyPayFailed(MDKTradeCode.CLIENT_PAY_FAILED_WEB, data, MDKWebPayActivity.this);
				}
			};
			timer.schedule(timerTask, 3000);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
		// Removes the "aobj" bridge on API 11 and above, destroys the WebView and clears the
		// field.
		if (webView != null) {
			webView.removeAllViews();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.removeJavascriptInterface("aobj");
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the same payloads as reportPayResult with no delay; super.onBackPressed is not
		// called, so the default finish does not run here.
		if (!paySuccess) {
			MoMoLog.i("返回键网页支付失败");
			Intent data = new Intent();
			data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, "网页支付失败");
			TradeResultDispatcher.getInstance().notifyPayFailed(MDKTradeCode.CLIENT_PAY_FAILED_WEB, data, MDKWebPayActivity.this);
		} else {
			MoMoLog.i("返回键网页支付成功");
			Intent data = new Intent();
			data.putExtra("product_id", productId);
			if (!StringUtils.isEmpty(tradeNo)) {
				data.putExtra(MDKTradeCode.TRADE_EXTENDNUMBER, tradeNo);
			}
			TradeResultDispatcher.getInstance().notifyPaySuccess(MDKWebPayActivity.this, new PaySuccessInfo(2, data, payBinAccount == 2, null));
		}
	}

}
