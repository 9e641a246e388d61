/*
 * Handles jump type "1004". With no URL it opens the security center page for TYPE_MY_TIABA for a
 * result and then unlinks. Other types go to SettingsFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;

class MyTiebaFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public MyTiebaFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new SettingsFlyHandler(fragment);
    }

    @Override
    public String getType() {
        return "1004";
    }

    @Override
    public void onEmptyUrl() {
        new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_MY_TIABA, fragment);
        super.onEmptyUrl();
    }

}
