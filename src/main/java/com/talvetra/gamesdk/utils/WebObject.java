package com.talvetra.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talvetra.gamesdk.log.MoMoLog;

/**
 * 反馈页面的 JS 对象，页面中的名字为 "aobj"：
 * aobj.reload()、aobj.jsInit(canBackHistory, canShare, canRefresh)、aobj.shareInit(linkUrl, picUrl, textContent)
 * （与 activity.WebViewInterface 的页面接口同名）
 */
public class WebObject {

    public interface WebJavaScriptCallback {
        void onJsInit(boolean canBackHistory, boolean canShare, boolean canRefresh);

        void onShareInit(String linkUrl, String picUrl, String textContent);
    }

    private Activity activity;
    private WebView webView;
    private WebJavaScriptCallback callback;

    public WebObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setWebJavaScriptCallback(WebJavaScriptCallback callback) {
        this.callback = callback;
    }

    /**
     * 错误页的“重新加载”按钮调用
     */
    @JavascriptInterface
    public void reload() {
        final WebView view = webView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.reload();
                }
            });
        }
    }

    /**
     * 页面告知是否可回退、可分享、可刷新
     */
    @JavascriptInterface
    public void jsInit(final boolean canBackHistory, final boolean canShare, final boolean canRefresh) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onJsInit(canBackHistory, canShare, canRefresh);
                }
            }
        });
    }

    /**
     * 页面给出分享的链接、图片和文字
     */
    @JavascriptInterface
    public void shareInit(final String linkUrl, final String picUrl, final String textContent) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onShareInit(linkUrl, picUrl, textContent);
                }
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        Activity current = activity;
        if (current != null && !current.isFinishing()) {
            current.runOnUiThread(runnable);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestory() {
        callback = null;
        activity = null;
        webView = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (webView != null && outState != null) {
            webView.saveState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * 本对象不启动其他界面，页面的结果都经 JS 回调传递
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MoMoLog.i("WebObject onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
    }
}
