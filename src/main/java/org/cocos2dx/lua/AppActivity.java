package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brinetec.SharesdkAdapter;
import com.obsalor.JPushAdapter;
import com.syroTix.AgoraVoice;
import com.syroTix.ZegoVoice;
import com.talvetra.SdkAdapter;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: it registers the adapters that take an activity, which Lua cannot hand
 * them, and forwards the activity's lifecycle to them. It also registers the game SDK, because the
 * first onResume reaches the SDK before the game's Lua runs; Lua registers its handlers itself.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkAdapter.registerActive(this);
        SdkAdapter.registerSDK();
        SharesdkAdapter.registerActive(this);
        SharesdkAdapter.registerSDK();
        JPushAdapter.initJPush(this);
        AgoraVoice.intVoice(this);
        ZegoVoice.intVoice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkAdapter.onPause();
        JPushAdapter.onPuase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkAdapter.onResume();
        JPushAdapter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkAdapter.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkAdapter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkAdapter.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkAdapter.onDestory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkAdapter.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkAdapter.onConfigurationChanged(newConfig);
    }

    /** The engine would hand the back key to Lua; here it goes to the SDK's quit dialog. */
    @Override
    public void onBackPressed() {
        SdkAdapter.onDeviceBackKeyPress();
    }
}
