package com.talvetra.gamesdk.activity;

class TradeRecordFlyHandler extends FlyHandler{

	private BaseFragment fragment;
	public TradeRecordFlyHandler(BaseFragment fragment) {
		super(fragment.getActivity());
		this.fragment= fragment;
		nextHandler=new BigRFlyHandler(fragment);
	}

	@Override
	public String getType() {
		return "4";
	}

	@Override
	public void onEmptyUrl() {
		new JumpManager().openSecurityCenter(60018, fragment.getActivity());
		super.onEmptyUrl();
	}
	
}
