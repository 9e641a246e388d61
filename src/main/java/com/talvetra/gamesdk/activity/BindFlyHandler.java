/*
 * Handles jump type "1003". With no URL it unlinks and then opens the security center's binding
 * page for a result, using the community variant when the fragment is a FragmentCommunity. Other
 * types go to ProfileFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;

class BindFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public BindFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new ProfileFlyHandler(fragment);
    }

    @Override
    public String getType() {
        return "1003";
    }

    @Override
    public void onEmptyUrl() {
        super.onEmptyUrl();
        // Both branches pass the same fragment; only the page constant differs.
        if (fragment instanceof FragmentCommunity) {
            MoMoLog.i("社区跳转到绑定");
            new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_CENTER_SECURITY_COMMUNITY, fragment);
        } else {
            new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_CENTER_SECURITY, fragment);
        }
    }

}
