/*
 * Keeps shared state for the announcement screen in one lazily created instance reached through
 * defaultPopupWindow: a destroyed flag, a switch value and the callback handed over with the
 * screen. showAnnouncementWebWindow starts MDKActivityAnnoucement only when the switch equals 2,
 * and otherwise cancels the caller's callback. dismissAnnouncementWebWindow closes the screen
 * through a registered CloseActivityCallback, which runs at most once per registration.
 */
package com.talvetra.gamesdk.widget;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKActivityAnnoucement;
import com.talvetra.gamesdk.http.HttpCallBack;

public class AnnouncementWebWindowManeger {

    private boolean noticeDestory = false;

    private int noticeSwitch = 0;

    public int getNoticeSwitch() {
        return noticeSwitch;
    }

    public void setNoticeSwitch(int noticeSwitch) {
        this.noticeSwitch = noticeSwitch;
    }

    public boolean isNoticeDestory() {
        return noticeDestory;
    }

    public void setNoticeDestory(boolean noticeDestory) {
        this.noticeDestory = noticeDestory;
    }

    public static AnnouncementWebWindowManeger defaultPopupWindow(){
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{
        /**
         * The holder class is initialised on the first defaultPopupWindow call, and class
         * initialisation guarantees a single instance.
         */
        private static final AnnouncementWebWindowManeger instance = new AnnouncementWebWindowManeger();
    }

    public HttpCallBack loginAnnouncement;

    public void showAnnouncementWebWindow(HttpCallBack callBack, Activity mActivity){
        // When destroyed or without an activity, the callback is neither stored nor cancelled.
        if(isNoticeDestory()) return;
        if(mActivity == null) return;
        if(getNoticeSwitch() == 2) {
            // Replaces any earlier callback.
            loginAnnouncement = callBack;
            Intent intent = new Intent(mActivity, MDKActivityAnnoucement.class);
            mActivity.startActivity(intent);
        }else{
            if(callBack != null) {
                callBack.doCancel();
            }
        }
    }

    CloseActivityCallback closeActivityCallback;

    public void dismissAnnouncementWebWindow(){
        if(closeActivityCallback != null){
            closeActivityCallback.closeActivity();
            // Cleared after use, so a repeated dismiss does nothing.
            closeActivityCallback = null;
        }
    }

    public void setCloseActivityCallback(CloseActivityCallback closeActivityCallback) {
        this.closeActivityCallback = closeActivityCallback;
    }

    public interface CloseActivityCallback {
        void closeActivity();
    }
}
