// Stand-in for the Weibo SDK's share entry (com.sina.weibo.sdk.api.share.WeiboShareSDK): hands shares to the Weibo app (package com.sina.weibo) through Intents.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Action of the Intent that carries a share to the Weibo client. */
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    /** Action of the Intent that carries a private-message share to the Weibo client. */
    public static final String ACTION_SHARE_CONTACT = "com.sina.weibo.sdk.action.ACTION_SHARE_WEIYOU";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context, appKey);
    }

    private static class Api implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled() && appKey != null && appKey.length() > 0;
        }

        /** Reads the Weibo client's answer from the Intent that came back to the activity. */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || intent.getExtras() == null
                    || !intent.getExtras().containsKey("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.fromBundle(intent.getExtras());
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (request == null || request.multiMessage == null || !request.multiMessage.checkArgs()) {
                return false;
            }
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            return start(activity, ACTION_SHARE, bundle);
        }

        @Override
        public boolean shareMessageToWeiyou(Activity activity, Bundle bundle) {
            return bundle != null && start(activity, ACTION_SHARE_CONTACT, bundle);
        }

        private boolean start(Activity activity, String action, Bundle bundle) {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(action);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtras(bundle);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_appPackage", activity.getPackageName());
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
