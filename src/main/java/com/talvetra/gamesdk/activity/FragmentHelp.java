/*
 * Help screen with two underlined text links. Account appeal opens the feedback fragment through
 * JumpManager, and the phone link asks for confirmation before starting a call. Back pops or
 * finishes through the base class, and the remaining lifecycle overrides only log before
 * delegating.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.MAlertDialog;

public class FragmentHelp extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
    private TextView accountAppealView;
    private TextView phoneView;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        setListeners();
        new StaticsManager().staticsSdkEvent("0800","","view");
    }
    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_help");
    }
    @Override
    protected void initNewView() {
        Activity activity = getActivity();
        accountAppealView = findCachedView(MResource.getIdByName(activity, "id", "tv_account_appeal"));
        accountAppealView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView = findCachedView(MResource.getIdByName(activity, "id", "tv_phone"));
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    private void setListeners() {
        accountAppealView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v == accountAppealView) {
            new JumpManager().showFeedbackFragment(this);
        }else if (v == phoneView){
            MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
            // Only the confirm listener is set. The call intent is built when the user confirms,
            // not when the dialog opens.
            mAlertDialog.customViewDialog("是否呼叫客服电话？");
            mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
                @Override
                public void onConfirmListener() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // The number comes from the mdk_consumer_hotline string resource, prefixed
                    // with the tel: scheme that ACTION_CALL expects.
                    intent.setData(Uri.parse("tel:"+getString(MResource.getIdByName(getActivity(),"string", "mdk_consumer_hotline"))));
                    startActivity(intent);
                }
            });
            // Logged when the dialog is shown, so the click counts whether or not the user goes on
            // to confirm the call.
            new StaticsManager().staticsSdkEvent("0800","080001","click");
        }

    }

    @Override
    public boolean onBackPressed() {
        // Leaves this screen through the base class's popOrFinish and returns true, as
        // FragmentFeedbackNative does after its own pop.
        super.popOrFinish();
        return true;
    }

    @Override
    public void onDestroyView() {
        MoMoLog.i("fragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        MoMoLog.i("fragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        MoMoLog.i("fragment onStop");
        super.onStop();
    }
}
