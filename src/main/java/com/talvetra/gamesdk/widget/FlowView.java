/*
 * A draggable floating button lives in a WindowManager window over a host activity and opens into
 * a left or right panel with personal-center and feedback entries. While the panel is idle, the
 * button can slide off to the side. During a drag, touch events move the window by rewriting
 * layoutParams. On release, the button snaps to a horizontal edge using the formula for the
 * configured MDKLogoPlaceType, which also sets currentSide and isLeftShow. A confirmed single tap
 * opens the panel, first sliding a hidden icon back in if needed. The flags isHide, isAnimating,
 * isCollapsed and isClickUnfold gate each other across these paths, and AutoHideHelper's timer is
 * cancelled on touch and restarted on release. Red-point switches use 2 for shown and 1 for
 * cleared, and the hide methods persist them in a DropzoneInfo through SharedPreferencesUtil.
 */
package com.talvetra.gamesdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * Implements DropzoneCallback through doHideAnimator and showRedPoint, and handles clicks on the
 * six panel entries itself in onClick.
 */
public class FlowView extends LinearLayout implements View.OnClickListener, DropzoneCallback{
    
    /** 宿主activity */
    private Activity activity=null;
    /**
     * cv悬浮按钮
     */
    private ImageView dropImageView = null;
    /**
     * Controls of the left-hand expanded panel. It is shown by setViewVisible(1) when the button
     * sits at the left edge (currentSide 1).
     */
    private ImageView leftArrow = null;
    private LinearLayout leftPersonalCenter = null;
    private LinearLayout leftFeedback = null;
    private RelativeLayout leftDropLayout = null;
    /**
     * Controls of the right-hand expanded panel. It is shown by setViewVisible(2), which also
     * anchors it to the left of the button image.
     */
    private ImageView rightArrow = null;
    private LinearLayout rightPersonalCenter = null;
    private LinearLayout rightFeedback = null;
    private RelativeLayout rightDropLayout = null;
    /**
     * Root of the inflated layout. Its current width is the distance the button and outside red
     * point slide in animateHideSide and animateShowSide, so it is 0 before the first layout pass.
     */
    private View dropzoneLayout = null;
    /** 连接activity 回传的所有的  keyevent*/
    private View.OnKeyListener onKeyListener = null;
    /** 表示当前点击是否包含移动事件*/
    private boolean isMoved = false;
    /** 表示当前点击已经抬起手指*/
    private boolean isTouchUp = false;
    /**  当前是否展开*/
    private boolean isCollapsed = false;
    /** 点击展开的标识*/
    private boolean isClickUnfold=false;
    /** 表示当前显示的界面 0、是不显示、1、是显示左图标、2、右图标*/
    private int currentSide = 0;
    /** WindowManager的布局界面参数*/
    private WindowManager.LayoutParams layoutParams = null;
    /** WindowManager实例*/
    private WindowManager windowManager = null;
    /** 保存logo的位置*/
    private MDKLogoPlaceType logoPlace;
    /** 点击的位置坐标*/
    private float touchStartX, touchStartY;
    /** 按下时的屏幕坐标*/
    private float downRawX, downRawY;
    /** 移动后的位置坐标*/
    private float rawX, rawY;
    /** 手势识别器*/
    GestureDetector gestureDetector;


    /** 表示当前状态是否左侧展示*/
    private boolean isLeftShow = true;
    /** 表示隐藏区是否显示*/
    private boolean isHide = false;
    /** 表示切换状态是否正在进行动画*/
    private boolean isAnimating = false;

    /**外侧 所有 红点*/
    private ImageView outsideRedPoint;
    /**个人中心 红点  左*/
    private ImageView personalCenterRedPointLeft;
    /**个人中心 红点  右*/
    private ImageView personalCenterRedPointRight;
    /**意见反馈 红点  左*/
    private ImageView feedbackRedPointLeft;
    /**意见反馈 红点  右*/
    private ImageView feedbackRedPointRight;
    /**自动隐藏左边布局*/
    private RelativeLayout hideLeftLayout;
    /**自动隐藏右边布局*/
    private RelativeLayout hideRightLayout;
    /**自动隐藏左边红点*/
    private ImageView hideLeftRedPoint;
    /**自动隐藏右边红点*/
    private ImageView hideRightRedPoint;
    /**
     * Red-point switches: 2 means the dot should show, and 1 means cleared. The initial 0 counts
     * as no red point in hasRedPoint.
     */
    private int feedBackRedpointSwitch;
    private int msgRedpointSwitch;
    private int jifenMallRedpointSwitch;
    /**
     * Started in the constructor, cancelled on every touch and while the show animation runs, and
     * restarted on ACTION_UP and when the show animation ends. onClick calls hideNow after every
     * panel click.
     */
    private AutoHideHelper autoHideHelper;


    public FlowView(Activity context, WindowManager.LayoutParams lp,WindowManager mWindowManager, MDKLogoPlaceType type) {
        // The view itself is built on the application context, so getContext() returns that
        // context. The activity is kept separately, for resource lookup, preferences and starting
        // activities.
        super(context.getApplicationContext());
        this.activity = context;
        this.layoutParams = lp;
        this.logoPlace = type;
        this.windowManager = mWindowManager;
        // The order matters: initViews must fill the view fields before setClickListeners binds
        // them, and loadPosition then overwrites the layoutParams passed in by the caller.
        initViews();
        setClickListeners();
        loadPosition();

        // The auto-hide timer starts immediately, so an untouched button will be asked to hide
        // once the helper fires.
        autoHideHelper = new AutoHideHelper(this, context);
        autoHideHelper.startTimer();
    }

    private void loadPosition(){
        // Restores the side and the x/y offsets from preferences, defaulting to left side at (0,
        // 0). Nothing here pushes them to the window; they take effect on the next
        // updateViewLayout.
        isLeftShow = SharedPreferencesUtil.getBooleanValue(activity, "dropzone_left_show", true);
        layoutParams.x = SharedPreferencesUtil.getIntValue(activity, "dropzone_locationX", 0);
        layoutParams.y = SharedPreferencesUtil.getIntValue(activity, "dropzone_locationY", 0);

        // A non-zero stored y is shifted to an offset from the vertical middle, matching
        // updateViewPositionLC. For example, a stored 1200 on a height of 1920 becomes 240. A
        // stored 0 stays 0.
        if (layoutParams.y != 0){
            layoutParams.y = layoutParams.y-SDKKit.getHeight(activity)/2;
        }
    }
    /**
     * 初始化布局控件
     */
    private void initViews() {
        MoMoLog.i("init------");
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        View popView;

        // Inflating with this as the root attaches the layout to this LinearLayout and returns
        // this, so every findViewById below searches the view's own children. Ids are resolved by
        // name through MResource.
        popView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "mdk_dropzone_layout"), this);

        // A layout or id name that is not found gives a null view here. The casts and
        // setVisibility calls that follow would then fail.
        dropzoneLayout = popView.findViewById((MResource.getIdByName(activity, "id", "mdk_dropzone_layout")));

        leftDropLayout = (RelativeLayout) popView.findViewById((MResource.getIdByName(activity, "id", "mdk_drop_left")));
        //默认显示左边
        leftDropLayout.setVisibility(View.VISIBLE);
        //cv悬浮按钮
        dropImageView = (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_drop_imageView1"));
        leftArrow = (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_left_drop_left_arrow"));
        leftPersonalCenter = (LinearLayout) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_rl_mdk_left_drop_persion_center"));
        leftFeedback = (LinearLayout) popView.findViewById((MResource.getIdByName(activity, "id", "mdk_rl_mdk_dleft_rop_feedback")));


        rightDropLayout = (RelativeLayout) popView.findViewById((MResource.getIdByName(activity, "id", "mdk_drop_right")));
        // The right panel starts hidden so that the left one is the default, and setViewVisible(0)
        // at the end then hides both until a tap opens one.
        rightDropLayout.setVisibility(View.GONE);
        /*** 右图标 start */
        rightArrow = (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_right_drop_right_arrow"));
        rightPersonalCenter = (LinearLayout) popView.findViewById((MResource.getIdByName(activity, "id", "mdk_rl_right_drop_persion_center")));
        rightFeedback = (LinearLayout) popView.findViewById((MResource.getIdByName(activity, "id", "mdk_rl_right_drop_feedbackr")));

        /** 外侧 所有 红点*/
        outsideRedPoint= (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_outside_all_redpoint"));


        /**个人中心 红点  左*/
        personalCenterRedPointLeft= (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_personal_center_redpoint_left"));
        /**个人中心 红点  右*/
        personalCenterRedPointRight= (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_personal_center_redpoint_right"));
        /**意见反馈 红点  左*/
        feedbackRedPointLeft= (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_feedback_redpoint_left"));
        /**意见反馈 红点  右*/
        feedbackRedPointRight= (ImageView) popView.findViewById(MResource.getIdByName(activity, "id", "mdk_feedback_redpoint_right"));


        hideLeftLayout = (RelativeLayout)popView.findViewById(MResource.getIdByName(activity, "id", "mdk_dropzone_hide_left_layout"));
        hideRightLayout = (RelativeLayout)popView.findViewById(MResource.getIdByName(activity, "id", "mdk_dropzone_hide_right_layout"));
        hideLeftRedPoint= (ImageView)popView.findViewById(MResource.getIdByName(activity, "id", "mdk_dropzone_hide_left_redpoint"));
        hideRightRedPoint= (ImageView)popView.findViewById(MResource.getIdByName(activity, "id", "mdk_dropzone_hide_right_redpoint"));

        /*** 右图标 end */
        
        setViewVisible(0);

        // Fed every touch event from onTouchEvent; its single-tap confirmation drives onTapAction.
        gestureDetector = new GestureDetector(activity, new SingleTapListener());
        MoMoLog.i("init------complete");
    }
    
    
    
    

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * 设置点击事件
     */
    public void  setOnClickListener(){
    	// Public no-argument entry point that rebinds the same six click listeners. It is an
    	// overload and does not replace View.setOnClickListener(OnClickListener).
    	setClickListeners();
    }
    private void setClickListeners(){
        leftArrow.setOnClickListener(this);
        leftPersonalCenter.setOnClickListener(this);
        leftFeedback.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rightPersonalCenter.setOnClickListener(this);
        rightFeedback.setOnClickListener(this);
    }
    
    /**
     * Only stores the listener and does not call super. Back-key events are forwarded to it by
     * dispatchKeyEvent and onKeyDown instead of View's own key-listener handling.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
    	MoMoLog.i("setOnKeyListener-----");
        onKeyListener = l;
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if(keyCode == KeyEvent.KEYCODE_BACK) { 
            MoMoLog.i("onKeyDown====");
            if(onKeyListener != null){
                onKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        } 
        return super.onKeyDown(keyCode, event); 
    } 
    
    /**
     * While a panel is open (isCollapsed true), every touch is ignored and false is returned, so
     * dragging only works on the collapsed button. Otherwise each event updates the raw position,
     * drag and snap happen per action, and the gesture detector's result becomes the return value.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {

       // Any touch stops the auto-hide countdown; only ACTION_UP restarts it.
       autoHideHelper.cancelTimer();

    	boolean shouldOnTouchRet = false;
        if (isCollapsed) {
            Log.i("TAG", "isShow = "+isCollapsed);
        }else {
            this.rawX = event.getRawX();//移动后的坐标
            this.rawY = event.getRawY();
            float tempX = event.getX();//点击响应的坐标
            float tempY = event.getY();
             switch (event.getAction()) {
                 // Records the finger's view-local offset (touchStartX/Y) and screen position
                 // (downRawX/Y). The update methods subtract the local offset from the raw
                 // position so that the button does not jump under the finger.
                 case MotionEvent.ACTION_DOWN:
                     isMoved = false;
                     isTouchUp = false;
                     this.touchStartX = tempX;
                     this.touchStartY = tempY;
                     this.downRawX = this.rawX;
                     this.downRawY = this.rawY;
                     MoMoLog.i("x = "+this.rawX+", y = "+this.rawY
                     		+ ",mTouchStartX = " + this.touchStartX+this.touchStartX+",mTouchStartY = "+this.touchStartY);
                     break;
                 case MotionEvent.ACTION_UP:
                     Log.i("TAG", "up = ");
                     autoHideHelper.startTimer();

                     isTouchUp = true;
                     int stopX = (int) event.getRawX();
                     int stopY = (int) event.getRawY();
                     // A release counts as a drag only if the finger moved at least 7 px on either
                     // screen axis since ACTION_DOWN. For example, down (100, 500) and up (104,
                     // 509) gives dy 9, so it is a drag; up at (104, 505) is a tap.
                     isMoved = Math.abs(this.downRawX - stopX) >= 7 ||
                             Math.abs(this.downRawY - stopY) >= 7;
                     MoMoLog.i("isMove =-- " + isMoved);

                     Log.i("TAG", "Math.abs(mTouchStartX - stopX) = "+Math.abs(this.touchStartX - stopX));
                     Log.i("TAG", "Math.abs(mTouchStartX - stopX) = "+Math.abs(this.touchStartX - stopX));
                     // After a drag, the final position is recomputed from the release point and
                     // snapped to an edge (type 1). A MDKLogoPlaceType other than these five
                     // leaves the window where it is.
                     if(isMoved){
                         if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftUpper){//左上
                             updateViewPositionLT(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceRightUpper){//位于右上
                             updateViewPositionRT(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceRightLower){//位于右下
                             updateViewPositionRB(1);
                         }else if (logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftLower){//位于左下
                             updateViewPositionLB(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftCenter){//初始化位于屏幕左中间
                             updateViewPositionLC(1);
                         }
                     }else{
                         // For a tap, the current layoutParams are only snapped, without
                         // recomputing. This also sets currentSide, which the later single-tap
                         // confirmation uses to pick the panel in expandWindow.
                         if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftUpper){//左上
                             adjustPositionLT(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceRightUpper){//位于右上
                             adjustPositionRT(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceRightLower){//位于右下
                             adjustPositionRB(1);
                         }else if (logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftLower){//位于左下
                             adjustPositionLB(1);
                         }else if(logoPlace==MDKLogoPlaceType.MDKLogoPlaceLeftCenter){//初始化位于屏幕左中间
                             adjustPositionLC(1);
                         }
                     }
                     
                     // Cleared after each release; the next ACTION_DOWN sets them again before any
                     // move uses them.
                     touchStartX=0f;
                     touchStartY=0f;
                     break;
                 case MotionEvent.ACTION_MOVE:
                     Log.i("TAG", "move = "+isHide);
                     // Uses view-local coordinates, compared against the local down offset with a
                     // 3 px threshold.
                     int stopXx = (int) event.getX();
                     int stopYy = (int) event.getY();
                     isMoved = Math.abs(this.touchStartX - stopXx) >= 3 ||
                             Math.abs(this.touchStartY - stopYy) >= 3;
                     Log.i("TAG", "Math.abs(mTouchStartX - stopX) = "+Math.abs(this.touchStartX - stopXx));
                     Log.i("TAG", "Math.abs(mTouchStartX - stopX) = "+Math.abs(this.touchStartX - stopXx));
                     isTouchUp=false;
                     // No dragging while the button is slid out (isHide). Moves use type 0, which
                     // follows the finger without edge snapping.
                     if (!isHide && isMoved) {
                         if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {//左上
                             updateViewPositionLT(0);
                         } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {//位于右上
                             updateViewPositionRT(0);
                         } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightLower) {//位于右下
                             updateViewPositionRB(0);
                         } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {//位于左下
                             updateViewPositionLB(0);
                         } else if (logoPlace == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {//初始化位于屏幕左中间
                             updateViewPositionLC(0);
                         }
                     }
                     break;
            }
            // Every event, including ACTION_DOWN, goes to the detector so it can recognise a
            // single tap. That tap reaches onTapAction only after the ACTION_UP handling above has
            // set isTouchUp and isMoved.
            shouldOnTouchRet = gestureDetector.onTouchEvent(event);
        }
        return shouldOnTouchRet;
    }
    /**
     * Catches the back key for both press and release and hands it to the stored listener,
     * returning true so the event stops here. Without a listener, the event follows normal
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MoMoLog.i("dispatchKeyEvent======");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	MoMoLog.i("dispatchKeyEvent----");
        	if(onKeyListener != null){
                onKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);  
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * 左上 更新view位置(移动方式)
     * @param type
     */
    private void updateViewPositionLT(int type){

        MoMoLog.i("updateViewPositionLT lp.x = "+layoutParams.x + ",lp.y = "+layoutParams.y+"   更新浮动窗口位置参数 ");
        // Left-upper formula: the window's left/top equals the finger's raw position minus where
        // the finger touched inside the view. For example, raw (300, 800) with touch offset (40,
        // 30) gives x 260, y 770.
        int left = (int) (this.rawX - this.touchStartX );
        int top = (int)(this.rawY - this.touchStartY);
        layoutParams.x = left;
        layoutParams.y = top;
        MoMoLog.i("lp.x = "+layoutParams.x + ",lp.y = "+layoutParams.y+"   更新浮动窗口位置参数 ");
        adjustPositionLT(type);//调整悬浮窗口至边缘
        updateWindowPosition();//更新悬浮窗位置
    }

    /**
     * 左上 调整位置边界设置
     * @param type
     */
    private void adjustPositionLT(int type){
        // Only type 1 (release) snaps; type 0 leaves a drag position as is. Only x and the side
        // are decided; the y test never changes the outcome. With width 1080, x 300 snaps to 0
        // (left, side 1), and x 700 snaps to 1080 (right, side 2).
        if(type==1){
            float screenWith = SDKKit.getWidth(activity);
            float scrrenHeight = SDKKit.getHeight(activity);
            float harfW = screenWith/2;
            float harfH = scrrenHeight/2;
            MoMoLog.i("lp.x = "+layoutParams.x + ", lp.y = "+layoutParams.y + ",harfW = "+harfW + " ,harfH="+harfH+",screenWith = "+screenWith+",scrrenHeight="+scrrenHeight);

            // 显示Left 左侧图标, param.x = 0;
            if((layoutParams.x < harfW) && (layoutParams.y < harfH)){
                layoutParams.x = 0;
                currentSide=1;
                isLeftShow = true;
            }else if((layoutParams.x >= harfW) && (layoutParams.y < harfH)){//右边上部展示
                layoutParams.x = (int) screenWith;
                currentSide=2;
                isLeftShow = false;
            }else if((layoutParams.x < harfW) && (layoutParams.y >= harfH)){//左边靠下
                layoutParams.x = 0;
                currentSide=1;
                isLeftShow = true;
            }else if((layoutParams.x >= harfW) && (layoutParams.y >= harfH)){//右边靠下，显示  对应的右图标
                layoutParams.x = (int) screenWith;
                currentSide=2;
                isLeftShow = false;
            }
        }
    }
    /**
     * 右上 更新view位置
     * @param type
     */
    private void updateViewPositionRT(int type){
        MoMoLog.i("updateViewPositionRT");
        float screenWith=SDKKit.getWidth(activity);
        // Right-upper formula: x is the width minus the raw x minus the touch offset. For example,
        // width 1080, raw x 900 and touch offset 40 give x 140. y is the raw y minus the vertical
        // touch offset.
        int right = (int) (screenWith - this.rawX - this.touchStartX);
        int top = (int)(this.rawY-this.touchStartY);
        layoutParams.x = right;
        layoutParams.y = top;
        MoMoLog.i("lp.x = "+layoutParams.x + ",lp.y = "+layoutParams.y+"   更新浮动窗口位置参数 right="+right+"  ,x ="+this.rawX);
        adjustPositionRT(type);//调整悬浮窗口至边缘
        updateWindowPosition();//更新悬浮窗位置
    }
    /**
     * 右上 调整位置边界设置
     * @param type
     */
    private void adjustPositionRT(int type){
        if(type==1){
            float scrrenHeight = SDKKit.getHeight(activity);
            float screenWith = SDKKit.getWidth(activity);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // The test is mirrored from the left-upper case. When width minus x is under half the
            // width, the button counts as on the left (side 1) and x becomes the full width;
            // otherwise x becomes 0 and the right side is used. With width 1080, x 800 gives 280 <
            // 540, so side 1; x 100 gives 980, so side 2.
            if(screenWith-layoutParams.x < harfW && layoutParams.y<harfH){  //显示左侧图标
                layoutParams.x=(int) screenWith;
                currentSide=1;
                isLeftShow = true;
            }else if(screenWith-layoutParams.x >= harfW && layoutParams.y < harfH){//右边侧上部展示
                layoutParams.x=0;
                currentSide=2;
                isLeftShow = false;
            }else if(screenWith - layoutParams.x < harfW &&  layoutParams.y>=harfH){//左侧
                layoutParams.x=(int) screenWith;
                currentSide=1;
                isLeftShow = true;
            }else if(screenWith-layoutParams.x >= harfW &&  layoutParams.y>=harfH) {//右侧靠下，显示  对应的右图标
                layoutParams.x = 0 ;
                currentSide = 2;
                isLeftShow = false;
            }
        }
    }
    
    /**
     * 右下 根据传入的位置更新 悬浮窗口
     * @param type
     */
    private void updateViewPositionRB(int type){
        MoMoLog.i("updateViewPositionRB");
        float screenWith=SDKKit.getWidth(activity);
        float scrrenHeight = SDKKit.getHeight(activity);
        int right = (int) (screenWith - this.rawX - this.touchStartX);
        // Right-lower formula: y is measured up from the bottom as the height minus the raw y
        // minus the vertical touch offset. For example, height 1920, raw y 1500 and offset 30 give
        // 390.
        int bootom = (int) (scrrenHeight - this.rawY-this.touchStartY);
        layoutParams.x = right;
        layoutParams.y = bootom;
        adjustPositionRB(type);
        MoMoLog.i("lp.x = "+layoutParams.x + ",lp.y = "+layoutParams.y+"   更新浮动窗口位置参数 ");
        updateWindowPosition();//更新悬浮窗位置
    }
    /**
     * 右下 调整位置边界设置
     * @param type
     */
    private void adjustPositionRB(int type){
        float screenWith=SDKKit.getWidth(activity);
        float scrrenHeight = SDKKit.getHeight(activity);
        if(type==1){
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = "+layoutParams.x + ", lp.y = "+layoutParams.y + ",harfW = "+harfW + " ,harfH="+harfH+",screenWith = "+screenWith+",scrrenHeight="+scrrenHeight);
            // The side rules match the right-upper case: a large x (close to zero width minus x)
            // means the left side with x set to the full width. The y comparisons split the cases
            // without changing the result.
            if(screenWith-layoutParams.x < harfW &&  scrrenHeight-layoutParams.y < harfH){  //显示左侧图标
                layoutParams.x=(int) screenWith;
                currentSide=1;
                isLeftShow = true;
            }else if(screenWith-layoutParams.x >= harfW &&  scrrenHeight-layoutParams.y < harfH){//右边侧上部展示
                layoutParams.x=0;
                currentSide=2;
                isLeftShow = false;
            }else if(screenWith - layoutParams.x < harfW && scrrenHeight-layoutParams.y >= harfH){
                layoutParams.x=(int) screenWith;
                currentSide=1;
                isLeftShow = true;
            }else if(screenWith-layoutParams.x >= harfW &&  scrrenHeight - layoutParams.y >= harfH) {
                layoutParams.x = 0;
                currentSide = 2;
                isLeftShow = false;
            }
        }
    }
    /**
     * 左下 更新悬浮窗位置
     * @param type
     */
    private void updateViewPositionLB(int type){
        MoMoLog.i("updateViewPositionLB");
        float scrrenHeight=SDKKit.getHeight(activity);
        int left = (int) (this.rawX - this.touchStartX);
        // Left-lower formula: x is as in the left-upper case, while y is measured from the bottom.
        // For example, height 1920, raw y 1700 and touch offset 30 give 190.
        int bttom = (int)(scrrenHeight-this.rawY-this.touchStartY);
        layoutParams.x = left;
        layoutParams.y = bttom;
        MoMoLog.i("lp.x = "+layoutParams.x + ",lp.y = "+layoutParams.y+"   更新浮动窗口位置参数 ");
        adjustPositionLB(type);//调整
        updateWindowPosition();//更新悬浮窗位置
    }
    /**
     * 左下 调整位置边界设置
     * @param type
     */
    private void adjustPositionLB(int type){
        if(type==1) {
            float screenWith = SDKKit.getWidth(activity);
            float scrrenHeight = SDKKit.getHeight(activity);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = "+layoutParams.x + ", lp.y = "+layoutParams.y + ",harfW = "+harfW + " ,harfH="+harfH+",screenWith = "+screenWith+",scrrenHeight="+scrrenHeight);
            if (layoutParams.x < harfW && (scrrenHeight - layoutParams.y < harfH)) {            // 显示left 左侧图标
                layoutParams.x = 0;
                currentSide = 1;
                isLeftShow = true;
            } else if (layoutParams.x >= harfW && (scrrenHeight - layoutParams.y < harfH)) {//右边侧上部展示
                layoutParams.x = (int) screenWith;
                currentSide = 2;
                isLeftShow = false;
            } else if (layoutParams.x < harfW && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = 0;
                currentSide = 1;
                isLeftShow = true;
            } else if (layoutParams.x >= harfW && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                currentSide = 2;
                isLeftShow = false;
            }
        }
    }
    /**
     * 左中 更新悬浮窗位置
     * @param type
     */
    private void updateViewPositionLC(int type){
        float scrrenHeight=SDKKit.getHeight(activity);
        int left = (int) (this.rawX - this.touchStartX);
        // Left-center formula: y is the raw finger y minus half the height, so it is an offset
        // from the vertical middle. For example, raw y 1200 on a height of 1920 gives 240. The
        // vertical touch offset is not used here.
        int center = (int) (this.rawY-scrrenHeight/2);
        layoutParams.x = left;
        layoutParams.y = center;
        adjustPositionLC(type);//调整
        updateWindowPosition();//更新悬浮窗位置
    }
    /**
     * 左中 调整悬浮窗靠边
     * @param type
     */
    private void adjustPositionLC(int type){
        if(type==1){
            MoMoLog.i("updateViewPositionLC");
            float screenWith=SDKKit.getWidth(activity);
            float scrrenHeight = SDKKit.getHeight(activity);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // x below half the width gives the left side and x = 0; otherwise x becomes the width.
            // The third condition uses a strict greater-than. If the height minus y is exactly
            // half the height and x is below half the width, no branch matches, and x and the side
            // stay unchanged.
            if (layoutParams.x < harfW && scrrenHeight - layoutParams.y < harfH) {
                layoutParams.x = 0;
                currentSide = 1;
                isLeftShow = true;
            } else if (layoutParams.x >= harfW && (scrrenHeight - layoutParams.y < harfH)) {
                layoutParams.x = (int) screenWith;
                currentSide = 2;
                isLeftShow = false;
            } else if (layoutParams.x < harfW && (scrrenHeight - layoutParams.y > harfH)) {
                layoutParams.x = 0;
                currentSide = 1;
                isLeftShow = true;
            } else if (layoutParams.x >= harfW && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                currentSide = 2;
                isLeftShow = false;
            }
        }
    }
 
    private void onTapAction(){
        //判断当前是否被点击事件，而且抬起手指
        if(isTouchUp&&!isMoved){
            Log.i("TAG","点击 isAnimationing = "+isAnimating+", isHide = "+isHide);
            MoMoLog.i("点击");
            if(!isAnimating){
                if (!isHide){    //点击展开
                    expandWindow();

                }else {     //点击拉开
                    animateShowSide(isLeftShow);
                }
            }

        }
    }

    /** 移动图标*/
    void updateWindowPosition(){
        // Skips the window update while hidden or animating. Each applied move also collapses any
        // open panel back to the bare button before calling updateViewLayout.
        if(!isHide&&!isAnimating) {
            Log.i("TAG", "移动");
            MoMoLog.i("移动");
            setViewVisible(0);
            windowManager.updateViewLayout(FlowView.this,layoutParams);
        }
    }

    /**
     * 点击图标 动画效果，回到展开的悬浮窗
     */
    private void animateShowSide(boolean isLeftSide) {
        // The animator classes need API 11; below that, a tap on a hidden button does nothing and
        // it stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hideLeftLayout.setVisibility(View.GONE);
            hideRightLayout.setVisibility(View.GONE);
            autoHideHelper.cancelTimer();

            ObjectAnimator showAnimator, outSideRedPointanimator;
            if(isLeftSide){
                // Slides the button in from one dropzoneLayout width outside the edge (negative
                // for the left side) back to translation 0, reversing animateHideSide.
                showAnimator = ObjectAnimator.ofFloat(dropImageView, "translationX", -dropzoneLayout.getWidth(), 0);
                outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", -dropzoneLayout.getWidth(), 0);

            }else{
                showAnimator = ObjectAnimator.ofFloat(dropImageView, "translationX", dropzoneLayout.getWidth(), 0);
                outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", dropzoneLayout.getWidth(), 0);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            // The outside red point moves with the button only when it is visible, so a hidden dot
            // keeps its offset.
            if (outsideRedPoint.getVisibility() == View.VISIBLE){
                animatorSet.playTogether(showAnimator, outSideRedPointanimator);

            }else{
                animatorSet.playTogether(showAnimator);

            }
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    //动画开始 正在动画中
                    isAnimating = true;
                }

                // The end of the animation clears isHide and isAnimating before expandWindow,
                // because setViewVisible does nothing while isHide is set. The auto-hide timer is
                // also restarted.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isHide = false;
                    isAnimating = false;
                    autoHideHelper.startTimer();
                    expandWindow();
                }
            });
            animatorSet.start();

        }
    }

    /**
     * 展开悬浮窗
     */
    private void expandWindow() {
        MoMoLog.e("展开悬浮窗");
        // With currentSide still 0 (no snap yet), only the bare button shows. isClickUnfold then
        // keeps doHideAnimator from sliding the open panel away.
        setViewVisible(currentSide);
        //点击展示出展开的悬浮窗
        isClickUnfold=true;
        // Runs after setViewVisible, which may have just shown the outside red point; this GONE
        // overrides it while the panel is open.
        outsideRedPoint.setVisibility(View.GONE);
       
    }
  
    /**
     * More than one branch can match only if views are shared, so each click runs one action.
     * Every click then clears isClickUnfold and asks the helper to hide at once.
     */
    @Override
    public void onClick(View v) {
        /** 箭头：收起为图标*/
        if(v==leftArrow||v==rightArrow){
            MoMoLog.i("点击了箭头");
            Log.i("TAG","点击了箭头");
            setViewVisible(0);

        }
        /** 个人中心*/
        if(v==leftPersonalCenter||v==rightPersonalCenter){
        	MoMoLog.i("点击了个人中心");
            Log.i("TAG","点击了个人中心");
            // The MsgManager flag blocks a second launch while the flag is set; this method only
            // ever sets it to true. The panel collapses before the activity starts.
            if (!MsgManager.getDefaultMsgManager(getContext()).getIsShowCenter()){
                setViewVisible(0);
                Intent it=new MDKLaunch().getPersionalCenterActivityIntet(activity);
                activity.startActivity(it);
                MsgManager.getDefaultMsgManager(getContext()).setIsShowCenter(true);
            }
        }
        /** 意见反馈*/
        if(v==leftFeedback||v==rightFeedback){
            Log.i("TAG","点击了意见反馈");
        	MoMoLog.i("点击了意见反馈");
            if (!MsgManager.getDefaultMsgManager(getContext()).getIsShowFeedback()){
                setViewVisible(0);
                Intent it=new MDKOperate().getFeedbackActivityIntent(activity);
                activity.startActivity(it);
                MsgManager.getDefaultMsgManager(getContext()).setIsShowFeedback(true);
            }
        }
        isClickUnfold=false;
        //开始隐藏
        autoHideHelper.hideNow();
       
    }
    /**
     * 设置控件显示或者隐藏
     * @param type
     */
    public void setViewVisible(int type){
    	MoMoLog.i("type = "+type);

        // All visibility changes are skipped while hidden, so callers must clear isHide first, as
        // animateShowSide does. type 0 shows the bare button and sets isCollapsed false; types 1
        // and 2 open a panel and set it true. Other values change nothing.
        if (!isHide) {

            if (type == 0) { // 值为0是  显示cv本身
                isCollapsed = false;
                dropImageView.setVisibility(View.VISIBLE);
                leftDropLayout.setVisibility(View.GONE);
                rightDropLayout.setVisibility(View.GONE);
            } else if (type == 1) { //值为1是 显示展开的左边界面
                isCollapsed = true;
                dropImageView.setVisibility(View.GONE);
                leftDropLayout.setVisibility(View.VISIBLE);
                rightDropLayout.setVisibility(View.GONE);

            } else if (type == 2) {    // 值为2是 显示界面为右边图标
                isCollapsed = true;
                dropImageView.setVisibility(View.GONE);
                leftDropLayout.setVisibility(View.GONE);
                // The cast needs the right panel to sit inside a RelativeLayout; otherwise a
                // ClassCastException is thrown. Adding the same LEFT_OF rule again on each call
                // has no further effect.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightDropLayout.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, dropImageView.getId());
                rightDropLayout.setLayoutParams(lp);
                rightDropLayout.setVisibility(View.VISIBLE);
            }

            // This only turns the outside dot on; turning it off is left to expandWindow,
            // showRedPoint and resetRedPointsDelayed.
            if (hasRedPoint()) {
                outsideRedPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void doHideAnimator() {
        float targetViewWidth = dropzoneLayout.getWidth();
        MoMoLog.e("isClickUnfold = "+isClickUnfold+", isHide = "+ isHide);

        // The DropzoneCallback hide request is ignored while a tap-opened panel is showing or the
        // button is already slid out.
        if (!isClickUnfold && !isHide){

            animateHideSide(targetViewWidth);

        }else {
            MoMoLog.i("悬浮窗展开或者已经隐藏,不进行隐藏动画");
        }
    }

    private void animateHideSide(float targetViewWidth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator, outSideRedPointanimator;
            // Slides the button (and the outside dot, if visible) by the layout width toward its
            // edge: negative x on the left side and positive on the right, over 500 ms.
            if (isLeftShow) {
                animator = ObjectAnimator.ofFloat(dropImageView, "translationX", 0, -targetViewWidth);
                outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", 0, -targetViewWidth);

            } else {
                animator = ObjectAnimator.ofFloat(dropImageView, "translationX", 0, targetViewWidth);
                outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", 0, targetViewWidth);

            }


            AnimatorSet animatorSet = new AnimatorSet();
            if (outsideRedPoint.getVisibility() == View.VISIBLE) {
                animatorSet.playTogether(animator, outSideRedPointanimator);

            } else {
                animatorSet.playTogether(animator);

            }
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    //动画开始 正在动画中
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onHideFinished();
                }
            });

            animatorSet.start();
        }
    }
    /**
     * 隐藏动画结束
     */
    private void onHideFinished() {
        // Marks the button hidden and shows only the edge tab for the current side. That tab's red
        // point follows hasRedPoint at this moment.
        isHide = true;
        isAnimating = false;
        if (isLeftShow) {
            hideLeftLayout.setVisibility(View.VISIBLE);
            hideRightLayout.setVisibility(View.GONE);
            if (hasRedPoint()) {
                hideLeftRedPoint.setVisibility(View.VISIBLE);
            } else {
                hideLeftRedPoint.setVisibility(View.GONE);
            }

        }else {
            hideLeftLayout.setVisibility(View.GONE);
            hideRightLayout.setVisibility(View.VISIBLE);
            if (hasRedPoint()) {
                hideRightRedPoint.setVisibility(View.VISIBLE);
            } else {
                hideRightRedPoint.setVisibility(View.GONE);
            }
        }

    }
    
    /**
     * 主动 隐藏意见反馈红点
     */
    public void hideFeedBackRedPoint() {
        // The field is set even when no DropzoneInfo is stored. The views and saved data then stay
        // as they were. The msg-center and switch setters only write back the values just read.
        feedBackRedpointSwitch = 1;
        DropzoneInfo dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        if (dropzoneInfo != null){
            dropzoneInfo.setFeedBackRedPoint(feedBackRedpointSwitch);
            dropzoneInfo.setMsgCenterRedPoint(dropzoneInfo.getMsgCenterRedPoint());
            dropzoneInfo.setDropzoneSwitch(dropzoneInfo.getDropzoneSwitch());

            saveDropzoneInfo(dropzoneInfo);

            // The dot changes are posted to the main looper, so the views are touched on the UI
            // thread. The preference read and write above run on the caller's thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    feedbackRedPointLeft.setVisibility(View.GONE);
                    feedbackRedPointRight.setVisibility(View.GONE);
                }
            });

            // Clears all remaining dots only when the message-center dot is already cleared (1).
            // For example, feedback cleared with msg still 2 keeps the outside dot.
            if (dropzoneInfo.getMsgCenterRedPoint() == 1){
                resetRedPointsDelayed();
            }
        }
    }

    /**
     * 主动 隐藏消息中心的红点
     */
    public void hideMsgCenterRedPoint() {
        // Touches no views directly; the dots change only through resetRedPointsDelayed once the
        // feedback switch is also 1.
        msgRedpointSwitch = 1;
        DropzoneInfo dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        if (dropzoneInfo != null){
            dropzoneInfo.setFeedBackRedPoint(dropzoneInfo.getFeedBackRedPoint());
            dropzoneInfo.setMsgCenterRedPoint(msgRedpointSwitch);
            dropzoneInfo.setDropzoneSwitch(dropzoneInfo.getDropzoneSwitch());

            saveDropzoneInfo(dropzoneInfo);

            if (dropzoneInfo.getFeedBackRedPoint() == 1){
                resetRedPointsDelayed();
            }
        }
    }

    /**
     * 主动 隐藏积分兑换红点
     */
    public void hideJifenMallRedPoint() {

        // Does not change jifenMallRedpointSwitch itself. It only clears everything when both
        // persisted switches are already 1.
        DropzoneInfo dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        if (dropzoneInfo != null){

            if (dropzoneInfo.getMsgCenterRedPoint() == 1 && dropzoneInfo.getFeedBackRedPoint() == 1){
                resetRedPointsDelayed();
            }
        }

    }

    private void resetRedPointsDelayed() {
        // After 200 ms on the main thread, hides the edge-tab dots, the outside dot and both
        // personal-center dots. The feedback dots are not touched here.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRightRedPoint.setVisibility(View.GONE);
                hideLeftRedPoint.setVisibility(View.GONE);
                outsideRedPoint.setVisibility(View.GONE);
                personalCenterRedPointLeft.setVisibility(View.GONE);
                personalCenterRedPointRight.setVisibility(View.GONE);
            }
        }, 200);


        // Setting all three switches to 1 at once makes hasRedPoint false, so later setViewVisible
        // and onHideFinished calls show no dots.
        feedBackRedpointSwitch = 1;
        msgRedpointSwitch = 1;
        jifenMallRedpointSwitch = 1;
        // The info is read again, so it picks up the copy the calling hide method has just saved,
        // and is then stored with both switches at 1.
        DropzoneInfo dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(activity, "dropzone_info_key", "dropzone_info_filename");
        if (dropzoneInfo != null) {
            dropzoneInfo.setFeedBackRedPoint(feedBackRedpointSwitch);
            dropzoneInfo.setMsgCenterRedPoint(msgRedpointSwitch);
            dropzoneInfo.setDropzoneSwitch(dropzoneInfo.getDropzoneSwitch());

            saveDropzoneInfo(dropzoneInfo);
        }
    }

    /**
     * Every DropzoneInfo write in this class goes through here under the same key and file name
     * that the reads use.
     */
    private void saveDropzoneInfo(DropzoneInfo dropzoneInfo) {
        SharedPreferencesUtil.saveObject(activity, "dropzone_info_key", "dropzone_info_filename", dropzoneInfo);
    }









    /**
     * 如果点击的位置在图标上面，直接回到展开悬浮窗
     */
    class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Fires only once the detector has ruled out a double tap. The extra isMoved check
        	// leaves dragged releases out.
        	if (!isMoved)
				onTapAction();
            return super.onSingleTapConfirmed(e);
        }

    }

	/**
	 * 将悬浮窗重新靠到当前所在的一侧
	 */
	public void changeFloatViewSize() {

		// MDKLogoPlaceType RightUpper and RightLower count as right-anchored. LeftUpper, LeftLower
		// and LeftCenter do not.
		boolean rightAnchored = logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightUpper
				|| logoPlace == MDKLogoPlaceType.MDKLogoPlaceRightLower;
		// Puts x back to the value the snap methods use: 0 or the full width. Left-anchored with
		// the left side gives 0. Right-anchored with the left side gives the width, as in
		// adjustPositionRT. The right side swaps these.
		if(isLeftShow != rightAnchored){
            layoutParams.x=0;
            windowManager.updateViewLayout(FlowView.this,layoutParams);
        }else {
            layoutParams.x= SDKKit.getWidth(activity);
            windowManager.updateViewLayout(FlowView.this, layoutParams);
        }
	}

    /**
     * Unlike the hide methods, this touches views directly, so it must run on the main thread. It
     * does not persist the switches or change the edge-tab dots.
     */
    @Override
    public void showRedPoint(int feedBackRedpointSwitch, int msgRedpointSwitch) {
        this.feedBackRedpointSwitch = feedBackRedpointSwitch;
        this.msgRedpointSwitch = msgRedpointSwitch;
        // Either switch at 2 shows the outside and personal-center dots. The feedback dots follow
        // only the feedback switch.
        if (feedBackRedpointSwitch == 2  || msgRedpointSwitch == 2 ){
            outsideRedPoint.setVisibility(View.VISIBLE);
            personalCenterRedPointLeft.setVisibility(View.VISIBLE);
            personalCenterRedPointRight.setVisibility(View.VISIBLE);

            if (feedBackRedpointSwitch==2 ){
                feedbackRedPointLeft.setVisibility(View.VISIBLE);
                feedbackRedPointRight.setVisibility(View.VISIBLE);
            }else{
                feedbackRedPointLeft.setVisibility(View.GONE);
                feedbackRedPointRight.setVisibility(View.GONE);
            }

        }else{
            // With neither switch at 2, the feedback dots are left as they were.
            outsideRedPoint.setVisibility(View.GONE);
            personalCenterRedPointLeft.setVisibility(View.GONE);
            personalCenterRedPointRight.setVisibility(View.GONE);
        }
    }

    /**
     * The only check used when setViewVisible and onHideFinished decide whether to show dots; any
     * switch at 2 counts.
     */
    private boolean hasRedPoint() {
        return feedBackRedpointSwitch == 2 ||  msgRedpointSwitch == 2 || jifenMallRedpointSwitch == 2;
    }

    public boolean isLeftShow() {
        return isLeftShow;
    }

    public boolean isClickUnfold() {
        return isClickUnfold;
    }

    /**
     * True only while the button is slid out on the right side.
     */
    public boolean isRightSideHide() {
        return !isLeftShow && isHide;
    }

    /**
     * The width of the right edge tab, or 0 if that view was not found. It is also 0 before the
     * first layout pass.
     */
    public int getHideIconWidth() {
        return hideRightLayout != null ? hideRightLayout.getWidth() : 0;

    }
}
