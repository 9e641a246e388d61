/*
 * Callback interface covering reload, account switching with or without a tab, client launch by
 * type and two jump methods.
 */
package com.talvetra.gamesdk.activity;

interface MomoNavCallback {
    void reload();

    /**
     * 切换账号
     */
    void switchAccount();

    void switchAccount(String showWhichTab);

    /**
     * 启动陌陌客户端
     */
    void goToMomoClient(String type);

    void gotoBro(String type);

    void directGoto(String showWhichTab);
}
