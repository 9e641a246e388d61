/*
 * Handles jump type "1005" and ends the chain: with no URL it logs, opens the security center's
 * settings page for a result, and then unlinks.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;

class SettingsFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    /**
     * No successor is set, so any type that reaches this handler unmatched is dropped.
     */
    public SettingsFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public String getType() {
        return "1005";
    }

    @Override
    public void onEmptyUrl() {
        MoMoLog.i("跳转到设置页面");
        new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_SETTING, fragment);
        super.onEmptyUrl();
    }
}
