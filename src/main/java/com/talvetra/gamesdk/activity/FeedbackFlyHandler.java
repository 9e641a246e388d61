package com.talvetra.gamesdk.activity;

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
        new JumpManager().openSecurityCenter(60013, fragment.getActivity());
        super.onEmptyUrl();
    }
}
