/*
 * Keeps the map from original hostname to ApiHost used by the older failover strategy and feeds
 * connection outcomes into it. initApiHosts must run first. It builds entries from HostConfig's
 * built-in mappings, overlays the encrypted config saved in the app files directory, and marks the
 * list ready so getApiHost stops throwing. Callers register each connection with recordConnection
 * and later report it with onConnectionFinished. That call resets or counts failures on the
 * matching ApiHost and can trigger a fresh config fetch. Fetches and CA-file downloads run on the
 * shared executor, which saves the new config and the fetch time for the next start.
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
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefereeService {

    public static final String REFEREE_HOST = "referee.gameservice.example";
    private static RefereeService instance;
    /**
     * Keyed by originalHost. Both downloadHosts and loadHosts replace entries under that key.
     */
    private Map<String, ApiHost> apiHosts = Collections.synchronizedMap(new HashMap<String, ApiHost>());//接口的根目录
    private Map<HttpURLConnection, ApiHost> connectionHosts = Collections.synchronizedMap(new HashMap<HttpURLConnection, ApiHost>());//用于存储connection和对应请求的ApiHost对象
    private Map<Long, HttpURLConnection> threadConnections = Collections.synchronizedMap(new HashMap<Long, HttpURLConnection>());//用于存储当前线程的HttpURLConnection
    /**
     * Both download tasks are queued here, so they run off the caller's thread.
     */
    ThreadPoolExecutor executor = new BoundedThreadPool(1,2);
    /**
     * Set once by loadHosts, even when the saved config fails to parse, and never cleared.
     */
    private boolean hostsReady;

    private RefereeService() {

    }

    public static RefereeService getInstance() {
        if (instance == null) {
            instance = new RefereeService();
        }
        return instance;
    }

    /**
     * 判断是否需要fetch
     */
    public void checkReflush(){
        long lasttime=getLastReflushTime();
        long updateInterval=getUpdateInterval();
        if(0L!=lasttime){
            // Math.abs keeps the elapsed time positive if the clock was set backwards.
            long offset=Math.abs(System.currentTimeMillis()-lasttime)/1000;
            if(updateInterval!=0&&offset<updateInterval){//上次拉了 需要拉的时间间隔
                return;
            }
            if(offset<86400){//拉去最小时间间隔为24小时
                return;
            }
        }
        downloadHosts();
        downloadCaFile();
    }

    /**
     * 异步下载hosts
     */
    private void  downloadHosts(){
        MoMoLog.i("ansyc download hosts...");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AtomicInteger aInt=new AtomicInteger();
                    // fetchConfig writes the server's update interval into aInt.
                    List<ApiHost> configs= RefereeConfigApi.getInstance().fetchConfig(aInt);
                    //记住要把拉取时间间隔保存在 本地
                    saveLastReflushTime();
                    setUpdateInterval(aInt.get());
                    JSONArray jsonarray=new JSONArray();
                    JSONObject valueJson = null;
                    // Entries without a hostname are skipped both in memory and in the saved JSON.
                    // Each valid fetched host replaces its in-memory entry, which resets that
                    // entry's failure count and host state.
                    for(ApiHost apiHost:configs){
                        valueJson = new JSONObject();
                        if(StringUtils.isEmpty(apiHost.getOriginalHost())){
                            continue;
                        }else{
                            valueJson.put("host", apiHost.getOriginalHost());
                            valueJson.put("type", apiHost.getHostType());
                            valueJson.put("scount", apiHost.getSwitchCount());
                            valueJson.put("ctmax", apiHost.getCtMax());
                            // The "ip" key is omitted when there are no IP hosts, and loadHosts
                            // then reads a null array.
                            if(apiHost.getIpHosts()!=null&&apiHost.getIpHosts().length>0){
                                JSONArray ipJsonArray = new JSONArray();
                                for(HostAddress ipHost : apiHost.getIpHosts()){
                                    ipJsonArray.put(ipHost.host);
                                }
                                valueJson.put("ip", ipJsonArray);
                            }
                            jsonarray.put(valueJson);
                            apiHosts.put(apiHost.getOriginalHost(), apiHost);
                        }
                    }
                    //保存imj端口
                    if(null!=imjPorts&&imjPorts.length>0){
                        JSONObject imjJson=new JSONObject();
                        JSONArray imjPortArray=new JSONArray();
                        for(int i=0;i<imjPorts.length;i++){
                            imjPortArray.put(imjPorts[i]);
                        }
                        imjJson.put("imj",imjPortArray);
                        jsonarray.put(imjJson);
                    }
                    MoMoLog.i("~~~~~~jsonarray="+jsonarray);
                    // Written in the same shape that loadHosts parses on the next start.
                    saveConfig(jsonarray.toString());
                } catch (Exception e) {
                    MoMoLog.e(e);
                    //JSON解析失败时为referee host记录一次失败请求
                    if(e instanceof JSONException){
                        ApiHost apiHost = getApiHost(REFEREE_HOST);
                        if(apiHost != null){
                            apiHost.recordRequest();
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns null when the file is absent and queues a download, so the caller gets the file only
     * on a later call after the download has finished.
     */
    File getLocalCaFile() {
        MoMoLog.i("start to get local ca file...");
        File dir = SDKKit.defaultkit().getContext().getFilesDir();
        if(dir != null){
            File file = new File(dir, "MomoRootCA.der");
            if(true == file.exists()){
                MoMoLog.i("file exist, return file....");
                return file;
            }
        }
        downloadCaFile();
        return null;
    }

    private void  downloadCaFile(){
        MoMoLog.i("check and download cafile task...");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The existence check runs when the task executes, not when it is queued.
                File dir = SDKKit.defaultkit().getContext().getFilesDir();
                if(dir != null){
                    final File caFile = new File(dir, "MomoRootCA.der");
                    if(true != caFile.exists()){
                        MoMoLog.i("caFile not exists, start to download....");
                        RefereeConfigApi.getInstance().downloadCa("https://img.gamecdn.example/cache/900/cacerts/MomoRootCA.der", "MomoRootCA.der");
                    }
                }

            }
        });
    }

    /**
     * host列表未初始化时抛出RuntimeException
     */
    protected ApiHost getApiHost(String host) {
        if (!hostsReady) {
            throw new RuntimeException("host list not init");
        }
        // Returns null for hostnames that have no entry.
        ApiHost apiHost = apiHosts.get(host);
        return apiHost;
    }


    /**
     * A connection without an ApiHost is still recorded per thread, keyed by thread id, so a later
     * connection on the same thread replaces it.
     */
    protected void recordConnection(HttpURLConnection connection, ApiHost apiHost) {
        if (apiHost != null) {
            connectionHosts.put(connection, apiHost);
        }
        //记录当前线程的connection
        threadConnections.put(Thread.currentThread().getId(),connection);

    }

    private int[] imjPorts;

    protected synchronized void setImjPorts(int[] port){
        imjPorts=port;
    }

    public int[] getImjPorts(){
        return imjPorts;
    }

    /**
     * @param result  http连接结果 1 success; 2 fail;
     */
    protected boolean  onConnectionFinished(HttpURLConnection connection, int result) {
        if (connection != null) {
            ApiHost apiHost = connectionHosts.get(connection);
            if (apiHost != null) {
                connectionHosts.remove(connection);
                if(result == 1){
                    apiHost.resetRequestCount();
                    //去除记录
                    threadConnections.remove(Thread.currentThread().getId());
                }else if(result == 2){
                    int count = apiHost.recordRequest();

                    //当失败次数>=5次 并且首次失败时间距今超过2分钟的情况下  重新拉取配置文件
                    if(System.currentTimeMillis() - apiHost.getLastTime() > 2*60*1000L && count>=5){
                        long lasttime=getLastReflushTime();
                        //上次拉去的时间是10分钟以内，不拉，自己软延迟
                        if(0==lasttime||System.currentTimeMillis()-lasttime>10*60*1000L){
                            downloadHosts();
                            downloadCaFile();
                        }
                    }

                    //去除记录
                    threadConnections.remove(Thread.currentThread().getId());
                    return true;
                }else{
                    //去除记录
                    threadConnections.remove(Thread.currentThread().getId());
                }
            }
        }


        return false;
    }

    public void initApiHosts() {
        loadHosts();
    }

    private void loadHosts() {
        if (!hostsReady) {
            // Built-in mappings go in first, so saved entries with the same hostname replace them.
            for (String key : HostConfig.hostMappings.keySet()) {
                apiHosts.put(key, new ApiHost(key, HostConfig.hostMappings.get(key)));
            }
            //加载本地保存的配置
            String string = readConfig();
            if (!StringUtils.isEmpty(string)) {
                try {
                    JSONArray jsonArray = new JSONArray(string);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject hostJson = jsonArray.getJSONObject(i);
                        if(hostJson.has("imj")){
                            JSONArray imjPortArray=hostJson.optJSONArray("imj");
                            if(imjPortArray!=null){
                                int[] apArray=new int[imjPortArray.length()];
                                for (int j = 0; j < imjPortArray.length(); j++) {
                                    apArray[j]=imjPortArray.getInt(j);
                                }
                                imjPorts=apArray;
                            }
                            continue;
                        }


                        String host = hostJson.optString("host");
                        int hostType = hostJson.optInt("type");
                        // A missing scount reads as 0, which setSwitchCount turns into 2.
                        int switchcount = hostJson.optInt("scount");
                        long ctmax = hostJson.optLong("ctmax");
                        HostAddress[] ipHosts = null;
                        String[] ipArray = parseStringArray(hostJson.optJSONArray("ip"));
                        if (ipArray != null) {
                            ipHosts = new HostAddress[ipArray.length];
                            for (int j = 0; j < ipArray.length; j++) {
                                ipHosts[j] = new HostAddress(ipArray[j],0);
                            }
                        }
                        if (!StringUtils.isEmpty(host)) { // host 字段不能为空
                            ApiHost apiHost = new ApiHost(host);
                            apiHost.setHostType(hostType);
                            apiHost.setIpHosts(ipHosts);
                            apiHost.setCtMax(ctmax);
                            apiHost.setSwitchCount(switchcount);
                            apiHosts.put(host, apiHost);

                        }
                    }

                } catch (JSONException e) {
                    MoMoLog.e(e);
                }
            }
            hostsReady = true;
        }
    }

    private String[] parseStringArray(JSONArray jsonArray) {
        String[] result = null;
        // A missing array yields null. Elements are read with optString.
        if(jsonArray != null){
            result = new String[jsonArray.length()];
            for(int i=0; i<jsonArray.length(); i++){
                result[i] = jsonArray.optString(i);
            }
        }
        return result;
    }

    /**
     * 保存配置文件 加密保存在本地
     */
    private void saveConfig(String config) {
        try {
            File dir = SDKKit.defaultkit().getContext().getFilesDir();
            if (dir != null) {
                File refereeConfigFile = new File(SDKKit.defaultkit().getContext().getFilesDir(), "445999");
                if (!refereeConfigFile.exists()) {
                    refereeConfigFile.createNewFile();
                }
                MoMoLog.i("refereeConfigFile" + config);
                // Encrypted with the same numeric key that readConfig uses to decrypt. The key and
                // the file name share the same digits, so both must change together.
                String encodeConfig = Utils.L1Encrypt(config, Integer.parseInt("445999"));
                FileUtils.writeStr(refereeConfigFile, encodeConfig);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地保存的host配置
     */
    private String readConfig() {
        // Returns an empty string when the file is missing or unreadable, which loadHosts treats
        // as having no saved config.
        String result = "";
        try {
            File dir = SDKKit.defaultkit().getContext().getFilesDir();
            if (dir != null) {
                File refereeConfigFile = new File(dir, "445999");
                if (refereeConfigFile.exists()) {
                    MoMoLog.i("refereeConfigFile  获取数据之前");
                    String string = FileUtils.readStr(refereeConfigFile);
                    result = new String(Utils.L1Decrypt(string, Integer.valueOf("445999")));
                }
            }
        } catch (IOException e) {
            result = "";
            MoMoLog.e(e);
        }
        return result;
    }


    /**
     * 获取上次更新配置的时间。
     */
    private long getLastReflushTime() {
        SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
        // Returns 0 when no fetch has been recorded, which checkReflush and onConnectionFinished
        // both treat as "fetch now".
        long lasttime=sp.getLong("referee_lastreflush", 0);
        return lasttime;
    }



    private void saveLastReflushTime() {
        SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("referee_lastreflush", System.currentTimeMillis());
        // commit writes synchronously, so the fetch time is stored before downloadHosts goes on to
        // parse.
        edit.commit();
    }

    /**
     * 获取　拉取参数的时间间隔
     */
    private long getUpdateInterval() {
        SharedPreferences sp=SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
        // Returns 0 when no interval is stored, and checkReflush then applies only the 24-hour
        // rule.
        long interval=sp.getLong("refereeupdateinterval", 0);
        return interval;
    }

    private void setUpdateInterval(long time) {
        SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("refereeupdateinterval", time);
        edit.commit();
    }



}
