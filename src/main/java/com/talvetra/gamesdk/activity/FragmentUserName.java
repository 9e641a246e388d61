/*
 * Nickname editor: an input field whose clear button is visible only while the trimmed text is
 * non-empty, and which hands the trimmed text back when the user leaves. Leaving by the title bar
 * or by system back both go through finishWithResult. It passes the text as update_name_key, with
 * code 127 and RESULT_OK, to MDKActivitySecurityCenter.handleUserCenterBack and pops this
 * fragment.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.HandyBackView;

public class FragmentUserName extends BaseFragment implements TextWatcher, View.OnClickListener, FragmentBackHandler {
    private EditText nameEdit; // 输入用户名
    private ImageView clearButton; // 清除输入框
    private RelativeLayout backLayout;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        setListeners();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_usercenter_userinfo_editname_layout");
    }

    private void setListeners() {
        nameEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initNewView() {
        Activity activity = getActivity();
        nameEdit = findCachedView(MResource.getIdByName(activity, "id", "input_sweety_name_edit"));
        // Focuses the field as soon as the views are bound.
        nameEdit.requestFocus();
        clearButton = findCachedView(MResource.getIdByName(activity, "id", "clear_text_img"));
        backLayout = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        ((TextView) findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"))).setText("昵称");
        ((HandyBackView) findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"))).setColor(Color.BLACK);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the trimmed text, so whitespace alone keeps the clear button hidden.
        if (getInputText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private String getInputText() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            nameEdit.setText("");
        } else if (v == backLayout) {
            finishWithResult();
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult();
        return true;
    }

    /**
     * The result is always RESULT_OK, even for an empty name. Code 127 is the one
     * FragmentUserInfoCenter.handleActivityResult reads as a name edit, and that method ignores
     * empty names. If the host activity is not MDKActivitySecurityCenter, nothing is returned and
     * the fragment stays.
     */
    void finishWithResult() {
        Intent intent = new Intent().putExtra("update_name_key", getInputText());

        Activity activity = getActivity();
        MoMoLog.i(activity.getClass());
        if (activity instanceof MDKActivitySecurityCenter) {
            MoMoLog.i("修改昵称");
            ((MDKActivitySecurityCenter) activity).handleUserCenterBack(127, Activity.RESULT_OK, intent);
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }
}
