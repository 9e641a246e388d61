/*
 * Shows one trade record passed in the fragment arguments and lets the user send feedback about
 * it. The record's product name, price, trade number, time and state go into text views, with the
 * state colour-coded. The feedback button toggles an edit box through the shared feedbackOpen
 * flag. The first press reveals the box. The second press joins the typed text with the displayed
 * record fields and submits it through MDKOperate.feedback, whose outcome arrives in
 * feedbackCallback. On success the callback pops this fragment off the back stack.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;

public class FragmentTradeRecordItemDetail extends BaseFragment implements View.OnClickListener {
	private TextView productNameTv;
	private TextView productPriceTv;
	private TextView tradeStateTv;
	private TextView tradeTimeTv;
	private TextView tradeNumberTv;
	private TextView feedbackButton;
	private RelativeLayout backLayout;

	private EditText feedbackMsgEdit;
	
	/**
	 * False while the feedback box is hidden; toggleFeedback reads it to decide whether a press
	 * opens the box or submits, then flips it.
	 */
	private boolean feedbackOpen = false;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();

        MoMoLog.i(getArguments().getSerializable("trade_record_item_info"));
        // Assumes the arguments bundle exists and that the key holds an MDKTradeRecordInfo; a null
        // record is only logged by showRecordInfo, leaving the views empty.
        MDKTradeRecordInfo tradeRecordItemInfo = (MDKTradeRecordInfo) getArguments().getSerializable(
                "trade_record_item_info");
        showRecordInfo(tradeRecordItemInfo);

    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_trade_record_item_detail_layout");
    }

    @Override
    protected void initNewView() {
         Activity activity = getActivity();
		// Ids are looked up by resource name at runtime through MResource rather than through
		// generated constants.
		productNameTv = findCachedView(MResource.getIdByName(activity, "id", "product_name_tv"));
		 productPriceTv = findCachedView(MResource.getIdByName(activity, "id", "product_price_tv"));
		 tradeStateTv = findCachedView(MResource.getIdByName(activity, "id", "trade_state_tv"));
		 tradeTimeTv = findCachedView(MResource.getIdByName(activity, "id", "trade_time_tv"));
		 tradeNumberTv = findCachedView(MResource.getIdByName(activity, "id", "trade_number_tv"));
		 feedbackButton = findCachedView(MResource.getIdByName(activity, "id", "trade_feedback_btn"));
		 TextView titleNameTv = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
		 titleNameTv.setText("消费记录");
		 backLayout = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
		 feedbackMsgEdit =  findCachedView(MResource.getIdByName(activity, "id", "trade_feedback_msg_edit"));
		 //普通返回点击事件
		 backLayout.setOnClickListener(this);
		 feedbackButton.setOnClickListener(this);
        HandyBackView back = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        back.setColor(Color.BLACK);
    }
    
    private void showRecordInfo (MDKTradeRecordInfo tradeRecordItemInfo) {
        if (tradeRecordItemInfo != null) {
            productNameTv.setText(tradeRecordItemInfo.getProductName());
            // The fee is shown with a yuan suffix, so a total fee of 6 displays as "6元".
            productPriceTv.setText(tradeRecordItemInfo.getTotalFee() + "元");
            tradeNumberTv.setText(tradeRecordItemInfo.getUserTradeNo());
            tradeTimeTv.setText(tradeRecordItemInfo.getTradeTime());
            String tradeState = tradeRecordItemInfo.getTradeState();
            // Only the state string "1" counts as success; any other value, including null, shows
            // the incomplete label and the fail colour, and calling equals on the literal avoids a
            // null dereference.
            if ("1".equals(tradeState)) {
                tradeStateTv.setText("已成功");
                tradeStateTv.setBackgroundColor(getResources().getColor(
                        MResource.getIdByName(getActivity(),
                                "color", "mdk_trade_record_success_state")));
            } else {
                tradeStateTv.setText("未完成");
                tradeStateTv
                        .setBackgroundResource (MResource.getIdByName(getActivity(),
                                "color", "mdk_trade_record_fail_state"));
            }

        } else {
            MoMoLog.e("传递的单条消费记录信息为空");
        }
    }

    @Override
    public void onClick(View v) {
         // Compares by identity against the view references stored in initNewView.
         if(v == backLayout) {
        	 getActivity().getSupportFragmentManager().popBackStack();
         }else if (v == feedbackButton) {
        	 toggleFeedback();
		}

    }
    
    /**
     * Runs after a request that toggleFeedback has already closed, so failure only shows a toast
     * and success also leaves the detail screen.
     */
    private HttpCallBack<Object> feedbackCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object t, String... params) {
            Toast.makeText(getActivity(), "反馈成功，我们会尽快处理您的问题", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
        	Toast.makeText(getActivity(), "反馈失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doCancel() {
        }

    };
    
    private void toggleFeedback() {
    	if (feedbackOpen) {
    		// Built from the text currently shown, not from the record object, so it reads like "
    		// / name / 6元 / state / time / number".
    		String desc = " / " + productNameTv.getText() + " / " + productPriceTv.getText() + " / "
                    + tradeStateTv.getText() + " / " + tradeTimeTv.getText() + " / " + tradeNumberTv.getText();
    		
    		if (!StringUtils.isEmpty(desc)) {
    			// The user's message goes first, followed by a newline and then the record summary
    			// line.
    			desc = feedbackMsgEdit.getText().toString() + "\n" +
    	                desc;
    			MoMoLog.i("提交充值反馈的内容 ===== " + desc);
    			String destInput = feedbackMsgEdit.getText().toString().trim();
		        // Blank or whitespace-only input returns before the toggle below, so the box stays
		        // open for the user to type.
		        if (StringUtils.isEmpty(destInput)) {
					Toast.makeText(getActivity(), "请输入问题描述", Toast.LENGTH_SHORT).show();
					return;
				}
    			
		        try {
		        	MDKOperate momoOperate = new MDKOperate();
		        	
		        	// The result arrives through feedbackCallback. An MDKException shows a
		        	// failure toast and keeps the box open with the message.
		        	momoOperate.feedback(
		        			getActivity(), 
		        			feedbackCallback, 
		        			desc, 
		        			4);
		        } catch (MDKException e) {
		            e.printStackTrace();
		            Toast.makeText(getActivity(), "反馈失败", Toast.LENGTH_SHORT).show();
		            return;
		        }
    		}
    		
    	}
    	
		// This also runs after a submission whose request started, so the box then closes.
		if (!feedbackOpen) {
			// Opening step: reveal the box and relabel the button as the confirm action.
			feedbackMsgEdit.setVisibility(View.VISIBLE);
			feedbackButton.setText("确认反馈");
			
			feedbackOpen = true;
		} else {
			feedbackOpen = false;
			feedbackMsgEdit.setVisibility(View.GONE);
			feedbackButton.setText("充值反馈");
		}
		
	}

}
