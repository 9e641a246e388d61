package com.talvetra.gamesdk.activity;

class LaunchFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    public LaunchFlyHandler(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        nextHandler = new PersonalCenterFlyHandler(fragment);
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
