/*
 * Handles jump type "1002". With no URL it unlinks first and then starts the activity from
 * MDKLaunch.getMomobaActivityIntent, or the quick-login tips page when the game SDK is
 * unsupported. Other types go to BindFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;

class MombaFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public MombaFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new BindFlyHandler(fragment);
    }

    @Override
    public String getType() {
        return "1002";
    }

    @Override
    public void onEmptyUrl() {
        super.onEmptyUrl();
        launchMomoba();
    }

    /**
     * An MDKException while getting the intent reaches the user as a toast only for the guest-user
     * error; any other code is just printed, and nothing is started.
     */
    private void launchMomoba() {

        // Logs the current user type; the value does not affect which branch runs.
        MoMoLog.i(MDKMomo.defaultMDKMomo().getUserType() + "获取当前用户的用户类型");
        if (AuthManager.getInstance().isSupportGameSDK()) {
            try {
                Intent it = new MDKLaunch().getMomobaActivityIntent(fragment.getActivity());
                fragment.startActivity(it);
            } catch (MDKException e) {
                if (e.getErrorCode() == MDKError.CLIENT_GUEST_USER) {
                    Toast.makeText(fragment.getActivity(),
                            e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        } else {
            MoMoLog.i("");
            // Flag -1 matches the unsupported branch in GameCenterFlyHandler.
            new JumpManager().openSecurityCenterWithQuickLogin(fragment, false, -1, MDKConstant.TYPE_TIPS);
        }
    }
}
