/*
 * Handles type "4": when the URL is empty, it opens the security center's trade-record page and
 * then runs the base empty-URL handling. A BigRFlyHandler is chained as the next handler.
 */
package com.talvetra.gamesdk.activity;

import com.talvetra.gamesdk.contant.MDKConstant;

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
		new JumpManager().openSecurityCenter(MDKConstant.TYPE_CENTER_TRADE_RECORD, fragment.getActivity());
		super.onEmptyUrl();
	}
	
}
