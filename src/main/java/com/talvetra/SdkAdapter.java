/*
 * Bridges the Lua side of a Cocos2d-x game to the MDK game SDK through static methods. Lua first
 * gives a function handle to registerHandler, then calls methods here for login, user queries,
 * sharing and payment. Every SDK result is passed to executeCallBack, which packs it as a JSON
 * object with type, ret, msg and data fields and calls that Lua function on the GL thread. The
 * class holds its state in static fields: the activity set by registerActive, the Lua handle, a
 * pending-share flag and the trade number of the purchase in progress. registerActive must run
 * before any other method, and registerSDK must run before login.
 */
package com.talvetra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareWebPageObject;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.brinetec.SharesdkAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkAdapter {
    /**
     * The constant's name() goes to Lua as the "type" field, so renaming a constant changes the
     * string the Lua handler sees.
     */
    public enum EventTypeEnum {
        eEventLogin,    // 登录
        eEventLogout,   // 登出
        eEventToken,    // token过期
        eEventBind,     // 绑定
        eWebPageClose,  // 关闭webview
        eEventBackKey,  // 返回键
        eEventUserInfo, // 其他玩家信息
        eEventNearbyUserInfo,// 附近玩家信息
        eEventFriendList,// 好友列表
        eEventAppPay, // 应用内支付
        eEventApplyFriend, // 加好友
        eEventShare // 分享
    }

    /**
     * Used for every SDK call, thread hop and toast. It stays null until registerActive runs, so
     * any method that touches it before then throws a NullPointerException.
     */
    private static Cocos2dxActivity m_mainActivity;
    /**
     * Written only by setIntentCallbackId and read only by getIntentCallbackId; the share methods
     * take their own callbackId argument and do not read this field.
     */
    public static String m_shareCallbackId = "";

    /**
     * Lua function handle passed to Cocos2dxLuaJavaBridge. While it is -1, executeCallBack drops
     * every event.
     */
    private static int m_requestHandler = -1;

    /**
     * Trade number of the purchase in progress, copied into the "tradeNum" field of each payment
     * result and reset to null after each outcome. Only one purchase is tracked at a time: a
     * second buyProduct call overwrites the number.
     */
    private static String m_currentDoingTradeNumber = null;
    /**
     * Set to true just before a share request goes to the SDK. It is cleared only when
     * executeCallBack delivers an eEventShare with a handler registered; onResume reads it to
     * detect a share that returned no result.
     */
    private static boolean m_sharing = false;

    /**
     * Must be the first call. It also hands the activity to AndroidKit, which the network and
     * device queries below depend on.
     */
    public static void registerActive(Cocos2dxActivity _active) {
        m_mainActivity = _active;
        AndroidKit.onApplicationCreate(_active);

    }

    /**
     * Registers the app with the SDK and opens the isLoginFinish gate that login() checks. Both
     * the logout listener and the switch-account listener end in sendLogoutEvent.
     */
    public static void registerSDK() {
        MDKMomo.defaultMDKMomo().registerWithAppinfo("YOUR_APP_ID", "http://www.talvetra.com", m_mainActivity.getPackageName(), m_mainActivity);
        Log.v("plantonline", "初始化registerSDK()");
        MDKMomo.defaultMDKMomo().isLoginFinish = true;
        // The SDK shows its message banners over the game's main activity.
        MDKMomo.defaultMDKMomo().setGameMainActivity(m_mainActivity);
        // A logout the SDK reports is forwarded to Lua as eEventLogout; failures and cancels of
        // this listener send nothing.
        MDKMomo.defaultMDKMomo().setLogoutListener(new HttpCallBack() {

            @Override
            public void doSucess(Object t, String... response) {
                sendLogoutEvent();
            }

            @Override
            public void doFailure(Exception exception, int errorCode) {

            }

            @Override
            public void doCancel() {

            }
        });

        // A switch of account reaches Lua as a plain eEventLogout; the new MDKPersional in t is
        // not forwarded.
        MDKMomo.defaultMDKMomo().setSwitchAccountListener(new HttpCallBack<MDKPersional>() {

            @Override
            public void doSucess(MDKPersional t, String... response) {
                sendLogoutEvent();
            }

            @Override
            public void doFailure(Exception exception, int errorCode) {
            }

            @Override
            public void doCancel() {
            }
        });
    }

    /**
     * This hook and the other lifecycle hooks below are empty; only onPause and onResume pass
     * anything to the SDK.
     */
    public static void onStop() {

    }

    /**
     * Tells the SDK the app has gone to the background, using the registered activity.
     */
    public static void onPause() {
        MDKMomo.defaultMDKMomo().appBecomeBackgroud(m_mainActivity);

    }

    /**
     * Besides telling the SDK and the share adapter that the app is active again, this checks for
     * a share that was started but never reported.
     */
    public static void onResume() {
        MDKMomo.defaultMDKMomo().appBecomeActive();
        SharesdkAdapter.onResume();
        // A share still pending at resume is reported as ret 2. Delivering it clears m_sharing,
        // but a later SDK callback for the same share still sends its own eEventShare.
        if (m_sharing) {
            executeCallBack(EventTypeEnum.eEventShare, 2, "分享中遇到：Activity onResume", null);
        }
    }

    public static void onStart() {

    }

    public static void onRestart() {

    }

    public static void onDestory() {

    }

    public static void onSaveInstanceState(Bundle outState) {

    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public static void onNewIntent(Intent intent) {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Replaces any earlier handle; events go only to the most recent one.
     */
    public static void registerHandler(int _callback)
    {
        m_requestHandler = _callback;
    }

    /**
     * Returns 1 or 0 instead of a boolean, the same convention as isGuest and isBindMomo.
     */
    public static int isNetworkAvailable() {
        return (AndroidKit.isNetworkAvailable() ? 1 : 0);
    }

    public static String getNetType() {
        return AndroidKit.getNetWorkType();
    }

    /**
     * The result arrives through m_loginCallBack, never through a return value.
     */
    public static void login() {
        Log.v("sdkdev", "login methods called");
        // 尝试登陆SDK


      if(MDKMomo.defaultMDKMomo().isLoginFinish){
          // Runs only while isLoginFinish is true; otherwise the call returns without sending any
          // event.
          MDKMomo.defaultMDKMomo().login(m_mainActivity, m_loginCallBack);
      }
    }

    /**
     * Only the confirm button sends eEventBackKey with ret 1. The cancel button has a null
     * listener, so cancelling sends nothing to Lua.
     */
    public static void onDeviceBackKeyPress() {

        Cocos2dxHelper.showMessageBox("提示", "是否退出游戏？", "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                executeCallBack(EventTypeEnum.eEventBackKey, 1, "pressed", null);
            }
        }, "取消", null);
    }

    /**
     * Posts to the GL thread, and executeCallBack posts again, so the Lua call runs in a later GL
     * turn. This logout event uses ret 1 even though it reports success.
     */
    public static void sendLogoutEvent() {
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                executeCallBack(EventTypeEnum.eEventLogout, 1, "注销成功!!!", null);
            }
        });
    }

    /**
     * Sends no event itself; eEventLogout reaches Lua only if the SDK invokes the listener set in
     * registerSDK.
     */
    public static void logout() {
        Log.v("sdkdev", "logout methods called");
        MDKMomo.defaultMDKMomo().logout(m_mainActivity);
    };

    /**
     * Reports token expiry with ret 0; no method in this class calls it.
     */
    public static void sendMissTokenEvent() {
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                executeCallBack(EventTypeEnum.eEventToken, 0, "token失效!!!", null);
            }
        });
    };

    /**
     * Sends eEventBind with ret 1. bindMomo does not call it, so the code that finishes binding
     * has to call it.
     */
    public static void sendBindEvent() {
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                executeCallBack(EventTypeEnum.eEventBind, 1,"bind ok", null);
            }
        });
    };

    /**
     * With count above 1, _useridJson must be a JSON array of id strings, for example count 2 with
     * ["a","b"] requests ids a and b in one batch. Otherwise the string is passed unparsed as a
     * single id. Malformed JSON lands in the outer catch, and no event is sent.
     */
    public static void getUserInfo(String _useridJson, int count) {
        try {
            if (count > 1) {//批量
                JSONArray obj = new JSONArray(_useridJson);

                String[] _userIds = new String[obj.length()];
                for (int i = 0; i < obj.length(); i++) {
                    _userIds[i] = obj.getString(i);
                }

                new MDKInfo().getUserList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

                    @Override
                    public void doSucess(List<MDKUser> t, String... response) {
                        Log.v("[android]", "getUserInfo doSucess");

                        JSONObject _userdata = new JSONObject();
                        try {
                            JSONArray list = new JSONArray();
                            // Each user becomes a flat object through parseUser. The batch result
                            // goes to Lua as {"userList":[...]}, while the single-id path sends
                            // the flat user object itself as data.
                            for (MDKUser user : t) {
                                JSONObject obj = new JSONObject();
                                parseUser(user, obj);
                                list.put(obj);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userList", list);
                            Log.v("plantonline", "--------------------------------获取用户信息成功");
                            executeCallBack(EventTypeEnum.eEventUserInfo, 0, "获取用户信息成功", jsonObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void doFailure(Exception exception, int errorCode) {
                        // Failure and cancel send the same ret 1 and message, so Lua cannot tell
                        // them apart.
                        executeCallBack(EventTypeEnum.eEventUserInfo, 1, "获取用户信息失败", null);
                        Log.v("plantonline", "获取用户信息失败");

                    }

                    @Override
                    public void doCancel() {
                        executeCallBack(EventTypeEnum.eEventUserInfo, 1, "获取用户信息失败", null);
                        Log.v("plantonline", "获取用户信息失败");

                    }

                }, _userIds);
            } else {
                // Single-user path: the whole _useridJson string is the id.
                new MDKInfo().getUserInfo(m_mainActivity, new HttpCallBack<MDKUser>() {

                    @Override
                    public void doSucess(MDKUser t, String... response) {
                        Log.v("[android]", "getUserInfo doSucess");

                        JSONObject _userdata = new JSONObject();
                        try {
                            parseUser(t, _userdata);
                            Log.v("plantonline", "--------------------------------获取用户信息成功");
                            executeCallBack(EventTypeEnum.eEventUserInfo, 0, "获取用户信息成功", _userdata);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void doFailure(Exception exception, int errorCode) {
                        executeCallBack(EventTypeEnum.eEventUserInfo, 1, "获取用户信息失败", null);
                        Log.v("plantonline", "获取用户信息失败");

                    }

                    @Override
                    public void doCancel() {
                        executeCallBack(EventTypeEnum.eEventUserInfo, 1, "获取用户信息失败", null);
                        Log.v("plantonline", "获取用户信息失败");
                    }

                }, _useridJson);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The filter arguments are fixed in the call below. The result goes to Lua as
     * {"userList":[...]} on eEventNearbyUserInfo with ret 0, and as ret 1 on failure or cancel.
     */
    public static void getNearbyPlayerList() {
        Log.v("[android]", "getNearbyPlayerList");
        try {
            new MDKInfo().getNearbyPlayerList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

				@Override
				public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventNearbyUserInfo, 1, "获取附近玩家列表失败", null);
					Log.v("plantonline", "获取附近玩家列表失败");

				}

				@Override
				public void doFailure(Exception arg0, int arg1) {
                    executeCallBack(EventTypeEnum.eEventNearbyUserInfo, 1, "获取附近玩家列表失败", null);
					Log.v("plantonline", "获取附近玩家列表失败");

				}

				@Override
				public void doSucess(List<MDKUser> arg0, String... arg1) {
					Log.v("[android]", "getNearbyPlayerList doSucess");
					try {
						JSONArray list = new JSONArray();
						for (MDKUser user : arg0) {
							JSONObject obj = new JSONObject();
							parseUser(user, obj);
							list.put(obj);
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userList", list);
						Log.v("plantonline", "--------------------------------获取附近玩家列表成功");
						executeCallBack(EventTypeEnum.eEventNearbyUserInfo, 0, "获取附近玩家列表成功", jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
            }, MDKSexType.Unknown, MDKTimeType.DAY_3, false, 0, 100);
        } catch (MDKException e) {
            // An MDKException thrown while starting the request is only printed; Lua gets no
            // event.
            e.printStackTrace();
        }
    }

    /**
     * The int authType is converted by MDKAuthType.getAuthType before the request. The result
     * follows the same userList shape as getNearbyPlayerList, sent as eEventFriendList.
     */
    public static void getFriendList(int authType) {
        Log.v("[android]", "getFriendList");

        try {
            new MDKInfo().getFriendList(m_mainActivity, new HttpCallBack<List<MDKUser>>() {

				@Override
				public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventFriendList, 1, "获取好友列表失败", null);
					Log.v("plantonline", "获取好友列表失败");

				}

				@Override
				public void doFailure(Exception arg0, int arg1) {
                    executeCallBack(EventTypeEnum.eEventFriendList, 1, "获取好友列表失败", null);
					Log.v("plantonline", "获取好友列表失败");

				}

				@Override
				public void doSucess(List<MDKUser> arg0, String... arg1) {
					Log.v("[android]", "getFriendList doSucess");
					try {
						JSONArray list = new JSONArray();
						for (MDKUser user : arg0) {
							JSONObject obj = new JSONObject();
							parseUser(user, obj);
							list.put(obj);
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userList", list);
						Log.v("plantonline", "--------------------------------获取好友列表成功");
						executeCallBack(EventTypeEnum.eEventFriendList, 0, "获取好友列表成功", jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
            }, MDKAuthType.getAuthType(authType));
        } catch (MDKException e) {
            e.printStackTrace();
        }

    }

    /**
     * Success sends ret 0 with null data, which executeCallBack turns into an empty-string data
     * field.
     */
    public static void applyFriend(String _userid) {
        try {
            new MDKOperate().applyBeFriends(m_mainActivity, new HttpCallBack<Object>() {

				@Override
				public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventApplyFriend, 1, "添加好友失败", null);
					Log.v("plantonline", "添加好友失败");

				}

				@Override
				public void doFailure(Exception arg0, int arg1) {
                    executeCallBack(EventTypeEnum.eEventApplyFriend, 1, "添加好友失败", null);
					Log.v("plantonline", "添加好友失败");

				}

				@Override
				public void doSucess(Object arg0, String... arg1) {
                    executeCallBack(EventTypeEnum.eEventApplyFriend, 0, "添加好友成功", null);
					Log.v("plantonline", "添加好友成功");

				}
            }, _userid);
        } catch (MDKException e) {
            e.printStackTrace();
        }

    }

    // 获得陌陌启动的Activity的Intent
    public static int lunchToTieBar() {
        // Returns 1 at once, before the launch runs on the UI thread. If the launch intent cannot
        // be built, the player sees a toast and Lua gets no event.
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent _intent = new MDKLaunch().getMomobaActivityIntent(m_mainActivity.getApplicationContext());
                    m_mainActivity.startActivity(_intent);
                } catch (MDKException e) {
                    showToast("陌陌版本过低或者未安装", 1);
                }
            }
        });
        return 1;
    }

    /**
     * Builds the feedback intent and starts it on the UI thread, so it can be called from the GL
     * thread.
     */
    public static void openFeedBack() {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent _intent = new MDKOperate().getFeedbackActivityIntent(m_mainActivity);
                m_mainActivity.startActivity(_intent);

            }
        });
    }


    /**
     * Maps the string codes "1" to "7" and "100" to share targets; any other string, including "",
     * becomes Unknown, which every share method rejects. For example, "4" gives
     * MDKSocietyShareTypeWechatTimeline. Because this is a switch on a String, a null type throws
     * a NullPointerException.
     */
    private static MDKSocietyShareType checkShareType(String type) {
        MDKSocietyShareType sType = MDKSocietyShareType.MDKSocietyShareTypeUnknown;

        switch (type) {
            case "1":
                sType = MDKSocietyShareType.MDKSocietyShareTypeWeiboRepost;
                break;
            case "2":
                sType = MDKSocietyShareType.MDKSocietyShareTypeWeiboContact;
                break;
            case "3":
                sType = MDKSocietyShareType.MDKSocietyShareTypeWechatFriend;
                break;
            case "4":
                sType = MDKSocietyShareType.MDKSocietyShareTypeWechatTimeline;
                break;
            case "5":
                sType = MDKSocietyShareType.MDKSocietyShareTypeMomoUser;
                break;
            case "6":
                sType = MDKSocietyShareType.MDKSocietyShareTypeMomoGroup;
                break;
            case "7":
                sType = MDKSocietyShareType.MDKSocietyShareTypeMomoFeed;
                break;
            case "100":
                sType = MDKSocietyShareType.MDKSocietyShareTypeSDKView;
                break;
            default:
                sType = MDKSocietyShareType.MDKSocietyShareTypeUnknown;
        }
        return sType;
    }

    /**
     * romoteId and callbackId are compared with equals, so they must not be null; an empty string
     * leaves the matching field of the share object unset.
     */
    public static void shareText(String type, String content,
            String summ, String romoteId, String callbackId) {

        MDKSocietyShareType sType = MDKSocietyShareType.MDKSocietyShareTypeUnknown;
        MDKSocietyShareType t;
        t = checkShareType(type);
        // A rejected type is reported as ret 1 and never reaches the SDK.
        if (t == MDKSocietyShareType.MDKSocietyShareTypeUnknown) {
            executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败：错误的 shareType", null);
        } else {
            MDKSocietyShareTextObject shareObject = new MDKSocietyShareTextObject();
            if (!romoteId.equals("")) {
                shareObject.romoteid = romoteId;
            }
            if (!callbackId.equals("")) {
                shareObject.callbackid = callbackId;
            }
            shareObject.content = content;
            shareObject.summ = summ;


            // The flag is set just before the SDK call so that onResume can report a share whose
            // result never arrives.
            m_sharing = true;
            new MDKOperate().share(t, shareObject, new HttpCallBack<Object>() {

                @Override
                public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享取消", null);
                }

                @Override
                public void doFailure(Exception arg0, int arg1) {
                    arg0.printStackTrace();
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败", null);
                }

                @Override
                public void doSucess(Object arg0, String... arg1) {
                    executeCallBack(EventTypeEnum.eEventShare, 0, "分享成功", null);
                }
            }, m_mainActivity);
        }
    }

    /**
     * The image is resolved before sharing: a non-empty imgUrl is read as a local file path, while
     * an empty one selects a bundled drawable.
     */
    public static void shareImage(String type, String title, String content, String summ, String imgUrl,
            String romoteId,  String callbackId) {
        MDKSocietyShareType sType = MDKSocietyShareType.MDKSocietyShareTypeUnknown;
        MDKSocietyShareType t;
        t = checkShareType(type);
        if (t == MDKSocietyShareType.MDKSocietyShareTypeUnknown) {
            executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败：错误的 shareType", null);
        } else {
            MDKSocietyShareImageObject shareObject = new MDKSocietyShareImageObject();
            if(!romoteId.equals("")) {
            	shareObject.romoteid = romoteId;
            }
            if(!callbackId.equals("")) {
            	shareObject.callbackid = callbackId;
            }
            shareObject.content = content;
            shareObject.summ = summ;

            Bitmap imgBitmap = null;
            if(!imgUrl.equals("")) {
	    		// 图片的URL
	    		File file = new File(imgUrl);
	    		// A missing file ends the method with only a debug log: no event is sent and
	    		// m_sharing is left unchanged.
	    		if (!file.exists()) {
	    			Log.d("cocos", "shareImage: image not found " + imgUrl);
	    			return;
	    		}
	    		imgBitmap = BitmapFactory.decodeFile(imgUrl);
            } else {
				// The drawable is looked up by the name "iconjpg" in the app's own package.
				Resources res=m_mainActivity.getApplicationContext().getResources();
	            imgBitmap = BitmapFactory.decodeResource(res, res.getIdentifier("iconjpg","drawable",m_mainActivity.getPackageName())); //需要处理的图片
            }

            // Only the timeline target gets a thumbnail from ImageUtil.createBitmapThumbnail;
            // every other target gets the full decoded bitmap.
            if(t == MDKSocietyShareType.MDKSocietyShareTypeWechatTimeline){
            	Bitmap bmap = ImageUtil.createBitmapThumbnail(imgBitmap,true);
                shareObject.bitmapImage  = bmap;
            }
            else{
                shareObject.bitmapImage = imgBitmap;

            }

            m_sharing = true;
            new MDKOperate().share(t, shareObject, new HttpCallBack<Object>() {

                @Override
                public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享取消", null);
                }

                @Override
                public void doFailure(Exception arg0, int arg1) {
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败", null);
                }

                @Override
                public void doSucess(Object arg0, String... arg1) {
                    executeCallBack(EventTypeEnum.eEventShare, 0, "分享成功", null);
                }
            }, m_mainActivity);
        }
    }

    /**
     * Resolves the image the same way as shareImage, but always shrinks it to a thumbnail and
     * stores it as thumbImage instead of bitmapImage.
     */
    public static void shareWebPage(String type, String title,
                                    String content, String summ,
                                    String description, String url, String imgUrl, String romoteId, String callbackId) {
        MDKSocietyShareType t;
        t = checkShareType(type);
        if (t == MDKSocietyShareType.MDKSocietyShareTypeUnknown) {
            executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败：错误的 shareType", null);
        } else {
            MDKSocietyShareWebPageObject shareObject = new MDKSocietyShareWebPageObject();
            shareObject.content = content;
            shareObject.title = title;
            shareObject.summ = summ;
            shareObject.description = description;
            shareObject.url = url;
            if(!romoteId.equals("")) {
            	shareObject.romoteid = romoteId;
            }
            if(!callbackId.equals("")) {
            	shareObject.callbackid = callbackId;
            }

            Bitmap imgBitmap = null;
            if(!imgUrl.equals("")) {
	    		// 图片的URL
	    		File file = new File(imgUrl);
	    		// As in shareImage, a missing file ends the call with only a log line, and Lua
	    		// gets no eEventShare.
	    		if (!file.exists()) {
	    			Log.d("cocos", "shareImage: image not found " + imgUrl);
	    			return;
	    		}
	    		imgBitmap = BitmapFactory.decodeFile(imgUrl);
            } else {
				Resources res=m_mainActivity.getApplicationContext().getResources();
	            imgBitmap = BitmapFactory.decodeResource(res, res.getIdentifier("iconjpg","drawable",m_mainActivity.getPackageName())); //需要处理的图片
            }

        	Bitmap bmap = ImageUtil.createBitmapThumbnail(imgBitmap,true);
            shareObject.thumbImage  = bmap;

            m_sharing = true;
            new MDKOperate().share(t, shareObject, new HttpCallBack<Object>() {

                @Override
                public void doCancel() {
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享取消", null);
                }

                @Override
                public void doFailure(Exception arg0, int arg1) {
                    // 40901: 目标分享客户端未安装
                    if (arg1 == MDKError.CLIENT_VERSION_ERROR) {
                        // A toast appears only for the two Wechat and two Weibo targets; other
                        // targets fail without one, and every failure still sends ret 1.
                        if (t == MDKSocietyShareType.MDKSocietyShareTypeWechatTimeline
                                || t == MDKSocietyShareType.MDKSocietyShareTypeWechatFriend) {
                            showToast("请安装微信客户端", 1);
                        } else if (t == MDKSocietyShareType.MDKSocietyShareTypeWeiboContact
                                || t == MDKSocietyShareType.MDKSocietyShareTypeWeiboRepost) {
                            showToast("请安装新浪微博客户端", 1);
                        }
                    }
                    executeCallBack(EventTypeEnum.eEventShare, 1, "分享失败", null);
                }

                @Override
                public void doSucess(Object arg0, String... arg1) {
                    executeCallBack(EventTypeEnum.eEventShare, 0, "分享成功", null);
                }
            }, m_mainActivity);

        }
    }

    /**
     * Returns 0 only for a user type that is neither Unknown nor Guest, so an unknown type counts
     * as a guest.
     */
    public static int isGuest() {
        return (MDKMomo.defaultMDKMomo().getUserType() != MDKUserType.MDKUserTypeUnkown
            && MDKMomo.defaultMDKMomo().getUserType() != MDKUserType.MDKUserTypeGuest) ? 0 : 1;
    }

    /**
     * Copies exactly nine keys from the Lua JSON. getString throws if any of them is missing,
     * which skips the whole submission with only a printed trace. Keys beyond these nine are
     * dropped, and numeric values are submitted as strings.
     */
    public static void sdkSubmitPlayerDataWithDic(String _info) {
        try {
            JSONObject info = new JSONObject(_info);
            JSONObject playerInfo = new JSONObject();
            playerInfo.put("_id",info.getString("_id"));
            playerInfo.put("roleId",info.getString("roleId"));
            playerInfo.put("roleName",info.getString("roleName"));
            playerInfo.put("roleLevel",info.getString("roleLevel"));
            playerInfo.put("zoneId",info.getString("zoneId"));
            playerInfo.put("zoneName",info.getString("zoneName"));
            playerInfo.put("balance",info.getString("balance"));
            playerInfo.put("vip",info.getString("vip"));
            playerInfo.put("partyName",info.getString("partyName"));
            MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(playerInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void resourceLoaded() {
        MDKMomo.defaultMDKMomo().resourceLoaded();
    }

    /**
     * Starts the SDK bind flow on the UI thread and sends no event from here.
     */
    public static void bindMomo(String _session) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MDKMomo.defaultMDKMomo().goBindAuth(m_mainActivity);
            }

        });
    }

    /**
     * Returns 1 only when the SDK reports MDKUNormal; every other user type, including Unknown,
     * gives 0.
     */
    public static int isBindMomo() {
        return (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUNormal ? 1 : 0);
    }


    /**
     * startActivity runs on the calling thread. With no app able to view the URI, Android throws
     * ActivityNotFoundException, which propagates to the caller.
     */
    public static void openURL(String _url){
        Uri uri = Uri.parse(_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_mainActivity.startActivity(intent);
    }

    /**
     * _type "H5" selects QUICKTRADE and "COM" selects COMMTRADE; any other value, such as "h5",
     * keeps the QUICKTRADE default.
     */
    public static void buyProduct(String _productId, String _tradnum, String _type) {
        MDKTradeType _TradeType = MDKTradeType.QUICKTRADE;

        m_currentDoingTradeNumber = _tradnum;
        if(_type.equals("H5")){
            // 快捷充值
            _TradeType = MDKTradeType.QUICKTRADE;
        }else  if(_type.equals("COM")){
            // 普通充值
            _TradeType = MDKTradeType.COMMTRADE;;
        }
        try {
            MDKTrade.getInstance().gotoPay(_productId, m_currentDoingTradeNumber, _TradeType, new TradeIntentCallBack() {
                @Override
                public void doSuccess(int errorCode, Intent data, Context context) {
                    int tradeChannel = 0;
                    if (data != null) {
                        tradeChannel = data.getIntExtra("trade_channel", -1);
                    }
                    // The switch has only a default branch, so the channel read above does not
                    // change the outcome.
                    switch (tradeChannel) {
                        default:
                            // Only errorCode 2 reports success to Lua; any other code sends no
                            // event but still clears the stored trade number below.
                            if (2 == errorCode) {
                                showToast("支付成功,等待验证结果",1);
                                // The success payload takes the trade number from the result
                                // intent, or from m_currentDoingTradeNumber when there is no intent.
                                String _tradeNum = (data != null) ? data.getStringExtra("trade_extendnumber") : m_currentDoingTradeNumber;

                                JSONObject _finaldata = new JSONObject();
                                try {
                                    _finaldata.put("tradeNum", _tradeNum);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                executeCallBack(EventTypeEnum.eEventAppPay, 0, "支付成功，等待服务器验证", _finaldata);
                            }
                    }

                    m_currentDoingTradeNumber = null;
                }

                @Override
                public void doFail(int errorCode, String errorMsg, Context context) {
                    // errorCode 4 gets its own toast and message. Otherwise a non-empty SDK
                    // errorMsg is passed to Lua unchanged, and an empty one falls back to a
                    // generic failure. All three send ret 1 with the stored trade number.
                    if (errorCode == 4) {
                        showToast("网页支付失败",1);
                        JSONObject _finaldata = new JSONObject();
                        try {
                            _finaldata.put("tradeNum", m_currentDoingTradeNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        executeCallBack(EventTypeEnum.eEventAppPay, 1, "网页支付失败", _finaldata);

                    } else if (!errorMsg.isEmpty()) {
                        JSONObject _finaldata = new JSONObject();
                        try {
                            _finaldata.put("tradeNum", m_currentDoingTradeNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        executeCallBack(EventTypeEnum.eEventAppPay, 1, errorMsg, _finaldata);

                    } else {
                        showToast("支付失败",1);

                        JSONObject _finaldata = new JSONObject();
                        try {
                            _finaldata.put("tradeNum", m_currentDoingTradeNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        executeCallBack(EventTypeEnum.eEventAppPay, 1, "支付失败", _finaldata);
                    }

                    m_currentDoingTradeNumber = null;
                }

                @Override
                public void doCancel(Context context) {
                    // A cancelled payment is reported with ret 2, unlike failures, which use ret
                    // 1.
                    showToast("取消支付",1);

                    JSONObject _finaldata = new JSONObject();
                    try {
                        _finaldata.put("tradeNum", m_currentDoingTradeNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    executeCallBack(EventTypeEnum.eEventAppPay, 2, "取消支付", _finaldata);

                    m_currentDoingTradeNumber = null;
                }

            }, m_mainActivity);
        } catch (MDKException e) {
            // An MDKException thrown while starting payment is reported as ret 1 with the trade
            // number, so Lua still learns the outcome.
            e.printStackTrace();
            JSONObject _finaldata = new JSONObject();
            try {
                _finaldata.put("tradeNum", m_currentDoingTradeNumber);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            executeCallBack(EventTypeEnum.eEventAppPay, 1, "支付失败", _finaldata);
            m_currentDoingTradeNumber = null;
        }
    }

    /**
     * Joins all lines of the momo_market_info.txt asset with their line breaks removed; for
     * example, lines "a" and "b" give "ab". On any exception, such as a missing asset, it returns
     * the literal string "null", not a Java null, and the login payload carries that as marketStr.
     */
    static public String getMarketString() {
        String str = "";
        String strTotal = "";
        try (InputStreamReader inputReader = new InputStreamReader( m_mainActivity.getAssets().open("momo_market_info.txt") );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            while((str = bufReader.readLine()) != null)
            {
                strTotal += str;
            }
            Log.d("cocos", "getMarketString: " + strTotal);
            return strTotal;
        } catch (Exception e)
        { e.printStackTrace();}
        return "null";
    }

	/**
	 * Unlike lunchToTieBar and openFeedBack, this starts the activity on the calling thread with
	 * no hop to the UI thread.
	 */
	public static void showUserCenter() {

		Intent it = new MDKLaunch().getPersionalCenterActivityIntet(m_mainActivity);
		m_mainActivity.startActivity(it);
	}

    /**
     * One shared instance is passed to every login() call. Cancel sends ret 2; failure shows the
     * exception message, logs the SDK session out and sends ret 1. Success sends the parsed
     * profile plus loginCode, os, device and marketStr with ret 0.
     */
    public static HttpCallBack<MDKPersional> m_loginCallBack = new HttpCallBack<MDKPersional>() {

        @Override
        public void doCancel() {

            Log.v("plantonline", "取消登录");

            executeCallBack(EventTypeEnum.eEventLogin, 2, "取消登录", null);
        }

        @Override
        public void doFailure(Exception exception, int errorCode) {
            if (exception != null)
                showToast(exception.getMessage(),1);

            MDKMomo.defaultMDKMomo().logout(m_mainActivity);
            Log.v("cocos", "登录失败");
            executeCallBack(EventTypeEnum.eEventLogin,1,"登录失败",null);
        }

        @Override
        public void doSucess(MDKPersional data, String... response) {
            Log.v("plantonline", "登录 do success");
            JSONObject _data = new JSONObject();
            try {
                parsePerson(data, _data);
                // loginCode is taken from the first extra response string the SDK passes.
                _data.put("loginCode",response[0]);
                _data.put("os",AndroidKit.getOSVersion());
                _data.put("device",AndroidKit.getModle());
                _data.put("marketStr",getMarketString());
                Log.v("cocos", _data.toString());
                executeCallBack(EventTypeEnum.eEventLogin,0,"登录成功",_data);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v("cocos", "登录异常 success");

                executeCallBack(EventTypeEnum.eEventLogin,1,"登录异常",null);
            }
        }
    };

    /**
     * Writes the keys parseUser writes except distance and isAuth. Both parsers always write empty
     * smallPhotos and largePhotos arrays, so Lua gets the same shape from each.
     */
    private static void parsePerson(MDKPersional momoPerson, JSONObject obj) throws JSONException {
        obj.put("sex", momoPerson.getSexType().getSexFlag());
        obj.put("vip", momoPerson.getMomoVipLevel().getVipLevel());
        obj.put("userType", momoPerson.getUserType().getFlag());
        obj.put("userID", momoPerson.getUserId());
        obj.put("age", momoPerson.getAge());
        obj.put("city", momoPerson.getCity());
        obj.put("name", momoPerson.getName());
        obj.put("sign", momoPerson.getSign());
        obj.put("headurl", momoPerson.getPhoto());
        obj.put("smallPhotos", new JSONArray());
        obj.put("largePhotos", new JSONArray());
    }

    /**
     * Each value is read from the SDK getters; vip, sex and userType are unwrapped through their
     * enums to the SDK's level and flag values.
     */
    private static void parseUser(MDKUser momoUser, JSONObject obj) throws JSONException {
        obj.put("userID", momoUser.getUserId());
        obj.put("name", momoUser.getName());
        obj.put("headurl", momoUser.getPhoto());
        obj.put("sign", momoUser.getSign());
        obj.put("city", momoUser.getCity());
        obj.put("distance", momoUser.getDistance());
        obj.put("age", momoUser.getAge());
        obj.put("isAuth", momoUser.isAuthorized());
        obj.put("vip", momoUser.getMomoVipLevel().getVipLevel());
        obj.put("sex", momoUser.getSexType().getSexFlag());
        obj.put("userType", momoUser.getUserType().getFlag());
        obj.put("smallPhotos", new JSONArray());
        obj.put("largePhotos", new JSONArray());
    }

    /**
     * _time is passed as the Toast duration: 1 equals Toast.LENGTH_LONG and 0 equals LENGTH_SHORT.
     * The post to the UI thread lets GL-thread and SDK callbacks call this.
     */
    private static void showToast(String _msg, int _time) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_mainActivity.getApplicationContext(), _msg, _time).show();
            }
        });
    }

    // 将事件结果打包为JSON并在GL线程中回调lua
    private static void executeCallBack(EventTypeEnum _type, int _ret, String _msg, JSONObject _data)
    {
        // With no handler registered, the event is dropped along with its side effects: m_sharing
        // stays set and isLoginFinish is left unchanged.
        if(m_requestHandler != -1) {
            JSONObject _dataJsonObject = new JSONObject();
            try {
                if (_type == EventTypeEnum.eEventShare) {
                    // Any share event ends the pending share, including a type error or the report
                    // from onResume.
                    m_sharing = false;
                }
                // Each event that reaches this point, whatever its type, reopens the gate that
                // login() checks.
                MDKMomo.defaultMDKMomo().isLoginFinish = true;
                _dataJsonObject.put("type", _type.name());
                _dataJsonObject.put("ret", _ret);
                _dataJsonObject.put("msg", _msg);
                // Missing data becomes the empty string, not an object. For example, (eEventShare,
                // 0, "分享成功", null) gives {"type":"eEventShare","ret":0,"msg":"分享成功","data":""}.
                if(_data != null) {
                    _dataJsonObject.put("data", _data);
                } else {
                    _dataJsonObject.put("data", "");
                }

                // The JSON is turned into a string before the post, so the GL-thread runnable
                // captures only an immutable string.
                final String _finalstr = _dataJsonObject.toString();
                m_mainActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Log.v("executeCallBack", _finalstr);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_requestHandler, _finalstr);
                        Log.v("executeCallBack", "executeCallBack end");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * setAlias and delAlias only log the alias.
     */
    public static void setAlias(String _alias)
    {
        Log.v("sdkdev2", "setAlias : " + _alias);
    }

    public static void delAlias(String _alias)
    {
        Log.v("sdkdev2", "delAlias : " + _alias);
    }

    /**
     * Sends the same eEventBackKey event as the confirm button in onDeviceBackKeyPress, but
     * without a dialog.
     */
    public static void Exit() {
        m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                executeCallBack(EventTypeEnum.eEventBackKey, 1, "pressed", null);
            }
        });
    }

    /**
     * Stores a callback id for later reads through getIntentCallbackId; it replaces any earlier
     * value.
     */
    public static void setIntentCallbackId(String callbackId) {
    	m_shareCallbackId = callbackId;
    }

    public static String getIntentCallbackId() {
    	return m_shareCallbackId;
    }
}
