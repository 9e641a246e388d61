/*
 * Shows an AnnouncementView full screen and closes it on a view click, on release of the back key,
 * or when the announcement window manager calls closeActivity. Every close path goes through
 * dismissAnnouncement, which marks the notice destroyed on the manager singleton, reports success
 * to its loginAnnouncement listener if set, releases the view's JS object and finishes.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

public class MDKActivityAnnoucement extends BaseActivity implements AnnouncementWebWindowManeger.CloseActivityCallback {

    AnnouncementView announcementView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcementView = new AnnouncementView(this);
        // Registers this activity on the shared manager so it can close the screen through
        // closeActivity.
        AnnouncementWebWindowManeger.defaultPopupWindow().setCloseActivityCallback(this);
        setContentView(announcementView);
        // The view takes focus so that key events, including back, reach its key listener.
        announcementView.setFocusableInTouchMode(true);
        announcementView.requestFocus();

        announcementView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MoMoLog.i("公告touch");
                return true;
            }
        });

        announcementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAnnouncement();
            }
        });
        announcementView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP means one back press closes once instead of on both
                // down and up.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAnnouncement();
                }

                // Every key event is consumed, so none reach the activity's default key handling.
                return true;
            }
        });
    }


    @Override
    public void closeActivity() {
        dismissAnnouncement();
    }

    private void dismissAnnouncement(){
        MoMoLog.i("关闭不公告");
        AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeDestory(true);
        // The listener is optional; when present it gets a null result with an empty string.
        if (AnnouncementWebWindowManeger.defaultPopupWindow().loginAnnouncement != null) {
            AnnouncementWebWindowManeger.defaultPopupWindow().loginAnnouncement.doSucess(null, "");
        }
        // Nulling the view makes a second dismissal, such as closeActivity after a click, skip
        // destroyJSObject.
        if (announcementView != null) {
            announcementView.destroyJSObject();
            announcementView = null;
        }
        finish();
    }
}
