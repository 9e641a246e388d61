/*
 * Handles jump type "5". With no URL it unlinks and opens the security center's profile page for a
 * result on the fragment. Other types go to MyTiebaFlyHandler, which is built eagerly along with
 * the rest of its chain.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;

class ProfileFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public ProfileFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new MyTiebaFlyHandler(fragment);
    }


    @Override
    public String getType() {
        return "5";
    }

    @Override
    public void onEmptyUrl() {
        super.onEmptyUrl();
        new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_CENTER_PROFILE, fragment);
    }

}
