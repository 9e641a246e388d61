/*
 * Sends a text, image or web-page share to WeChat and turns WeChat's result broadcast into calls
 * on an HttpCallBack. getInstance returns one shared instance; share stores the callback, type and
 * context on it, checks the preference switch and that WeChat is installed, then dispatches on the
 * payload's subclass. Each path reads the app id from preferences, registers a fresh result
 * receiver, builds a SendMessageToWX request whose scene follows the share type, sets sharing and
 * sends it. The result arrives later through the receiver, which maps the broadcast code to
 * success, cancel or failure, or at once through failRefusedSend when sendReq returns false.
 */
package com.talvetra.gamesdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareWebPageObject;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享管理器
 * 单例模式
 */

class WechatShareManager {
    /**
     * shareType and context are overwritten by every share call, and the receiver and
     * failRefusedSend read them when they run, so they always see the most recent share's values.
     */
    public HttpCallBack callBack;
    /**
     * Holds only the latest receiver; registerResultReceiver replaces it, and the result,
     * refused-send and oversized-thumbnail paths unregister it.
     */
    private ShareResultReceiver resultReceiver;
    private MDKSocietyShareType shareType;
    private Context context;
    /**
     * This is set to true just before the request goes to WeChat. It is cleared when the
     * result broadcast arrives or an image send is rejected, so otherwise it stays true if none ever comes.
     */
    public boolean sharing = false;

    private WechatShareManager() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is built lazily and once, with
     * JVM class initialisation making that creation thread-safe.
     */
    public static WechatShareManager getInstance() {
        return WechatShareManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static WechatShareManager INSTANCE = new WechatShareManager();
    }

    /**
     * 分享的入口
     *
     * @param societyShareType 社交分享类型 {@link MDKSocietyShareType}
     * @param societyShareObject 渠道分享参数。微信时为{@link MDKSocietyShareObject}的子类
     * @param httpCallBack 回调函数
     * @param context
     */
    void share(MDKSocietyShareType societyShareType, MDKSocietyShareObject societyShareObject, HttpCallBack httpCallBack, Context context) {
        // These assignments come before any check, so even a share rejected below replaces the
        // stored type and context.
        this.callBack = httpCallBack;
        this.shareType = societyShareType;
        this.context = context;


        //调用分享
        if (SharedPreferencesUtil.getIntValueOfFile(context, "share_wechat", 1, "sharemomo") == 1) {
            MoMoLog.i("开关关闭");
            httpCallBack.doFailure(new MDKException(MDKError.CLIENT_SHARE_TRANGLE_CLOSE, "分享开关关闭,请打开后台开关"), MDKError.CLIENT_SHARE_TRANGLE_CLOSE);


        } else if (!PackageUtils.isPkgInstalled(context, "com.tencent.mm")) {
            MoMoLog.i("未安装陌陌客户端");
            httpCallBack.doFailure(new MDKException(MDKError.CLIENT_VERSION_ERROR, "未安装对应客户端或者客户端版本过低"), MDKError.CLIENT_VERSION_ERROR);
        } else if (societyShareObject instanceof MDKSocietyShareTextObject) {
            MDKSocietyShareTextObject societyShareTextObject = (MDKSocietyShareTextObject) societyShareObject;
            shareText(societyShareType, societyShareTextObject, httpCallBack, context);

        } else if (societyShareObject instanceof MDKSocietyShareImageObject) {

            MDKSocietyShareImageObject societyShareImageObject = (MDKSocietyShareImageObject) societyShareObject;
            shareImage(societyShareType, societyShareImageObject, httpCallBack, context);

        } else if (societyShareObject instanceof MDKSocietyShareWebPageObject) {

            MDKSocietyShareWebPageObject societyShareWebPageObject = (MDKSocietyShareWebPageObject) societyShareObject;
            shareWebPage(societyShareType, societyShareWebPageObject, httpCallBack, context);

        }


    }

    /**
     * 分享文本
     *
     * @param societyShareType       {@link MDKSocietyShareType}
     * @param societyShareTextObject {@link MDKSocietyShareTextObject}
     * @param httpCallBack
     * @param context
     */
    private void shareText(MDKSocietyShareType societyShareType, MDKSocietyShareTextObject societyShareTextObject, HttpCallBack httpCallBack, Context context) {
        // An empty or absent key_wechat_a value fails with CLIENT_PARAMETERS before any receiver
        // is registered, so nothing needs unregistering on this path.
        String appid = SharedPreferencesUtil.getStringValueOfFile(context, "key_wechat_a", "", "sharemomo");
        if (StringUtils.isEmpty(appid)) {
            httpCallBack.doFailure(new MDKException(MDKError.CLIENT_PARAMETERS, "缺少参数"), MDKError.CLIENT_PARAMETERS);
        } else {
            // The API object is created with the stored id while registerApp gets
            // MDKMomo.defaultMDKMomo().getWechat(); the receiver is registered next, before the
            // request is sent, so a result broadcast always finds it in place.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appid, true);//注册sdk分享
            wxApi.registerApp(MDKMomo.defaultMDKMomo().getWechat());//微信appid

            //注册接受微信回调结果的监听
            registerResultReceiver(httpCallBack);

            //构建WXTextObject对象
            WXTextObject wxTextObject = new WXTextObject();
            // The same text fills both the media object and the message description.
            wxTextObject.text = societyShareTextObject.content;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxTextObject;
            msg.description = societyShareTextObject.content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;


            // Only the two WeChat types set a scene; any other type leaves req.scene as the Req
            // constructor set it.
            switch (societyShareType) {
                case MDKSocietyShareTypeWechatFriend:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case MDKSocietyShareTypeWechatTimeline:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;

            }


            // The flag is set before sendReq. The result broadcast or a rejected send clears it.
            sharing = true;
            if (!wxApi.sendReq(req)) {
                failRefusedSend(httpCallBack);
            }

        }

    }




    /**
     * 分享图片到微信
     * @param societyShareType
     * @param societyShareImageObject
     * @param httpCallBack
     * @param context
     */
    private void shareImage(MDKSocietyShareType societyShareType, MDKSocietyShareImageObject societyShareImageObject, HttpCallBack httpCallBack, Context context) {

        String appid = SharedPreferencesUtil.getStringValueOfFile(context, "key_wechat_a", "", "sharemomo");
        if (StringUtils.isEmpty(appid)) {
            httpCallBack.doFailure(new MDKException(MDKError.CLIENT_PARAMETERS, "缺少参数"), MDKError.CLIENT_PARAMETERS);
        } else {
            MoMoLog.i("TAG", "注册appid到微信");
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appid, true);//注册sdk分享
            wxApi.registerApp(MDKMomo.defaultMDKMomo().getWechat());//微信appid

            MoMoLog.i("TAG", "注册接受微信回调结果的监听");
            //注册接受微信回调结果的监听
            registerResultReceiver(httpCallBack);

            MoMoLog.i("TAG", "构建分享到微信的WXImageObject对象");
            //构建WXImageObject对象
            WXImageObject wxImageObject = new WXImageObject(societyShareImageObject.bitmapImage);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImageObject;


            // The 150-by-150 thumbnail has to be scaled before the caller's bitmap is recycled on
            // the next line, and after this method that bitmap can no longer be drawn, so callers
            // must not reuse it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(societyShareImageObject.bitmapImage, 150, 150, true);
            societyShareImageObject.bitmapImage.recycle();
            // The thumbnail bytes go into thumbData, and unlike the web-page path no size limit is
            // checked here.
            msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The transaction is the prefix img followed by the millisecond clock, as built by
            // buildTransaction.
            req.transaction = buildTransaction("img");
            req.message = msg;


            switch (societyShareType) {
                case MDKSocietyShareTypeWechatFriend:
                    MoMoLog.i("TAG", "分享到好友");
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case MDKSocietyShareTypeWechatTimeline:
                    MoMoLog.i("TAG", "分享到朋友圈");
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;

            }


            sharing = true;

            MoMoLog.i("TAG", "调用微信API进行分享");
            // The result is logged. A false return calls the failure callback.
            boolean re = wxApi.sendReq(req);
            MoMoLog.i("TAG", "调用微信API进行分享的结果" + re);
            if (!re) {
                failRefusedSend(httpCallBack);
            }
        }


    }

    /**
     * 分享网页
     * @param societyShareType
     * @param societyShareWebPageObject
     * @param httpCallBack
     * @param context
     */
    private void shareWebPage(MDKSocietyShareType societyShareType, MDKSocietyShareWebPageObject societyShareWebPageObject, HttpCallBack httpCallBack, Context context) {

        String appid = SharedPreferencesUtil.getStringValueOfFile(context, "key_wechat_a", "", "sharemomo");
        if (StringUtils.isEmpty(appid)) {
            httpCallBack.doFailure(new MDKException(MDKError.CLIENT_PARAMETERS, "缺少参数"), MDKError.CLIENT_PARAMETERS);
        } else {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appid, true);//注册sdk分享
            wxApi.registerApp(MDKMomo.defaultMDKMomo().getWechat());//微信appid

            //注册接受微信回调结果的监听
            registerResultReceiver(httpCallBack);

            //构建WXWebpageObject对象

            WXWebpageObject webpage = new WXWebpageObject();
            // URL, title and description are copied straight from the payload without checks.
            webpage.webpageUrl = societyShareWebPageObject.url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = societyShareWebPageObject.title;
            msg.description = societyShareWebPageObject.description;

            // The JPEG thumbnail must be under 32768 bytes (32 KB), so exactly 32768 is rejected.
            // On this path the receiver registered above is unregistered and sharing is not set.
            byte[] data = ImageUtil.bmpToByteArrayJPG(societyShareWebPageObject.thumbImage, true);
            //缩略图不能超过32k
            if (data.length >= 32768) {
                context.unregisterReceiver(resultReceiver);
                httpCallBack.doFailure(new MDKException(40906, "微信分享缩略图超过32k"), 40906);
                return;
            }
            msg.thumbData = data;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            switch (societyShareType) {
                case MDKSocietyShareTypeWechatFriend:
                    MoMoLog.i("TAG", "调用微信分享到聊天");
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case MDKSocietyShareTypeWechatTimeline:
                    MoMoLog.i("TAG", "调用微信分享到朋友圈");
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;

            }


            sharing = true;

            MoMoLog.i("TAG", "调用微信API进行分享");
            boolean re = wxApi.sendReq(req);
            MoMoLog.i("TAG", "调用微信API进行分享的结果" + re);
            if (!re) {
                failRefusedSend(httpCallBack);
            }
        }

    }

    /**
     * A send that WeChat refuses fails at once: the flag is cleared and the share's receiver released.
     */
    private void failRefusedSend(HttpCallBack httpCallBack) {
        // The failure carries a default MDKException and code -1; the context field is the one
        // share stored, which is also the context registerResultReceiver registered on, so the
        // unregister matches.
        sharing = false;
        context.unregisterReceiver(resultReceiver);
        httpCallBack.doFailure(new MDKException(), -1);
    }

    /**
     * 注册接受微信回调结果的监听
     *
     * @param httpCallBack
     */
    private void registerResultReceiver(HttpCallBack httpCallBack) {
        // Every share first unregisters the previous receiver, so an unanswered share's callback
        // gets no later result; onReceive unregisters the receiver that got the broadcast.
        if (resultReceiver != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is
            // already gone, which happens after onReceive, failRefusedSend or the thumbnail check
            // removed it, so the exception is absorbed.
            try {
                context.unregisterReceiver(resultReceiver);
            } catch (IllegalArgumentException alreadyUnregistered) {
            }
        }
        resultReceiver = new ShareResultReceiver();
        // Each receiver keeps the callback of its own share, while shareType is read from the
        // manager only when the broadcast arrives.
        resultReceiver.setCallBack(httpCallBack);
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is filtered for, and onReceive checks it again before acting.
        intentFilter.addAction("android.intent.action.WXSHARE_RESULT");
        // From TIRAMISU on the exported flag is passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app's own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, intentFilter);
        }
    }


    private String buildTransaction(final String type) {
        // A null type yields just the millisecond clock value; otherwise the type is its prefix,
        // so text at clock 1234 gives text1234, and two shares of one type in the same millisecond
        // get the same transaction.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信客户端返回结果的接收方
     */
    private class ShareResultReceiver extends BroadcastReceiver {
        /**
         * Set through setCallBack before the receiver is registered, so it is already in place
         * when a broadcast can arrive.
         */
        private HttpCallBack callBack;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast with no action is ignored and leaves the receiver registered.
            if (StringUtils.isEmpty(action)) {

                return;
            }
            if (action.equals("android.intent.action.WXSHARE_RESULT")) {
                // The flag is cleared on the singleton, which is the enclosing manager, before the
                // type is checked, so it is cleared whatever shareType holds.
                WechatShareManager.getInstance().sharing = false;
                // If shareType is not a WeChat type, no callback runs and this receiver stays
                // registered until the next share replaces it.
                switch (shareType) {
                    case MDKSocietyShareTypeWechatFriend:
                    case MDKSocietyShareTypeWechatTimeline:
                        // A missing extra reads as -1 and is reported as failure -1; for example
                        // code 0 calls doSucess with null and an empty string, -2 calls doCancel,
                        // and -4 calls doFailure with -4.
                        int code = intent.getIntExtra("code", -1);
                        if (code == 0) {
                            callBack.doSucess(null, "");
                        } else if (code == -2) {
                            callBack.doCancel();
                        } else {
                            callBack.doFailure(new MDKException(), code);
                        }
                        // This unregisters this receiver through the onReceive context.
                        context.unregisterReceiver(this);

                        break;

                }


            }
        }

        public void setCallBack(HttpCallBack callBack) {
            this.callBack = callBack;
        }
    }

}
