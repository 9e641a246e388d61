package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talvetra.gamesdk.log.MoMoLog;

/**
 * JavaScript bridge that the SDK's web pages reach as "aobj". Page calls arrive on the WebView's
 * bridge thread and are handed to the host's callback on the main thread.
 */
public class WebViewInterface {

    /** What a page announces about itself once loaded. */
    public interface WebJavaScriptCallback {
        void onJsInit(boolean canBackHistory, boolean canShare, boolean withRefresh);

        void onShareInit(String title, String imgSrc, String shareFlags);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private WebView webView;
    private GotoCallback gotoCallback;
    private MomoNavCallback navCallback;
    private WebJavaScriptCallback jsCallback;

    WebViewInterface(BaseFragment fragment, WebView webView, GotoCallback callback) {
        this.activity = fragment.getActivity();
        this.webView = webView;
        this.gotoCallback = callback;
    }

    WebViewInterface(BaseFragment fragment, WebView webView, MomoNavCallback callback) {
        this.activity = fragment.getActivity();
        this.webView = webView;
        this.navCallback = callback;
    }

    WebViewInterface(Activity activity, GotoCallback callback) {
        this.activity = activity;
        this.gotoCallback = callback;
    }

    public void setWebJavaScriptCallback(WebJavaScriptCallback callback) {
        this.jsCallback = callback;
    }

    private void post(Runnable task) {
        mainHandler.post(task);
    }

    /** Loads the host's page again (error pages call it from their reload button). */
    @JavascriptInterface
    public void reload() {
        post(new Runnable() {
            @Override
            public void run() {
                if (gotoCallback != null) {
                    gotoCallback.reload();
                } else if (navCallback != null) {
                    navCallback.reload();
                }
            }
        });
    }

    /** Opens a link in the device's browser. */
    @JavascriptInterface
    public void gotoBro(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gotoCallback != null) {
                    gotoCallback.gotoBro(json);
                } else if (navCallback != null) {
                    navCallback.gotoBro(json);
                }
            }
        });
    }

    /** Goes to a page of the SDK ({"type","url","framename"}). */
    @JavascriptInterface
    public void goToSDKClient(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gotoCallback != null) {
                    gotoCallback.goToSDKClient(json);
                } else if (navCallback != null) {
                    navCallback.goToMomoClient(json);
                }
            }
        });
    }

    @JavascriptInterface
    public void goToMomoClient(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (navCallback != null) {
                    navCallback.goToMomoClient(json);
                } else if (gotoCallback != null) {
                    gotoCallback.goToSDKClient(json);
                }
            }
        });
    }

    /** Opens another web page of the SDK ({"param"}). */
    @JavascriptInterface
    public void directGoto(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gotoCallback != null) {
                    gotoCallback.directGoto(json);
                } else if (navCallback != null) {
                    navCallback.directGoto(json);
                }
            }
        });
    }

    /** A message asks for an SDK action ({"param"}). */
    @JavascriptInterface
    public void processGoto(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gotoCallback != null) {
                    gotoCallback.processGoto(json);
                }
            }
        });
    }

    /** Logs the current account out. */
    @JavascriptInterface
    public void switchAccount() {
        post(new Runnable() {
            @Override
            public void run() {
                if (navCallback != null) {
                    navCallback.switchAccount();
                }
            }
        });
    }

    /** Switches to the linked account of the given login type. */
    @JavascriptInterface
    public void switchAccount(final String from) {
        post(new Runnable() {
            @Override
            public void run() {
                if (navCallback != null) {
                    navCallback.switchAccount(from);
                }
            }
        });
    }

    /** Shows or hides the host's title bar. */
    @JavascriptInterface
    public void setTitleVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).setTitleVisible(visible);
                }
            }
        });
    }

    @JavascriptInterface
    public void jsInit(final boolean canBackHistory, final boolean canShare, final boolean withRefresh) {
        post(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    jsCallback.onJsInit(canBackHistory, canShare, withRefresh);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareInit(final String title, final String imgSrc, final String shareFlags) {
        post(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    jsCallback.onShareInit(title, imgSrc, shareFlags);
                }
            }
        });
    }

    /** The bridge keeps no state of its own across a recreation. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** The bridge starts no activity for a result, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MoMoLog.i("WebViewInterface onActivityResult requestCode = " + requestCode);
    }

    /** Page calls keep reaching the host while it is paused. */
    public void onPause() {
    }

    /** Drops the host: calls still queued or made later by the page are ignored. */
    public void onDestory() {
        mainHandler.removeCallbacksAndMessages(null);
        gotoCallback = null;
        navCallback = null;
        jsCallback = null;
        activity = null;
        webView = null;
    }
}
