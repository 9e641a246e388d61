/*
 * Callback interface with four navigation methods, each taking a tab or type string, plus
 * reload().
 */
package com.talvetra.gamesdk.activity;

interface GotoCallback {
    void gotoBro(String showWhichTab);

    void directGoto(String showWhichTab);

    void goToSDKClient(String type);

    void processGoto(String showWhichTab);

    void reload();
}
