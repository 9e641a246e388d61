/*
 * Handles app-scoped broadcasts whose action is the package name followed by a fixed suffix. A
 * token-expiry action forwards a missing-token event to SdkAdapter. A bind-success action shows a
 * toast and forwards a bind event. A profile-update action is only logged.
 */
package com.talvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BroadcastReciverToken extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// 根据广播action分别处理
		if(intent.getAction().equals(context.getPackageName() + ".com.talvetra.com.TOKEN")) {
			System.out.println(context.getPackageName() + "TOKEN 过期，清空token====");
			SdkAdapter.sendMissTokenEvent();
		}
		else if(intent.getAction().equals(context.getPackageName() + ".com.talvetra.com.bind.SUCCESS")) {
			System.out.println(context.getPackageName() + "绑定成功，请进行刷新页面====");
			Toast.makeText(context, "绑定成功，请进行刷新页面====", Toast.LENGTH_SHORT).show();
			SdkAdapter.sendBindEvent();
		}
		else if(intent.getAction().equals(context.getPackageName() + ".com.talvetra.com.modify.profile.SUCCESS")) {
			System.out.println(context.getPackageName() +  "更新资料成功，TODO====");
		}
	}

}
