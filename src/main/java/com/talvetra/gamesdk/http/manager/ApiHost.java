/*
 * Tracks, for one original API hostname, a list of alternative IP hosts and a failure counter that
 * decides which host requests should use. Callers report each failed request through
 * recordRequest. Every switchCount-th failure calls advanceHostState, which walks from the
 * original host through each IP host in order and then back to the original. getCurrentHost reads
 * the resulting state. A success is reported with resetRequestCount, which zeroes the counter and
 * the first-failure time. Equality and hashing use only the original hostname, so instances can
 * serve as map values keyed by that host.
 */
package com.talvetra.gamesdk.http.manager;

class ApiHost{
    private String originalHost;
    private HostAddress[] ipHosts;
    private int requestCount;//失败请求次数
    private long lastTime;//首次失败请求的时间
    private long ctMax;//建链最大时间

    private int hostType;//host 类型

    /**
     * setSwitchCount and recordRequest both fall back to 2 for zero or negative values, so the
     * modulo in recordRequest never divides by zero.
     */
    private int switchCount = 2;// 每个ip/host,请求多少次后进行切换, 默认2
    /**
     * 当前使用的ip host下标
     */
    private int ipIndex;

    /**
     * 1 : Original host
     * 2 : ip host
     */
    private int hostState;

    private String caFilename;



    public ApiHost(String original){
        this.originalHost = original;
        ipIndex = 0;
        hostState = 1;
        this.requestCount = 0;

        // Two specific API hostnames are marked as needing a session id. One other hostname starts
        // directly in IP-host state, but getCurrentHost still returns the original host until
        // ipHosts is non-empty.
        if(original.equalsIgnoreCase("api.gameservice.example") || original.equalsIgnoreCase("game-api.gameservice.example")){
            this.setNeedSessionId(true);
        }else{
            if(original.equals("ap.gameservice.example")){
                this.hostState = 2;
            }
        }

        // Every instance defaults to the same CA file name, the one RefereeService keeps in the
        // app files directory.
        this.setCaFilename("MomoRootCA.der");

    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hosttype) {
        this.hostType = hosttype;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    public void setSwitchCount(int count) {
        if (count <= 0) {
            switchCount = 2;
        } else {
            switchCount = count;
        }
    }

    public long getCtMax() {
        return ctMax;
    }

    public void setCtMax(long ctMax) {
        this.ctMax = ctMax;
    }

    public ApiHost(String original, HostAddress[] ips){
        this(original);
        this.ipHosts = ips;
    }

    /**
     * Wraps a single extra host with port 0 as the only IP host. One advance switches to it, and
     * the next advance returns to the original host.
     */
    public ApiHost(String original, String addTempHost){
        this(original);
        this.ipHosts = new HostAddress[]{new HostAddress(addTempHost,0)};
    }

    /**
     * Worked example with switchCount 2 and two IP hosts: failures 2, 4 and 6 move from the
     * original host to ip[0], then to ip[1], then back to the original. lastTime is taken only on
     * the first failure after a reset, so onConnectionFinished can measure how long failures have
     * lasted. Returns the count after incrementing.
     */
    public synchronized int recordRequest(){
        requestCount++;
        if (switchCount <= 0) {
            switchCount = 2;
        }
        if(requestCount % switchCount == 0) {
            advanceHostState();
        }

        if(requestCount == 1){
            lastTime = System.currentTimeMillis();
        }
        return requestCount;
    }

    /**
     * With no IP hosts the state stays at the original host. Stepping past the last IP host resets
     * the index to 0 and goes back to the original host.
     */
    public void advanceHostState(){
        if(hostState == 1){
            if(ipHosts!=null&&ipHosts.length > 0){
                hostState = 2;
            }else{
                hostState = 1;
            }
        }else if(hostState == 2){
            if(ipHosts==null){
                hostState=1;
                return;
            }
            ipIndex = ipIndex + 1;
            if(ipIndex >= ipHosts.length){
                ipIndex = 0;
                hostState = 1;
            }else{
                hostState = 2;
            }
        }
    }
    /**
     * Called on a successful connection, so the next failure counts as a new first failure and
     * sets lastTime again.
     */
    public void resetRequestCount(){
        requestCount = 0;
        lastTime = 0;
    }

    /**
     * 返回当前应使用的host
     */
    public synchronized String getCurrentHost(){
        // The index is clamped here because setIpHosts can replace the array with a shorter one
        // after the index has advanced. Any other state, or an empty IP list, falls back to the
        // original host.
        if(hostState == 2 && ipHosts!=null&&ipHosts.length>0){
            if(ipIndex >= ipHosts.length)
                ipIndex = 0;
            return ipHosts[ipIndex].host;
        }else if(hostState == 1){
            return originalHost;
        }else{
            return originalHost;
        }
    }

    public String getOriginalHost(){
        return originalHost;
    }

    /**
     * Unlike getCurrentHost, this ignores hostState and returns the IP host at ipIndex whenever
     * the index is in range.
     */
    public String getCurrentIpHost(){
        String result = originalHost;
        if(ipHosts != null && ipIndex < ipHosts.length && ipIndex > -1){
            result = ipHosts[ipIndex].host;
        }
        return result;
    }

    public synchronized void setIpHosts(HostAddress[] ipHosts){
        this.ipHosts = ipHosts;
    }

    public HostAddress[] getIpHosts(){
        return ipHosts;
    }

    public String getCaFilename() {
        return caFilename;
    }

    public void setCaFilename(String caFilename) {
        this.caFilename = caFilename;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only originalHost is hashed, which matches equals, so two instances for the same
        // hostname are equal even when their IP lists differ.
        result = prime * result
                + ((originalHost == null) ? 0 : originalHost.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApiHost other = (ApiHost) obj;
        if (originalHost == null) {
            if (other.getOriginalHost() != null)
                return false;
        } else if (!originalHost.equals(other.getOriginalHost()))
            return false;
        return true;
    }

    public void setNeedSessionId(boolean needSessionid) {
        this.needSessionId = needSessionid;
    }

    private boolean needSessionId;

    @Override
    public String toString() {
        return "ApiHost [originalHost=" + originalHost + ", ipHost=" + ipHosts
                + ", caFilename=" + caFilename + "]";
    }




}
