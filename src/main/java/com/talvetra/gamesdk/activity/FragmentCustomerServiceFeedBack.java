/*
 * Builds the feedback home screen: rows for submitting a question, viewing your own questions and
 * a VIP entry, plus a list of common questions fetched from the server. initViewsAndData runs
 * initNewView, which binds the views, creates the progress dialog and sets the red point from
 * stored DropzoneInfo, then loadQuestions. The request answers through questionCallback, whose
 * handleQuestions fills the shared questions list and token and posts message 123 to a main-looper
 * handler, which calls showQuestions to build the adapter. progressDialog is set to null once
 * dismissed, so every later dismissal path skips it. onItemClick reads from the adapter, and
 * onClick reads and writes token.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.RedManager;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKQuestion;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.listview.CommonAdapter;
import com.talvetra.gamesdk.widget.listview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈主界面
 * 核心功能 我的问题和提交问题的点击功能，都放在各自的Activity内去实现。
 */

public class FragmentCustomerServiceFeedBack extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, FragmentBackHandler {
    private RelativeLayout submitQuestionLayout;
    private RelativeLayout myQuestionLayout;
    private RelativeLayout vipLayout;
    private ListView commonQuestionListView;
    /**
     * Created in initNewView and set to null after the first dismissal, so it is shown at most
     * once per fragment instance.
     */
    private MProgressDialog progressDialog;
    /**
     * Reused across responses and cleared on each one, then handed straight to the adapter.
     */
    private List<MDKQuestion> questions;
    private QuestionAdapter adapter;
    private ImageView myQuestionRedPoint;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        // initNewView must run first, because loadQuestions shows the progress dialog created
        // there.
        initNewView();
        loadQuestions();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_customer_service_feedback_layout");
    }

    private void loadQuestions() {
        if (progressDialog != null && !getActivity().isFinishing()) {
            progressDialog.show();
        }
        try {
            // The request runs asynchronously and answers through questionCallback. Only a
            // synchronous MDKException dismisses the dialog here.
            new MDKOperate().getQustion(getActivity(), questionCallback);
        } catch (MDKException e) {
            if (progressDialog != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void initNewView() {
        submitQuestionLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "submit_question_layout"));
        myQuestionLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "my_question_layout"));
        vipLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "vip_layout"));
        // This must follow the vipLayout lookup above, because updateVipVisibility sets that
        // view's visibility.
        updateVipVisibility();
        commonQuestionListView = findCachedView(MResource.getIdByName(getActivity(), "id", "common_question_listView"));
        myQuestionRedPoint = findCachedView(MResource.getIdByName(getActivity(), "id", "my_question_red_point"));
        progressDialog = MProgressDialog.createDialog(getActivity(), "正在获取信息,请稍等....");
        submitQuestionLayout.setOnClickListener(this);
        myQuestionLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);

        // A stored feedBackRedPoint of 2 shows the red point and any other value hides it. With
        // nothing stored, the point keeps its layout default.
        DropzoneInfo dropzoneVale = (DropzoneInfo) SharedPreferencesUtil.getObject(getActivity(), "dropzone_info_key", "dropzone_info_filename");
        if (dropzoneVale != null) {
            if (dropzoneVale.getFeedBackRedPoint() == 2) {
                myQuestionRedPoint.setVisibility(View.VISIBLE);
            } else {
                myQuestionRedPoint.setVisibility(View.GONE);
            }
        } else {
            MoMoLog.i("======MDKCustomerServiceFeedBackActivity====CP悬浮窗接口showDropzone本地存储的悬浮窗信息为空========");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == myQuestionLayout) {
            // The red point is cleared in up to three places: this view, the floating view if one
            // exists, and the personal center activity through RedManager. Only then is the
            // question list opened.
            myQuestionRedPoint.setVisibility(View.GONE);
            if(MsgManager.getDefaultMsgManager(getActivity()).getFlowView() != null){
                MsgManager.getDefaultMsgManager(getActivity()).getFlowView().hideFeedBackRedPoint();
            }
            Activity activity = getActivity();
            if (activity != null && activity instanceof MDKNewPersionalCenterActivity) {
                MDKNewPersionalCenterActivity mdkNewPersionalCenterActivity = (MDKNewPersionalCenterActivity) activity;
                new RedManager().hideFeedBackRedPoint(mdkNewPersionalCenterActivity);
                if (mdkNewPersionalCenterActivity.getOutSideRedPointImg() != null) {
                    new RedManager().setRedVisibleOrGone(mdkNewPersionalCenterActivity.getOutSideRedPointImg());
                }
            }
            Intent it = new JumpManager().createMyQuestionsIntent(getActivity());
            startActivity(it);
        } else if (v == submitQuestionLayout) {
            Intent it = new Intent(getActivity(), MDKWebFeedbackActivity.class);
            startActivity(it);
        } else if (v == vipLayout) {
            // A client version above 510 jumps through jumpToFlyPage with type "1001". A version
            // of 510 or below, including -1, falls back to a token stored under "other_token" in
            // the "bigr_info" preferences. An empty token means nothing happens.
            if (SDKKit.defaultkit().getMomoVersion() > 510) {
                MoMoLog.i("跳转到客户端");
                new JumpManager().jumpToFlyPage("{\"url\":\"\",\"type\":\"1001\",\"framename\":\"\"}",
                        MDKMomo.defaultMDKMomo().getUserType(), this);
            } else {
                // This overwrites the token field that handleQuestions may have set from the
                // server response.
                token = SharedPreferencesUtil.getStringValueOfFile(getContext(), "bigr_info", "", "other_token");
                MoMoLog.i("跳转到新大R");
                if (!StringUtils.isEmpty(token)){
                    MoMoLog.i("跳转到新大R");
                    new JumpManager().openDirectGotoUrl(token, getActivity());
                }
            }
        }
    }

    HttpCallBack<List<MDKQuestion>> questionCallback = new HttpCallBack<List<MDKQuestion>>() {

        @Override
        public void doSucess(List<MDKQuestion> questionList, String... msg) {
            handleQuestions(questionList, msg);
        }

        @Override
        public void doFailure(Exception e, int errCode) {
            // On failure the dialog is dismissed but questions is left unchanged, so any list
            // already shown stays visible.
            if (progressDialog != null && getActivity() != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            e.printStackTrace();
        }

        @Override
        public void doCancel() {
            if (progressDialog != null && getActivity() != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // The dialog is dismissed first, and the method stops if the fragment is detached. A null
        // or empty result clears questions but sends no message, so the list view keeps its
        // earlier adapter over the now-empty list.
        public void handleQuestions(List<MDKQuestion> queslst, String... msg) {

            if (progressDialog != null && getActivity() != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (getActivity() == null) {
                return;
            }
            if (questions == null) {
                questions = new ArrayList<MDKQuestion>();
            }
            questions.clear();
            if (queslst != null && queslst.size() > 0) {
                for (MDKQuestion quesRst : queslst) {
                    questions.add(quesRst);
                }
                // This needs at least one msg argument; a call with none throws
                // ArrayIndexOutOfBoundsException.
                token = msg[0];
                MoMoLog.i("biginfo received");
                // UI work is posted to the handler rather than done in the callback, so that it
                // runs on the main thread.
                handler.sendEmptyMessage(123);
            }
        }
    };

    /**
     * The handler is bound to the main looper, so showQuestions touches views on the UI thread
     * whatever thread the callback ran on. 123 is the only code it handles.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123: {
                    showQuestions();
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * 显示常见问题列表
     */
    private void showQuestions() {
        MoMoLog.i(questions);
        if (questions != null && questions.size() > 0) {
            // A new adapter is built for each non-empty response, and that replaces the click
            // listener as well.
            adapter = new QuestionAdapter(getActivity(), questions,
                    MResource.getIdByName(getActivity(), "layout", "mdk_feedback_common_question_item_layout"));
            commonQuestionListView.setAdapter(adapter);
            commonQuestionListView.setOnItemClickListener(this);
        }
    }

    /**
     * Views are recycled, so bindQuestion sets the tag visibility in both branches. INVISIBLE
     * keeps the tag's space in the row. A null item leaves the row as it was last bound.
     */
    private class QuestionAdapter extends CommonAdapter {
        private TextView tagView;
        private Context context;

        @Override
        public void setValueForView(ViewHolder viewHolder, Object data) {
            MDKQuestion mdkQuestion = (MDKQuestion) data;
            bindQuestion(viewHolder, mdkQuestion);
        }

        public QuestionAdapter(Context context, List<MDKQuestion> datas, int layoutId) {
            super(context, datas, layoutId);
            this.context = context;
        }

        public void bindQuestion(ViewHolder holder, MDKQuestion object) {
            tagView = (TextView) holder.getViewById(MResource.getIdByName(context, "id", "special_question_tag"));
            if (object != null) {
                holder.setText(MResource.getIdByName(context, "id", "common_question_title"), object.getTitle());
                if (!StringUtils.isEmpty(object.getTag())) {
                    holder.setText(MResource.getIdByName(context, "id", "special_question_tag"), object.getTag());
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is looked up in the current adapter to get the question id. Before
        // the first list arrives, adapter is null and the click does nothing.
        Intent intent = new Intent(getActivity(), MDKWebQuestionDetailActivity.class);
        if (adapter != null) {
            intent.putExtra("id", ((MDKQuestion) adapter.getItem(position)).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // This clears the flag in MsgManager that marks the feedback screen as showing.
        MsgManager.getDefaultMsgManager(getActivity()).setIsShowFeedback(false);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        MoMoLog.i("意见反馈界面返回键");
        MsgManager.getDefaultMsgManager(getActivity()).setIsShowFeedback(false);
        // Back pops one back-stack entry when there is one and returns true. Otherwise it returns
        // false so the host handles back, after the feedback flag has already been cleared.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, consuming every touch event delivered to this listener.
        return true;
    }

    /**
     * Set from msg[0] when questions arrive and from preferences on the VIP click; only the VIP
     * fallback path reads it.
     */
    private String token;
    /**
     * The VIP row is visible only when a user is logged in and getBig_r() returns true; in every
     * other case it is GONE.
     */
    private void updateVipVisibility() {
        MDKPersional persional = AuthManager.getInstance().getPersional();
        if(persional == null) {
            vipLayout.setVisibility(View.GONE);
        } else {
            if(persional.getBig_r() ) {
                vipLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.GONE);
            }
        }
    }
}
