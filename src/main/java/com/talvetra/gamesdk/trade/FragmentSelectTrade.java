/*
 * Payment-method picker. The constructor sorts the given payments into one slot per kind, and
 * initViews looks up six option rows, makes this fragment their click listener and calls
 * refreshView. refreshView shows only the rows backed by a payment, plus the web-pay row when the
 * product carries extraParam. A click hands the matching payment and pay-type constant to the host
 * MDKTradeActivity and then asks it to show the trade fragment. The host must be an
 * MDKTradeActivity, since onAttach casts to it and initViews resolves ids through it.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;

import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentSelectTrade extends BaseFragment implements View.OnClickListener{


    private RelativeLayout weChatLayout;
    private RelativeLayout aliLayout;
    private RelativeLayout uppLayout;
    private RelativeLayout wechatFriendLayout;
    private RelativeLayout aliWebLayout;
    

    private RelativeLayout smsLayout;


    private List<Payment> payments;
    private Product product;
    private MDKTradeActivity tradeActivity;


    private Payment wechatFriendPayment;
    private Payment wechatPayment;
    private Payment aliPayment;
    private Payment uppPayment;
    private Payment smsPayment;



    /**
     * payments must not be null here. When several payments share a kind the last one wins, and
     * HPayPayment and YoyiSmsPayment both fill the single SMS slot.
     */
    public FragmentSelectTrade(List<Payment> payments, Product product){
        this.payments = payments;
        this.product = product;

        for(Payment payment : payments){
            if(payment instanceof WechatFriendPayment){
                wechatFriendPayment = payment;
            }

            if(payment instanceof WechatPayment){
                wechatPayment = payment;
            }

            if(payment instanceof AlipayPayment){
                aliPayment = payment;
            }

            if(payment instanceof UPPay){
                uppPayment = payment;
            }

            if(payment instanceof HPayPayment || payment instanceof YoyiSmsPayment){
                smsPayment = payment;
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tradeActivity = (MDKTradeActivity) getActivity();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // BaseFragment has already called initViews for a new view, so a freshly inflated layout
        // is set up twice and a reused one once.
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return  MResource.getIdByName(getActivity(), "layout", "mdk_include_trade_activity");
    }




    @Override
    protected void initViews() {
        // Each id is resolved by name at runtime and each row is cast to RelativeLayout, so the
        // layout must hold all six ids as RelativeLayouts.
        weChatLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_weichat"));
        aliLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_ali"));
        uppLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_upp"));
        wechatFriendLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_wechat_friend"));
        aliWebLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_AliWeb"));
        smsLayout = (RelativeLayout) findCachedView(MResource.getIdByName(tradeActivity, "id", "mdk_trade_sms"));

        weChatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        uppLayout.setOnClickListener(this);
        wechatFriendLayout.setOnClickListener(this);
        aliWebLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);

        refreshView();
    }

    @Override
    public void onClick(View v) {
        if(v == weChatLayout) {
            tradeActivity.setSelectPayment(wechatPayment, MDKTradeActivity.PAYTYPE_WECHAT);

        }else if(v == aliLayout){
            tradeActivity.setSelectPayment(aliPayment, MDKTradeActivity.PAYTYPE_ALIPAY);

        }else if(v == uppLayout){
            tradeActivity.setSelectPayment(uppPayment, MDKTradeActivity.PAYTYPE_UPPAY);

        }else if(v == wechatFriendLayout){
            tradeActivity.setSelectPayment(wechatFriendPayment, MDKTradeActivity.PAYTYPE_WECHATFRIEND);

        }else if(v == aliWebLayout){
            // The web-pay row is not tied to a stored payment; it passes null together with its
            // own pay type.
            tradeActivity.setSelectPayment(null, MDKTradeActivity.PAYTYPE_ALIWEBPAY);
            
        }else if(v == smsLayout){
            tradeActivity.setSelectPayment(smsPayment, MDKTradeActivity.PAYTYPE_YOUYIFUPAY);

        }
        // Runs after every click on any of the six rows, whichever branch was taken.
        tradeActivity.showFragmentTrade();
    }

    /**
     * 刷新渠道显示 
     */
    public void refreshView(){

        // Everything is hidden first so that a repeat call reflects the current list instead of
        // adding to earlier state.
        uppLayout.setVisibility(View.GONE);
        weChatLayout.setVisibility(View.GONE);
        aliLayout.setVisibility(View.GONE);
        wechatFriendLayout.setVisibility(View.GONE);
        smsLayout.setVisibility(View.GONE);
        aliWebLayout.setVisibility(View.GONE);

        if(payments != null){

            for(Payment payment : payments){
                if (payment instanceof WechatPayment) {
                    weChatLayout.setVisibility(View.VISIBLE);
                }
                if (payment instanceof AlipayPayment) {
                    aliLayout.setVisibility(View.VISIBLE);
                }
                if (payment instanceof UPPay) {
                    uppLayout.setVisibility(View.VISIBLE);
                }

                if (payment instanceof WechatFriendPayment) {
                    wechatFriendLayout.setVisibility(View.VISIBLE);
                }

                if(payment instanceof HPayPayment || payment instanceof YoyiSmsPayment){
                    smsLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The web-pay row depends only on the product having a non-empty extraParam, not on the
        // payments list.
        if (product != null && !TextUtils.isEmpty(product.extraParam))
        {
	        aliWebLayout.setVisibility(View.VISIBLE);
        }
    }
}
