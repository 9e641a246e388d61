// Stands in for the SDK's own API server (api, game-log, host config, payment): a small HTTP server on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server stand-in. {@link #start()} runs it once on a free port of 127.0.0.1 and sets the system
 * property {@code sdk.server}, which points every URL the SDK calls at it. State lives in memory until {@link #reset()}.
 */
public class SdkServer {

    /** The Lua script of the nearby board, handed out by /sdk/update/check. */
    static final String RANK_SCRIPT = """
            -- nearby leaderboard: fills the request of /sdk/rank/nearby and parses its answer
            function callGetNearbyRankListCloseParams(context, scoreType, needLoc, count, params)
              params:put("scoreType", string.format("%d", scoreType))
              params:put("count", string.format("%d", count))
              local managers = luajava.bindClass("com.talvetra.gamesdk.http.manager.LocationManager")
              local manager = managers:defaultLocationManager(context)
              local location
              if needLoc then location = manager:Locate() else location = manager:getLastLocation() end
              if location ~= nil then
                if location:isCorrected() then params:put("loctype", "1") else params:put("loctype", "0") end
                params:put("lat", tostring(location:getLatitude()))
                params:put("lng", tostring(location:getLongitude()))
                params:put("acc", tostring(location:getAccuracy()))
              end
            end

            function callGetNearbyRankListCloseParse(body, list)
              local json = luajava.newInstance("org.json.JSONObject", body)
              local parser = luajava.bindClass("com.talvetra.gamesdk.http.manager.JsonParser")
              local players = json:getJSONArray("list")
              for i = 0, players:length() - 1 do
                local user = luajava.newInstance("com.talvetra.gamesdk.bean.MDKUser")
                parser:json2User(players:getJSONObject(i), user)
                list:add(user)
              end
              list:setTotalCount(json:optInt("total"))
              list:setMyRank(json:optInt("rank"))
              list:setScore(json:optDouble("score", 0))
            end
            """;

    private static SdkServer instance;
    private static Data data = new Data();

    private final HttpServer http;
    private final String url;

    private SdkServer(HttpServer http) {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server once and points the SDK at it (system property sdk.server). */
    public static synchronized SdkServer start() {
        if (instance == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "SdkServer");
                    t.setDaemon(true);
                    return t;
                }));
                instance = new SdkServer(http);
                http.createContext("/", instance::handle);
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("sdk.server", instance.url);
        return instance;
    }

    public String url() {
        return url;
    }

    // ---- for tests and the start script ----

    /** Forgets every account, token, code, order and setting. */
    public static synchronized void reset() {
        data = new Data();
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return data.smsCodes.get(phone);
    }

    /** A player who never logged in to this game (for nearby lists, ranks, friends); returns its game id. */
    public static synchronized String addPlayer(String name, String gender, Double lat, Double lng) {
        Account a = data.newAccount(4);
        a.name = name;
        a.gender = gender;
        a.lat = lat;
        a.lng = lng;
        return a.gameId;
    }

    public static synchronized void setScore(String gameId, String scoreType, double score) {
        data.account(gameId).scores.put(scoreType, score);
    }

    public static synchronized void makeFriends(String gameId, String otherId) {
        data.account(gameId).follows.add(otherId);
        data.account(otherId).follows.add(gameId);
    }

    /** Creates a group owned by ownerId; returns its id. */
    public static synchronized String addGroup(String ownerId, String name, String... memberIds) {
        Group g = new Group();
        g.gid = String.valueOf(data.nextGroup++);
        g.name = name;
        g.owner = ownerId;
        g.members.add(ownerId);
        g.members.addAll(Arrays.asList(memberIds));
        data.groups.put(g.gid, g);
        return g.gid;
    }

    /** A banner message that the player's next heartbeat receives. */
    public static synchronized void sendMessage(String gameId, String text) {
        data.account(gameId).messages.add(text);
    }

    /** Ends every login of this player: its tokens then answer error 21002. */
    public static synchronized void endLogins(String gameId) {
        for (Map.Entry<String, String> e : data.tokens.entrySet()) {
            if (e.getValue().equals(gameId)) {
                data.revoked.add(e.getKey());
            }
        }
    }

    /** Publishes a new nearby-board script; with goodMd5 false the update check announces a wrong md5. */
    public static synchronized void publishRankScript(String script, String version, boolean goodMd5) {
        data.rankScript = script.getBytes(StandardCharsets.UTF_8);
        data.rankVersion = version;
        data.rankMd5Good = goodMd5;
    }

    /** Replaces the game's ad: one for the position (center or bottom type), shown daily between the HH:mm times. */
    public static synchronized void publishAd(int pos, String type, String startTime, String endTime, int interval, int frequency) {
        data.ad = new Object[]{pos, type, startTime, endTime, interval, frequency};
        data.adsModified++;
    }

    /** Publishes the game's version code; clients below it are offered the package (forced with must). */
    public static synchronized void publishUpdate(int versionCode, boolean must) {
        data.updateVersion = versionCode;
        data.updateMust = must;
        byte[] apk = new byte[600 * 1024];
        new SecureRandom().nextBytes(apk);
        data.files.put("game.apk", apk);
    }

    /** Publishes the WeChat pay plugin (a placeholder file) at that version; clients below it are offered its download. */
    public static synchronized void publishWechatPlugin(int versionCode) {
        data.pluginVersion = versionCode;
        data.files.put("WechatPay.apk", ("WechatPay plugin " + versionCode).getBytes(StandardCharsets.UTF_8));
    }

    /** Customer service has answered the player's feedback: the dropzone answer then sets its red point. */
    public static synchronized void replyFeedback(String gameId) {
        data.account(gameId).feedbackReplied = true;
    }

    /** Adds a product to the catalogue (price in yuan), offered by the pay method codes given, else by all. */
    public static synchronized void addProduct(String productId, String name, double price, int... methodCodes) {
        data.products.put(productId, new Object[]{name, price, methodCodes});
    }

    /** An announcement shown before login, of that type ("tip" lets the player log in after it); null for none. */
    public static synchronized void setNotice(String type) {
        data.noticeType = type;
    }

    /** Only a test may make the carrier (SMS) payment go through; by default it stays unpaid. */
    public static synchronized void setCarrierPays(boolean pays) {
        data.carrierPays = pays;
    }

    /** The order's state (created, signed, paid), or null. */
    public static synchronized String orderStatus(String tradeNo) {
        Order o = data.orders.get(tradeNo);
        return o == null ? null : o.status;
    }

    /** Each feedback received: desc, type, roleId, roleName, level, game_id. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(data.feedback);
    }

    /** The game id behind a token, or null. */
    public static synchronized String gameIdOf(String token) {
        return data.tokens.get(token);
    }

    /** Every log record received (launch, load, sdk_event, heartbeat...), as its "data" JSON text. */
    public static synchronized List<String> logs() {
        return new ArrayList<>(data.logs);
    }

    // ---- state ----

    static class Account {
        String gameId, name = "", gender = "", avatar = "", birthday = "2000-01-01", sign = "", city = "";
        int from;
        boolean bound, authorized, genderEdited;
        String mobile, password, mid, thirdKey;
        long createTime = System.currentTimeMillis() / 1000, lastActive;
        int loginVerify = 1;
        String ext = "";
        Double lat, lng;
        Map<String, Double> scores = new HashMap<>();
        Set<String> follows = new LinkedHashSet<>();
        List<String> messages = new ArrayList<>();
        boolean feedbackReplied;
    }

    static class Group {
        String gid, name, sign = "", owner;
        long createTime = System.currentTimeMillis() / 1000;
        Set<String> members = new LinkedHashSet<>();
    }

    static class Order {
        String tradeNo, appTradeNo, productId, name, gameId, status = "created", channel = "", phone;
        double price;
        long time = System.currentTimeMillis();
    }

    static class Data {
        Map<String, Account> accounts = new LinkedHashMap<>();
        Map<String, String> byPhone = new HashMap<>(), byMid = new HashMap<>(), byThird = new HashMap<>();
        Map<String, String> tokens = new HashMap<>();
        Set<String> revoked = new java.util.HashSet<>();
        Map<String, String> smsCodes = new HashMap<>();
        Map<String, Group> groups = new LinkedHashMap<>();
        Map<String, Order> orders = new LinkedHashMap<>();
        Map<String, Object[]> products = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        List<Map<String, String>> feedback = new ArrayList<>();
        List<String[]> faq = new ArrayList<>();
        List<String> logs = new ArrayList<>();
        byte[] rankScript = RANK_SCRIPT.getBytes(StandardCharsets.UTF_8);
        String rankVersion = "1";
        boolean rankMd5Good = true, carrierPays;
        String noticeType;
        long adsModified = System.currentTimeMillis() / 1000;
        Object[] ad = {1, "center", "00:00", "23:59", 0, 3};
        int updateVersion, pluginVersion;
        boolean updateMust;
        int nextId = 10001, nextGroup = 501, nextFile = 1, nextOrder = 1;

        Data() {
            products.put("1001", new Object[]{"60钻石", 6.0});
            products.put("1002", new Object[]{"300钻石", 30.0});
            products.put("1003", new Object[]{"月卡", 25.0});
            faq.add(new String[]{"1", "帐号", "如何绑定手机号？"});
            faq.add(new String[]{"2", "充值", "充值后未到账怎么办？"});
            faq.add(new String[]{"3", "游戏", "游戏闪退怎么办？"});
            for (int i = 1; i <= 4; i++) {
                files.put("avatar" + i + ".png", png(i));
            }
        }

        Account newAccount(int from) {
            Account a = new Account();
            a.gameId = String.valueOf(nextId++);
            a.from = from;
            a.name = "玩家" + a.gameId;
            accounts.put(a.gameId, a);
            return a;
        }

        Account account(String gameId) {
            Account a = accounts.get(gameId);
            if (a == null) {
                throw new ApiError(40234, "找不到此人");
            }
            return a;
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its form fields (query, urlencoded or multipart) and uploaded files. */
    static class Req {
        String path;
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String remote;

        String get(String name) {
            String v = f.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Double dbl(String name) {
            try {
                return Double.valueOf(get(name).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req r = parse(ex);
            Object result;
            if (r.path.endsWith("/cacerts/RootCA.der") || r.path.endsWith("/cacerts/MomoRootCA.der")) {
                result = rootCa();
            } else {
                synchronized (SdkServer.class) {
                    result = route(r);
                }
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (result == null) {
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
                status = 404;
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            out = error(e.code, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            out = error(40500, "服务器错误: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] rootCa;

    /** The server's root CA certificate (DER), made once with the JDK's keytool. */
    private static synchronized byte[] rootCa() throws IOException, InterruptedException {
        if (rootCa == null) {
            java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("sdkserver-ca");
            String keytool = System.getProperty("java.home") + "/bin/keytool", store = dir.resolve("ca.p12").toString();
            String der = dir.resolve("ca.der").toString();
            for (String[] cmd : new String[][]{
                    {keytool, "-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=SdkServer Root CA", "-ext", "bc:c",
                            "-validity", "3650", "-keystore", store, "-storepass", "sdkserver"},
                    {keytool, "-exportcert", "-alias", "ca", "-keystore", store, "-storepass", "sdkserver", "-file", der}}) {
                if (new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
                    throw new IOException("keytool failed: " + String.join(" ", cmd));
                }
            }
            rootCa = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(der));
        }
        return rootCa;
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        form(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).trim(), r);
        } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static void form(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    r.files.put(r.files.containsKey(name) ? name + r.files.size() : name, value); // files[] repeats its name
                } else {
                    r.f.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- endpoints ----

    private Object route(Req r) throws Exception {
        String p = r.path.startsWith("/3/") ? r.path.substring(2) : r.path;
        if (p.startsWith("/files/")) {
            return data.files.get(p.substring(7));
        }
        switch (p) {
            // host config, CA, ping, ip
            case "/config": return hostConfig();
            case "/nb/ping.txt": return new JSONObject().put("ok", true);
            case "/service/getip.txt": return new JSONObject().put("data", new JSONObject().put("ip", r.remote));
            case "/lua/rank.zip": return data.rankScript;
            // logs and statistics
            case "/log/guest": return log(r, null);
            case "/log/user": return log(r, user(r));
            case "/sdk/upload/crash-log": user(r); return crashLogs(r);
            // login
            case "/sdk/switch/login-before": app(r); return loginBefore(r);
            case "/smscode": app(r); return smsCode(r);
            case "/guest": app(r); return guest(r);
            case "/login": app(r); return login(r);
            case "/verify": app(r); return verify(r);
            case "/checkIsRegister": app(r); checkCode(r.get("mobile"), r.get("code"), false);
                return new JSONObject().put("result", data.byPhone.containsKey(r.get("mobile")));
            case "/resetpwd": app(r); return resetPassword(r);
            case "/pre-phone-login": app(r); return preLogin(r);
            case "/user/bind": return bind(r, user(r));
            // switches and updates
            case "/sdk/switch/dropzone": return dropzone(user(r));
            case "/sdk/switch/game-ad": return gameAd(r);
            case "/sdk/switch/center": return center(user(r));
            case "/sdk/init-update/wechat": app(r); return new JSONObject().put("version", data.pluginVersion)
                    .put("download_url", data.pluginVersion > Math.max(0, version(r.get("version"))) ? url + "/files/WechatPay.apk" : "");
            case "/sdk/update/check": user(r); return updateCheck(r);
            // profiles
            case "/sdk/profile/me": return profile(user(r), null);
            case "/sdk/profile/other": return other(r, user(r));
            case "/sdk/profile/others": return others(r, user(r));
            case "/sdk/profile/update": return updateProfile(r, user(r));
            case "/sdk/profile/mobile": return mobile(user(r));
            case "/sdk/profile/avatars": user(r); return avatars();
            case "/sdk/profile/edit-gender": return new JSONObject().put("result", !user(r).genderEdited);
            case "/sdk/profile/setting": return setting(r, user(r));
            case "/sdk/profile/update-ext": user(r).ext = r.get("extInfo"); return new JSONObject();
            case "/sdk/profile/ext-list": user(r); return extList(r);
            case "/sdk/profile/consumer-record": return records(r, user(r));
            // friends, groups, nearby
            case "/sdk/user-friend/lists": return friends(r, user(r));
            case "/sdk/user-friend/apply": return apply(r, user(r));
            case "/sdk/group/lists": return groups(user(r));
            case "/sdk/location/update": locate(r, user(r)); return new JSONObject();
            case "/sdk/location/player": return nearby(r, user(r));
            // share and upload
            case "/sdk/share/feed": case "/2/share/feed": user(r); return new JSONObject();
            case "/sdk/share/user": user(r); data.account(r.get("remoteID")); return new JSONObject();
            case "/sdk/share/group": user(r); group(r.get("remoteID")); return new JSONObject();
            case "/sdk/upload/image": user(r); return upload(r);
            // customer service
            case "/sdk/issue/feedback": return feedback(r);
            case "/sdk/issue/list": user(r); return faq();
            // ranks and scores
            case "/sdk/rank/nearby": return rank(r, user(r), "nearby");
            case "/sdk/rank/area": return rank(r, user(r), "area");
            case "/sdk/rank/friend": return rank(r, user(r), "friend");
            case "/sdk/rank/world": return rank(r, user(r), "world");
            case "/sdk/rank/score": user(r); return scores(data.account(r.get("gameID")), r.get("scoreType"));
            case "/sdk/rank/scores": user(r); return scoresOfMany(r);
            // payment
            case "/sdk/product/quickpay": return quickPay(r, user(r));
            case "/sdk/product/info": return productInfo(r, user(r));
            case "/sdk/product/sign": return sign(r, user(r));
            case "/sdk/product/pay": return carrierPay(r, user(r));
            case "/pay/web": return webPay(r, user(r));
            case "/sdk/product/user-phone": return new JSONObject().put("data", new JSONObject().put("phone", nz(user(r).mobile)));
            case "/2/trade/product/uploadErrorTradeNo": user(r); data.logs.add(r.get("data")); return new JSONObject();
            default: return null;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private void app(Req r) {
        if (r.get("appID").isEmpty()) {
            throw new ApiError(40101, "appID无效");
        }
    }

    private Account user(Req r) {
        String token = r.get("token");
        if (data.revoked.contains(token)) {
            throw new ApiError(21002, "登录已失效，请重新登录");
        }
        String id = data.tokens.get(token);
        if (id == null) {
            throw new ApiError(21001, "未登录或token无效");
        }
        Account a = data.accounts.get(id);
        a.lastActive = System.currentTimeMillis();
        return a;
    }

    private JSONObject hostConfig() throws JSONException {
        return new JSONObject().put("referee_update_interval", 86400).put("enable_new_referee", true)
                .put("clean_current_available_address", 0).put("max_ct", 0)
                .put("idc", new JSONObject()).put("idc_fails", 3).put("cdn", new JSONObject()).put("cdn_fails", 3)
                .put("referee.talvetra.com", new JSONArray()).put("referee_fails", 3)
                .put("ap", new JSONObject().put("port", new JSONArray()));
    }

    private JSONObject log(Req r, Account a) throws JSONException {
        String d = r.get("data");
        data.logs.add(d);
        JSONObject res = new JSONObject();
        if (a != null && d.contains("heartbeat")) {
            a.lastActive = System.currentTimeMillis();
            if (!a.messages.isEmpty()) {
                res.put("msg", a.messages.remove(0));
            }
        }
        return res;
    }

    // ---- login ----

    /** Every crash log file uploaded is kept as a log record, as its text. */
    private JSONObject crashLogs(Req r) throws JSONException {
        for (byte[] file : r.files.values()) {
            data.logs.add(new String(file, StandardCharsets.UTF_8));
        }
        return new JSONObject().put("count", r.files.size());
    }

    /** The update offer for a client whose ua ends with its version code: update 2 when a newer version is out. */
    private JSONObject updateInfo(Req r) throws JSONException {
        String ua = r.get("ua");
        boolean newer = data.updateVersion > version(ua.substring(ua.lastIndexOf('/') + 1));
        return new JSONObject().put("update", newer ? "2" : "1").put("must", data.updateMust ? "2" : "1")
                .put("version", String.valueOf(data.updateVersion)).put("link", newer ? url + "/files/game.apk" : "")
                .put("app_name", "游戏").put("content", new JSONArray().put("版本 " + data.updateVersion));
    }

    private JSONObject loginBefore(Req r) throws JSONException {
        JSONObject info = new JSONObject().put("weibo", new JSONObject().put("app_key", "stub-weibo-key").put("url", "http://127.0.0.1/weibo"))
                .put("wechat", new JSONObject().put("appid", "stub-wechat-appid"));
        return new JSONObject()
                .put("loginTypes", new JSONObject().put("types", new JSONArray(Arrays.asList(6, 3, 4, 1, 8)))
                        .put("priorityTypes", new JSONArray(Arrays.asList(6, 3))).put("isShowBind", true)
                        .put("appIcon", "").put("showMomoFirst", false).put("appName", "游戏").put("info", info))
                .put("domain", new JSONObject().put("domain", "").put("isOpenLocation", true))
                .put("notice", data.noticeType == null ? new JSONObject().put("switch", 1)
                        : new JSONObject().put("switch", 2).put("type", data.noticeType))
                .put("updateInfo", updateInfo(r))
                .put("centerColorScheme", new JSONObject().put("backgroud", "#FFFFFF").put("font", "#333333")
                        .put("button", "#FF7F00").put("scroll", "#CCCCCC"));
    }

    private JSONObject smsCode(Req r) throws JSONException {
        String phone = r.get("mobile");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(40301, "手机号格式不正确");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        data.smsCodes.put(phone, code);
        return new JSONObject();
    }

    private void checkCode(String phone, String code, boolean consume) {
        String sent = data.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(40302, "验证码错误");
        }
        if (consume) {
            data.smsCodes.remove(phone);
        }
    }

    private JSONObject issue(Account a) throws JSONException {
        String token = hex(random(16));
        data.tokens.put(token, a.gameId);
        a.authorized = true;
        a.lastActive = System.currentTimeMillis();
        return new JSONObject().put("token", token);
    }

    private JSONObject guest(Req r) throws JSONException {
        String mid = r.get("mid");
        if (mid.isEmpty()) {
            throw new ApiError(40105, "缺少设备标识");
        }
        String id = data.byMid.get(mid);
        Account a = id != null ? data.accounts.get(id) : data.newAccount(3);
        a.mid = mid;
        data.byMid.put(mid, a.gameId);
        a.name = id != null ? a.name : "游客" + a.gameId;
        return issue(a);
    }

    private JSONObject login(Req r) throws JSONException {
        int type = r.num("type", 0);
        Account a;
        if (type == 6) {
            String phone = r.get("mobile");
            String id = data.byPhone.get(phone);
            if (r.f.containsKey("password")) {
                a = id == null ? null : data.accounts.get(id);
                if (a == null || a.password == null || !a.password.equals(r.get("password"))) {
                    throw new ApiError(40303, "手机号或密码错误");
                }
            } else {
                checkCode(phone, r.get("code"), true);
                a = id != null ? data.accounts.get(id) : data.newAccount(6);
                a.mobile = phone;
                a.bound = true;
                data.byPhone.put(phone, a.gameId);
            }
        } else if (type == 1 || type == 4 || type == 5 || type == 8) {
            // third party: weibo (oauthID + accessToken), momo (token / code), wechat (code)
            String key = type == 1 ? r.get("oauthID") : r.f.containsKey("token") ? r.get("token") : r.get("code");
            if (key.isEmpty()) {
                throw new ApiError(40105, "缺少授权参数");
            }
            String third = type + ":" + key;
            String id = data.byThird.get(third);
            a = id != null ? data.accounts.get(id) : data.newAccount(type == 5 ? 4 : type);
            a.thirdKey = third;
            data.byThird.put(third, a.gameId);
        } else {
            throw new ApiError(40105, "不支持的登录类型");
        }
        return issue(a);
    }

    private JSONObject verify(Req r) throws JSONException {
        String token = r.get("token");
        if (data.revoked.contains(token)) {
            throw new ApiError(21002, "登录已失效，请重新登录");
        }
        String id = data.tokens.get(token);
        if (id == null) {
            throw new ApiError(21001, "token无效");
        }
        Account a = data.accounts.get(id);
        return new JSONObject().put("profile", profile(a, null)).put("vtoken", hmac(token + ":" + id));
    }

    private JSONObject resetPassword(Req r) throws JSONException {
        String phone = r.get("mobile");
        checkCode(phone, r.get("code"), true);
        String id = data.byPhone.get(phone);
        if (id == null) {
            throw new ApiError(40304, "该手机号未注册");
        }
        if (r.get("password").length() < 6) {
            throw new ApiError(40305, "密码至少6位");
        }
        data.accounts.get(id).password = r.get("password");
        return new JSONObject().put("result", true);
    }

    private JSONObject preLogin(Req r) throws JSONException {
        String id = data.byPhone.get(r.get("mobile"));
        Account a = id == null ? null : data.accounts.get(id);
        boolean secure = a != null && a.loginVerify == 2;
        int verifyType = a != null && a.password != null && !secure ? 2 : 1;
        return new JSONObject().put("verifyType", verifyType).put("isSecurity", secure);
    }

    private JSONObject bind(Req r, Account a) throws JSONException {
        String phone = r.get("mobile");
        checkCode(phone, r.get("code"), false); // the SDK sets the password after binding with this same code
        // a phone logs in to the first account bound to it; a guest would log in with the phone, so it shares none, and
        // the others (WeChat, Weibo, Momo) link to it as sub-accounts, one of each login type: the SDK picks one by type
        for (Account o : data.accounts.values()) {
            if (o != a && phone.equals(o.mobile) && (a.from == 3 || o.from == a.from)) {
                throw new ApiError(40306, "该手机号已绑定其他帐号");
            }
        }
        a.mobile = phone;
        a.bound = true;
        data.byPhone.putIfAbsent(phone, a.gameId);
        return new JSONObject().put("passwdExist", a.password != null).put("profile", profile(a, null))
                .put("others", linked(a));
    }

    /** The player's other accounts, those bound to the same phone: each its login type and a token issued for it. */
    private JSONArray linked(Account a) throws JSONException {
        JSONArray others = new JSONArray();
        for (Account o : data.accounts.values()) {
            if (o != a && a.mobile != null && a.mobile.equals(o.mobile)) {
                String token = hex(random(16));
                data.tokens.put(token, o.gameId);
                others.put(new JSONObject().put("token", token).put("from", o.from));
            }
        }
        return others;
    }

    // ---- switches ----

    private JSONObject dropzone(Account a) throws JSONException {
        // each channel on: 1 is off, and the SDK's share panel shows a channel only at 2
        JSONObject share = new JSONObject().put("share_momo", 2).put("share_weibo", 2).put("share_wechat", 2);
        JSONObject info = new JSONObject().put("weibo", new JSONObject().put("app_key", "stub-weibo-key").put("url", "http://127.0.0.1/weibo"))
                .put("wechat", new JSONObject().put("appid", "stub-wechat-appid"));
        return new JSONObject().put("share_info", new JSONObject().put("share", share).put("info", info))
                .put("switch", "2").put("msg_tips", a.messages.isEmpty() ? "1" : "2").put("feedback_tips", a.feedbackReplied ? "2" : "1")
                .put("msg", a.messages.isEmpty() ? "" : a.messages.get(0));
    }

    private JSONObject gameAd(Req r) throws JSONException {
        app(r);
        long since;
        try {
            since = Long.parseLong(r.get("ifModifiedSince").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        JSONObject res = new JSONObject();
        if (since != data.adsModified) {
            Object[] d = data.ad;
            JSONObject ad = new JSONObject().put("pos", d[0]).put("id", String.valueOf(d[0])).put("type", d[1])
                    .put("target_url", url + "/ad/" + d[0]).put("starttime", d[2]).put("endtime", d[3])
                    .put("startdate", "2000-01-01").put("enddate", "2099-12-31").put("interval", d[4]).put("frequency", d[5]);
            res.put("last_modified", String.valueOf(data.adsModified)).put("items", new JSONArray().put(ad));
        }
        return res;
    }

    private JSONObject center(Account a) throws JSONException {
        return new JSONObject().put("edit", 1).put("discuss", 1).put("bigr", 0).put("others", linked(a));
    }

    private JSONObject updateCheck(Req r) throws Exception {
        JSONObject res = new JSONObject().put("download_url", "");
        if (version(data.rankVersion) > version(r.get("luaFileVersion"))) {
            byte[] head = Arrays.copyOf(data.rankScript, Math.min(20480, data.rankScript.length));
            String md5 = hex(MessageDigest.getInstance("MD5").digest(head));
            res.put("download_url", url + "/lua/rank.zip").put("md5", data.rankMd5Good ? md5 : new StringBuilder(md5).reverse().toString())
                    .put("version", data.rankVersion);
        }
        return res;
    }

    private static double version(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- profiles ----

    /** A profile {P}, or {U} when seen by viewer (relation, is_auth, distance, ext). */
    private JSONObject profile(Account a, Account viewer) throws JSONException {
        JSONObject p = new JSONObject().put("game_id", a.gameId).put("name", a.name).put("gender", a.gender)
                .put("avatar", a.avatar).put("age", age(a.birthday)).put("sign", a.sign)
                .put("constellation", constellation(a.birthday)).put("birthday", a.birthday).put("city", a.city)
                .put("big_r", false).put("create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.createTime * 1000)))
                .put("from", a.from).put("bind_account", a.bound).put("vip", 0).put("vip_level", 0);
        if (viewer != null) {
            boolean out = viewer.follows.contains(a.gameId), in = a.follows.contains(viewer.gameId);
            p.put("relation", a == viewer ? "self" : out && in ? "both" : out ? "follow" : in ? "fans" : "none");
            p.put("is_auth", a.authorized ? 1 : 0);
            p.put("distance", distanceText(viewer, a));
            JSONObject ext = new JSONObject();
            if (!a.ext.isEmpty()) {
                ext.put("ext", a.ext);
            }
            p.put("ext", ext);
        }
        return p;
    }

    private static int age(String birthday) {
        if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        String[] ymd = birthday.split("-");
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        int md = Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2]);
        return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md ? age - 1 : age;
    }

    /** 1 Aries … 12 Pisces, 0 unknown. */
    private static int constellation(String birthday) {
        if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return 0;
        }
        String[] ymd = birthday.split("-");
        int md = Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2]);
        int[] starts = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219};
        for (int i = 11; i >= 0; i--) {
            int next = starts[(i + 1) % 12];
            boolean in = starts[i] < next ? md >= starts[i] && md < next : md >= starts[i] || md < next;
            if (in) {
                return i + 1;
            }
        }
        return 0;
    }

    private Object other(Req r, Account me) throws JSONException {
        Account a = data.accounts.get(r.get("gameID"));
        return a == null ? new JSONObject() : profile(a, me);
    }

    /** The known accounts of the request's gameIDs, a JSON array. */
    private List<Account> accountsOf(Req r) {
        JSONArray ids;
        try {
            ids = new JSONArray(r.get("gameIDs"));
        } catch (JSONException e) {
            throw new ApiError(40105, "gameIDs格式不正确");
        }
        List<Account> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Account a = data.accounts.get(ids.optString(i));
            if (a != null) {
                found.add(a);
            }
        }
        return found;
    }

    private JSONObject others(Req r, Account me) throws JSONException {
        JSONArray result = new JSONArray();
        for (Account a : accountsOf(r)) {
            result.put(profile(a, me));
        }
        return new JSONObject().put("result", result);
    }

    private JSONObject updateProfile(Req r, Account a) throws JSONException {
        JSONObject d;
        try {
            d = new JSONObject(r.get("data"));
        } catch (JSONException e) {
            throw new ApiError(40105, "data格式不正确");
        }
        String name = d.optString("name", a.name).trim();
        if (name.isEmpty() || name.length() > 16) {
            throw new ApiError(40307, "昵称长度应为1到16个字");
        }
        a.name = name;
        String gender = d.optString("gender", a.gender);
        if (!gender.equals(a.gender) && a.genderEdited) {
            throw new ApiError(40308, "性别只能修改一次");
        }
        a.genderEdited |= !gender.equals(a.gender) && !a.gender.isEmpty();
        a.gender = gender;
        a.birthday = d.optString("birthday", a.birthday);
        byte[] photo = r.files.get("file_upload");
        if (photo != null) {
            a.avatar = store(photo);
        } else if (d.has("avatar")) {
            a.avatar = d.optString("avatar");
        }
        return new JSONObject().put("result", true).put("profile", profile(a, null));
    }

    private String store(byte[] bytes) {
        String name = (data.nextFile++) + ".jpg";
        data.files.put(name, bytes);
        return url + "/files/" + name;
    }

    private JSONObject mobile(Account a) throws JSONException {
        return new JSONObject().put("result", nz(a.mobile)).put("chg_device_sms", a.loginVerify);
    }

    private JSONObject avatars() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            list.put(url + "/files/avatar" + i + ".png");
        }
        return new JSONObject().put("result", list);
    }

    /** A 1x1 PNG in a colour told by n. */
    private static byte[] png(int n) {
        byte[] rgb = {(byte) (60 * n), (byte) (200 - 40 * n), (byte) 160};
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat);
            z.write(new byte[]{0, rgb[0], rgb[1], rgb[2]});
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private JSONObject setting(Req r, Account a) throws JSONException {
        if (!"102".equals(r.get("field"))) {
            throw new ApiError(40105, "不支持的设置项");
        }
        if (a.mobile == null) {
            throw new ApiError(40309, "请先绑定手机号");
        }
        a.loginVerify = r.num("value", 1) == 2 ? 2 : 1;
        return new JSONObject().put("result", true);
    }

    private JSONObject extList(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : r.get("gameIDs").split(",")) {
            Account a = data.accounts.get(id.trim());
            if (a != null) {
                list.put(new JSONObject().put("game_id", a.gameId).put("ext", a.ext));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("list", list));
    }

    private JSONObject records(Req r, Account a) throws JSONException {
        List<Order> mine = new ArrayList<>();
        for (Order o : data.orders.values()) {
            if (o.gameId.equals(a.gameId)) {
                mine.add(0, o);
            }
        }
        int page = Math.max(r.num("page", 1), 1) - 1, size = 20; // the SDK counts pages from 1
        JSONArray list = new JSONArray();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = page * size; i < Math.min(mine.size(), page * size + size); i++) {
            Order o = mine.get(i);
            list.put(new JSONObject().put("product_name", o.name).put("productid", o.productId).put("total_fee", o.price)
                    .put("status", "paid".equals(o.status) ? "1" : "0").put("user_trade_no", o.tradeNo).put("trade_time", fmt.format(new Date(o.time))));
        }
        return new JSONObject().put("record", list).put("count", mine.size());
    }

    // ---- friends, groups, location ----

    private JSONObject friends(Req r, Account a) throws JSONException {
        int type = r.num("type", 0);
        JSONArray list = new JSONArray();
        for (String id : a.follows) {
            Account f = data.accounts.get(id);
            if (f != null && f.follows.contains(a.gameId) && (type == 0 || (type == 1) == f.authorized)) {
                list.put(profile(f, a));
            }
        }
        return new JSONObject().put("friends", list).put("total", list.length());
    }

    private JSONObject apply(Req r, Account a) throws JSONException {
        Account to = data.account(r.get("remoteID"));
        if (to == a) {
            throw new ApiError(40310, "不能添加自己为好友");
        }
        a.follows.add(to.gameId);
        to.messages.add(a.name + " 请求加你为好友");
        return new JSONObject();
    }

    private Group group(String gid) {
        Group g = data.groups.get(gid);
        if (g == null) {
            throw new ApiError(40404, "群组不存在");
        }
        return g;
    }

    private JSONObject groups(Account a) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group g : data.groups.values()) {
            if (g.members.contains(a.gameId)) {
                list.put(new JSONObject().put("gid", g.gid).put("name", g.name).put("sign", g.sign)
                        .put("level", Math.min(5, 1 + g.members.size() / 10)).put("createTime", g.createTime)
                        .put("owner", g.owner).put("memberCount", g.members.size()).put("photos", new JSONArray()));
            }
        }
        return new JSONObject().put("groups", list);
    }

    private void locate(Req r, Account a) {
        Double lat = r.dbl("lat"), lng = r.dbl("lng");
        if (lat != null && lng != null) {
            a.lat = lat;
            a.lng = lng;
        }
        if (!r.get("gender").isEmpty() && a.gender.isEmpty()) {
            a.gender = r.get("gender");
        }
    }

    /** Metres between two players, or -1 when one has no position. */
    private static double distance(Account a, Account b) {
        if (a.lat == null || b.lat == null) {
            return -1;
        }
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static String distanceText(Account viewer, Account a) {
        double d = distance(viewer, a);
        return d < 0 ? "-1" : String.valueOf(Math.round(d));
    }

    private JSONObject nearby(Req r, Account a) throws JSONException {
        locate(r, a);
        String gender = r.get("gender");
        long since = System.currentTimeMillis() - r.num("activeTime", 3) * 86400000L;
        List<Account> found = new ArrayList<>();
        for (Account o : data.accounts.values()) {
            if (o != a && o.lat != null && (gender.isEmpty() || gender.equals(o.gender))
                    && (!o.authorized || o.lastActive >= since)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingDouble(o -> distance(a, o) < 0 ? Double.MAX_VALUE : distance(a, o)));
        int index = Math.max(r.num("index", 0), 0), count = r.num("count", 20);
        JSONArray players = new JSONArray();
        for (int i = index; i < Math.min(found.size(), index + count); i++) {
            players.put(profile(found.get(i), a));
        }
        return new JSONObject().put("players", players);
    }

    private JSONObject upload(Req r) throws JSONException {
        byte[] image = r.files.get("file_upload");
        if (image != null) {
            return new JSONObject().put("url", store(image));
        }
        if (r.get("file_url").isEmpty()) {
            throw new ApiError(40105, "缺少图片");
        }
        return new JSONObject().put("url", r.get("file_url"));
    }

    private JSONObject feedback(Req r) throws JSONException {
        if (r.get("desc").trim().isEmpty()) {
            throw new ApiError(40311, "反馈内容不能为空");
        }
        Account a = r.f.containsKey("token") ? user(r) : null;
        if (a == null) {
            app(r);
        }
        Map<String, String> fb = new LinkedHashMap<>();
        for (String k : new String[]{"desc", "type", "roleId", "roleName", "level"}) {
            fb.put(k, r.get(k));
        }
        fb.put("game_id", a == null ? "" : a.gameId);
        data.feedback.add(fb);
        return new JSONObject();
    }

    private JSONObject faq() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] q : data.faq) {
            list.put(new JSONObject().put("id", q[0]).put("tag", q[1]).put("title", q[2]));
        }
        return new JSONObject().put("result", list);
    }

    // ---- ranks and scores ----

    /** Area of a position: one cell of a one-degree grid. */
    private static int areaId(Account a) {
        return a.lat == null ? 0 : (int) (Math.floor(a.lat) + 90) * 1000 + (int) (Math.floor(a.lng) + 180);
    }

    private JSONObject rank(Req r, Account me, String board) throws JSONException {
        locate(r, me);
        String type = r.get("scoreType");
        List<Account> players = new ArrayList<>();
        for (Account o : data.accounts.values()) {
            boolean in;
            switch (board) {
                case "nearby": in = o == me || (o.lat != null && distance(me, o) >= 0 && distance(me, o) <= 50000); break;
                case "area": in = o == me || (o.lat != null && areaId(o) == areaId(me)); break;
                case "friend": in = o == me || (me.follows.contains(o.gameId) && o.follows.contains(me.gameId)); break;
                default: in = true;
            }
            if (in && o.scores.containsKey(type)) {
                players.add(o);
            }
        }
        players.sort((x, y) -> Double.compare(y.scores.get(type), x.scores.get(type)));
        int count = r.num("count", 20);
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(count, players.size()); i++) {
            list.put(profile(players.get(i), me).put("score", fmt(players.get(i).scores.get(type))));
        }
        JSONObject res = new JSONObject().put("list", list).put("total", players.size())
                .put("rank", players.indexOf(me) + 1).put("score", me.scores.containsKey(type) ? me.scores.get(type) : 0);
        if (board.equals("area")) {
            res.put("areaid", areaId(me)).put("area_name", me.lat == null ? ""
                    : String.format("%s%d°,%s%d°", me.lat < 0 ? "S" : "N", (int) Math.abs(Math.floor(me.lat)),
                    me.lng < 0 ? "W" : "E", (int) Math.abs(Math.floor(me.lng))));
        }
        return res;
    }

    private static String fmt(double score) {
        return score == Math.rint(score) ? String.valueOf((long) score) : String.valueOf(score);
    }

    private JSONObject scores(Account a, String types) throws JSONException {
        JSONObject res = new JSONObject();
        for (String t : types.split(",")) {
            if (!t.trim().isEmpty()) {
                Double s = a.scores.get(t.trim());
                res.put(t.trim(), s == null ? "0" : fmt(s));
            }
        }
        return res;
    }

    private JSONObject scoresOfMany(Req r) throws JSONException {
        JSONArray result = new JSONArray();
        for (Account a : accountsOf(r)) {
            result.put(scores(a, r.get("scoreType")).put("game_id", a.gameId));
        }
        return new JSONObject().put("result", result);
    }

    // ---- payment: the server prices and signs orders; carrier payment stays unpaid unless a test allows it ----

    private Object[] product(String productId) {
        Object[] p = data.products.get(productId);
        if (p == null) {
            throw new ApiError(40401, "商品不存在");
        }
        return p;
    }

    private JSONObject quickPay(Req r, Account a) throws JSONException {
        Object[] p = product(r.get("productID"));
        boolean carrier = !r.get("operator").isEmpty();
        return new JSONObject().put("product", new JSONObject().put("name", p[0]).put("productID", r.get("productID")))
                .put("payment", new JSONObject().put("switch", carrier ? 2 : 1).put("redirect_to_common_pay_switch", 2));
    }

    /** A new order for the product: its server trade number, price per channel code and the recommended channel. */
    private JSONObject productInfo(Req r, Account a) throws JSONException {
        String pid = r.get("productID");
        Object[] p = product(pid);
        Order o = new Order();
        o.tradeNo = "T" + System.currentTimeMillis() + (data.nextOrder++);
        o.appTradeNo = r.get("app_trade_no");
        o.productId = pid;
        o.name = (String) p[0];
        o.price = (Double) p[1];
        o.gameId = a.gameId;
        data.orders.put(o.tradeNo, o);
        JSONObject fees = new JSONObject();
        int[] offered = p.length > 2 && ((int[]) p[2]).length > 0 ? (int[]) p[2] : new int[]{1, 598, 91012, 4132, 31030, 214888};
        for (int code : offered) {
            fees.put(String.valueOf(code), o.price);
        }
        return new JSONObject().put("trade_no", o.tradeNo)
                .put("product", new JSONObject().put("productID", pid).put("name", o.name).put("price", o.price)
                        .put("fees", fees).put("pay_url", url + "/pay/web"))
                .put("payer", new JSONObject().put("recommand", "alipay").put("pay_mode", a.from == 3 ? 2 : 1));
    }

    /** Signs an order for one channel (alipay, unionpay, yoyipay, hpay); the signature is the server's own. */
    private JSONObject sign(Req r, Account a) throws JSONException {
        Order o = order(r, a);
        String channel = r.get("channel");
        o.channel = channel;
        o.status = "signed";
        String fee = String.format("%.2f", o.price);
        String order = "out_trade_no=" + o.tradeNo + "&subject=" + o.name + "&total_fee=" + fee;
        JSONObject res = new JSONObject().put("trade_no", o.tradeNo).put("app_trade_no", o.appTradeNo)
                .put("amount", o.price).put("subject", order + "&sign=" + hmac(order)).put("signature", o.appTradeNo)
                .put("notify_url", o.tradeNo).put("product_title", o.name).put("product_desc", o.name);
        if (channel.equals("unionpay")) {
            res.put("tn", o.tradeNo);
        } else if (channel.equals("yoyipay") || channel.equals("hpay")) {
            String content = "PAY " + o.tradeNo + " " + fee;
            res.put("phone_number", "10690000").put("service_number", "10690000").put("sms_count", 1)
                    .put("sms_content", java.util.Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
            o.phone = r.get("phone").isEmpty() ? a.mobile : r.get("phone");
            if (o.phone != null) {
                data.smsCodes.put(o.phone, String.format("%06d", new SecureRandom().nextInt(1000000)));
            }
        }
        return res;
    }

    /** The web pay page of the user's order for the product; no web payment here, so its button reports unpaid. */
    private String webPay(Req r, Account a) {
        Order found = null;
        for (Order o : data.orders.values()) {
            if (o.gameId.equals(a.gameId) && o.productId.equals(r.get("productid")) && r.get("app_trade_no").equals(nz(o.appTradeNo))) {
                found = o;
            }
        }
        if (found == null) {
            throw new ApiError(40402, "订单不存在");
        }
        found.channel = "web";
        return "<html><body><h3>" + found.name + " ¥" + String.format("%.2f", found.price) + "</h3><p>网页支付不可用，未支付</p>"
                + "<button onclick='aobj.momoSdkAlipayCallback(\"{\\\"result\\\":\\\"fail\\\"}\")'>返回</button></body></html>";
    }

    /** Carrier (SMS code) payment of a signed order. */
    private JSONObject carrierPay(Req r, Account a) throws JSONException {
        Order o = order(r, a);
        if (o.phone != null) {
            checkCode(o.phone, r.get("code"), true);
        }
        if (!data.carrierPays) {
            throw new ApiError(40320, "支付未完成");
        }
        o.status = "paid";
        return new JSONObject().put("trade_no", o.tradeNo).put("status", o.status);
    }

    private Order order(Req r, Account a) {
        Order o = data.orders.get(r.get("trade_no"));
        if (o == null || !o.gameId.equals(a.gameId)) {
            throw new ApiError(40402, "订单不存在");
        }
        return o;
    }

    // ---- helpers ----

    private static final byte[] SECRET = random(32);

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    private static String hmac(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(SECRET, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
