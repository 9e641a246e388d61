package com.talvetra.gamesdk.crash;

/**
 * Native crash capture, provided by libmdkCrashReport: after initial(dir), a fatal signal in native
 * code writes a report file into dir before the process dies.
 */
public class MomoNativeCrash {

    public native void initial(String logDir);
}
