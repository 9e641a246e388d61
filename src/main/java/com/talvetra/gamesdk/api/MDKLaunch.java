/*
 * Builds Intents that open SDK screens: the personal-center activity directly, or a group profile
 * inside an external chat app reached through a view Intent with a custom-scheme URI. The group
 * path first refuses guest and Weibo user types, then requires the app's reported version to be at
 * least 113 and otherwise throws MDKSupportException.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;

public class MDKLaunch {

	public Intent getMomobaActivityIntent(Context context) throws MDKException {
		return new Intent(context, MDKNewPersionalCenterActivity.class);
	}

	public Intent getGroupProfileActivityIntent(String gid, Context context)
			throws MDKException {
		// Guest and Weibo accounts are refused before the version check, so they get
		// CLIENT_GUEST_USER even when the app is too old.
		MDKUserType userType = MDKMomo.defaultMDKMomo().getUserType();
		if(userType == MDKUserType.MDKUserTypeGuest || userType == MDKUserType.MDKUserTypeWeibo ){
			throw new MDKException(MDKError.CLIENT_GUEST_USER, "您还是临时帐号，无法访问群组资料");
		}
		if (SDKKit.defaultkit().getMomoVersion() >= 113) {
			String data_prev = "momochat://talvetra.com?goto=";
			// For gid "42" the data becomes the prefix followed by
			// "[GroupProfile|goto_group_profile|42]"; gid is appended as given.
			String data = data_prev + "[GroupProfile|goto_group_profile|" + gid
					+ "]";
			MoMoLog.d("data=====" + data);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Fixing the package means only that app can resolve the Intent; the caller's package
			// name, app id, token and SDK version travel as extras.
			intent.setPackage("com.talvetra.momo");
			intent.setData(Uri.parse(data));
			intent.putExtra("packagename", context.getPackageName());
			intent.putExtra("appid", AuthManager.getInstance().getAppid());
			intent.putExtra("token", AuthManager.getInstance().getToken());
			intent.putExtra("sdk_version", VersionInfo.MDKVersionCode);
			intent.putExtra("group_id", gid);
			return intent;
		} else {
			MoMoLog.d("getGroupProfileActivityIntent MDKSupportException");
			throw new MDKSupportException();
		}
	}
	public synchronized Intent getPersionalCenterActivityIntet(Activity activity) {
		MoMoLog.i("momointent", "个人中心");
		return new Intent(activity, MDKNewPersionalCenterActivity.class);
	}
}
