/*
 * Shows and hides a floating overlay icon (FlowView) for the current activity and remembers where
 * it was. showDropzone reads the stored DropzoneInfo and, when its switch is 2, posts a message to
 * a main-looper Handler that adds the view through WindowManager. hideDropzone posts another
 * message that, 50 ms later, saves the icon's screen position and side to SharedPreferences and
 * removes it. The canShowDropzone flag lets only one add be queued per show and hide cycle, and a
 * single instance comes from a holder class built with the context the first getDefaultMsgManager
 * call stored.
 */
package com.talvetra.gamesdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.FlowView;

public class MsgManager {

    /**
     * Static so the holder can read it when it builds the instance; later getDefaultMsgManager
     * calls overwrite it but do not rebuild the manager.
     */
    private static Context appContext = null;
    private String tag = "MOMOSDK";
    private String checkLogHeader = "\n=================MDKCheckLog==================\n";
    private String logDescription = "";
    private int caseNo = 1;
    private Handler handler = null;
    private Activity activity = null;
    private MDKLogoPlaceType logoPlaceType;
    private FlowView flowView = null;
    /**
     * True when the next qualifying showDropzone should queue an add; cleared as soon as one is
     * queued and set again by hideDropzone or by a failed add.
     */
    private boolean canShowDropzone = true;
    private boolean showCenter = false;
    private boolean showFeedback = false;

    private MsgManager(final Context context) {
        super();
        appContext = context;

        MoMoLog.i("context ======= " + context);

        // Bound to the main looper of the first context, so view adds and removals run on the UI
        // thread whichever thread calls showDropzone or hideDropzone.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 131189:
                        // 显示悬浮窗
                        MoMoLog.i("");
                        final MDKLogoPlaceType type = (MDKLogoPlaceType) msg.obj;
                        // Uses the activity kept by showDropzone and a non-blur window, so the
                        // overlay branch of addFlowView is taken; the placement type comes with
                        // the message.
                        addFlowView(activity, type, false);
                        break;
                    case 131190:
                        // 隐藏悬浮窗
                        if (activity != null) {
                            // With no stored activity nothing is saved or removed, though
                            // hideDropzone has already re-enabled showing.
                            saveDropzonePosition(activity);
                        }

                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 单例持有类
     */
    private static class MsgManagerHolder {
        /**
         * Built on first access of INSTANCE, which class initialization makes happen once; the
         * context must already be set and non-null, since the constructor calls getMainLooper on
         * it.
         */
        static final MsgManager INSTANCE = new MsgManager(appContext);
    }

    public static MsgManager getDefaultMsgManager(final Context context) {
        appContext = context;
        return MsgManagerHolder.INSTANCE;
    }

    /**
     * 获取悬浮图标位置
     */
    public MDKLogoPlaceType getLogoPlaceType() {
        return logoPlaceType;
    }


    /**
     * 展示悬浮窗(Dropzone)
     */
    public void showDropzone(final Activity mActivity, final MDKLogoPlaceType type) {
        // The stored activity and logoPlaceType change only when there is none or it is finishing.
        // Example: called with A, then with B while A runs, activity stays A, yet the queued
        // message carries B's type.
        if (activity == null || activity.isFinishing()) { // the first activity, or the one after it ended
            activity = mActivity;
            logoPlaceType = type;
        }

        final DropzoneInfo dropzoneVale = (DropzoneInfo) SharedPreferencesUtil.getObject(mActivity,
                "dropzone_info_key", "dropzone_info_filename");

        // 仅当本地存储的开关值为2时显示悬浮窗
        if (dropzoneVale != null) {
            final int dropzoneSwitch = dropzoneVale.getDropzoneSwitch();
            MoMoLog.i("dropzoneSwitch = " + dropzoneSwitch);
            if (dropzoneSwitch == 2) {
                if (canShowDropzone) {
                    final Message msg = handler.obtainMessage(131189);
                    msg.obj = type;
                    handler.sendMessage(msg);
                    // Cleared before the handler runs, so a second call arriving first does not
                    // queue another add; it takes the red-point branch, which does nothing while
                    // flowView is still null.
                    canShowDropzone = false;
                } else if (flowView != null) { // already shown: its red points follow the latest answer
                    flowView.showRedPoint(dropzoneVale.getFeedBackRedPoint(), dropzoneVale.getMsgCenterRedPoint());
                }
            }
        } else {
            MoMoLog.i("==========CP悬浮窗接口showDropzone本地存储的悬浮窗信息为空========");
        }

    }


    /**
     * 隐藏悬浮窗
     */
    public void hideDropzone() {
        final Message msg = handler.obtainMessage(131190);
        handler.sendMessage(msg);
        canShowDropzone = true;
    }


    /**
     * isBlur chooses between an in-app window with FLAG_BLUR_BEHIND and a non-focusable overlay
     * window, TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before; both map the five
     * placements to the same gravity, and any other type keeps the default gravity.
     */
    @SuppressLint("NewApi")
    protected final void addFlowView(final Activity context,
                                     final MDKLogoPlaceType type, final boolean isBlur) {

        MoMoLog.i("");
        WindowManager.LayoutParams lParams;
        try {


            if (isBlur) {

                lParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND, PixelFormat.TRANSLUCENT);

                if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lParams.gravity = Gravity.START | Gravity.TOP;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lParams.gravity = Gravity.START | Gravity.BOTTOM;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lParams.gravity = Gravity.END | Gravity.TOP;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lParams.gravity = Gravity.END | Gravity.BOTTOM;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                    lParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }
            } else {
                lParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

                if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    lParams.gravity = Gravity.START | Gravity.TOP;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    lParams.gravity = Gravity.START | Gravity.BOTTOM;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    lParams.gravity = Gravity.END | Gravity.TOP;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    lParams.gravity = Gravity.END | Gravity.BOTTOM;

                } else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                    lParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }

            }

            // The window manager comes from the application context and is cached until
            // saveDropzonePosition clears it.
            if (context != null && windowManager == null) {

                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }

            if (windowManager != null) {
                // An existing FlowView is reused with the layout and type it was first built with.
                if (flowView == null) {
                    flowView = new FlowView(context, lParams, windowManager, type);
                }
                MoMoLog.i("");
                windowManager.addView(flowView, lParams);
            }

        } catch (final Throwable e) {
            MoMoLog.i("[showWaiting]");
            e.printStackTrace();
            // A view the window manager refused is not kept: nothing removes it later, and the next show tries again.
            if (flowView != null && flowView.getParent() == null) {
                flowView = null;
                canShowDropzone = true;
            }
        }

    }

    public FlowView getFlowView() {
        return flowView;
    }

    WindowManager windowManager = null;

    private int[] location = null;

    protected final void saveDropzonePosition(final Activity context) {

        try {

            if (flowView != null && windowManager != null) {

                if (flowView.isClickUnfold()) {
                    flowView.setViewVisible(View.VISIBLE);
                }


                // 延时执行，保存悬浮图标位置后再移除
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (location == null) {
                            location = new int[2];
                        }

                        // flowView is checked again because it may have been cleared during the
                        // delay.
                        if (flowView != null) {

                            flowView.getLocationOnScreen(location);

                            // 保存左侧显示还是右侧显示
                            SharedPreferencesUtil.saveValue(context, "dropzone_left_show", flowView.isLeftShow());

                            // When isRightSideHide reports true, getHideIconWidth is added to x.
                            // Example: x 1000 with a hide width of 40 stores 1040.
                            if (flowView.isRightSideHide()) {
                                SharedPreferencesUtil.saveValue(
                                        context, "dropzone_locationX", location[0] + flowView.getHideIconWidth());
                            } else {
                                SharedPreferencesUtil.saveValue(context, "dropzone_locationX", location[0]);
                            }

                            SharedPreferencesUtil.saveValue(context, "dropzone_locationY", location[1]);

                            windowManager.removeView(flowView);

                            // Clearing both fields makes the next add fetch a new window manager
                            // and build a new FlowView.
                            windowManager = null;
                            flowView = null;
                        }

                    }


                }, 50);
            }

        } catch (final Throwable e) {
            // Logged at Error level, which LogPrinter writes even when its output is otherwise
            // disabled.
            MoMoLog.e("[showWaiting]", e);
        }


    }

    public void onConfigrationChange() {
        if (flowView != null) {
            flowView.changeFloatViewSize();
        }


        // Only when MoMoLog.DEBUG is true, a fixed case number 7 is logged directly through Log.i
        // under the MOMOSDK tag.
        if (MoMoLog.DEBUG) {
            caseNo = 7;
            Log.i(tag, checkLogHeader + "CaseNo:" + caseNo + "\nDescription: 游戏界面发生旋转" + logDescription
            );
        }
    }

    public void setIsShowCenter(final boolean isShowCenter) {
        showCenter = isShowCenter;
    }

    public boolean getIsShowCenter() {
        return showCenter;
    }

    public void setIsShowFeedback(final boolean isShowFeedback) {
        showFeedback = isShowFeedback;
    }

    public boolean getIsShowFeedback() {
        return showFeedback;
    }


}
