/*
 * Receives callbacks from the WeChat SDK in an activity with no title bar and hands the outcome
 * back to the game. Each intent that reaches the activity, whether at creation or later, is passed
 * to the IWXAPI, which reports back through onResp. That method either stores an error-code string
 * in the shared MDKMomo default instance or broadcasts a share result, then closes the activity.
 */
package com.pelrotia.game.cdkn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.talvetra.gamesdk.api.MDKMomo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
		/**
		 * Created in onCreate with the app id taken from MDKMomo's default instance; onNewIntent
		 * relies on it already existing.
		 */
		private IWXAPI api;
 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must run before any content is added, which is why it comes straight after
	        // super.onCreate.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // IWXAPI 是第三方app和微信通信的openapi接口
	        api = WXAPIFactory.createWXAPI(this, MDKMomo.defaultMDKMomo().getWechat());
 
	        // Parses the launching intent; the SDK then calls onReq or onResp on this object.
	        api.handleIntent(getIntent(), this);
	    }
 
	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // An instance that is already running receives new intents here instead of in
	        // onCreate; setIntent keeps getIntent() pointing at the newest one.
	        setIntent(intent);
	        api.handleIntent(intent, this);
	    }
 
	    /**
	     * Incoming requests are ignored; only responses are acted on.
	     */
	    @Override
	    public void onReq(BaseReq req) {
	    }
 
	    @Override
	    public void onResp(BaseResp resp) {
	        String result;
	        Log.i("TAG", ""+resp.errCode);
	        // Type 1 is handled only when the response is a SendAuth.Resp; for any other response
	        // of that type nothing is stored and the activity stays open.
	        if(resp.getType() == 1){
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    // Two spaces separate the fields, e.g. errCode 0 with code "abc" gives "0
                    // abc".
                    result = newResp.errCode + "  " + newResp.code;
                    Log.i("TAG", "result=" + result);
                    // The result is handed over through this public field of the shared instance,
                    // not through a callback.
                    MDKMomo.defaultMDKMomo().result = result;
                    finish();
                }
            }else if(resp.getType() == 2){
            	Log.i("TAG" , resp.errCode + " 分享到微信");
            	Intent intent = new Intent();
            	// Share results go out as a broadcast with the error code under the extra "code";
            	// this branch writes nothing to the shared result field.
            	intent.setAction("android.intent.action.WXSHARE_RESULT");
            	intent.putExtra("code", resp.errCode);
            	sendBroadcast(intent);
                finish();
            }else{
                // Any other type stores the error code followed by the literal word null, e.g.
                // errCode -2 gives "-2  null".
                result = resp.errCode + "  null";
                Log.i("TAG", "result=" + result);
                MDKMomo.defaultMDKMomo().result = result;
                finish();
            }
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	Log.i("TAG", "WXEntryActivity onResume");
	    }
}
