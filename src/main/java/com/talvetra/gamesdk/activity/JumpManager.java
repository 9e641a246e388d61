/*
 * Starts the SDK's screens for a calling Activity or BaseFragment and holds no state of its own.
 * Intent methods put their extras and, for the "ForResult" variants, pass fixed request codes
 * (5000, 5001, 5002, 5, 11111, 11112, TYPE_BIND_PHONE) or the given item id, so the caller's
 * onActivityResult must match those codes. Fragment methods all follow one sequence: begin a
 * transaction on the host activity's support FragmentManager, add the new fragment into the view
 * resolved by name as "id_content", push it on the back stack so back returns to the previous
 * screen, then commit. The two JSON methods parse a message first and then either dispatch to
 * GameCenterFlyHandler or open MDKActivityDirectGoto.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供跳转方法，优化BaseFragment代码
 * 
 */
public class JumpManager {

	// 跳转
	public void gotoMDKLoinActivity(int itemId, Activity activity) {
		// itemId serves twice: as the KEY_FRAGMENT extra that tells the login screen what to show,
		// and as the request code, so the result comes back to the activity with requestCode equal
		// to itemId.
		Intent it = new Intent(activity, MDKLoginActivity.class);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT 如果存在，则取一个整体带到前面
		it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		it.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		activity.startActivityForResult(it, itemId);
	}

	/**
	 * 直接跳转到MDKLoginCodeAndPasswordActivity，同时传去verifyType
	 * 
	 * @param baseFragment
	 *            baseFragment
	 * @param phoneNumberStr
	 *            phoneNumberStr
	 * @param verifyType
	 *            verifyType
	 */
	void openLoginCodeAndPassword(BaseFragment baseFragment, String phoneNumberStr, final int verifyType) {
		// Started from the fragment rather than its activity, so the result is delivered to this
		// fragment's onActivityResult with request code 5000.
		Intent it = new Intent(baseFragment.getActivity(), MDKLoginCodeAndPasswordActivity.class);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT 如果存在，则取一个整体带到前面
		it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		it.putExtra("phone", phoneNumberStr);
		it.putExtra("verifyType", verifyType);
		baseFragment.startActivityForResult(it, 5000);
	}

	public void gotoMomoClient(int menuId, Activity activity) {
		// The client's authorize action is used only when getMomoVersion() returns more than 77;
		// any lower value, including when no client version is known, falls back to the web login
		// screen.
		if (SDKKit.defaultkit().getMomoVersion() > 77) {
			MoMoLog.i("跳转到陌陌客户端");
			Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE"); // 陌陌协议
			// setPackage limits resolution of the action to that one package, so no other app is
			// chosen to receive the app id and redirect URL.
			intent.setPackage("com.talvetra.momo");
			intent.putExtra("packagename", activity.getPackageName());
			intent.putExtra("appid", AuthManager.getInstance().getAppid());
			intent.putExtra("redirecturl", AuthManager.getInstance().getRedirectUrl());
			// The client path returns under menuId while the web fallback below always uses
			// request code 5, so the caller has to handle both codes.
			activity.startActivityForResult(intent, menuId);
		} else {
			MoMoLog.i("未安装陌陌客户端");
			Intent intent = new Intent(activity, MDKActivityMomowebLogin.class);
			activity.startActivityForResult(intent, 5);
		}
	}

	public void gotoBindActivity(BaseFragment baseFragment) {
		Intent intent = new Intent(baseFragment.getActivity(), MDKActivityBind.class);
		// On success MDKActivityBind sets RESULT_OK and finishes, so the fragment receives
		// RESULT_OK under request code TYPE_BIND_PHONE.
		baseFragment.startActivityForResult(intent, MDKConstant.TYPE_BIND_PHONE);
	}

	/**
	 * 添加一键反馈Fragment
	 * 
	 */
	void showFeedbackFragment(BaseFragment baseFragment) {
		// 一键反馈
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FragmentFeedbackNative fragmentFeedbackNative = new FragmentFeedbackNative();
		Bundle bundle = new Bundle();
		fragmentFeedbackNative.setArguments(bundle);
		// add rather than replace, so the fragments already in "id_content" stay underneath and
		// reappear when this one is popped.
		transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentFeedbackNative);

		/**
		 * 将新的Fragment添加到回退栈中，点击返回时，会返回到上一个界面
		 */
		transaction.addToBackStack(null);
		// commit() runs the transaction later on the main thread and throws if called after the
		// activity has saved its state.
		transaction.commit();
	}

	/**
	 * 启动用户协议Activity
	 */
	void startUserProtocolActivity(Activity activity) {
		Intent intent = new Intent(activity, MDKActivityUserprotol.class);
		activity.startActivity(intent);
	}

	/**
	 * Only builds the intent; the caller decides how to start it, for example through
	 * startIntentForResult.
	 */
	Intent createMyQuestionsIntent(Context context) {
		Intent it = new Intent(context, MDKWebMyQuestionsActivity.class);

		return it;
	}

	/**
	 * 安全中心快速登录，跳转到MDKActivitySecurityCenter
	 * 
	 */
	void openSecurityCenterWithQuickLogin(BaseFragment baseFragment, boolean isQuickLogin, int normalUserType, int itemId) {
		// normalUserType is stored as an int under "isNormalUserType"; the request code 11112 is
		// the same one startIntentForResult uses.
		Intent intent = new Intent(baseFragment.getActivity(), MDKActivitySecurityCenter.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		intent.putExtra("isLoginQuick", isQuickLogin);
		intent.putExtra("isNormalUserType", normalUserType);
		baseFragment.startActivityForResult(intent, 11112);
	}

	/**
	 * 显示修改用户信息（昵称、年龄、性别、头像）的fragment
	 */
	void showUserInfoFragment(BaseFragment baseFragment, int type) {
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// 127 adds the name fragment, 128 age, 129 sex, 130 photo; any other value adds nothing,
		// but an empty transaction is still pushed on the back stack and committed below.
		switch (type) {
		case 129:
			FragmentUserSex fragmentUserSex = new FragmentUserSex();
			Bundle bundle = new Bundle();
			// When no personal info is loaded the fragment gets a bundle without "update_sex_key"
			// instead of failing here.
			if (AuthManager.getInstance().getPersional() != null) {
				bundle.putString("update_sex_key", AuthManager.getInstance().getPersional().getSexType().getSexFlag());
			}
			fragmentUserSex.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentUserSex);
			break;
		case 127:
			FragmentUserName fragmentUserName = new FragmentUserName();
			// bundle is declared in the 129 case, but its scope is the whole switch block, so the
			// later cases assign to it without redeclaring.
			bundle = new Bundle();
			fragmentUserName.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentUserName);
			break;
		case 128:
			FragmentUserAge fragmentUserAge = new FragmentUserAge();
			bundle = new Bundle();
			if (AuthManager.getInstance().getPersional() != null) {
				bundle.putString("update_age_key", AuthManager.getInstance().getPersional().getBirthday());
			}
			fragmentUserAge.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentUserAge);
			break;
		case 130:
			FragmentUserPhoto fragmentUserPhoto = new FragmentUserPhoto();
			bundle = new Bundle();
			fragmentUserPhoto.setArguments(bundle);
			transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentUserPhoto);
			break;
		default:
			break;
		}
		transaction.addToBackStack(null);
		transaction.commit();

	}

	void showSecurityTipFragment(BaseFragment baseFragment, String mPhoneStr) {
		MoMoLog.i("mPhoneStr = " + mPhoneStr);
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FragmentSecurityTip fragmentSecurityTip = new FragmentSecurityTip();
		Bundle bundle = new Bundle();
		bundle.putString("phone", mPhoneStr);
		fragmentSecurityTip.setArguments(bundle);
		transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentSecurityTip);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void showSecurityBindFragment(BaseFragment baseFragment) {
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FragmentSecurityBind fragmentSecurityBind = new FragmentSecurityBind();
		Bundle bundle = new Bundle();
		fragmentSecurityBind.setArguments(bundle);
		transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentSecurityBind);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	void showSecurityBindSuccessFragment(BaseFragment baseFragment, String password, String phone, boolean fromOutSide) {
		FragmentManager fm = baseFragment.getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FragmentSecurityBindSuccess fragmentSecurityBindSuccess = new FragmentSecurityBindSuccess();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		// The password argument travels under the "code" key, next to "phone" and "fromOutSide".
		bundle.putString("code", password);
		bundle.putBoolean("fromOutSide", fromOutSide);
		fragmentSecurityBindSuccess.setArguments(bundle);
		transaction.add(MResource.getIdByName(baseFragment.getActivity(), "id", "id_content"), fragmentSecurityBindSuccess);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 点击fly页面的回调
	 * 
	 * @param jsMessage
	 * @param userType
	 * @param baseFragment
	 */
	void jumpToFlyPage(String jsMessage, final MDKUserType userType, BaseFragment baseFragment) {

		// optString returns "" for absent keys, so after a good parse the values are "" rather
		// than null; if the JSON fails to parse all three stay null and dispatch still runs with
		// nulls.
		String type = null;
		String flyUrl = null;
		String frameName = null;
		MoMoLog.i(jsMessage);
		try {
			JSONObject jsonObject = new JSONObject(jsMessage);
			type = jsonObject.optString("type");
			flyUrl = jsonObject.optString("url");
			frameName = jsonObject.optString("framename");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameCenterFlyHandler jumpToFlyPage = new GameCenterFlyHandler(baseFragment, userType);
		jumpToFlyPage.dispatch(type, flyUrl, frameName);
	}

	/**
	 * 安全中心
	 * 
	 * @param code
	 * @param mContext
	 */
	void openSecurityCenter(int code, Context mContext) {
		// No request code here, unlike openSecurityCenterForResult, so no result comes back to the
		// caller.
		Intent intent = new Intent(mContext, MDKActivitySecurityCenter.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, code);
		mContext.startActivity(intent);

	}

	/**
	 * 安全中心
	 * 
	 * @param itemId
	 * @param baseFragment
	 */
	void openSecurityCenterForResult(int itemId, BaseFragment baseFragment) {

		Intent intent = new Intent(baseFragment.getActivity(), MDKActivitySecurityCenter.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		// Request code 11111, distinct from the 11112 used by the quick-login variant.
		baseFragment.startActivityForResult(intent, 11111);
	}

	/**
	 * 安全中心
	 * 
	 * @param itemId
	 * @param phone
	 * @param showMsg
	 * @param title
	 * @param baseFragment
	 */
	void openSecurityCenterWithMessage(int itemId, String phone, String showMsg, String title, BaseFragment baseFragment) {

		Intent intent = new Intent(baseFragment.getActivity(), MDKActivitySecurityCenter.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		intent.putExtra("phone", phone);
		intent.putExtra("show_msg", showMsg);
		intent.putExtra("title", title);
		// Plain startActivity: the screen opens with its message and title, but no result returns
		// to the fragment.
		baseFragment.startActivity(intent);
	}

	/**
	 * 启动行界面
	 * 
	 * @param intent
	 * @param baseFragment
	 */
	void startIntentForResult(Intent intent, BaseFragment baseFragment) {
		baseFragment.startActivityForResult(intent, 11112);
	}

	/**
	 * 跳转网页
	 * 
	 * @param jsMessage 
	 */
	void gotoDirectGotoUrl(String jsMessage, Activity activity) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsMessage);
			// A missing "param" key yields "", which the length check below turns away.
			String url = jsonObject.optString("param");
			// param must be at least 7 chars long. A 10-char param keeps indices 6 to 8 (3 chars),
			// and exactly 7 chars gives "". A shorter param opens nothing.
			if (url.length() < 7) {
				return;
			}
			// With param "0123456789" the url becomes "678"; the activity still starts when the
			// trimmed url is empty.
			url = url.substring(6, url.length() - 1);// 去掉前6个字符和最后一个字符
			Intent intent = new Intent(activity, MDKActivityDirectGoto.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} catch (JSONException e) {
			// On a parse failure the trace is printed and no activity starts.
			e.printStackTrace();
		}
	}

	/**
	 * 打开第三方登录
	 * 
	 * @param activity
	 * @param itemId
	 */
	void openLoginOther(Activity activity, int itemId) {
		Intent intent = new Intent(activity, MDKActivityLoginOther.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		// Result returns to the activity under 5002, while the fragment variant below uses 5001.
		activity.startActivityForResult(intent, 5002);
	}

	/**
	 * 打开第三方登录
	 * 
	 * @param baseFragment
	 * @param itemId
	 * @param phone
	 */
	void openLoginOtherWithPhone(BaseFragment baseFragment, int itemId, String phone) {
		Intent intent = new Intent(baseFragment.getActivity(), MDKActivityLoginOther.class);
		intent.putExtra(MDKConstant.KEY_FRAGMENT, itemId);
		// When StringUtils.isEmpty reports the phone empty the extra is left out entirely, so the
		// login screen sees no "phone" key rather than an empty value.
		if (!StringUtils.isEmpty(phone)) {
			intent.putExtra("phone", phone);
		}
		baseFragment.startActivityForResult(intent, 5001);
	}

	/**
	 * 打开直接跳转界面
	 * 
	 * @param jsMessage
	 * @param activity
	 */
	void openDirectGotoUrl(String jsMessage, Activity activity) {
		Intent intent = new Intent(activity, MDKActivityDirectGoto.class);
		// The whole message goes in as the url, unlike gotoDirectGotoUrl, which parses it and
		// trims "param" first.
		intent.putExtra("url", jsMessage);
		activity.startActivity(intent);
	}
}
