package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.contant.StatisConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;

/**
 * The common cashier: loads the product's channels, lets the payer select one
 * (FragmentSelectTrade) and confirm it (FragmentTrade). A load failure shows FragmentTradeError,
 * whose click loads again. Back cancels the trade.
 */
public class MDKTradeActivity extends FragmentTradeActivity {

	public static final int PAYTYPE_ALIPAY = MDKTradeCode.AliPay;
	public static final int PAYTYPE_UPPAY = MDKTradeCode.UPPay;
	public static final int PAYTYPE_YOUYIFUPAY = MDKTradeCode.YouYiFuPay;
	public static final int PAYTYPE_WECHAT = MDKTradeCode.WechatPay;
	public static final int PAYTYPE_WECHATFRIEND = MDKTradeCode.WechatFriendPay;
	public static final int PAYTYPE_ALIWEBPAY = 15;

	private TradePayController controller;
	private WechatPayInstaller wechatInstaller;
	private Payment selectPayment;
	private int selectType = -1;
	private FragmentTrade fragmentTrade;
	private int containerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_trade"));
		containerId = MResource.getIdByName(this, "id", "ll_payfragment_msk_activity_trade");
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title_mdk_activity_trade"))).setText("收银台");
		findViewById(MResource.getIdByName(this, "id", "iv_back_mdk_activity_trade")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		controller = new TradePayController(this) {
			@Override
			protected void onQueryFailed(Exception error) {
				showFragment(new FragmentTradeError());
			}
		};
		new StaticsManager().staticsSdkEventLogined(StatisConstant.TRADE_PAGE, "", StatisConstant.VIEW);
		againLoadData();
	}

	/**
	 * Loads the pay information; then the payer selects a channel.
	 */
	public void againLoadData() {
		controller.initProduct(getIntent().getStringExtra("key_product_id"), getIntent().getStringExtra("key_trade_no"));
		controller.queryPayInfo(new TradeListener() {
			@Override
			public void onResult(Payment payment) {
				showSelectPayFragment();
			}
		});
	}

	public void showSelectPayFragment() {
		showFragment(new FragmentSelectTrade(controller.getPayments(), controller.getProduct()));
	}

	public void setSelectPayment(Payment payment, int payType) {
		selectPayment = payment;
		selectType = payType;
		String item = null;
		if (payType == PAYTYPE_ALIPAY) {
			item = StatisConstant.ALI_PAY;
		} else if (payType == PAYTYPE_WECHAT) {
			item = StatisConstant.WECHAT_PAY;
		} else if (payType == PAYTYPE_UPPAY) {
			item = StatisConstant.UUPAY;
		} else if (payType == PAYTYPE_WECHATFRIEND) {
			item = StatisConstant.WECHAT_FRIEND;
		} else if (payType == PAYTYPE_ALIWEBPAY) {
			item = StatisConstant.ALI_WEB_PAY;
		} else if (payType == PAYTYPE_YOUYIFUPAY) {
			item = StatisConstant.YOU_YI_FU;
		}
		if (item != null) {
			new StaticsManager().staticsSdkEventLogined(StatisConstant.TRADE_PAGE, item, StatisConstant.CLICK);
		}
	}

	/**
	 * Shows the selected channel with its price, to confirm.
	 */
	public void showFragmentTrade() {
		if (fragmentTrade == null) {
			fragmentTrade = new FragmentTrade();
		}
		fragmentTrade.setPayment(selectPayment, selectType);
		fragmentTrade.setProduct(controller.getProduct());
		showFragment(fragmentTrade);
		fragmentTrade.refreshView();
	}

	/**
	 * Pays with the selected channel.
	 */
	public void pay() {
		if (selectType == PAYTYPE_ALIWEBPAY) {
			Intent intent = new Intent(this, MDKWebPayActivity.class);
			intent.putExtra("key_pay_url", controller.getProduct().extraParam);
			intent.putExtra("key_product_id", controller.getProduct().productId);
			intent.putExtra("key_app_id", AuthManager.getInstance().getAppid());
			intent.putExtra("key_trade_no", controller.getProduct().extendTradeNo);
			intent.putExtra("key_pay_bin_account", controller.getProduct().payMode);
			startActivity(intent);
		} else if (selectPayment instanceof WechatPayment || selectPayment instanceof WechatFriendPayment) {
			if (wechatInstaller == null) {
				wechatInstaller = new WechatPayInstaller(this);
			}
			wechatInstaller.dispatchPay(selectPayment);
		} else {
			controller.startPayment(selectPayment);
		}
	}

	private void showFragment(Fragment fragment) {
		if (isFinishing()) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (wechatInstaller != null) {
			wechatInstaller.onActivityResult(requestCode, resultCode, data);
		}
		if (selectPayment instanceof UPPay) {
			((UPPay) selectPayment).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		TradeResultDispatcher.getInstance().notifyPayCancel(this, selectPayment, controller.getProduct());
		finishPayPage();
	}
}
