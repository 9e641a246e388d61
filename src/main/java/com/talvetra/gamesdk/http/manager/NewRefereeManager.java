/*
 * Keeps an encrypted local cache of API host settings (original host, host type, fail-switch area,
 * IP list) and decides when to refresh it. refreshConfigIfDue compares the last-update time and
 * interval stored in SharedPreferences. When a refresh is due, it queues a HostFailover fetch on
 * the executor, and that task saves a new timestamp, the new interval and the host list.
 * loadHostConfigs fills the shared hostMap from that file, or from HostConfig defaults when the
 * file is empty, and findHost reads the map. The same executor fetches the CA certificate file
 * when it is missing from the app's files directory.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewRefereeManager {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is built
     * lazily without explicit locking.
     */
    static class SingletonHolder {
        private static final NewRefereeManager INSTANCE = new NewRefereeManager();
    }

    public static NewRefereeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Shared by config fetches and CA downloads, so both kinds of work run off the caller's
     * thread.
     */
    private ThreadPoolExecutor executor = new BoundedThreadPool(1, 2);
    /**
     * Stays null until loadHostConfigs runs. Until then findHost returns null for every host.
     */
    private volatile Map<String, NewApiHost> hostMap = null;


    /**
     * The stored interval is in seconds, because it is compared with elapsed milliseconds divided
     * by 1000. Example: an update 600 s ago with an interval of 3600 returns early. An interval of
     * 0, or no stored timestamp, always refreshes. Math.abs makes a timestamp in the future count
     * as elapsed time as well.
     */
    void refreshConfigIfDue() {
        long refereeLastUpdateTime = getLastUpdateTime();
        long interval = getUpdateInterval();
        if (refereeLastUpdateTime != 0) {
            long elapsedSeconds = Math.abs(System.currentTimeMillis() - refereeLastUpdateTime) / 1000;
            if (elapsedSeconds < interval & interval != 0) {
                return;
            }
        }

        // Only queued, so this method returns before any new config exists. The cleanup below
        // therefore sees the flag as it stood before this fetch.
        fetchConfigAsync();

        downloadCaFile();

        // 1 means the stored host data files are to be deleted
        if (HostFailover.getInstance().getCleanCurrentAddress() == 1) {
            // Only files that the HostAddress predicates recognise as host state or record files
            // are removed; other files in the directory are left alone.
            File dir = new File(SDKKit.defaultkit().getContext().getFilesDir().getAbsolutePath());
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files.length == 0) {
                } else {
                    for (File f : files) {
                        if (HostAddress.isHostStateFile(f.getName()) || HostAddress.isHostRecordFile(f.getName())) {
                            FileUtils.deleteFile(SDKKit.defaultkit().getContext().getFilesDir() + "/" + f.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * 异步方式加载配置文件
     */
    void fetchConfigAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Used as an out-parameter, which fetchApiHosts fills with the next refresh
                    // interval.
                    AtomicInteger interval = new AtomicInteger();
                    List<NewApiHost> result = HostFailover.getInstance().fetchApiHosts(interval);
                    // If fetchApiHosts throws, none of these three saves runs, so the timestamp
                    // stays old and the next refreshConfigIfDue call tries again.
                    saveLastUpdateTime();
                    saveUpdateInterval(interval.get());
                    saveHostConfigs(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存最新下载的配置到本地文件中
     */
    private void saveHostConfigs(List<NewApiHost> list) {
        // Serialises hosts into the same JSON shape that loadHostConfigs parses.
        JSONArray array = new JSONArray();
        for (NewApiHost host : list) {
            JSONObject object = new JSONObject();
            // Hosts without an original host name are dropped, since the name is the map key and
            // the loader needs it.
            if (StringUtils.isEmpty(host.getOriginalHost())) {
                continue;
            }

            try {
                object.put("host", host.getOriginalHost());
                object.put("hostType", host.getHostType());
                object.put("failSwitchArea", host.getFailSwitchArea());

                // "ip" is written only for a non-empty list. The loader turns a missing key into
                // null IP hosts.
                if (host.getIpHosts() != null && host.getIpHosts().length > 0) {
                    JSONArray ipArray = new JSONArray();
                    for (HostAddress ipHost : host.getIpHosts()) {
                        ipArray.put(ipHost.host);
                    }
                    object.put("ip", ipArray);
                }
                array.put(object);
                // Also updates the in-memory map so fetched hosts take effect at once. Entries
                // absent from the new list stay in the map.
                hostMap.put(host.getOriginalHost(), host);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //保存灾备开关
        JSONObject disasterObject = new JSONObject();
        try {
            disasterObject.put("enable_new_referee", HostFailover.getInstance().isUseNewReferee());
            disasterObject.put("clean_current_available_address", HostFailover.getInstance().getCleanCurrentAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(disasterObject);

        // Replaces the whole stored config with this run's result.
        writeEncryptedFile(array.toString(), "refereeConfig");

        MoMoLog.i("最新下载的配置 == " + array.toString());
    }


    /**
     * 重新加载本地的配置
     */
    void reloadConfigs() {
        loadHostConfigs();
    }

    /**
     * 初始化本地的host配置
     */
    private void loadHostConfigs() {
        // The map is created once and never cleared, so a reload merges into it: same-named hosts
        // are overwritten and others remain.
        if (hostMap == null) {
            hostMap = Collections.synchronizedMap(new HashMap<String, NewApiHost>());
        }
        String refereeConfig = readEncryptedFile("refereeConfig");
        if (!StringUtils.isEmpty(refereeConfig)) {
            MoMoLog.i("本地存储的referee配置文件 ==== " + refereeConfig);

            try {
                JSONArray array = new JSONArray(refereeConfig);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String host = null;
                    // Missing keys default to 0 for both the area and the type.
                    int failSwitchArea = 0;
                    int hostType = 0;
                    if (object.has("host")) {
                        host = object.optString("host");
                    }
                    if (object.has("failSwitchArea")) {
                        failSwitchArea = object.optInt("failSwitchArea");
                    }
                    if (object.has("hostType")) {
                        hostType = object.optInt("hostType");
                    }
                    //灾备开关
                    if (object.has("enable_new_referee")) {
                        HostFailover.getInstance().setUseNewReferee(object.optBoolean("enable_new_referee"));
                    }

                    if (object.has("clean_current_available_address")) {
                        HostFailover.getInstance().setCleanCurrentAddress(object.optInt("clean_current_available_address"));
                    }

                    HostAddress[] ips = null;
                    String[] ipStrings = parseStringArray(object.optJSONArray("ip"));

                    if (ipStrings != null) {
                        ips = new HostAddress[ipStrings.length];
                        for (int j = 0; j < ipStrings.length; j++) {
                            // Port 0 is used because only the address strings are stored.
                            ips[j] = new HostAddress(ipStrings[j], 0);

                        }
                    }

                    // Elements without a host, such as the switch-flag element, only set the
                    // HostFailover flags.
                    if (!StringUtils.isEmpty(host)) {
                        NewApiHost apiHost = new NewApiHost(host);
                        apiHost.setFailSwitchArea(failSwitchArea);
                        apiHost.setHostType(hostType);
                        apiHost.setIpHosts(ips);

                        hostMap.put(host, apiHost);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            MoMoLog.i("本地存储的referee配置文件为空,读取默认写死的一些配置，避免如果是referee域名被劫持了，但是本地没有存储的配置引起的问题");
            // With no stored config, the map is seeded from the built-in HostConfig mappings.
            for (String host : HostConfig.hostMappings.keySet()) {
                hostMap.put(host, new NewApiHost(host, HostConfig.hostMappings.get(host)));
            }
        }

    }

    /**
     * Returns null, not an empty array, when the JSON array is absent. Missing entries become
     * empty strings through optString.
     */
    private String[] parseStringArray(JSONArray array) {
        String[] list = null;
        if (array != null) {
            list = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                list[i] = array.optString(i);
            }

        }
        return list;
    }

    /**
     * Returns the cached CA file only if it already exists. Otherwise it queues a download and
     * returns null, so callers must cope with null and try again later.
     */
    File getLocalCaFile() {
        MoMoLog.i("TAG", "start to get local ca file...");
        File file = SDKKit.defaultkit().getContext().getFilesDir();
        if (file != null) {
            File ca = new File(file, "MomoRootCA.der");
            if (ca.exists()) {
                MoMoLog.i("file exist, return file....");
                return ca;
            }
        }
        downloadCaFile();
        return null;
    }

    private void downloadCaFile() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Context context = SDKKit.defaultkit().getContext();
                if (context != null) {
                    File file = context.getFilesDir();
                    if (file != null) {
                        File ca = new File(file, "MomoRootCA.der");
                        // Skips the download if another queued task has already produced the file.
                        if (!ca.exists()) {
                            HostFailover.getInstance().downloadCaFile("https://cdn.example/cacerts/RootCA.der", "MomoRootCA.der");
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the file if needed and overwrites it with the encrypted text. The numeric key must
     * match the one in readEncryptedFile, or stored data cannot be read back.
     */
    void writeEncryptedFile(String strData, String fileName) {
        try {
            File file = SDKKit.defaultkit().getContext().getFilesDir();
            if (file != null) {
                File refereeConfigFile = new File(file, fileName);
                if (!refereeConfigFile.exists()) {
                    refereeConfigFile.createNewFile();
                }
                MoMoLog.i("refereeConfigFile" + strData);
                String data = Utils.L1Encrypt(strData, 20160308);
                FileUtils.writeStr(refereeConfigFile, data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when there is no context, no file or an IOException. loadHostConfigs treats "" as
     * having no stored config.
     */
    String readEncryptedFile(String fileName) {
        try {
            Context context = SDKKit.defaultkit().getContext();
            if (context == null) {
                return "";
            }
            File file = context.getFilesDir();
            if (file != null) {
                File refereeConfigFile = new File(file, fileName);
                if (refereeConfigFile.exists()) {
                    MoMoLog.i("refereeConfigFile  获取数据之前");
                    String encryptData = FileUtils.readStr(refereeConfigFile);
                    return new String(Utils.L1Decrypt(encryptData, 20160308));
                }

            }
        } catch (IOException e) {
            MoMoLog.e(e);
        }
        return "";

    }


    private void saveLastUpdateTime() {
        SharedPreferences preferences = SDKKit.defaultkit().getPreference("referee_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("referee_last_updateTime_key", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The int is stored as a long so that getUpdateInterval can read it with getLong.
     */
    private void saveUpdateInterval(int interval) {
        SharedPreferences preferences = SDKKit.defaultkit().getPreference("referee_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("referee_update_interval", interval);
        editor.apply();
    }

    /**
     * Returns 0 when preferences are unavailable or nothing is stored. refreshConfigIfDue reads 0
     * as "always refresh".
     */
    long getUpdateInterval() {
        SharedPreferences preferences = SDKKit.defaultkit().getPreference("referee_preferences", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getLong("referee_update_interval", 0);
        }
        return 0;
    }

    /**
     * 0 means no fetch has ever completed, which makes refreshConfigIfDue fetch.
     */
    private long getLastUpdateTime() {
        SharedPreferences preferences = SDKKit.defaultkit().getPreference("referee_preferences", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getLong("referee_last_updateTime_key", 0);
        }
        return 0;
    }

    /**
     * Exact-key lookup on the original host name, and null when the host is not present.
     */
    protected NewApiHost findHost(String host) {
        if (hostMap == null) {
            return null;
        }
        return hostMap.get(host);
    }
}
