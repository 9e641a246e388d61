package com.obsalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages and notifications and hands their extras to JPushAdapter, which
 * passes them on to Lua.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			JPushAdapter.onReceive(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		}
	}
}
