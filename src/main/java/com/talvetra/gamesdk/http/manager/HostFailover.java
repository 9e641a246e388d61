/*
 * Loads a host configuration from a fixed referee URL and turns it into NewApiHost entries of type
 * 1 (from "idc"), 2 (from "cdn") and 3 (referee), each with candidate addresses and a failure
 * threshold. When a request to a known host fails, switchHost counts the failure against that
 * threshold; once the threshold is reached, every candidate address is pinged in parallel. The
 * first address that answers ok is written to encrypted files, once as host-to-IP and once as
 * IP-to-host. The active host, its type, the candidate list and the fail counters live in this one
 * instance and are shared by the ping threads and by getFailedIpCount callers.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class HostFailover extends BaseAPI {
    //并发ping候选IP的线程池
    private ExecutorService pingExecutor;
    //当前地址域名所合法的ip列表
    private HostAddress[] candidateIps;
    /**
     * Changed only through claimPingSuccess, so exactly one ping task per round records its
     * address; startPing resets it to false.
     */
    private boolean pingSucceeded = false;//ping是否成功，防止多个ping同时命中
    /**
     * Raised only through addIpFail; getFailedIpCount and the failure callback compare it with
     * candidateIps.length.
     */
    private int ipFailCount = 0;//ping失败的IP次数
    //域名失败次数，用于失败切换域名
    private int switchCount = 0;
    //当前正在进行异常处理的域名及其类型
    private String currentHost = "";
    /**
     * "" and -1 mean no failover is running; the ping callbacks restore these values when a round
     * ends.
     */
    private int currentHostType = -1;

    /**
     * The JVM initializes the holder class on the first getInstance call, so exactly one instance
     * is created.
     */
    private static class InstanceHolder{
        private static final HostFailover INSTANCE = new HostFailover();
    }

    static HostFailover getInstance(){
        return InstanceHolder.INSTANCE;
    }

    protected void downloadCaFile(String refereeUrl, String fileName){
        //下载Ca证书到本地
        File localCaCacheFolder = SDKKit.defaultkit().getContext().getFilesDir();
        if (localCaCacheFolder != null){
            File localCaFile = new File(localCaCacheFolder, fileName);
            try {
                // A download failure is printed and swallowed, so the caller gets no signal that
                // the file is missing.
                downloadFile(refereeUrl, localCaFile);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries come out in a fixed order: all "idc" areas, then all "cdn" areas, then one referee
     * entry last; any parse error propagates to the caller.
     */
    List<NewApiHost> fetchApiHosts(AtomicInteger refereeUpdateInterval) throws Exception{
        List<NewApiHost> apiHosts = new ArrayList<>();
        String referUrl = "http://referee.sdk.example/config";
        String jsonResult = requestString(referUrl, null);
        JSONObject jsonObject = new JSONObject(jsonResult);
        // The interval goes back through the caller's AtomicInteger; a missing key gives 0.
        refereeUpdateInterval.set(jsonObject.optInt("referee_update_interval"));
        // A missing key reads as false, so it turns the new referee off and, if it was on,
        // triggers the reinit in setUseNewReferee.
        setUseNewReferee(jsonObject.optBoolean("enable_new_referee"));
        setCleanCurrentAddress(jsonObject.optInt("clean_current_available_address"));
        //解析AP
        JSONObject apJsonObject = jsonObject.optJSONObject("idc");
        Iterator<String> iterator = apJsonObject.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            NewApiHost addressModel = new NewApiHost(key);
            JSONArray addressArray = apJsonObject.getJSONArray(key);
            HostAddress[] addressModels = new HostAddress[addressArray.length()];
            for (int i = 0; i < addressArray.length(); i++) {
                JSONObject addressJson = addressArray.getJSONObject(i);
                HostAddress address = new HostAddress();
                // "idc" entries are objects with a "host" field, while "cdn" and referee entries
                // below are plain strings.
                address.host = (addressJson.getString("host"));
                addressModels[i] = address;
            }
            addressModel.setIpHosts(addressModels);
            // Every AP area shares the top-level "idc_fails" threshold; CDN and referee use their
            // own keys.
            addressModel.setFailSwitchArea(jsonObject.optInt("idc_fails"));
            addressModel.setHostType(1);
            apiHosts.add(addressModel);
        }
        //解析CDN,CDN的地址为字符串数组
        JSONObject localCdnObject = jsonObject.getJSONObject("cdn");
        iterator = localCdnObject.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            NewApiHost addressModel = new NewApiHost(key);
            JSONArray addressArray = localCdnObject.getJSONArray(key);
            HostAddress[] addressModels = new HostAddress[addressArray.length()];
            for (int i = 0; i < addressArray.length(); i++) {
                HostAddress address = new HostAddress();
                address.host = (addressArray.getString(i));
                addressModels[i] = address;
            }
            addressModel.setIpHosts(addressModels);
            addressModel.setFailSwitchArea(jsonObject.optInt("cdn_fails"));
            addressModel.setHostType(2);
            apiHosts.add(addressModel);
        }
        //解析Referee
        JSONArray refereehostArray = jsonObject.getJSONArray("referee.talvetra.com");
        HostAddress[] addressModels = new HostAddress[refereehostArray.length()];
        for (int i = 0; i < refereehostArray.length(); i++) {
            HostAddress address = new HostAddress();
            address.host = (refereehostArray.getString(i));
            addressModels[i] = address;
        }
        NewApiHost addressModel = new NewApiHost("referee.sdk.example", addressModels);
        addressModel.setFailSwitchArea(jsonObject.optInt("referee_fails"));
        // Type 3 is the only type HttpRequester.switchHostOnFailure retries directly.
        addressModel.setHostType(3);
        apiHosts.add(addressModel);
        return apiHosts;
    }

    /**
     * 请求失败时，对该域名的候选IP进行ping以切换区域
     * @param host 当前请求失败的地址host
     */
    void switchHost(String host) throws MalformedURLException {
        // A host unknown to NewRefereeManager is ignored with no warning.
        NewApiHost hostModel = NewRefereeManager.getInstance().findHost(host);
        if (hostModel != null) {
            // Both host and type must differ from the running failover: with "a"/type 1 active, a
            // failing "b" of type 1 is rejected, while "c" of type 2 proceeds and replaces the
            // recorded host.
            if (!host.equals(currentHost) && hostModel.getHostType() != currentHostType) {
                startPing(hostModel);
            } else {
                MoMoLog.w("同一类服务（referee/AP/CDN/API） 同一时间只能有一个异常处理流程在进行");
            }
        }
    }

    private void startPing(NewApiHost hostModel){
        if (switchCount < hostModel.getFailSwitchArea()) {
            switchCount++;
        } else {
            // Recorded before any ping starts, so overlapping switchHost calls for this host or
            // type are turned away.
            currentHost = hostModel.getOriginalHost();
            currentHostType = hostModel.getHostType();
            candidateIps = hostModel.getIpHosts();
            pingSucceeded = false;
            ipFailCount = 0;
            if (candidateIps != null){
                // Executors.newFixedThreadPool throws IllegalArgumentException for a size of 0, so
                // an empty candidate array fails here.
                pingExecutor = Executors.newFixedThreadPool(candidateIps.length);
                for (HostAddress address : candidateIps) {
                    Runnable pingTask = new PingTask(hostModel.getOriginalHost(), address.host, new HostCallback() {
                        @Override
                        public void onPingSucceeded(boolean ipOk) {
                            // Shutdown lets pings already running finish but accepts no new work;
                            // clearing host and type lets the next failover begin.
                            if (ipOk) {
                                pingExecutor.shutdown();
                                currentHost = "";
                                currentHostType = -1;
                            }
                        }

                        @Override
                        public void onPingFailed(int failCount) {
                            // addIpFail hands out 1..n in turn, so only the last failure matches
                            // the length: with 3 candidates, the third failure ends the round.
                            if (candidateIps != null && failCount == candidateIps.length){
                                pingExecutor.shutdown();
                                currentHost = "";
                                currentHostType = -1;
                            }
                        }
                    });
                    pingExecutor.execute(pingTask);
                }
            }
        }
    }

    /**
     * 所有候选IP都ping失败时返回失败次数，否则返回0
     */
    int getFailedIpCount(){
        // HttpRequester.updateRetryRound adds this value to its own count: 3 of 3 failed gives 3,
        // and 2 of 3 gives 0.
        if (candidateIps != null && candidateIps.length == ipFailCount){
            return ipFailCount;
        }
        return 0;
    }

    /**
     * Test-and-set under the instance lock, so of two ok pings only the first gets true.
     */
    private synchronized boolean claimPingSuccess(){
        if (pingSucceeded) {
            return false;
        }
        pingSucceeded = true;
        return true;
    }

    /**
     * Synchronized so that parallel failures each get a distinct count.
     */
    private synchronized int addIpFail(){
        return ++ipFailCount;
    }

    interface HostCallback{
        void onPingFailed(int failCount);
        void onPingSucceeded(boolean result);
    }

    private class PingTask implements Runnable {

        private String hostAreaName;
        private String ip;
        private HostCallback callback;

        public PingTask(String hostAreaName, String ip, HostCallback callBack){
            this.hostAreaName = hostAreaName;
            this.ip = ip;
            this.callback = callBack;
        }

        @Override
        public void run() {
            try {
                // A plain-http POST to the raw address with no body; any non-2xx reply or I/O
                // error lands in the catch and counts as a failed address.
                byte[] result = HttpRequester.upload("http://" + ip + "/nb/ping.txt", null, null, null);
                String jsonResult = new String(result);
                JSONObject jsonObject = new JSONObject(jsonResult);
                boolean ok = jsonObject.optBoolean("ok");
                if (!ok) {
                    // A reply that is not ok is thrown so that it takes the same counted failure
                    // path.
                    throw new Exception("ping not ok: " + ip);
                }
                // A later ok ping loses the claim and ends with no callback and no failure count.
                if (ok && claimPingSuccess()) {
                    JSONObject hostToIp = new JSONObject();
                    hostToIp.put(hostAreaName, ip);
                    MoMoLog.i("保存最快的IP == " + hostToIp);
                    //以 区域名->ip 保存
                    NewRefereeManager.getInstance().writeEncryptedFile(hostToIp.toString(), hostAreaName);
                    //以 ip->区域名 保存，请求地址是IP时可据此找到原始域名
                    JSONObject ipToHost = new JSONObject();
                    ipToHost.put(ip, hostAreaName);
                    // The reverse file is keyed by the address, which is how
                    // HttpRequester.switchAreaForHost maps an IP request back to its domain.
                    NewRefereeManager.getInstance().writeEncryptedFile(ipToHost.toString(), ip);
                    if (callback != null) {
                        // pingSucceeded is true here, so the callback always gets true.
                        callback.onPingSucceeded(pingSucceeded);
                    }
                }
            } catch (Exception e) {
                // Any exception in the try, including a failed write after a won claim, is counted
                // here as a failed address.
                int failCount = addIpFail();
                if (callback != null) {
                    callback.onPingFailed(failCount);
                }
                e.printStackTrace();
            }
        }
    }

    private boolean useNewReferee = true;
    boolean isUseNewReferee() {
        return useNewReferee;
    }

    void setUseNewReferee(boolean useNewReferee){
        // RefereeManager.initApiHost runs only when the value changes, and before the new value is
        // stored; the default is true.
        if (this.useNewReferee != useNewReferee){
            RefereeManager.getInstance().initApiHost();
        }
        this.useNewReferee = useNewReferee;
    }

    /**
     * Copied from "clean_current_available_address"; 0 when the key is absent.
     */
    private int cleanCurrentAddress = 0;

    int getCleanCurrentAddress() {
        return cleanCurrentAddress;
    }

    void setCleanCurrentAddress(int cleanCurrentAddress) {
        this.cleanCurrentAddress = cleanCurrentAddress;
    }
}
