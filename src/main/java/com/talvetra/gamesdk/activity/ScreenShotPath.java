package com.talvetra.gamesdk.activity;

class ScreenShotPath {

    public String value;

    // Private constructor prevent instantiation from other classes
    private ScreenShotPath() {
    }

    private static class InstanceHolder {
        private static final ScreenShotPath INSTANCE = new ScreenShotPath();
    }

    // Get singleton instance
    public static ScreenShotPath getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
