/*
 * Shows the signed-in user's center page in a WebView once the profile and a feature switch have
 * been fetched in the background. A PersonalInfoTask loads the profile into personalInfo and the
 * switch into bigRFlag and otherTokens. Its success sends message 123 to the handler, which
 * configures the WebView and POSTs the page form. WebViewInterface, registered with the page as
 * "aobj", is handed this fragment as its callback for reloads, jumps and account switching.
 * personalInfo must be set before any page load, because the form reads its user type. Activity
 * results and onResume reload the page after a profile edit or a return from the game center.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.JsonParser;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.http.manager.URLProcessUtil;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersionCenter extends BaseFragment implements FragmentBackHandler, MomoNavCallback {

	private WebView webView;
	/**
	 * Sent to the page as isShowBigR; it is 1 by default and only applyAuditSwitch sets it to 2.
	 */
	private int bigRFlag = 1;
	private WebViewInterface webViewInterface;
	private PersonalInfoTask personalInfoTask;
	private MDKPersional personalInfo;
	private RelativeLayout rootLayout;
	/**
	 * Set when a dispatched jump launched the game center; onResume then reloads the page once and
	 * clears it.
	 */
	private boolean needReload = false;
	/**
	 * Version code of the named package, read once when the fragment is constructed;
	 * applyAuditSwitch compares it with 510.
	 */
	private int momoVersionCode = PackageUtils.getAppVersionCode(SDKKit.defaultkit().getContext(), "com.talvetra.momo");
	/**
	 * Linked-account tokens, filled from the audit switch or, on a switch confirmation, from the
	 * JSON stored in AuthManager; null until one of these runs.
	 */
	private MDKToken[] otherTokens = null;
	/**
	 * Task started after an edited profile comes back; it is created at most once per fragment,
	 * because nothing here resets it to null.
	 */
	private PersonalInfoTask profileTask;

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		// Views must be looked up first, because the task's result ends in initWebView, which uses
		// webView.
		initNewView();
		loadPersonalInfo();
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_persion_center");
	}

	@Override
	protected void initNewView() {
		showProgressDialog("");
		rootLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "layout_root"));
		webView = findCachedView(MResource.getIdByName(getActivity(), "id", "center_webview_layout"));
	}

	private void loadPersonalInfo() {
		// Prevents a second concurrent load; the handler clears the field after the page is set
		// up, so a later call can start a new task.
		if (personalInfoTask == null) {
			MoMoLog.i("个人中心task为空");
			personalInfoTask = new PersonalInfoTask(getActivity());
			execAsyncTask(personalInfoTask);
		} else {
			MoMoLog.i("个人中心task不为空");
		}
	}

	/**
	 * Runs on every message 123, so a second result installs new clients and a new bridge and then
	 * loads the page again.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, a secure page is never allowed to load insecure http content.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebChromeClient(new JsDialogChromeClient());
		// The error-page client is given the center URL; the WebView is shown, with a transparent
		// background, only after a page finishes loading.
		webView.setWebViewClient(new ErrorPageWebViewClient("https://game.example/sdk/usercenter/index", getActivity()) {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				MoMoLog.i("failingUrl" + "========" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressDialog();
				// Color 0 is fully transparent, and the background drawable's alpha is also set to
				// 0, so the layout behind shows through.
				webView.setBackgroundColor(0);
				webView.getBackground().setAlpha(0);
				webView.setVisibility(View.VISIBLE);
			}

		});

		webViewInterface = new WebViewInterface(this, webView, this);
		// Page scripts reach the bridge under the name aobj, and onDestroy removes that same name.
		webView.addJavascriptInterface(webViewInterface, "aobj");
		loadUserCenterPage();
	}

	private void loadUserCenterPage() {
		// Most string values go through encodeValue, while gversion, isShowBigR, userType and
		// isVerticalScreen are appended raw. has_momo_client is 0 when getMomoVersion() returns -1
		// and 1 for any other value. isShowBigR carries bigRFlag as it was last set.
		String postData = "client=android" + "&appid=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getAppid()) + "&gversion=" + SDKKit.defaultkit().getGameVersion() + "&ua="
				+ URLProcessUtil.encodeValue(SDKKit.defaultkit().getUserAgentStr()) + "&token=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getToken()) + "&isShowBigR=" + bigRFlag + "&userType="
				+ personalInfo.getUserType().getFlag() + "&redirect_uri=" + URLProcessUtil.encodeValue(AuthManager.getInstance().getRedirectUrl()) + "&is_user_center_v2=2&username="
				+ URLProcessUtil.encodeValue(getUsername()) + "&has_momo_client=" + (SDKKit.defaultkit().getMomoVersion() == -1 ? 0 : (1)) + "&isVerticalScreen=" + orientation;
		MoMoLog.i("mLoginUrl = " + "https://game.example/sdk/usercenter/index");
		// Sent as a POST to the center URL, so every reload resends the current token and flags.
		webView.postUrl("https://game.example/sdk/usercenter/index", EncodingUtils.getBytes(postData, "base64"));
	}

	/**
	 * A null switch keeps the previous values. Otherwise bigRFlag is 2 only when the switch
	 * reports 2 and the installed version is at least 510; for example, bigr 2 with version 500
	 * gives 1. otherTokens takes the switch's list even when that list is null.
	 */
	private void applyAuditSwitch(MDKMMAuditSwitch auditSwitch) {
		if (auditSwitch != null) {
			if (auditSwitch.getBigr() == 2 && momoVersionCode >= 510) {
				bigRFlag = 2;
			} else {
				bigRFlag = 1;
			}
			otherTokens = auditSwitch.getOthers();
		}
	}

	/**
	 * Background load of the profile and the audit switch. Success leads to message 123, and an
	 * error leaves this screen through popOrFinish.
	 */
	@SuppressLint({ "HandlerLeak", "NewApi" })
	private class PersonalInfoTask extends BaseTask<Object, Object, MDKPersional> {

		private Activity activity = null;

		public PersonalInfoTask(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected void onTaskStart() {
			showProgressDialog("");
		}

		@Override
		protected MDKPersional executeInBackground(Object[] os) throws Exception {
			return fetchPersonalInfo(os);
		}

		@Override
		protected void onSuccess(MDKPersional t) {
			notifyLoaded(t);
		}

		@Override
		protected void onError(Exception error) {
			super.onError(error);
			// A failed load leaves no profile to build the page from, so the fragment is popped or
			// the activity finished.
			FragmentPersionCenter.super.popOrFinish();
		}

		@Override
		protected void onTaskFinished() {
			dismissProgressDialog();
		}

		// Runs off the UI thread and makes two requests in order: the profile, then the switch.
		// personalInfo is assigned only after both requests return, so an exception from either
		// one skips the assignment and goes to onError. The switch is applied on the UI thread,
		// where bigRFlag and otherTokens are read.
		protected MDKPersional fetchPersonalInfo(Object... params) throws MDKException {
			MoMoLog.i("获取开关状态");
			MDKPersional persional = new PersionalInfoHttpManager().getPersonalInfo();
			final MDKMMAuditSwitch auditSwitch = new PersionalInfoHttpManager().getMMAuditSwitchState();
			personalInfo = persional;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					applyAuditSwitch(auditSwitch);
				}
			});
			return persional;
		}

		protected void notifyLoaded(MDKPersional user) {
			// The result argument is unused, because the handler reads personalInfo, which
			// fetchPersonalInfo has already set.
			handler.sendEmptyMessage(123);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				if (personalInfo != null) {
					initWebView();
					// the reload task started after a profile result also ends up here
					if (personalInfoTask != null) {
						// Cancelling a task that has already finished has no effect; clearing the
						// field lets loadPersonalInfo start a new task.
						personalInfoTask.cancel(true);
					}
					personalInfoTask = null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void reload() {
		// Posting to the WebView makes the load run on its UI thread, whichever thread calls
		// reload.
		webView.post(new Runnable() {
			@Override
			public void run() {
				loadUserCenterPage();
			}
		});
	}

	@Override
	public void goToMomoClient(String json) {
		handleGoToMomoClient(json);
	}

	/**
	 * Before dispatching, copies each linked token's from value into the shared Configs.lginTypes,
	 * or clears it when there are no tokens. Missing JSON keys give empty strings; a malformed
	 * string leaves all three values null, and they are still dispatched. needReload records
	 * whether the game center was launched.
	 */
	private void handleGoToMomoClient(String json) {
		MoMoLog.i("TAG", json);
		String type = null;
		String flyUrl = null;
		String frameName = null;
		if (otherTokens != null && otherTokens.length > 0) {
			int length = otherTokens.length;
			MoMoLog.i("子账号不为空");
			int[] othersType = new int[length];
			for (int i = 0; i < length; i++) {
				othersType[i] = otherTokens[i].getFrom();
			}
			Configs.lginTypes = othersType;
		} else {
			Configs.lginTypes = null;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			type = jsonObject.optString("type");
			flyUrl = jsonObject.optString("url");
			frameName = jsonObject.optString("framename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameCenterFlyHandler jumpToFlyPage = new GameCenterFlyHandler(this, personalInfo.getUserType());
		jumpToFlyPage.dispatch(type, flyUrl, frameName);
		needReload = jumpToFlyPage.hasLaunchedGameCenter();
	}

	@Override
	public void gotoBro(String json) {
	}

	public void directGoto(String directGoto) {
		new JumpManager().gotoDirectGotoUrl(directGoto, getActivity());
	}

	@Override
	public void switchAccount() {
		// Confirming logs out through MDKMomo and closes the host activity; no cancel action is
		// set here.
		MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
		mAlertDialog.customViewDialog("是否注销当前帐号？");
		mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

			@Override
			public void onConfirmListener() {
				MDKMomo.defaultMDKMomo().logout(getActivity());
				getActivity().finish();
			}
		});
	}

	@Override
	public void switchAccount(final String from) {
		showSwitchAccountDialog(from);
	}

	private void showSwitchAccountDialog(final String from) {
		// An empty from shows no dialog. Otherwise from must be a decimal integer, because
		// Integer.valueOf throws for anything else.
		if (!StringUtils.isEmpty(from)) {
			MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
			ImageSpan imageSpan = null;
			Activity activity = getActivity();
			// Picks the source icon: 1, 8, 3 and 6 each have their own drawable, 4 and 5 share
			// one, and any other value leaves imageSpan null.
			switch (Integer.valueOf(from)) {
			case 1:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_weibo"));
				break;
			case 8:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_wx"));
				break;
			case 4:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_momo"));
				break;
			case 5:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_momo"));
				break;
			case 3:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_guest"));
				break;
			case 6:
				imageSpan = new ImageSpan(activity, MResource.getIdByName(activity, "drawable", "mdk_phone"));
				break;
			default:
				break;
			}

			SpannableString spannableString = new SpannableString("是否切换到子账号？");
			// The span covers index 5 up to 6, a single character of the message, which the icon
			// is drawn in place of.
			spannableString.setSpan(imageSpan, 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			mAlertDialog.customViewDialog(spannableString);
			mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {

				@Override
				public void onConfirmListener() {
					int type = Integer.valueOf(from);
					// Rebuilds otherTokens from the JSON array of token and from pairs stored in
					// AuthManager; an empty or unparseable string keeps the tokens already held.
					String json = AuthManager.getInstance().getOther();
					if (!StringUtils.isEmpty(json)) {
						try {
							JSONArray jsonArray = new JSONArray(json);
							if (jsonArray != null && jsonArray.length() > 0) {
								otherTokens = new MDKToken[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject other = jsonArray.optJSONObject(i);
									otherTokens[i] = new MDKToken(other.optString("token"), other.optInt("from"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (otherTokens != null) {
						// Every token whose from matches the chosen type sends its own verify
						// request, so duplicate entries send more than one.
						for (final MDKToken mdkToken : otherTokens) {
							if (mdkToken.getFrom() == type) {
								HttpCallBack<MDKPersional> callBack = new HttpCallBack<MDKPersional>() {

									@Override
									public void doSucess(MDKPersional response, String... string) {
										handleSwitchResult(response, string);
									}

									// Stores the new profile and passes it, with the first extra
									// string, to the registered switch listener if there is one.
									// It then shows the floating logo at left center and closes
									// the activity.
									private void handleSwitchResult(MDKPersional response, String... string) {
										AuthManager.getInstance().setPersional(response);
										HttpCallBack<MDKPersional> switchListener = MDKMomo.defaultMDKMomo().getSwitchAccountListener();
										if (switchListener != null) {
											switchListener.doSucess(response, string[0]);
										}
										MsgManager.getDefaultMsgManager(getActivity()).showDropzone(getActivity(), MDKLogoPlaceType.MDKLogoPlaceLeftCenter);
										getActivity().finish();
									}

									@Override
									public void doFailure(Exception error, int errorCode) {

									}

									@Override
									public void doCancel() {

									}
								};
								try {
									// Only a synchronous MDKException reaches this toast; failures
									// reported later go to doFailure, which does nothing.
									new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY, mdkToken.getToken(), callBack, getActivity());
								} catch (MDKException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), "切换账号失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

				}
			});

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bridge is removed only on Honeycomb and later, and always before destroy; the field
		// is then nulled.
		if (webView != null) {
			webView.removeAllViews();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.removeJavascriptInterface("aobj");
			}
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Only RESULT_OK is acted on. A profile string that parses replaces both personalInfo and the
	 * profile stored in AuthManager; one that fails to parse keeps the old profile. In either case
	 * profileTask then refetches, and its success runs initWebView again through message 123.
	 */
	private void handleProfileResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String profileJson = data.getStringExtra("profile");
				try {
					JSONObject json = new JSONObject(profileJson);
					MDKPersional persional = new MDKPersional();
					JsonParser.json2Persional(json, persional);
					personalInfo = persional;
					AuthManager.getInstance().setPersional(persional);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MDKException e1) {
					e1.printStackTrace();
				}
			}
			if (profileTask == null) {
				profileTask = new PersonalInfoTask(getActivity());
				execAsyncTask(profileTask);
			}
		}
	}

	private String getUsername() {
		// An absent key gives an empty username in the page form.
		return getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("key_username", "");
	}

	@Override
	public void onDestroyView() {
		MoMoLog.i("onDestroyView");
		// Cancels whichever tasks are still pending before the base class tears down the view.
		if (personalInfoTask != null && !personalInfoTask.isCancelled()) {
			personalInfoTask.cancel(true);
		}
		if (profileTask != null && !profileTask.isCancelled()) {
			profileTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		MoMoLog.i("个人中心fragment onActivityResult");
		// Requests 120 and 121 return an edited profile and reload right away; 11111 only reloads,
		// and only once the bridge exists.
		switch (requestCode) {
		case 120:
		case 121:
			handleProfileResult(resultCode, data);
			webViewInterface.reload();
			break;
		case 11111:
			if (webViewInterface != null) {
				webViewInterface.reload();
			}
			break;
		default:
			super.onActivityResultReceived(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MoMoLog.i("个人中心fragment的onResume");
		// needReload is consumed here, so coming back from the game center refreshes the page
		// once.
		if (needReload) {
			webViewInterface.reload();
			needReload = false;
		}
	}
}
