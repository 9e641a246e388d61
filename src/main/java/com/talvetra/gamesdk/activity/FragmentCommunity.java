/*
 * Shows a community web page inside a WebView, loading it with a form-encoded POST that carries
 * the app id, game version, user agent, token, user type, redirect URL, whether the client app is
 * installed and the screen orientation. initViewsAndData calls initNewView, which registers a
 * WebViewInterface bridge under the name "aobj", configures the WebView and issues the POST
 * through loadPostUrl. The fragment is passed to that bridge as its callback, and page requests
 * come back through goToSDKClient, directGoto and reload. goToSDKClient and onResume share the
 * needReload flag so that the page refreshes after a game-center jump. Lifecycle, saved state and
 * activity results are forwarded to the bridge, and back presses walk the WebView history first.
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
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.VersionInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mdk bbs
 */
public class FragmentCommunity extends BaseFragment implements
        FragmentBackHandler, GotoCallback {

    /**
     * Set by goToSDKClient from the jump handler's hasLaunchedGameCenter() result, then read and
     * cleared in onResume, so the page refreshes once on return.
     */
    private boolean needReload =false;
    /**
     * Assigned in initNewView; onBackPressed, reload and loadPostUrl dereference it without a null
     * check, so they assume that initNewView has already run.
     */
    private WebView webView = null;
    private WebViewInterface webViewInterface;
    /**
     * Holds 1 when the fragment is laid out in portrait and 0 otherwise; it is sent to the server
     * as isVerticalScreen in the POST body.
     */
    protected int verticalScreen;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout",
                "mdk_fragment_community");
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initNewView() {
        // The dialog stays visible until onPageFinished dismisses it, so a page that never
        // finishes loading leaves it on screen.
        showProgressDialog("");
        // The orientation is read once at setup, so a later rotation does not change the value
        // that reload sends.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            verticalScreen = 1;
        } else {
            verticalScreen = 0;
        }
        RelativeLayout mLayout = findCachedView(
                MResource.getIdByName(getActivity(), "id", "layout_root"));
        webView = findCachedView(
                MResource.getIdByName(getActivity(), "id", "webview"));
        // The fragment is passed as both owner and callback. The bridge must exist before
        // configWebView, because configWebView installs a callback on webViewInterface and would
        // otherwise dereference null.
        webViewInterface = new WebViewInterface(this, webView, this);
        // The bridge is registered before the first load so that page script can reach "aobj" as
        // soon as it runs.
        webView.addJavascriptInterface(webViewInterface, "aobj");
        configWebView(webView);
        // This adds an empty LinearLayout centred in the root layout; no children are added to it
        // here.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(progressParams);
        mLayout.addView(layout);

        MoMoLog.i("初始化webview ");
        loadPostUrl();
        WebViewFullScreenUtils.assistActivity(getActivity());
    }

    private void loadPostUrl() {
        // Defaults to 0 when no user is logged in; otherwise it takes the flag of the logged-in
        // user's type.
        int userType = 0;
        MDKPersional persional = AuthManager.getInstance().getPersional();
        if(persional != null) {
            userType = persional.getUserType().getFlag();
        }
        // String values are URL-encoded and integers are inserted directly. has_momo_client is 0
        // when getMomoVersion() returns -1 and 1 for any other value, for example 520 gives 1.
        String postData = String.format(
                "client=android&appid=%s&gversion=%d&ua=%s&token=%s&userType=%d&redirect_uri=%s&is_user_center_v2=2&has_momo_client=%d" +
                        "&isVerticalScreen=%d"
                , URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid())
                , SDKKit.defaultkit().getGameVersion()
                , URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr())
                , URLProcessUtil.encodeValue(AuthManager.getInstance().getToken())
                , userType
                , URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl())
                , SDKKit.defaultkit().getMomoVersion() == -1 ? 0 : 1
                , verticalScreen
        );
        MoMoLog.i("url = https://game.example/sdk/community/index" + AuthManager.getInstance().getAppid());
        // Only the body length is logged, so the token it contains does not reach the log.
        MoMoLog.i("postData length = " + postData.length());
        // postUrl sends the bytes as the body of a POST to the community page, and that navigation
        // then goes through the WebViewClient set in configWebView.
        webView.postUrl("https://game.example/sdk/community/index", EncodingUtils.getBytes(postData, "base64"));
    }


    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
    private void configWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network, so a reload always shows fresh
        // server data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The suffix is appended to the system user agent and starts with a space, giving a form
        // like "<default> <tag>/<sdkName> Android/<versionCode> (<model>; Android <sdkInt>;
        // <marketSource>)".
        String ua = webSettings.getUserAgentString();
        StringBuffer sb = new StringBuffer();
        sb.append(" momoGameWebView/").append(SDKKit.defaultkit().getSDKName()).append(" ")
                .append("Android/").append(VersionInfo.MDKVersionCode).append(" ")
                .append("(").append(Build.MODEL + ";").append(" ").append("Android " + Build.VERSION.SDK_INT + ";").append(" ")
                .append(SDKKit.defaultkit().getMarketSource()).append(")");
        webSettings.setUserAgentString(ua + sb.toString());
        MoMoLog.i("userAgent = " + webSettings.getUserAgentString());

        // setMixedContentMode exists only from API 21, so older devices keep the WebView's default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MoMoLog.i("title=======" + title);
            }

            // The dialog shows only a confirm button, and result.confirm() runs at once, so the
            // script's alert() returns without waiting for the user. Returning true stops the
            // WebView from showing its own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setIsHideCancelBtn(true);
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog.customViewDialog(message);

                result.confirm();
                return true;
            }

            // The script stays blocked until one of three paths resolves the result: the confirm
            // button, the cancel button, or the dialog being cancelled.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setBlockKeyCode(true);
                mAlertDialog
                        .setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

                            @Override
                            public void onConfirmListener() {
                                result.confirm();

                            }
                        });
                mAlertDialog
                        .setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

                            @Override
                            public void onCancelListener() {
                                result.cancel();
                            }
                        });
                AlertDialog builder = mAlertDialog.customViewDialog(message);
                // This covers a dismissal that does not go through either button, so the pending
                // JsResult is still cancelled.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                return true;
            }

            // 设置响应js 的Prompt() 方法
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                // With setCancelable(false), only the two buttons can resolve the prompt. Confirm
                // returns the edited text, which starts as defaultValue.
                MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
                mAlertDialog.setCancelable(false);
                mAlertDialog.setBlockKeyCode(true);

                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                mAlertDialog.customViewDialog(et, "提示", message);
                mAlertDialog
                        .setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

                            @Override
                            public void onConfirmListener() {
                                result.confirm(et.getText().toString());
                            }
                        });
                mAlertDialog
                        .setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {

                            @Override
                            public void onCancelListener() {
                                result.cancel();
                            }
                        });
                return true;
            }
        });

        // Downloads are not handled inside the WebView; the URL is handed to whichever activity
        // resolves ACTION_VIEW for it.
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

        // Error pages are handled by the ErrorPageWebViewClient superclass, which receives
        // FeedbackUrls.SHOW_FIRST_PAGE_URL; the overrides add logging and remove the progress
        // dialog.
        webView.setWebViewClient(new ErrorPageWebViewClient(FeedbackUrls.SHOW_FIRST_PAGE_URL, getActivity()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MoMoLog.i("on page started, url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MoMoLog.i("on page finished, url = " + url);
                // This removes the dialog shown in initNewView, and it also runs on every later
                // page load.
                dismissProgressDialog();
            }

            // Only URLs whose host is exactly "game.example" stay in the WebView and return false.
            // A URL on "sub.game.example", another host or no host is sent to an external
            // ACTION_VIEW activity and returns true, which cancels the WebView load. If no
            // activity is found, the URL is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MoMoLog.i("override url loading, url = " + url);
                Uri uri = Uri.parse(url);
                if (!"game.example".equals(uri.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        MoMoLog.i("no activity for url = " + url);
                    }
                    return true;
                }
                return false;
            }
        });

        // Both bridge callbacks are empty, so the page's init and share settings have no effect on
        // this screen.
        webViewInterface.setWebJavaScriptCallback(new WebViewInterface.WebJavaScriptCallback() {
            @Override
            public void onJsInit(boolean canBackHistory, boolean canShare, boolean withRefresh) {
            }

            @Override
            public void onShareInit(String title, String imgSrc, String shareFlags) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bridge saves its own state into the same Bundle after the superclass has written to
        // it.
        webViewInterface.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode,
                                         Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
        // Activity results are passed on so the bridge can finish any request it started.
        webViewInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Back first steps through the page history. Returning false lets the host handle back
        // once no history remains.
        if (webView.canGoBack()) {
            webView.goBack();
            MoMoLog.i("消息中心goback");
            return true;
        }
        return false;
    }

    @Override
    public void gotoBro(String json) {

    }

    /**
     * Missing keys give "" through optString. Malformed JSON leaves all three values null, and
     * they are still dispatched. Nothing is dispatched when no user is logged in.
     */
    @Override
    public void goToSDKClient(String gotoInfo) {
        MoMoLog.i("TAG",gotoInfo);
        String type = null;
        String flyUrl = null;
        String frameName = null;
        try {
            JSONObject allObje = new JSONObject(gotoInfo);
            type = allObje.optString("type");
            flyUrl = allObje.optString("url");
            frameName = allObje.optString("framename");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MDKPersional persional = AuthManager.getInstance().getPersional();
        if (persional == null) {
            return;
        }
        GameCenterFlyHandler jumpToFlyPage = new GameCenterFlyHandler(this, persional.getUserType());
        jumpToFlyPage.dispatch(type, flyUrl, frameName);
        // This records whether a game center was launched, so that onResume reloads the page once
        // the user returns.
        needReload = jumpToFlyPage.hasLaunchedGameCenter();
    }

    @Override
    public void reload() {
        // webView.post runs loadPostUrl on the WebView's UI thread, so callers on other threads
        // can request a reload; it re-sends the full POST built from current auth state.
        webView.post(new Runnable() {
            @Override
            public void run() {
                loadPostUrl();
            }
        });
    }

    @Override
    public void directGoto(String directGoto){
        MoMoLog.i("directGoto = " + directGoto);
        try {
            // A missing "param" key gives "", which fails the length check. The first six
            // characters and the last character are dropped: "123456abc)" becomes "abc", and a
            // seven-character value becomes "".
            String param = new JSONObject(directGoto).optString("param");
            if (param.length() < 7) {
                return;
            }
            param = param.substring(6, param.length() - 1);
            // The extracted value opens MDKActivitySecurityCenter on the detail fragment type,
            // passed in the "url" extra, and is started for a result through JumpManager.
            Intent intent = new Intent(getActivity(), MDKActivitySecurityCenter.class);
            intent.putExtra(MDKConstant.KEY_FRAGMENT, MDKConstant.TYPE_CENTER_TIEBA_DETAIL);
            intent.putExtra("url", param);
            new JumpManager().startIntentForResult(intent, this);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void processGoto(String json) {
        //nothing to do
    }

    @Override
    public void onResume() {
        super.onResume();
        MoMoLog.i("TAG","onresume=========");
        MoMoLog.i("个人中心fragment的onResume");
        // The flag is cleared after one reload, so later resumes do not reload again until another
        // jump sets it.
        if(needReload){
            webViewInterface.reload();
            needReload = false;
        }
    }

    @Override
    public void onDestroyView() {
        MoMoLog.i("TAG","onDestroyView========");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        MoMoLog.i("TAG","onDetach=========");
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        MoMoLog.i("TAG","onAttach=========");
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        MoMoLog.i("TAG","onDestroy======");
        // The bridge is torn down before the superclass destroy while the fragment is still
        // intact.
        webViewInterface.onDestory();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        MoMoLog.i("TAG","onPause===========");
        // The bridge is paused before the superclass, mirroring onDestroy.
        webViewInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        MoMoLog.i("TAG","onStart======");
        super.onStart();
    }

    @Override
    public void onStop() {
        MoMoLog.i("TAG","onStop=======");
        super.onStop();
    }

    void scrollToTop() {
        // Does nothing if initNewView has not yet assigned the WebView.
        if (webView != null) {
            webView.scrollTo(0,0);
        }
    }
}
