package com.talvetra.gamesdk.activity;

class SocialFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public SocialFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new ExtraFlyHandler(fragment);
    }


    @Override
    public String getType() {
        return "5";
    }

    @Override
    public void onEmptyUrl() {
        super.onEmptyUrl();
        new JumpManager().openSecurityCenterForResult(60020, fragment);
    }

}
