/*
 * Main security-centre screen: it loads the bound phone and login-verification setting in the
 * background, shows them, and navigates to the bind, tip or change-password screens. PhoneInfoTask
 * and handleResult both write the shared phone and verifyType fields and then post message 100.
 * RefreshHandler applies that message on the main looper by setting the toggle and the masked
 * phone. The handler is created in onAttach, so results can only be applied after attach. The
 * verification toggle sends its new state to the server and reverts on failure. A row of
 * login-type buttons is built from Configs.lginTypes.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.HandyButton;

import java.lang.ref.WeakReference;

/**
 * onTouch consumes every touch it receives by returning true.
 */
public class FragmentSecurityCenter extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout bindPhoneLayout,changePhoneLayout;
    private TextView bindStatusText;

    private String phone;
    private RelativeLayout backLayout;
    private LinearLayout childAccountLayout;
    private ToggleButton verifyToggle;//设置登录是否验证 1不验证 2验证

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        // The load starts before bindListeners; its result is applied later through the handler,
        // never directly here.
        loadPhoneInfo();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(),"layout", "mdk_fragment_security_center");
    }

    @Override
    protected void initNewView() {

        // The title text view is searched inside the cached title container rather than the whole
        // fragment view.
        View titileView=findCachedView(MResource.getIdByName(getActivity(), "id", "mdk_title"));


        TextView tvTitle = titileView.findViewById(MResource.getIdByName(getActivity(),"id", "title_name_tv"));
        tvTitle.setText(getString(MResource.getIdByName(getActivity(),"string", "mdk_security_center")));


        bindPhoneLayout = findCachedView(MResource.getIdByName(getActivity(),"id", "rl_bind_phone"));
        changePhoneLayout= (RelativeLayout) findCachedView(MResource.getIdByName(getActivity(),"id", "rl_change_phone"));

        bindStatusText = findCachedView(MResource.getIdByName(getActivity(),"id", "tv_is_binded"));
        backLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "titlebar_back_btn"));
        verifyToggle = findCachedView(MResource.getIdByName(getActivity(), "id", "tb_verify"));
        // verifyType starts at 1, so the toggle shows unchecked until loaded data posts message
        // 100.
        verifyToggle.setChecked(verifyType==2);
        childAccountLayout = findCachedView(MResource.getIdByName(getActivity(), "id", "ll_children_account"));

        HandyBackView handyBackView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        handyBackView.setColor(Color.BLACK);

        MoMoLog.i("initViews ");
        addLoginButtons(childAccountLayout, Configs.lginTypes);

    }

    private void bindListeners(){
        bindPhoneLayout.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        verifyToggle.setOnClickListener(this);
    }

    /**
     * Maps the toggle to the server value: checked sends 2 and unchecked sends 1. For example,
     * checking it sends 2; if that fails, is cancelled or throws, the toggle is set back to
     * unchecked and the UI matches the old setting again.
     */
    private void setVerify(final boolean isChecked){
        int settingVerify=1;//登录是否验证
        if(isChecked){
            settingVerify=2;
        }
        HttpCallBack<Boolean> callBack=new HttpCallBack<Boolean>() {
            @Override
            public void doSucess(Boolean object, String[] args) {
                this.onSetVerifyResult(object,args);
            }

            public void onSetVerifyResult(Boolean response, String... string){
                // The click has already flipped the toggle; this sets the requested state again
                // once the server confirms it.
                verifyToggle.setChecked(isChecked);
                showToast("设置成功");
            }
            @Override
            public void doFailure(Exception error, int errorCode) {
                verifyToggle.setChecked(!isChecked);
                showToast("设置失败");
            }
            @Override
            public void doCancel() {
                verifyToggle.setChecked(!isChecked);
            }
        };
        try {
            new PersionalInfoHttpManager().settingVerify(settingVerify, callBack, getActivity());
        } catch (MDKException e) {
            e.printStackTrace();
            verifyToggle.setChecked(!isChecked);
            showToast("设置失败");
        }
    }

    /**
     * Kept so a repeated load can reuse the same task instead of creating another one.
     */
    PhoneInfoTask phoneTask;

    private void loadPhoneInfo(){
        // The first call creates and runs the task. Later calls cancel the existing task and, only
        // if it reports itself cancelled, run it again through executeTaskPool.
        if(phoneTask==null){
            MoMoLog.i("个人中心task为空");
            phoneTask=new PhoneInfoTask(getActivity());
            this.execAsyncTask(phoneTask);
        }else{
            MoMoLog.i("个人中心task不为空");
            phoneTask.cancel(true);
            if(phoneTask.isCancelled()){
                phoneTask.executeTaskPool();
            }
        }
    }

    /**
     * Holds 1 or 2 as described on verifyToggle; it is set from the second element of
     * PhoneInfoTask's result.
     */
    private int verifyType=1;

    @Override
    public void onClick(View v) {

        if(v==changePhoneLayout){

            // No known phone sends the user to binding first. Otherwise the change-password screen
            // gets the raw phone, a masked copy and its title.
            if(StringUtils.isEmpty(phone)) {
                //手机号为空进绑定界面
                new JumpManager().showSecurityBindFragment(this);
            }else{
                FragmentManager fm=getActivity().getSupportFragmentManager();
                FragmentTransaction transaction=fm.beginTransaction();


                FragmentSecurityChangePwd fragmentSecurityChangePwd=new FragmentSecurityChangePwd();
                Bundle bundle=new Bundle();
                bundle.putString("phone", phone);
                // Masks the middle four of eleven consecutive digits, for example 13800001234
                // becomes 138****1234; a string without such a run stays unchanged.
                bundle.putString("show_msg",phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                bundle.putString("title", getString(MResource.getIdByName(getActivity(), "string", "mdk_change_pwd")));
                fragmentSecurityChangePwd.setArguments(bundle);

                // add rather than replace keeps this fragment underneath, and the back-stack entry
                // lets back remove the new screen.
                transaction.add(MResource.getIdByName(getActivity(), "id", "id_content"), fragmentSecurityChangePwd);

                transaction.addToBackStack(null);
                transaction.commit();
            }

        }else if(v==bindPhoneLayout) {
            if(StringUtils.isEmpty(phone)) {
                //手机号为空进绑定界面
                new JumpManager().showSecurityBindFragment(this);
            }
            else{
                // A known phone opens the tip screen instead of binding again.
                new JumpManager().showSecurityTipFragment(this,phone);
            }
        }else if(v==backLayout){
            super.popOrFinish();
        }else if(v==verifyToggle){
            // The click has already toggled the state, so isChecked here is the new value the user
            // asked for.
            setVerify(verifyToggle.isChecked());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Bound to the main looper so handleMessage can touch views; the handler is null until the
        // fragment is attached.
        handler=new RefreshHandler(context.getMainLooper(),this);
    }

    private static class RefreshHandler extends Handler {

        /**
         * The weak reference keeps queued messages from holding the fragment; once it is
         * collected, messages are ignored.
         */
        private WeakReference<FragmentSecurityCenter> activityRef;

        public RefreshHandler(Looper looper, FragmentSecurityCenter mFragment) {
            super(looper);
            activityRef = new WeakReference<FragmentSecurityCenter>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSecurityCenter fragmentSecurityCenter = activityRef.get();
            if (fragmentSecurityCenter != null) {
                switch (msg.what) {
                    // Message 100 refreshes the toggle from verifyType. The phone text is replaced
                    // only when a phone is known, so the previous text stays otherwise.
                    case 100:
                        fragmentSecurityCenter.verifyToggle.setChecked(fragmentSecurityCenter.verifyType == 2);
                        if (!StringUtils.isEmpty(fragmentSecurityCenter.phone)) {
                            fragmentSecurityCenter.bindStatusText.setText(fragmentSecurityCenter.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private RefreshHandler handler;

    /**
     * Called by the host with results from child screens. Only request code 101 with RESULT_OK is
     * used, and data must then be non-null.
     */
    void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    MoMoLog.i("接受到手机号");
                    phone = data.getStringExtra("phone");
                    handler.sendEmptyMessage(100);
                }
                break;
            default:
                break;
        }

    }

    private class PhoneInfoTask extends BaseTask<Object, Object, String[]> {
        @Override
         protected String[] executeInBackground(Object[] os) throws Exception {
            // Runs off the UI thread; the returned array is expected to hold the phone at index 0
            // and the verify type at index 1.
            return this.requestPhone(os);
        }
        public  PhoneInfoTask(Context context) {
            super(context);
        }

        protected String[] requestPhone(Object... params) throws Exception {
            PersionalInfoHttpManager manager = new PersionalInfoHttpManager();
            return manager.getPhone();
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception error) {
            super.onError(error);
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }

        @Override
        protected void onSuccess(String[] s) {
            super.onSuccess(s);
            // A null result changes nothing. An empty phone keeps the previous value, while index
            // 1 is always parsed.
            if(s!=null) {
                if (!StringUtils.isEmpty(s[0])) {
                    phone = s[0];
                }
                // Integer.valueOf throws on non-numeric text, and an array shorter than two
                // elements fails here before message 100 is posted.
                verifyType = Integer.valueOf(s[1]);
                MoMoLog.i("deviceVerify = " + verifyType);
                handler.sendEmptyMessage(100);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * A null or empty type array hides the whole container. Otherwise each type gets a square
     * button, SDKKit.getPixels(25) wide and tall, with weight 1 and getPixels(12) side margins.
     * Types 4 and 5 share type 4 and the same image. Any type outside 1, 3, 4, 5, 6 and 8 creates
     * a button that is never added, so {1, 5, 7} yields two buttons.
     */
    private void addLoginButtons(LinearLayout llBottom, int[] types){
        if(types==null||types.length<=0){
            llBottom.setVisibility(View.GONE);
        } else {
            MoMoLog.i("types.length  = " + types.length);
            Activity activity = getActivity();
            for (int loginType : types) {
                HandyButton btnTemp = new HandyButton(activity);
                int width = SDKKit.getPixels(25, activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.weight = 1;
                int margin = SDKKit.getPixels(12, activity);
                params.setMargins(margin, 0, margin, 0);
                btnTemp.setLayoutParams(params);
                switch (loginType) {
                    case 1:
                        btnTemp.setType(1);
                        btnTemp.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_weibo"));
                        llBottom.addView(btnTemp);
                        break;
                    case 3:
                        btnTemp.setType(3);
                        btnTemp.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_guest"));
                        llBottom.addView(btnTemp);
                        break;
                    case 4:
                    case 5:
                        MoMoLog.i("loginType = " + loginType);
                        btnTemp.setType(4);
                        btnTemp.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_momo"));
                        llBottom.addView(btnTemp);
                        break;
                    case 6:
                        btnTemp.setType(6);
                        btnTemp.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_phone"));
                        llBottom.addView(btnTemp);
                        break;
                    case 8:
                        btnTemp.setType(8);
                        btnTemp.setBackgroundResource(MResource.getIdByName(activity, "drawable", "mdk_wx"));
                        llBottom.addView(btnTemp);
                        break;
                }
            }
        }
    }
}
