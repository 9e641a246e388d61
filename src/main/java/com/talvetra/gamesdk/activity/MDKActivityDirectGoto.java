/*
 * Shows a web page in a WebView inside a padded root layout, opening it with a form POST of the
 * app id, account token, user agent and screen details to the address in the launching intent.
 * setupWebView wires the JavaScript bridge, native dialogs for page alerts, confirms and prompts,
 * a spinner that follows page loads, and a rule that sends other-site links to outside apps. The
 * bridge receives the activity's lifecycle calls and results. Through the GotoCallback methods it
 * can ask for a reload, which re-posts the same form, or for a jump that JumpManager handles. Back
 * presses walk the WebView history before closing the activity.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import android.widget.RelativeLayout.LayoutParams;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.VersionInfo;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;

public class MDKActivityDirectGoto extends BaseActivity implements GotoCallback {
    /**
     * Address taken from the intent's "url" extra; it is both the POST target and the reference
     * site for the same-site check on navigations.
     */
    private String url;
    /**
     * One-shot flag: when true, the next onResume asks the bridge to reload and then clears it.
     */
    private boolean needReload = false;
    private WebViewInterface jsInterface;
    private WebView webView = null;
    /**
     * 1 in portrait, 0 in landscape; sent to the page as isVerticalScreen.
     */
    protected int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name at runtime through MResource rather than
        // through a generated R id.
        setContentView(MResource.getIdByName(MDKActivityDirectGoto.this, "layout", "mdk_fragment_community"));
        initViews();
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initViews() {
        url = getIntent().getStringExtra("url");
        RelativeLayout root = findViewById(MResource.getIdByName(this, "id", "layout_root"));
        root.setBackgroundColor(getResources().getColor(MResource.getIdByName(this, "color", "mdk_black_00")));
        // The larger padding (30) goes on the ends of the longer screen axis and the smaller (5)
        // on the short sides. orientation must be set here, before loadPostUrl reads it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
            int top = SDKKit.getPixels(30, this);
            int left = SDKKit.getPixels(5, this);
            root.setPadding(left, top, left, top);
        } else {
            orientation = 0;
            int left = SDKKit.getPixels(30, this);
            int top = SDKKit.getPixels(5, this);
            root.setPadding(left, top, left, top);
        }
        // This is the same root view looked up again; the spinner holder is added to it below.
        RelativeLayout mLayout = findViewById(MResource.getIdByName(this, "id", "layout_root"));

        webView = findViewById(MResource.getIdByName(this, "id", "webview"));
        // The bridge gets this activity both as its context and as the GotoCallback it reports to;
        // it must exist before setupWebView, which registers a callback on it.
        jsInterface = new WebViewInterface(MDKActivityDirectGoto.this, this);
        // Bridge exposed to the page's JavaScript
        webView.addJavascriptInterface(jsInterface, "aobj");

        // The spinner is passed to setupWebView so that page start, finish and error events can
        // show or hide it.
        ProgressBar mProgressBar = new ProgressBar(this);
        setupWebView(webView, mProgressBar);

        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(progressParams);
        layout.addView(mProgressBar);
        // The holder is added after the WebView from the layout, so the centred spinner draws on
        // top of the page.
        mLayout.addView(layout);
        MoMoLog.i("初始化webview ");

        // setupWebView has already run, so the user agent and clients are in place for this first
        // request.
        loadPostUrl();
        WebViewFullScreenUtils.assistActivity(this);
    }

    /**
     * Builds an x-www-form-urlencoded body and POSTs it to url. Text values are percent-encoded
     * with URLProcessUtil.encodeValue; numbers go in raw. has_momo_client is 1 whenever
     * getMomoVersion() is not -1. In portrait, for example, the body ends with isVerticalScreen=1.
     */
    private void loadPostUrl() {
        String urlStr = String.format("client=android&appid=%s&gversion=%d&ua=%s&token=%s&userType=%d&redirect_uri=%s" +
                        "&is_user_center_v2=2&has_momo_client=%d&isVerticalScreen=%d",
                URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid())
                , SDKKit.defaultkit().getGameVersion()
                , URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr())
                , URLProcessUtil.encodeValue(AuthManager.getInstance().getToken())
                , AuthManager.getInstance().getPersional().getUserType().getFlag()
                , URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl())
                , SDKKit.defaultkit().getMomoVersion() != -1 ? 1 : 0
                , orientation
        );
        MoMoLog.i("url = " + url);
        webView.postUrl(url, EncodingUtils.getBytes(urlStr, "base64"));
    }


    /**
     * Configures the WebView once, before any load. The clients and listeners set here capture
     * loadingView, so it must be the spinner that initViews adds to the layout.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void setupWebView(WebView webView, final View loadingView) {
        // Runs before the first request, so whatever clearCookies removes is gone before the page
        // is posted.
        SDKKit.defaultkit().clearCookies(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21; older devices keep their default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Appends to the default agent rather than replacing it, e.g. default + "
        // momoGameWebView/<sdk name> Android/<version code> (<model>; Android 30; <market
        // source>)"; the leading space separates the two parts.
        String userAgent = webSettings.getUserAgentString();
        StringBuffer userAgentBuffer = new StringBuffer();
        userAgentBuffer.append(" momoGameWebView/").append(SDKKit.defaultkit().getSDKName()).append(" ")
                .append("Android/").append(VersionInfo.MDKVersionCode).append(" ")
                .append("(").append(Build.MODEL + ";").append(" ")
                .append("Android " + Build.VERSION.SDK_INT + ";").append(" ")
                .append(SDKKit.defaultkit().getMarketSource()).append(")");
        userAgent += userAgentBuffer.toString();
        webSettings.setUserAgentString(userAgent);
        MoMoLog.i("userAgent = " + webSettings.getUserAgentString());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setIsHideCancelBtn(true);
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.customViewDialog(message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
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
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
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

            // Left empty: the spinner is driven by page start, finish and error instead of by
            // percentage.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MoMoLog.i("title=======" + title);
            }
        });
        // Downloads are not handled in the WebView; the link is given to whatever app handles
        // ACTION_VIEW for it.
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
        // Each override calls the superclass first, which is given
        // FeedbackUrls.SHOW_FIRST_PAGE_URL and this activity, and then adjusts the spinner.
        webView.setWebViewClient(new ErrorPageWebViewClient(FeedbackUrls.SHOW_FIRST_PAGE_URL, this) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the spinner on a failed load, so it does not stay up when no
                // onPageFinished follows.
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
            }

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
                // The bridge stays with the site of the given address: other pages open in the browser.
                if (!URLProcessUtil.isSameSite(MDKActivityDirectGoto.this.url, url)) {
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

        // The bridge's init and share reports are accepted but cause no change on this screen.
        jsInterface.setWebJavaScriptCallback(new WebViewInterface.WebJavaScriptCallback() {

            @Override
            public void onJsInit(boolean canBackHistory, boolean canShare, boolean canRefresh) {
            }

            @Override
            public void onShareInit(String linkUrl, String picUrl, String textContent) {

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the bridge add its own state to the same bundle.
        jsInterface.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started for the page are routed to the bridge.
        jsInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the activity closes only when there is nothing left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            MoMoLog.i("消息中心goback");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void gotoBro(String url) {
    }

    @Override
    public void goToSDKClient(String url) {
        MoMoLog.i("TAG", url);
    }

    @Override
    public void processGoto(String goToUrl) {
    }

    @Override
    public void reload() {
        // Posted to the WebView's queue so the load runs on the UI thread even when the bridge
        // calls reload from its JavaScript thread. It re-sends the full form built from current
        // account values.
        webView.post(new Runnable() {

            @Override
            public void run() {
                loadPostUrl();
            }
        });
    }

    @Override
    public void directGoto(String directGoto) {
        MoMoLog.i("directGoto = " + directGoto);
        // Each jump uses a new JumpManager with this activity as the starting context.
        new JumpManager().gotoDirectGotoUrl(directGoto, this);

    }

    @Override
    public void onResume() {
        super.onResume();
        MoMoLog.i("TAG", "onresume=========");
        MoMoLog.i("个人中心fragment的onResume");
        if (needReload) {
            // Reload goes through the bridge, not through loadPostUrl directly.
            jsInterface.reload();
            needReload = false;
        }
    }

    @Override
    public void onDestroy() {
        MoMoLog.i("TAG", "onDestroy======");
        // The bridge is told before the activity tears down.
        jsInterface.onDestory();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        MoMoLog.i("TAG", "onPause===========");
        jsInterface.onPause();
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
