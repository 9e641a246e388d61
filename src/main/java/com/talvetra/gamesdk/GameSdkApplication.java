/*
 * Application subclass that starts crash reporting once, after the platform's own onCreate has
 * run.
 */
package com.talvetra.gamesdk;

import android.app.Application;

import com.talvetra.gamesdk.crash.MomoCrashReport;

public class GameSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MomoCrashReport.getInstance().initCrashReport(this);
    }
}
