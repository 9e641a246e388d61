/*
 * Hosts the SDK's login screen: onCreate reads which login screen to show from the intent, places
 * the matching fragment in the id_content container, and builds rows of login-type buttons from
 * Configs. A button click either reuses AuthManager's stored token through verifyAuth, swaps the
 * content fragment, or starts an outside flow: a client app opened by JumpManager, the Weibo SSO
 * handler, or a WeChat auth request. Results come back through onActivityResult, the Weibo
 * listener, or, for WeChat, through MDKMomo's shared result string, which handleWxResult reads in
 * onResume. Each of these paths ends in a LoginHttpManager call that reports to loginCallback, and
 * the lifecycle overrides forward events to MDKMomo's activity callback, gated by isStopped.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKActivityCallback;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyButton;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 主登陆页，默认进入的
 */
public class MDKLoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private LinearLayout bottomNormal;
    private LinearLayout bottomPriority;
    private TextView titleView;
    /**
     * Login type whose screen is shown in id_content. It is set from the intent and updated by
     * showLoginFragment. addLoginButtons skips the button of this type, and the click handlers
     * read it at click time to decide which button to swap in.
     */
    private int fragmentType = 0;
    /**
     * Kept as a field so that onActivityResult can pass Weibo SSO results back to it. It stays
     * null until a Weibo button starts authorization.
     */
    private SsoHandler ssoHandler;
    private HandyButton rightArrow, leftArrow;
    /**
     * Set in onStop and cleared in onResume, so it is true only between a stop and the next
     * resume. onStart, onRestart and onDestroy forward to the activity callback only while it is
     * true.
     */
    private boolean isStopped = false; // 是否已停止
    /**
     * Set when the WeChat button is clicked. It lets handleWxResult close the progress dialog if
     * the activity resumes without any WeChat result.
     */
    private boolean wxPending = false;    // 是否是微信登录中

    /**
     * Created in addLoginButtons only when a WeChat app id is stored under key_wechat_a. The
     * type-8 click handler sends the auth request through it.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and ids are resolved by name at run time through MResource, so renaming a
        // resource is not caught at compile time.
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_login"));

        // Defaults to -1 when the extra is absent. That value reaches initContent's default
        // branch, leaving the container empty, and it matches no button type in addLoginButtons'
        // skip check.
        fragmentType = getIntent().getIntExtra(MDKConstant.KEY_FRAGMENT, -1);
        isStopped = false;
        // The views must be found first, because setupLoginButtons and addLoginButtons write into
        // the rows and arrows stored by initViews.
        initViews();
        bindListeners();
        initContent();
        setupLoginButtons();
    }

    private void initViews() {
        backLayout = findViewById(MResource.getIdByName(this, "id", "btn_back"));
        bottomNormal = findViewById(MResource.getIdByName(this, "id", "bottom_normal"));
        bottomPriority = findViewById(MResource.getIdByName(this, "id", "bottom_priority"));
        titleView = findViewById(MResource.getIdByName(this, "id", "tv_title"));
        // Starts in the priority state: the priority row and right arrow are visible, while the
        // normal row is gone and the left arrow is invisible. The arrow listeners switch between
        // this state and its mirror.
        bottomNormal.setVisibility(View.GONE);
        bottomPriority.setVisibility(View.VISIBLE);
        rightArrow = findViewById(MResource.getIdByName(this, "id", "mdk_ic_right_arrow"));
        rightArrow.setVisibility(View.VISIBLE);
        leftArrow = (HandyButton) findViewById(MResource.getIdByName(this, "id", "mdk_ic_left_arrow"));
        leftArrow.setVisibility(View.INVISIBLE);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
    }

    /**
     * 初始化主内容区域
     */
    private void initContent() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Types 3 and 6 go through showLoginFragment, which also chooses the guest variant for
        // type 3. Type 4 places FragmentMomologin with KEY_FRAGMENT 4 directly, and any other
        // value leaves id_content empty.
        switch (fragmentType) {
            case 3:
                showLoginFragment(3);
                break;
            case 4:
                FragmentMomologin momologin = new FragmentMomologin();
                Bundle bundle = new Bundle();
                bundle.putInt(MDKConstant.KEY_FRAGMENT, fragmentType);
                momologin.setArguments(bundle);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), momologin);
                transaction.commit();
                break;
            case 6:
                showLoginFragment(6);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            MoMoLog.i("点击返回");
            // handleBackPress returns false when no fragment consumed the press. Only then is the
            // login listener told of the cancel before the activity finishes.
            if (!BackHandlerHelper.handleBackPress(MDKLoginActivity.this.getSupportFragmentManager())) {
                MDKMomo.defaultMDKMomo().getLoginListener().doCancel();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 carries a "token" extra and request 5 a "code" extra, and both go to
        // loginWithMomo with the request code as login type. Request 60012 only finishes on
        // RESULT_OK. A non-OK result for 4 or 5 is dropped without any message.
        switch (requestCode) {
            case 4:
                MoMoLog.i("从陌陌客户端授权回来 resultCode = " + resultCode);
                if (resultCode == RESULT_OK) {
                    String token = data.getStringExtra("token");
                    try {
                        MoMoLog.i("调用陌陌客户端");
                        new LoginHttpManager().loginWithMomo(token, 4, loginCallback, MDKLoginActivity.this);
                    } catch (MDKException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        showToast("登录失败");
                    }
                }
                break;
            case 60012:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 5: // 陌陌网页认证返回
                MoMoLog.i("陌陌网页登录返回==");
                if (resultCode == RESULT_OK) {
                    MoMoLog.i("陌陌网页登录返回");
                    String code = data.getStringExtra("code");
                    try {
                        new LoginHttpManager().loginWithMomo(code, 5, loginCallback, MDKLoginActivity.this);
                    } catch (MDKException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        showToast("登录失败");
                    }
                }
                break;
            default:
                // Any other request code is passed to the Weibo SsoHandler once a Weibo login has
                // been started. Before that, it goes to the superclass.
                if (ssoHandler != null) {
                    MoMoLog.i("微博SDK 跳转onActivityResult");
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    break;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
        }
    }

    /**
     * Shared by every login path in this activity: client, web, Weibo, WeChat and verifyAuth.
     * Success ends the activity, while failure and cancel only close the progress dialog so the
     * user can pick another type.
     */
    private HttpCallBack<MDKPersional> loginCallback = new HttpCallBack<MDKPersional>() {
        @Override
        public void doSucess(MDKPersional response, String... string) { // 登陆成功
            onLoginSuccess(response, string);
        }

        // Called only from doSucess. It passes the response and extra strings to MDKMomo's login
        // listener before finishing.
        public void onLoginSuccess(MDKPersional response, String... string) { // 登陆成功
            MoMoLog.i("登录完成");
            MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
            finish();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            dismissProgressDialog();
            // The error code is shown ahead of the text, so errorCode 1001 shows "1001 登录失败".
            showToast(errorCode + " 登录失败");
        }

        @Override
        public void doCancel() {
            dismissProgressDialog();
        }
    };

    // 配置已经默认登录项目
    private void setupLoginButtons() {
        // The normal row's types come from StringUtils.removeArrays applied to all configured
        // types and the priority types. The branches below choose rows based on how many priority
        // types there are and whether any normal types are left.
        int[] types = StringUtils.removeArrays(Configs.lginTypes, Configs.lginPriorityTypes); // 一般按钮
        int[] typesPriority = Configs.lginPriorityTypes;// 第一按钮
        if (typesPriority != null) {
            int length = typesPriority.length;
            // For example, priority {4, 8} with normal types {1, 3} fills both rows and wires the
            // arrows to switch between them. With priority {4, 8} and no normal types, only the
            // priority row is filled and no arrow listener is set.
            if (length > 1 && types != null && types.length > 0) { // 说明正常
                addLoginButtons(typesPriority, bottomPriority, 60001, true);
                addLoginButtons(types, bottomNormal, 60002, true);
            } else if (length > 1 && (types == null || types.length <= 0)) { // 说明只有A
                addLoginButtons(typesPriority, bottomPriority, 60001, false);
            } else if (length <= 1 && Configs.lginTypes != null && Configs.lginTypes.length > 0) { // 说明只有B
                // A single priority type is offered among all types, unless its screen is open.
                addLoginButtons(Configs.lginTypes, bottomPriority, 60001, false);
            } else { // 都没有
                // Neither row gets buttons, so both are hidden.
                bottomNormal.setVisibility(View.GONE);
                bottomPriority.setVisibility(View.GONE);
            }
        } else {
            // With no priority config, the remaining types fill the priority row and the normal
            // row stays hidden. If nothing remains, both rows keep their initViews visibility but
            // stay empty.
            if (types != null && types.length > 0) { // 说明只有B
                addLoginButtons(types, bottomPriority, 60001, false);
                bottomNormal.setVisibility(View.GONE);
            }
        }
    }

    private void addLoginButtons(int[] types, LinearLayout llBottom, int priorityType, boolean isShowMore) {
        MoMoLog.i("priorityType = " + priorityType);
        // The left-arrow listener is wired only when filling the normal row. It restores the
        // starting priority state shown by initViews.
        if (priorityType == 60002) {
            leftArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MoMoLog.i("切换到推荐登录方式");
                    bottomNormal.setVisibility(View.GONE);
                    leftArrow.setVisibility(View.INVISIBLE);
                    bottomPriority.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            });
        }
        for (final int loginType : types) {
            // The type whose screen is already in id_content gets no button. fragmentType is read
            // here once, when the rows are built.
            if (loginType == fragmentType) {
                continue;
            }
            // 如何通过其余登录方式登录了，那么游客这里就不显示了
            if (loginType == 3 && SharedPreferencesUtil.getIntValueOfFile(this, "key_bind", -1, "momo_sdk_new") == 1) {
                continue;
            }
            final HandyButton btnTemp = new HandyButton(this);
            // Each button is a square of SDKKit.getPixels(30) with horizontal margins of
            // getPixels(12), and weight 1 spreads the buttons across the row.
            int width = SDKKit.getPixels(30, this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.weight = 1;
            int margin = SDKKit.getPixels(12, this);
            params.setMargins(margin, 0, margin, 0);
            btnTemp.setLayoutParams(params);
            // Types 4 and 5 both become a type-4 button, so a click goes through case 4. A type
            // not listed here creates a button that is never added to the row.
            switch (loginType) {
                case 4:
                case 5:
                    btnTemp.setType(4);
                    btnTemp.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_momo"));
                    llBottom.addView(btnTemp);
                    break;
                case 1:
                    btnTemp.setType(1);
                    btnTemp.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_weibo"));
                    llBottom.addView(btnTemp);
                    break;
                case 3:
                    btnTemp.setType(3);
                    btnTemp.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_guest"));
                    llBottom.addView(btnTemp);
                    break;
                case 6:
                    btnTemp.setType(6);
                    btnTemp.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_phone"));
                    llBottom.addView(btnTemp);
                    break;
                case 8:
                    // The WeChat API is registered only when an app id is stored in the
                    // "other_token" preferences. The button is added only if that API exists and
                    // reports the WeChat app as installed.
                    String appid = SharedPreferencesUtil.getStringValueOfFile(this, "key_wechat_a", "", "other_token");
                    if (!StringUtils.isEmpty(appid)) {
                        wxApi = WXAPIFactory.createWXAPI(this, appid, true);
                        wxApi.registerApp(appid);
                    }
                    if (wxApi != null && wxApi.isWXAppInstalled()) {
                        btnTemp.setType(8);
                        btnTemp.setBackgroundResource(MResource.getIdByName(this, "drawable", "mdk_wx"));
                        llBottom.addView(btnTemp);
                    }
                    break;
            }
            // The handler switches on the button's current type rather than loginType, because
            // clicks on type-3 and type-6 buttons change that type.
            btnTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (btnTemp.getType()) {
                        case 4:
                            // When AuthManager already holds auth of this type, the stored token
                            // is verified instead of opening the client again.
                            if (AuthManager.getInstance().getType() == 4) {
                                verifyAuth();
                            } else {
                                new JumpManager().gotoMomoClient(4, MDKLoginActivity.this);
                            }
                            new StaticsManager().staticsSdkEvent("0000", "000004", "click");
                            break;
                        case 5:
                            new JumpManager().gotoMomoClient(5, MDKLoginActivity.this);
                            new StaticsManager().staticsSdkEvent("0000", "000004", "click");
                            break;
                        case 1:
                            if (AuthManager.getInstance().getType() == 1) {
                                verifyAuth();
                            } else {
                                // The Weibo app key and redirect url are read from the
                                // "other_token" preferences, with an empty string when missing.
                                AuthInfo authInfo = new AuthInfo(MDKLoginActivity.this,
                                        SharedPreferencesUtil.getStringValueOfFile(MDKLoginActivity.this, "app_key", "", "other_token"),
                                        SharedPreferencesUtil.getStringValueOfFile(MDKLoginActivity.this, "url", "", "other_token"),
                                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                                ssoHandler = new SsoHandler(MDKLoginActivity.this, authInfo);
                                ssoHandler.authorize(new WeiboAuthListener() {

                                    @Override
                                    public void onComplete(Bundle bundle) {
                                        MoMoLog.i("onComplete=======");
                                        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                                        // A valid session sends uid and token to loginWithThird as
                                        // type 1. Otherwise the "code" value from the bundle is
                                        // shown in a toast and no login request is made.
                                        if (mAccessToken.isSessionValid()) {
                                            String mAccessTokenToken = mAccessToken.getToken();
                                            String uid = mAccessToken.getUid();
                                            try {
                                                new LoginHttpManager().loginWithThird(uid, mAccessTokenToken, 1, loginCallback, MDKLoginActivity.this);
                                            } catch (MDKException e) {
                                                e.printStackTrace();
                                                dismissProgressDialog();
                                                showToast("登录失败");
                                            }
                                        } else {
                                            String code = bundle.getString("code");
                                            Toast.makeText(MDKLoginActivity.this, "code = " + code, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        MoMoLog.i("onCancel=======");
                                    }

                                    @Override
                                    public void onWeiboException(WeiboException e) {
                                        e.printStackTrace();
                                        MoMoLog.i("onWeiboException=======");
                                        Toast.makeText(MDKLoginActivity.this, "code = " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            new StaticsManager().staticsSdkEvent("0000", "000001", "click");
                            break;
                        case 3:
                            // Once the guest screen replaces the type-4 screen, this button takes
                            // the type-4 look and type so that it stands for the screen just
                            // replaced. For any fragmentType other than 4 or 6, only the
                            // statistics event is sent.
                            if (fragmentType == 4) {
                                btnTemp.setBackgroundResource(MResource.getIdByName(MDKLoginActivity.this, "drawable", "mdk_momo"));
                                btnTemp.setType(4);
                                if (AuthManager.getInstance().getType() == 3) {
                                    verifyAuth();
                                } else {
                                    showLoginFragment(3);
                                }
                            } else if (fragmentType == 6) {
                                btnTemp.setBackgroundResource(MResource.getIdByName(MDKLoginActivity.this, "drawable", "mdk_phone"));
                                btnTemp.setType(6);
                                if (AuthManager.getInstance().getType() == 3) {
                                    verifyAuth();
                                } else {
                                    showLoginFragment(3);
                                }
                            }
                            new StaticsManager().staticsSdkEvent("0000", "000003", "click");
                            break;
                        case 6:
                            // Mirrors case 3: the phone-login screen (type 6) replaces the current
                            // one, and the button takes the type of the screen it replaced.
                            if (fragmentType == 4) {
                                btnTemp.setBackgroundResource(MResource.getIdByName(MDKLoginActivity.this, "drawable", "mdk_momo"));
                                btnTemp.setType(4);
                                if (AuthManager.getInstance().getType() == 6) {
                                    verifyAuth();
                                } else {
                                    showLoginFragment(6);
                                }
                            } else if (fragmentType == 3) {
                                btnTemp.setBackgroundResource(MResource.getIdByName(MDKLoginActivity.this, "drawable", "mdk_guest"));
                                btnTemp.setType(3);
                                if (AuthManager.getInstance().getType() == 6) {
                                    verifyAuth();
                                } else {
                                    showLoginFragment(6);
                                }
                            }
                            new StaticsManager().staticsSdkEvent("0000", "000006", "click");
                            break;
                        case 8:
                            // The progress dialog opens before the request goes out. WeChat's
                            // answer comes back only through MDKMomo's result string, which
                            // handleWxResult reads when this activity resumes, and wxPending lets
                            // that step close the dialog if no answer came.
                            showProgressDialog("正在登录");
                            wxPending = true;
                            // Unlike the other types, WeChat reuses stored auth only if
                            // AuthManager also reports isAuth.
                            if (AuthManager.getInstance().getType() == 8 && AuthManager.getInstance().isAuth()) {
                                MoMoLog.i("TAG", "应授权,微信登录直接走verify");
                                verifyAuth();
                            } else {
                                if (wxApi != null) {
                                    MoMoLog.i("TAG", "wxApi 不为空,则发送消息到微信");
                                    SendAuth.Req req = new SendAuth.Req();
                                    req.scope = "snsapi_userinfo";
                                    req.state = "none";
                                    wxApi.sendReq(req);
                                } else {
                                    // Without an API instance nothing is sent. The dialog is
                                    // closed here because handleWxResult would only close it on
                                    // the next resume.
                                    dismissProgressDialog();
                                    MoMoLog.i("TAG", "wxApi 为空");
                                }
                            }
                            new StaticsManager().staticsSdkEvent("0000", "000008", "click");
                            break;
                    }
                }
            });
        }
        // The right-arrow listener is wired only for the priority row when more types exist. It
        // switches to the normal row and hides itself.
        if (priorityType == 60001 && isShowMore) {
            rightArrow.setVisibility(View.VISIBLE);
            rightArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MoMoLog.i("切换到推荐登录方式");
                    bottomNormal.setVisibility(View.VISIBLE);
                    bottomPriority.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.INVISIBLE);
                    leftArrow.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * 切换自己的登录界面
     */
    private void showLoginFragment(int loginType) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (loginType) {
            case 3:
                //判断是否为游客登入。
                if (AuthManager.getInstance().isAuth() && AuthManager.getInstance().getType() == 3) {
                    //显示游客已登入
                    FragmentGuestLogin guestLogined = new FragmentGuestLogin();
                    transaction.replace(MResource.getIdByName(this, "id", "id_content"), guestLogined);
                    fragmentType = 3;
                    transaction.commit();
                } else {
                    FragmentMomologin guestLogin = new FragmentMomologin();
                    Bundle bundleGuest = new Bundle();
                    bundleGuest.putInt(MDKConstant.KEY_FRAGMENT, 3);
                    guestLogin.setArguments(bundleGuest);
                    transaction.replace(MResource.getIdByName(this, "id", "id_content"), guestLogin);
                    fragmentType = 3;
                    transaction.commit();
                }
                break;
            case 6:
                // The phone-login type shows FragmentLogin with KEY_FRAGMENT 6.
                FragmentLogin login = new FragmentLogin();
                Bundle bundleLogin = new Bundle();
                bundleLogin.putInt(MDKConstant.KEY_FRAGMENT, 6);
                login.setArguments(bundleLogin);
                transaction.replace(MResource.getIdByName(this, "id", "id_content"), login);
                fragmentType = 6;
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Its result goes to loginCallback like every other path, so a successful verify finishes the
     * activity.
     */
    private void verifyAuth() {
        try {
            // Every reuse of stored auth goes through here with AuthManager's current token. An
            // MDKException closes the progress dialog and is shown as a login failure.
            new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY, AuthManager.getInstance().getToken(), loginCallback, MDKLoginActivity.this);
        } catch (MDKException e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("登录失败");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // This uses the activity-level handleBackPress. When no fragment consumes the press, the
        // activity finishes first and the login listener is then told of the cancel.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
            MDKMomo.defaultMDKMomo().getLoginListener().doCancel();
        }
    }

    /**
     * 对生命周期进行回调
     */
    @Override
    protected void onDestroy() {
        // A normal destroy follows onStop, so isStopped is true here and the callback fires. A
        // destroy without an earlier stop does not forward.
        MDKActivityCallback activityCallback = MDKMomo.defaultMDKMomo().getActivityCallback();
        if (activityCallback != null && isStopped) {
            activityCallback.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // The first start after onCreate is not forwarded, because isStopped is false then. After
        // a stop, onRestart and onStart both see true and forward.
        MDKActivityCallback activityCallback = MDKMomo.defaultMDKMomo().getActivityCallback();
        if (activityCallback != null && isStopped) {
            activityCallback.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Forwarded on every pause, without the isStopped gate.
        MDKActivityCallback activityCallback = MDKMomo.defaultMDKMomo().getActivityCallback();
        if (activityCallback != null) {
            activityCallback.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoMoLog.i("DEMO", "isStop = " + isStopped);
        MDKActivityCallback activityCallback = MDKMomo.defaultMDKMomo().getActivityCallback();
        MoMoLog.i("DEMO", "activityCallback = " + activityCallback);
        // The WeChat result is handled on every resume, before isStopped is cleared and before the
        // callback's onResume.
        handleWxResult();
        MoMoLog.i("DEMO", "处理微信之后 ");
        isStopped = false;
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MDKActivityCallback activityCallback = MDKMomo.defaultMDKMomo().getActivityCallback();
        // On first launch onCreate has set isStopped to false, so only a start that follows onStop
        // reaches the callback.
        if (activityCallback != null && isStopped) {
            activityCallback.onStart();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after the superclass call, and read by the next onRestart, onStart or onDestroy.
        isStopped = true;

    }

    private void handleWxResult() {
        // An empty shared result while a WeChat login is pending means the user came back without
        // an answer, so the dialog is closed and the pending flag is reset.
        if (StringUtils.isEmpty(MDKMomo.defaultMDKMomo().result) && wxPending) { // 微信登录中
            Log.i("jordan", "微信登陆，但是结果为空");
            dismissProgressDialog();
            wxPending = false;
        } else if (!StringUtils.isEmpty(MDKMomo.defaultMDKMomo().result)) {
            // The result must split on two spaces into exactly two parts: an integer code and an
            // auth code. For example, "0  abc" logs in through loginWithThird with code "abc" as
            // type 8.
            String[] strings = MDKMomo.defaultMDKMomo().result.split("  ");
            if (strings != null && strings.length == 2) { // 从微信登录回来
                Log.i("jordan", "微信登陆，但是结果不为空");
                int errorCode = Integer.valueOf(strings[0]);
                String code = strings[1];
                MoMoLog.i("TAG", "errorCode = " + errorCode + ", code" + code);
                switch (errorCode) {
                    case 0:
                        try {
                            new LoginHttpManager().loginWithThird(null, code, 8, loginCallback, MDKLoginActivity.this);
                            // The shared result is cleared once the login request has been
                            // started or has failed to start, so a later resume does not send it again.
                            MDKMomo.defaultMDKMomo().result = null;
                        } catch (MDKException e) {
                            e.printStackTrace();
                            MDKMomo.defaultMDKMomo().result = null;
                            dismissProgressDialog();
                            showToast("登录失败");
                        }
                        break;
                    // A nonzero code clears the shared result and closes the dialog without
                    // showing any message.
                    default: // 处理错误信息
                        MDKMomo.defaultMDKMomo().result = null;
                        dismissProgressDialog();
                        break;
                }
                wxPending = false;
            } else {
                dismissProgressDialog();
                wxPending = false;
            }
        }
    }

    @Override
    public void setTitle(String msgname) {
        // msgname is a string-resource name resolved through MResource, not text to display.
        titleView.setText(getString(MResource.getIdByName(this, "string", msgname)));
    }

}
