/*
 * Shows an ad page in a WebView, either as a centred square Dialog or as a full-width PopupWindow
 * at the bottom of the screen. One lazily created instance keeps the current activity, dialog,
 * popup and WebView in fields. Each show first calls dismisspopwindow, which closes the popup and
 * dialog and destroys the WebView on the main thread. The page sends token, appid, user agent and
 * ad id to a fixed URL and answers back through the JSObject bridge named "aobj", which can
 * reload, close or open links. For the centre and bottom types, each show stores its time and a
 * frequency copy in SharedPreferences under keys built from the ad id.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.WebViewFullScreenUtils;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 悬浮窗工具类 */
public class AdPopupWindowUtils {

    private AdPopupWindowUtils() {
    }

    /**
     * The holder class is loaded on the first call to defaultPopupWindow, so INSTANCE is created
     * once, lazily, under class-initialisation locking.
     */
    private static class DefaultHolder {
        private final static AdPopupWindowUtils INSTANCE = new AdPopupWindowUtils();
    }

    public static AdPopupWindowUtils defaultPopupWindow() {
        return DefaultHolder.INSTANCE;
    }

    private PopupWindow popupWindow;

    /**
     * Screen size in pixels, filled by getWH before either layout is built.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private WebView mWebView = null;

    /**
     * The adType strings are matched against the caller's argument; the int codes select the
     * WebViewClient in initWebView.
     */
    String BOTTOM = "bottom";
    String CENTER = "center";
    int bottom = 1;
    int center = 2;
    /**
     * 活动页面的地址
     */
    private static String url = "https://ads.example/activity/2015/adsdk/index";
    /**
     * Appended unencoded as the id parameter of the POST body.
     */
    private String adId;

    /**
     * 显示广告页面
     */
    public void showPopupWindowOnTop(Activity act, String adId, String adType) {
        showPopupWindowOnTopClose(act, adId, adType);
    }

    /**
     * 根据adType显示广告页面，center 位于中间，bottom 位于下方
     *
     * @param act
     * @param id
     * @param adType
     */
    private void showPopupWindowOnTopClose(Activity act, String id, String adType) {
        // Closing the previous ad first means at most one dialog or popup is held in the fields at
        // a time.
        dismisspopwindow(act);
        activity = act;
        adId = id;
        // This call must follow the assignment of activity because getWH reads its window manager.
        getWH();
        // A null, empty or unrecognised adType shows nothing and writes no preferences.
        if (!StringUtils.isNullOrEmpty(adType)) {
            if (adType.equals(CENTER)) {
                initViewsCenter();
                // For id "7", this writes "endtime7" and copies "cp_frequency7" (default 0) into
                // "frequency7".
                SharedPreferencesUtil.saveValue(act, "endtime" + id, AdUtils.getcurrentTime());
                int fud = SharedPreferencesUtil.getIntValue(act, "cp_frequency" + id, 0);
                SharedPreferencesUtil.saveValue(act, "frequency" + id, fud);
            } else if (adType.equals(BOTTOM)) {
                initViewsBottom();
                SharedPreferencesUtil.saveValue(act, "endtime" + id, AdUtils.getcurrentTime());
                int fud = SharedPreferencesUtil.getIntValue(act, "cp_frequency" + id, 0);
                SharedPreferencesUtil.saveValue(act, "frequency" + id, fud);
            }
        }

    }

    public void dismisspopwindow(Activity activity) {
        MoMoLog.i(popupWindow == null);
        MoMoLog.i(mDialog == null);
        // The popup is dismissed through runOnUiThread only when an activity is given. Inside the
        // runnable the field is checked again because an earlier queued runnable may already have
        // cleared it.
        if (popupWindow != null && activity != null) {
            MoMoLog.i("popupWindow  dissmiss");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

        }
        // Unlike the popup, the dialog is dismissed and its field cleared right away on the
        // calling thread.
        if (mDialog != null) {
            MoMoLog.i("mDialog  dissmiss");
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // The WebView is copied to a local so the posted task destroys exactly this instance, even
        // if a new show has replaced the field before it runs.
        final WebView webView = mWebView;
        if (webView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                    // The fields are cleared only if no newer WebView has taken over, so a show
                    // started right after a dismiss keeps its activity and WebView.
                    if (mWebView == webView) {
                        mWebView = null;
                        AdPopupWindowUtils.this.activity = null;
                    }
                }
            });
        }
    }

    private Dialog mDialog;
    private Activity activity;

    /*
     * 获取屏幕的高度和宽度
     */
    @SuppressWarnings("deprecation")
    private void getWH() {
        // The deprecated Display getters return the default display's size in pixels.
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        MoMoLog.i("w=" + screenWidth);
        MoMoLog.i("H=" + screenHeight);
    }

    /**
     * adtype=center 位于中间
     */
    private void initViewsCenter() {
        mDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_ad_style"));
        RelativeLayout mLayout = new RelativeLayout(activity);
        boolean island = (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) ? true : false;
        RelativeLayout.LayoutParams relLayoutParams = null;
        RelativeLayout.LayoutParams RelParams = null;
        // The dialog is a square whose side is the screen height in landscape and the width in
        // portrait; a 1920x1080 landscape screen gives 1080x1080.
        if (island) {
            MoMoLog.i("横屏");
            relLayoutParams = new RelativeLayout.LayoutParams(screenHeight, screenHeight);
            mLayout.setLayoutParams(relLayoutParams);
            RelParams = new RelativeLayout.LayoutParams(screenHeight, screenHeight);
            RelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            MoMoLog.i("竖屏");
            relLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            mLayout.setLayoutParams(relLayoutParams);
            RelParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            RelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        mWebView = new WebView(activity);
        initWebView(mWebView, center);
        mLayout.addView(mWebView, RelParams);
        // The bridge name "aobj" is what the error page's window.aobj.reload() calls.
        mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
        // Loading starts only after the client and the bridge are attached, so error handling and
        // JS callbacks apply from the first request.
        loadUrl();
        WebViewFullScreenUtils.assistActivity(activity);

        mDialog.setContentView(mLayout);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);//点击user center外面区域不再消失
        mDialog.setCancelable(true); // 点击返回按钮可关闭
        // Cancelling with the back key goes through dismisspopwindow, so the WebView is destroyed
        // and the fields are reset.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismisspopwindow(activity);
            }
        });
        // The window size is set after show() so the dialog window takes the same square size as
        // its content.
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        if (island) {
            p.width = screenHeight; // 宽度
            p.height = screenHeight;
            mDialog.getWindow().setAttributes(p);

        } else {
            p.width = screenWidth; // 宽度
            p.height = screenWidth;
            mDialog.getWindow().setAttributes(p);

        }
        MoMoLog.i("showPopwindow");
    }

    private void initViewsBottom() {
        RelativeLayout mLayout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams relLayoutParams = null;
        RelativeLayout.LayoutParams RelParams = null;
        // The popup height comes from the "ad_height" dimen resource and is used for both the
        // popup and the WebView.
        int h = activity.getResources().getDimensionPixelOffset(MResource.getIdByName(activity, "dimen", "ad_height"));
        MoMoLog.i("height=====" + h);
        // The popup spans the full width at height h. Because it is not focusable, key input stays
        // with the activity underneath.
        popupWindow = new PopupWindow(mLayout, RelativeLayout.LayoutParams.MATCH_PARENT, h);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        SDKKit.defaultkit();
        // The WebView width is 310 converted by SDKKit.getPixels, and the WebView is centred
        // horizontally inside the full-width popup.
        int ww = SDKKit.getPixels(310.0F, activity);
        relLayoutParams = new RelativeLayout.LayoutParams(ww, h);
        relLayoutParams.addRule(RelativeLayout.RIGHT_OF);
        mLayout.setLayoutParams(relLayoutParams);
        RelParams = new RelativeLayout.LayoutParams(ww, h);
        RelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mWebView = new WebView(activity);
        initWebView(mWebView, bottom);
        mLayout.addView(mWebView, RelParams);
        mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
        loadUrl();
        WebViewFullScreenUtils.assistActivity(activity);

        // The popup is anchored by its own content view's window token and placed at the bottom
        // with no offset.
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);
        MoMoLog.i("showPopwindow");

    }

    /**
     * 加载广告地址
     */
    private void loadUrl() {
        // The WebView's own user agent is only logged; the body sends SDKKit's user agent string
        // instead.
        String ua = mWebView.getSettings().getUserAgentString();

        AuthManager auth = AuthManager.getInstance();
        String token = auth.getToken();
        String appid = auth.getAppid();
        MoMoLog.w("userAgent = " + ua);
        // token, appid and ua are URL-encoded, is_user_center_v2 is always 1, and id is appended
        // as given.
        String data = "token=" + URLProcessUtil.encodeValue(token) + "&appid=" + URLProcessUtil.encodeValue(appid) + "&is_user_center_v2=1" + "&ua=" + URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()) + "&id=" + adId;
        MoMoLog.i(" url = " + url + ", id = " + adId);
        mWebView.postUrl(url, EncodingUtils.getBytes(data, "base64"));
    }

    /**
     * 初始化WebView，type 为 center 或 bottom
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView, int type) {
        // Cookies are cleared each time a WebView is set up, so each show starts without cookies.
        SDKKit.defaultkit().clearCookies(activity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings mWebSettings = webView.getSettings();
        // With no cache, every show and every reload fetches the page again.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        // The mixed-content setting exists only from Lollipop on, so older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // For the centre view, load errors are replaced with a local error page; for the bottom
        // view, an error closes the popup.
        if (type == center) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    MoMoLog.i("failingUrl========" + failingUrl);
                    String script;
                    // When the ad URL itself fails, a full page is loaded whose button calls
                    // window.aobj.reload(), which repeats the POST through loadUrl instead of a
                    // plain GET.
                    if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                        StringBuffer js = new StringBuffer();
                        js.append("<head>");
                        js.append("<script type='text/javascript'>");
                        js.append(" function reload() { window.aobj.reload();} </script>");
                        js.append("</head>");
                        StringBuffer str = new StringBuffer();
                        str.append("<body><article>");
                        str.append("<h1 style='text-align: center;'>找不到网页</h1>");
                        str.append("<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul>");
                        str.append("</article><input type='button' value='重新加载' ");
                        str.append("style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'");
                        str.append("focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  ");
                        str.append("onclick='reload()' /></body>");
                        script = "<html>" + js.toString() + str.toString() + "</html>";
                        // The failing URL is passed as the history URL for the loaded error page.
                        view.loadDataWithBaseURL(null, script, "text/html", "utf-8", failingUrl);
                    } else {
                        // 转义引号，避免地址破坏注入的脚本
                        String safeUrl = failingUrl == null ? null
                                : failingUrl.replace("\\", "%5C").replace("\"", "%22").replace("'", "%27");
                        // For any other failing URL, the body gets a link that navigates back to
                        // that address.
                        StringBuffer str = new StringBuffer();
                        str.append("<body><article>");
                        str.append("<h1 style='text-align: center; margin:40px auto;'>找不到网页</h1>");
                        str.append("<ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul>");
                        str.append("</article><a href='");
                        str.append(safeUrl);
                        str.append("' ");
                        str.append("style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' ");
                        str.append("focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>");
                        script = str.toString();
                        // The markup uses only single quotes, so it can sit inside the
                        // double-quoted string assigned to innerHTML.
                        view.loadUrl("javascript:" + "document.body.innerHTML=\"" + script + "\"");
                    }


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The view is shown through the mWebView field, which always refers to the
                    // most recently created WebView.
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        } else if (type == bottom) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    MoMoLog.i("failingUrl========" + failingUrl);
                    // A load error in the bottom banner closes the popup and destroys its WebView.
                    dismisspopwindow(activity);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    //js 回调 简单做修饰
    class JSObject {
        /**
         * The activity is captured when the bridge is created and is used for dismissing and for
         * starting intents.
         */
        Activity mActivity = null;

        public JSObject(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void reload() {
            // Bridge methods are called on a WebView background thread, so the reload is posted to
            // the WebView's own thread before calling loadUrl.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl();
                }
            });
        }

        @JavascriptInterface
        public void onWindowClose(String nulString) {
            MoMoLog.i("windowclose");
            dismisspopwindow(mActivity);
        }

        @JavascriptInterface
        public void gotoBro(String url) {
            MoMoLog.i("gotoBro");
            if (!StringUtils.isNullOrEmpty(url)) {
                // The link opens in an external app through a chooser titled "打开网页"; an empty url
                // does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent data = Intent.createChooser(intent, "打开网页");
                mActivity.startActivity(data);
            }
        }

        @JavascriptInterface
        public void gotoClient(String name) {
            MoMoLog.i(name);
            JSONObject object = null;
            try {
                // The argument is expected to be JSON such as {"type":1,"gotoUrl":X}. Invalid JSON
                // is only printed as a stack trace.
                object = new JSONObject(name);
                String gotoUrl = object.optString("gotoUrl");
                // A missing type reads as 0 and falls to the default branch, so only type 1 with a
                // non-empty gotoUrl closes the ad and opens the link.
                int type = object.optInt("type");
                switch (type) {
                    case 1:
                        MoMoLog.i("goto");
                        if (!StringUtils.isEmpty(gotoUrl)) {
                            dismisspopwindow(mActivity);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
                            mActivity.startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
