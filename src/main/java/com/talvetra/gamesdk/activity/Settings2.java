package com.talvetra.gamesdk.activity;

class Settings2 {

    public String value;

    // Private constructor prevent instantiation from other classes
    private Settings2() {
    }

    private static class InstanceHolder {
        private static final Settings2 INSTANCE = new Settings2();
    }

    // Get singleton instance
    public static Settings2 getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
