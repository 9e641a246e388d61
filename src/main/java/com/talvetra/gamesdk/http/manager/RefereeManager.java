/*
 * Chooses between two host-configuration strategies based on HostFailover's flag: the older one in
 * RefereeService, or NewRefereeManager. Both initialisation and refresh read the flag on each
 * call, so they follow whichever strategy is active at that moment.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.log.MoMoLog;

/**
 * 根据当前策略初始化和更新接口host配置。
 */
public class RefereeManager {

    public static RefereeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final RefereeManager INSTANCE = new RefereeManager();
    }

    public void initApiHost(){
        if (!HostFailover.getInstance().isUseNewReferee()) {
            MoMoLog.i("初始化老策略-------");
            RefereeService.getInstance().initApiHosts();
        } else {
            MoMoLog.i("初始化新策略-------");
            NewRefereeManager.getInstance().reloadConfigs();
        }
    }

    public void checkUpdateRefereeConfig() {
        if (!HostFailover.getInstance().isUseNewReferee()) {
            RefereeService.getInstance().checkReflush();
        } else {
            NewRefereeManager.getInstance().refreshConfigIfDue();
        }
    }

}
