/*
 * A RelativeLayout that inflates the announcement layout, sizes its WebView to the screen, and
 * loads the announcement page by POSTing the app id. Page loads show a spinner until each load
 * finishes. A failed load is replaced by a local error page that offers a reload. Page script
 * calls back through a bridge object named "aobj", which can reload, close the view through the
 * stored click listener, or open a URL in a browser. The click, key and touch setters only store
 * their listeners, and this view's own back-key, close and touch handling invokes them.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

import org.apache.http.util.EncodingUtils;

class AnnouncementView extends RelativeLayout {


    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private WebView mWebView;
    private Context mContext = null;
    private View.OnKeyListener mOnKeyListener = null;
    private View.OnTouchListener mOnTouchListner = null;
    private View.OnClickListener mOnClickListener = null;
    private View popView = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private static String url = "https://game.sdkhost.example/sdk/gameinner/announcement/index?";

    /**
     * Every constructor ends here. mContext must be set before initView, because inflation,
     * resource lookup and the Activity casts all use it.
     */
    public AnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setGravity(Gravity.CENTER);
        initView();
    }


    public AnnouncementView(Context context) {
        // The context must be an Activity, since setWebViewLayoutParams casts it to one.
        this(context, null);
    }

    public AnnouncementView(Context context, AttributeSet arr) {
        this(context, arr, 0);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, and inflate then
        // returns this view itself.
        popView = inflater.inflate(MResource.getIdByName(mContext, "layout", "mdk_announcement_layout"), this);
        mWebView = popView.findViewById(MResource.getIdByName(mContext, "id", "mdk_notice_webview"));
        rootLayout = findViewById(MResource.getIdByName(mContext, "id", "mdk_announcement_layout"));
        // The order matters: the spinner needs rootLayout, and the client, settings and "aobj"
        // bridge are all set before loadUrl, so the first page can call the bridge.
        initProgressBar();
        initWebView();
        setWebViewLayoutParams();
        mWebView.addJavascriptInterface(new WebViewInterface(), "aobj");
        loadUrl();
    }

    /**
     * Wraps the spinner in a LinearLayout and centres that layout in rootLayout; both views are
     * given the same params object.
     */
    private void initProgressBar() {
        progressBar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.addView(progressBar, progressParams);
        rootLayout.addView(layout, progressParams);
    }

    /**
     * In landscape the sizes are swapped, so the WebView width takes screenHeight and its height
     * takes screenWidth. In portrait it is screen-wide, 80 px taller than wide, with 25 px side
     * margins. For example, a width of 1080 gives 1080 x 1160.
     */
    private void setWebViewLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        screenWidth = SDKKit.getWidth((Activity) mContext);
        screenHeight = SDKKit.getHeight((Activity) mContext);
        if (SDKKit.isLandScape(mContext)) {
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth + 80;
            layoutParams.setMargins(25, 0, 25, 0);
        }
        mWebView.setLayoutParams(layoutParams);
    }

    private void loadUrl() {
        // The body is "appid=<id>&is_user_center_v2=1", POSTed to the announcement URL. The
        // bridge's reload calls this again to re-POST.
        String postData = "appid=" + AuthManager.getInstance().getAppid()
                + "&is_user_center_v2=" + 1;
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
    private void initWebView() {
        // Cookies are cleared and caching is off, so every load hits the server afresh. JavaScript
        // must be enabled for the "aobj" bridge. The mixed-content setting exists only from
        // Lollipop onward, hence the version check.
        SDKKit.defaultkit().clearCookies(mContext);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, final String failingUrl) {
                MoMoLog.i("failingUrl========" + failingUrl);
                // When the announcement URL itself fails, a full error page is loaded whose button
                // calls window.aobj.reload(), which re-POSTs. Any other failing URL gets an error
                // body with a link back to that URL.
                if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    String head = "<head><script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
                    String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' /></body>";
                    view.loadDataWithBaseURL(null, "<html>" + head + data + "</html>", "text/html", "utf-8", failingUrl);
                } else {
                    final String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='" + escapeAttribute(failingUrl) + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' " + "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'" + "' >重新加载</a></body>";
                    // The markup is placed inside a double-quoted JavaScript string, and its
                    // attributes use single quotes. escapeAttribute turns quotes, backslashes and
                    // newlines in failingUrl into entities, so they cannot end the string literal
                    // or the href.
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is shown at the start of every page load, including error pages and
                // reloads.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On every finished load, the WebView is made visible and the spinner is removed
                // from layout.
                mWebView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Returns "" for null. Otherwise it replaces each listed character with an HTML entity, so
     * "a'b%" becomes "a&#39;b&#37;".
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '%': sb.append("&#37;"); break;
                case '\\': sb.append("&#92;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * No-argument overload that fires the stored click listener with this view. The bridge's
     * onWindowClose uses it to close the view, and it does nothing if no listener is set.
     */
    public void setOnClickListener() {
        if (null != mOnClickListener) {
            mOnClickListener.onClick(AnnouncementView.this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListner = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && null != mOnKeyListener) {
            mOnKeyListener.onKey(AnnouncementView.this, KeyEvent.KEYCODE_BACK, event);
            dispatched = true;
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    protected void destroyJSObject() {

    }

    class WebViewInterface {
        @JavascriptInterface
        public void reload() {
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
            setOnClickListener();
        }

        @JavascriptInterface
        public void gotoBro(String url) {
            MoMoLog.i("gotoBro");
            if (!StringUtils.isNullOrEmpty(url)) {
                SDKKit kit = SDKKit.defaultkit();
                Intent mIntent = kit.getDefaultBrowserApp(mContext, url);
                if (mIntent != null) {
                    mContext.startActivity(mIntent);
                    AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MoMoLog.i("极端及");
        return mOnTouchListner.onTouch(this, event);
    }
}
