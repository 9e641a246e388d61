/*
 * Turns the referee config JSON into a list of ApiHost entries and side settings. Each key under
 * "idc" becomes a type-1 host with weighted addresses and the shared ctMax, and each key under
 * "cdn" becomes a type-3 host with plain addresses and a switch count from idc_fails. One referee
 * entry is appended last. The refresh interval goes back through the caller's AtomicInteger, and
 * the "ap" ports are passed to RefereeService. downloadCa separately saves a file into the app's
 * files directory.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class RefereeConfigApi extends BaseAPI {
    private static RefereeConfigApi instance = null;

    private RefereeConfigApi() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static RefereeConfigApi getInstance() {
        if (instance == null) {
            instance = new RefereeConfigApi();
        }
        return instance;
    }

    /**
     * updateInterval is an out-parameter. Optional numbers default to 0 via optLong/optInt, while
     * a missing idc, cdn, ap or referee key throws JSONException out of this method.
     */
    protected List<ApiHost> fetchConfig(AtomicInteger updateInterval) throws Exception{
        String url = "http://referee.example/config";
        String result = requestString(url, null);

        List<ApiHost> list = new ArrayList<ApiHost>();

        JSONObject object = new JSONObject(result);
        long ctmax = object.optLong("max_ct");
        int idc_fails = object.optInt("idc_fails");
        
        int interval = object.optInt("referee_update_interval");
        // Set before any host parsing, so the caller gets the new interval even if a later section
        // throws.
        updateInterval.set(interval);

        //idc
        JSONObject idc_obj = object.getJSONObject("idc");

        Iterator<String> idc_iterator = idc_obj.keys();

        // For example, "idc": {"h": [{"host": "x", "weight": 5}]} yields one ApiHost "h" holding
        // one address with weight 5.
        while (idc_iterator.hasNext()) {
            String host = idc_iterator.next();
            ApiHost apiHost = new ApiHost(host);

            JSONArray hostarray = idc_obj.getJSONArray(host);

            HostAddress[] hosts = new HostAddress[hostarray.length()];

            for (int i = 0; i < hostarray.length(); i++) {
                JSONObject address = hostarray.getJSONObject(i);
                HostAddress temp = new HostAddress();

                temp.host = address.getString("host");
                temp.weight = address.getInt("weight");

                hosts[i] = temp;

            }
            apiHost.setIpHosts(hosts);
            apiHost.setHostType(1);
            apiHost.setCtMax(ctmax);

            list.add(apiHost);

        }

        //cdn
        JSONObject cdn_obj = object.getJSONObject("cdn");

        Iterator<String> cdn_iterator = cdn_obj.keys();

        // CDN arrays hold bare host strings, so their addresses carry no weight.
        while (cdn_iterator.hasNext()) {
            String host = cdn_iterator.next();
            ApiHost apiHost = new ApiHost(host);
            apiHost.setHostType(3);


            JSONArray hostarray = cdn_obj.getJSONArray(host);
            HostAddress[] hosts = new HostAddress[hostarray.length()];

            for (int i = 0; i < hostarray.length(); i++) {
                HostAddress temp = new HostAddress();

                temp.host = hostarray.getString(i);;

                hosts[i] = temp;
            }
            apiHost.setIpHosts(hosts);
            list.add(apiHost);
            
            // Set after the add, but the list holds the same object, so the stored entry still
            // receives the value.
            apiHost.setSwitchCount(idc_fails);
            
        }

        //referee
        JSONArray refarray = object.getJSONArray("referee.talvetra.com");
        HostAddress[] reshosts = new HostAddress[refarray.length()];

        for (int i = 0; i < refarray.length(); i++) {
            HostAddress temp = new HostAddress();

            String host = refarray.getString(i);

            temp.host = host;

            reshosts[i] = temp;
        }

        // Appended last, so the list order is all idc hosts, then all cdn hosts, then this referee
        // entry.
        ApiHost apiHost = new ApiHost("referee.example", reshosts);

        list.add(apiHost);

        //ap
        JSONObject ap = object.getJSONObject("ap");
        
        JSONArray portArray = ap.getJSONArray("port");
        
        int [] ports = new int[portArray.length()];
        
        for(int i = 0; i < portArray.length(); i++) {
        	ports[i] = portArray.getInt(i);
        }
        
        // An empty port array leaves RefereeService's previously set ports unchanged.
        if(ports.length > 0) {
        	RefereeService.getInstance().setImjPorts(ports);;
        }

        return list;
    }

    /**
     * Saves to getFilesDir()/caFile. Nothing is done if that directory is null, and a download
     * failure is only printed, not thrown.
     */
    protected void downloadCa(String url, String caFile) {
        File file = SDKKit.defaultkit().getContext().getFilesDir();
        if (file != null) {
            File ca = new File(file, caFile);
            try {
                downloadFile(url, ca);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }
}
