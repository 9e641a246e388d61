package com.talvetra.gamesdk;

import android.app.Application;

public class GameSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
