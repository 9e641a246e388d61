package com.talvetra.gamesdk.activity;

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
        new JumpManager().openSecurityCenterForResult(60021, fragment);
        super.onEmptyUrl();
    }

}
