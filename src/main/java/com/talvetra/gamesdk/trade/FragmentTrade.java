/*
 * Order-confirmation screen. It shows the chosen payment's icon, name and price plus the product
 * subject, sends the confirm button to MDKTradeActivity.pay and sends the payment row to
 * showSelectPayFragment. The host sets the data through setPayment and setProduct and then calls
 * refreshView. refreshView needs initViews to have run first, because it writes into the views
 * found there. Both click branches cast the host to MDKTradeActivity.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.log.MoMoLog;

public class FragmentTrade extends BaseFragment implements View.OnClickListener {

    private TextView confirmView;
    private RelativeLayout recommendLayout;

    private TextView payNameView;
    private TextView amountView;
    private ImageView payIconView;
    private TextView productNameView;
    private Payment payment;
    private Product product;

    private FragmentActivity activity;
    /**
     * Only compared with PAYTYPE_ALIWEBPAY in refreshView, where it overrides the display chosen
     * from payment.
     */
    private int payType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_pay");
    }


    @Override
    protected void initViews() {
        confirmView = (TextView) findCachedView(MResource.getIdByName(activity, "id", "tv_confirmpay_mdk_fragment_pay"));
        recommendLayout = (RelativeLayout) findCachedView(MResource.getIdByName(activity, "id", "rl_recommand_mdk_fragment_pay"));
        // These two views are searched for inside the recommend row directly and bypass the view
        // cache.
        payNameView = (TextView) recommendLayout.findViewById(MResource.getIdByName(activity, "id", "tv_payname_mdk_fragment_pay"));
        payIconView = (ImageView) recommendLayout.findViewById(MResource.getIdByName(activity, "id", "iv_pay_mark_mdk_fragment_pay"));
        productNameView = (TextView) findCachedView(MResource.getIdByName(activity, "id", "tv_productname_mdk_fragment_pay"));
        amountView = (TextView) findCachedView(MResource.getIdByName(activity, "id", "tv_pay_numbre_mdk_fragment_pay"));


        recommendLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        if(v == confirmView){
            MoMoLog.i("点击确认支付按钮");
            ((MDKTradeActivity)activity).pay();
        }else if(v == recommendLayout){
            ((MDKTradeActivity)activity).showSelectPayFragment();
        }

    }

    /**
     * Only stores the values; nothing is shown until refreshView is called.
     */
    public void setPayment(Payment payment, int payType){
        this.payType = payType;
        this.payment = payment;

    }

    public void setProduct(Product product){
        this.product = product;
    }


    public void refreshView(){

        // Each payment kind picks a drawable and the method code passed to Product.getFee. A kind
        // not listed falls back to the Alipay icon and code 1. Nothing is updated here if either
        // payment or product is null.
        if(payment != null && product != null) {
            if (payment instanceof AlipayPayment) {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_alipay"));
                amountView.setText("¥ " + product.getFee(1));
            } else if (payment instanceof UPPay) {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_upp"));
                amountView.setText("¥ " + product.getFee(598));
            } else if (payment instanceof WechatPayment) {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_wechat_pay"));
                amountView.setText("¥ " + product.getFee(91012));
            } else if (payment instanceof YoyiSmsPayment || payment instanceof HPayPayment) {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_calls"));
                amountView.setText("¥ " + product.getFee(payment instanceof HPayPayment ? PayApi.METHOD_HPAY : 4132));
            }else if (payment instanceof WechatFriendPayment) {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_wechat_friend_pay"));
                amountView.setText("¥ " + product.getFee(214888));
            } else {
                payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_alipay"));
                amountView.setText("¥ " + product.getFee(1));
            }
            
            payNameView.setText(payment.getDisplayStr());
            productNameView.setText(product.subject);
        }

        // The web-pay case runs after the block above and replaces the icon, price, name and
        // subject. With a null payment the first block is skipped and getPaymentPrice(null) yields
        // 1, so the price shown is product.getFee(1); product must be non-null on this path.
        if(payType == MDKTradeActivity.PAYTYPE_ALIWEBPAY){
            payIconView.setImageResource(MResource.getIdByName(activity, "drawable", "mdk_ic_aliwebpay"));
            amountView.setText("¥ " + product.getFee(getPaymentPrice(payment)));
            payNameView.setText("网页支付");
            productNameView.setText(product.subject);
        }

    }

    /**
     * Maps a payment kind to the method code for Product.getFee. Null or an unlisted kind keeps
     * the default 1, and YoyiSmsPayment and HPayPayment both give 4132 here.
     */
    private int getPaymentPrice(Payment payment){
        int method = 1;

        if(payment instanceof AlipayPayment){
            method = 1;

        }else if(payment instanceof UPPay){
            method = 598;

        }else if(payment instanceof WechatPayment){
            method = 91012;

        } else if(payment instanceof YoyiSmsPayment){
            method = 4132;
            
        }else if(payment instanceof HPayPayment){
                
                method = 4132;
        }else if(payment instanceof WechatFriendPayment){
            method = 214888;
        }

        return method;
    }
}
