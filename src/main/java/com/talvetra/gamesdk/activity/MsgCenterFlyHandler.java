/*
 * Handles jump type "3". With no URL it clears message-center red dots, opens the security
 * center's message page for a result and then unlinks. Other types go to TradeRecordFlyHandler.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;

import com.talvetra.gamesdk.api.RedManager;
import com.talvetra.gamesdk.contant.MDKConstant;

class MsgCenterFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public MsgCenterFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new TradeRecordFlyHandler(fragment);

    }


    @Override
    public String getType() {
        return "3";
    }

    @Override
    public void onEmptyUrl() {
        // The flow view may be absent, so it is checked first; each getFlowView call looks it up
        // again.
        if (getFlowView() != null){
            getFlowView().hideMsgCenterRedPoint();
        }

        Activity activity = fragment.getActivity();
        // Only the personal-center activity has its own red dots to update; other hosts go
        // straight to opening the page.
        if (activity instanceof MDKNewPersionalCenterActivity) {
            MDKNewPersionalCenterActivity mdkNewPersionalCenterActivity = (MDKNewPersionalCenterActivity) activity;
            new RedManager().hideMsgCenterRedPoint(mdkNewPersionalCenterActivity);
            // The outside red-dot image is passed to RedManager only when the activity provides
            // one.
            if (mdkNewPersionalCenterActivity.getOutSideRedPointImg() != null)
                new RedManager().setRedVisibleOrGone(mdkNewPersionalCenterActivity.getOutSideRedPointImg());
        }

        new JumpManager().openSecurityCenterForResult(MDKConstant.TYPE_CENTER_MSG, fragment);
        super.onEmptyUrl();
    }

}
