/*
 * Replaces a WebView's built-in error page with a local one. On a load error it shows a toast,
 * logs the details and then picks one of two pages. If the failing URL is the one passed to the
 * constructor, it loads a whole new HTML document whose button calls reload() on the page global
 * aobj. Otherwise it overwrites the current body through a javascript: URL, adding a link back to
 * the failing URL. Text from the error is HTML-encoded before it is inserted.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

class ErrorPageWebViewClient extends WebViewClient {
    /**
     * URL of the initial load. The onReceivedError parameter of the same name shadows this field,
     * hence this.failingUrl in the comparison.
     */
    private String failingUrl;
    private Context context;

    public ErrorPageWebViewClient(String failingUrl, Context context) {
        this.failingUrl = failingUrl;
        this.context = context;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A host lookup failure gets a network-unavailable message; every other code shows the
        // generic toast.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            Toast.makeText(context, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
        }
        MoMoLog.i("failingUrl========" + failingUrl + "errorCode = " + errorCode + ", description = " + description);
        // 初始加载的地址出错时显示带重新加载按钮的错误页
        if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(this.failingUrl)) {
            MoMoLog.i("1");

            // The script sits in its own head so the button's onclick can call load(), which needs
            // an object named aobj reachable from the page.
            String head = "<head>" +
                    "<script type='text/javascript'> " +
                    "function load() { " +
                    "aobj.reload();" +
                    "} " +
                    "</script>" +
                    "</head>";


            String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li><li>" + escapeHtml(description) + "</li></ul></article>" +
                    "<input type='button' value='重新加载' " +
                    "style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;" +
                    "border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'" +
                    "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  " +
                    "onclick='load()' />" +
                    "</body>";

            // Null base URL with the failing URL as history URL, so the back-forward list records
            // the failing address rather than a data URL.
            view.loadDataWithBaseURL(null, "<html>" + head + data + "</html>", "text/html", "utf-8", failingUrl);

        } else {
            MoMoLog.i("2");
            // The markup uses only single quotes because it is placed inside a double-quoted
            // JavaScript string literal; a double quote here would end that literal.
            String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1>" +
                    "<ul style='text-align: left;'>" +
                    "<li>可能原因：</li>" +
                    "<li>此网页可能暂时出现故障</li>" +
                    "<li>输入的网址不正确</li>" +
                    "<li>没有网络信号或数据连接</li>" +
                    "<li>" + escapeHtml(description) + "</li>" +
                    "</ul>" +
                    "</article>" +
                    "<a href='" + escapeHtml(failingUrl) + "' style='text-decoration:none;" +
                    "height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;" +
                    "border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; " +
                    "' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a>" +
                    "</body>";

            // Only the body of the page now shown is replaced, so its head and scripts stay; the
            // link navigates to the failing URL again.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }

    // 插入页面的文本做HTML转义
    private static String escapeHtml(String text) {
        // TextUtils.htmlEncode turns <, >, &, ' and " into entities, so inserted text cannot close
        // the single-quoted href or the double-quoted script literal. A null input returns null,
        // which string concatenation writes as the text null.
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
