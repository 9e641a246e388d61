/*
 * Handles jump type "2". With no URL it opens the security center's feedback page from the
 * fragment's activity and then unlinks. Other types go to MsgCenterFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;

class FeedbackFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public FeedbackFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new MsgCenterFlyHandler(fragment);
    }


    @Override
    public String getType() {
        return "2";
    }

    @Override
    public void onEmptyUrl() {
        // Uses the plain openSecurityCenter with the activity, not the ForResult variant with the
        // fragment.
        new JumpManager().openSecurityCenter(MDKConstant.TYPE_FEEDBACK, fragment.getActivity());
        super.onEmptyUrl();
    }
}
