/*
 * Shows a fixed agreement page in a WebView under a title bar, building the whole layout in code.
 * onCreate calls initViews, which creates the views, configures the WebView through setupWebView
 * and starts the load, and then bindBackButton, which depends on the back button that initViews
 * looked up. The WebView stays hidden behind a centered progress bar until a page finishes
 * loading. Page JavaScript dialogs are shown as MAlertDialogs, downloads are handed to an
 * ACTION_VIEW intent, and load errors replace the content with a local error page that offers a
 * reload.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;

/**
 *
 * 用户协议页面
 */

public class MDKActivityUserprotol extends BaseActivity {



    /**
     * setupWebView reads the user agent from this field, not from its parameter, so the field must
     * be assigned before setupWebView is called, as it is in initViews.
     */
    private WebView webView = null;
    /**
     * Assigned in initViews. bindBackButton calls a method on it, so it must run after initViews
     * and needs a btn_back view inside the title layout.
     */
    private RelativeLayout backButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is required: initViews assigns backButton, and bindBackButton then uses it.
        initViews();
        bindBackButton();
    }

    @Override
    protected void initViews() {
        RelativeLayout mLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(relLayoutParams);

        // Inflating with a null parent drops the root's own layout params, so titleLayoutParams
        // supplies the full width and a getPixels(60f) height.
        View titleLayout = LayoutInflater.from(this).inflate(MResource.getIdByName(MDKActivityUserprotol.this, "layout", "mdk_include_title"), null);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SDKKit.getPixels(60f, this));
        // This ID is the anchor for the WebView's BELOW rule a few lines down; both lookups must
        // use the same resource name.
        titleLayout.setId(MResource.getIdByName(this, "id", "mdk_userpotol_title_id"));
        backButton = (RelativeLayout) titleLayout.findViewById(MResource.getIdByName(MDKActivityUserprotol.this, "id", "btn_back"));

        mLayout.addView(titleLayout, titleLayoutParams);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webParams.addRule(RelativeLayout.BELOW, MResource.getIdByName(this, "id", "mdk_userpotol_title_id"));
        webView = new WebView(this);
        // The progress bar is passed to setupWebView as loadingView, so the WebView client can
        // show it on page start and hide it on finish or error.
        ProgressBar mProgressBar = new ProgressBar(this);
        setupWebView(webView, mProgressBar);
        mLayout.addView(webView, webParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The progress bar is wrapped in a LinearLayout, and the same centering params are used
        // again to place the wrapper in the RelativeLayout.
        LinearLayout l = new LinearLayout(this);
        l.addView(mProgressBar, progressParams);

        mLayout.addView(l, progressParams);

        // The WebView stays gone until onPageFinished shows it, so only the spinner is visible
        // during the first load.
        webView.setVisibility(View.GONE);

        // The load is started before setContentView attaches the layout.
        loadProtocolPage();
        setContentView(mLayout);

        // 监听键盘的弹出与隐藏
        WebViewFullScreenUtils.assistActivity(this);

    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MDKActivityUserprotol.this.finish();
            }
        });
    }


    private void loadProtocolPage() {


        // The user agent is read only for logging; at this point it already carries the suffix
        // that setupWebView appended.
        String userAgent = webView.getSettings().getUserAgentString();
        MoMoLog.w("userAgent = " + userAgent);
        webView.loadUrl("https://game.talvetra.com/?action=eventDetail&post_id=13797");

    }

    /**
     * 设置 WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void setupWebView(WebView webView, final View loadingView) {
        SDKKit.defaultkit().clearCookies(this);
        //设置webview
        WebSettings setting = webView.getSettings();
        // With the cache disabled, every load goes to the network, so an offline device always
        // ends up in onReceivedError.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Appends a fixed SDK suffix to the WebView's current default user agent string; the field
        // and the parameter refer to the same WebView here.
        setting.setUserAgentString(this.webView.getSettings().getUserAgentString() + " momogame-sdk/1.1.0");

        webView.setWebChromeClient(new WebChromeClient() {
            // Progress updates are ignored; the spinner is driven only by page start and finish.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                MoMoLog.i(url + "   弹出alert====");
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setIsHideCancelBtn(true);
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.customViewDialog(message);
                // The result is confirmed immediately, so the page's alert() returns at once while
                // the dialog stays on screen just to show the message.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                MoMoLog.i(url + "   弹出onJsConfirm====");
                // The page's confirm() call waits until result is resolved; the confirm button,
                // the cancel button and a dialog cancel each resolve it one way or the other.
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
                // Covers dismissals that do not go through either button, so the page still gets
                // an answer of cancel.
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
                MoMoLog.i(url + "   弹出onJsConfirm====");
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                // The dialog cannot be cancelled, so only the two buttons resolve the prompt.
                mAlertDialog.setCancelable(false);
                mAlertDialog.setBlockKeyCode(true);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                mAlertDialog.customViewDialog(et, "提示", message);
                mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
                    @Override
                    public void onConfirmListener() {
                        // Returns whatever is in the field, which is defaultValue if the user did
                        // not edit it.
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
        });

        // Downloads are not handled in the WebView; the URL is passed to whichever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = " + url);
                if (loadingView != null) {
                    // Shown on every navigation, including loads triggered from the error page's
                    // reload control.
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = " + url);
                // The WebView is made visible after the first finished load and is never hidden
                // again.
                MDKActivityUserprotol.this.webView.setVisibility(View.VISIBLE);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = " + url);
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // ERROR_HOST_LOOKUP (the host name could not be resolved) gets the no-network
                // toast; every other error code gets the generic retry toast.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKActivityUserprotol.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKActivityUserprotol.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
                MoMoLog.i("failingUrl========" + failingUrl);
                // For the protocol URL, a local page is shown instead. Its reload button navigates
                // back to the protocol URL.
                if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals("https://game.talvetra.com/?action=eventDetail&post_id=13797")) {
                    MoMoLog.i("1");
                    String head = "<head>" +
                            "<script type='text/javascript'> " +
                            "function load() { " +
                            "window.location.href='https://game.talvetra.com/?action=eventDetail&post_id=13797';" +
                            "} " +
                            "</script></head>";
                    String data = "<body>"
                            + "<article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
                            + "<input " +
                            "type='button' " +
                            "value='重新加载' " +
                            "style='height:35px;" +
                            "line-height:35px;" +
                            "font-size:15px;" +
                            "background-color: #fff;" +
                            "border-radius:5px;" +
                            "display:block;" +
                            "color: #007aff;" +
                            "border:1px solid #007aff;" +
                            "text-align: center;" +
                            "width:50%;" +
                            "margin:40px auto;" +
                            "outline:none;" +
                            "-webkit-appearance:none;'" +
                            "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;' " +
                            " onclick='load()'" +
                            " /></body>";
                    // The base URL is null and failingUrl is the history URL, so the error page
                    // takes the failed URL's place in the back history.
                    view.loadDataWithBaseURL(null, "<html>" + head + data + "</html>", "text/html", "utf-8", failingUrl);
                } else {
                    MoMoLog.i("2");
                    // 转义后再拼入 HTML 属性和 JS 字符串
                    String safeUrl = String.valueOf(failingUrl)
                            .replace("\\", "\\\\")
                            .replace("&", "&amp;")
                            .replace("'", "&#39;")
                            .replace("\"", "&quot;")
                            .replace("<", "&lt;")
                            .replace(">", "&gt;");
                    // The markup uses only single quotes because it is embedded inside a
                    // double-quoted JavaScript string literal below.
                    String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
                            + "<a href='"
                            + safeUrl
                            + "' " +
                            "style='text-decoration:none;" +
                            "height:35px;" +
                            "line-height:35px;" +
                            "font-size:15px;" +
                            "background-color: #fff;" +
                            "border-radius:5px;" +
                            "display:block;" +
                            "color: #007aff;" +
                            "border:1px solid #007aff;" +
                            "text-align: center;" +
                            "width:50%;" +
                            "margin:40px auto;" +
                            "outline:none;" +
                            "-webkit-appearance:none; ' " +
                            "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >" +
                            "" +
                            "重新加载</a></body>";
                    // Instead of loading a new document, the error markup replaces the current
                    // body through a javascript: URL; its link points back at the escaped failing
                    // URL.
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }

                // The spinner is hidden in both branches, because the error content replaces the
                // page without waiting for the failed load to finish.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
}
