package com.talvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKGameEx;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKQuestion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.widget.HandyButton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Game;
import stubserver.SdkServer;

/** The player-data jobs, each from the game's start with a guest logged in through the SDK's login screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataJobsTest {

    private Game g;
    private String me;

    @Before
    public void loginAsGuest() throws Exception {
        SdkServer.reset();
        g = new Game(null).start();
        MDKMomo.defaultMDKMomo().deleteToken(); // no login left from an earlier test in this VM
        g.run("SDK = 'com/talvetra/SdkAdapter'\n"
                + "function call(m, a, s) local ok, r = luaj.callStaticMethod(SDK, m, a, s) assert(ok, m) return r end\n"
                + "call('registerHandler', {function(s) end}, '(I)V')\n"
                + "call('login', {}, '()V')");
        until(() -> button(g.top().getWindow().getDecorView(), 3) != null);
        button(g.top().getWindow().getDecorView(), 3).performClick(); // the guest button has no id
        g.tap("btn_enter_game");
        JSONObject login = event("eEventLogin");
        assertEquals(0, login.getInt("ret"));
        me = login.getJSONObject("data").getString("userID");
    }

    // ---- helpers ----

    private static HandyButton button(View v, int type) {
        if (v instanceof HandyButton && ((HandyButton) v).getType() == type) {
            return (HandyButton) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HandyButton b = button(((ViewGroup) v).getChildAt(i), type);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            g.waitFor(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next event of that type to reach Lua, waiting up to 5 s. */
    private JSONObject event(String type) throws Exception {
        for (int i = 0; i < 250; i++) {
            synchronized (g.strings) {
                for (String s : g.strings) {
                    if (s.startsWith("{") && new JSONObject(s).optString("type").equals(type)) {
                        g.strings.remove(s);
                        return new JSONObject(s);
                    }
                }
            }
            g.waitFor(20);
        }
        throw new AssertionError("no " + type + " in " + g.strings);
    }

    /** A callback that keeps what it gets. */
    static class Got<T> implements HttpCallBack<T> {
        volatile boolean done;
        volatile T data;
        volatile int code;

        public void doSucess(T data, String... response) {
            this.data = data;
            done = true;
        }

        public void doFailure(Exception e, int code) {
            this.code = code;
            done = true;
        }

        public void doCancel() {
            code = -1;
            done = true;
        }
    }

    private <T> Got<T> await(Got<T> got) {
        for (int i = 0; i < 600 && !got.done; i++) {
            g.waitFor(20);
        }
        assertTrue("no answer", got.done);
        return got;
    }

    private Activity game() {
        return g.top();
    }

    private static void deviceAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private String log(String type) {
        for (int i = 0; i < 250; i++) {
            for (String s : SdkServer.logs()) {
                if (s.contains("\"" + type + "\"")) {
                    return s;
                }
            }
            g.waitFor(20);
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void registrationReportsTheLaunch() throws Exception {
        String launch = log("launch");
        assertNotNull(SdkServer.logs().toString(), launch);
        assertEquals(1, new JSONObject(launch).getInt("is_first"));
    }

    @Test
    public void profileOfOnePlayer() throws Exception {
        String other = SdkServer.addPlayer("阿土", "F", 31.2, 121.4);
        g.run("call('getUserInfo', {'" + other + "', 1}, '(Ljava/lang/String;I)V')");
        JSONObject e = event("eEventUserInfo");
        assertEquals(0, e.getInt("ret"));
        assertEquals("阿土", e.getJSONObject("data").getString("name"));
        assertEquals("F", e.getJSONObject("data").getString("sex"));
    }

    @Test
    public void unknownPlayerGivesAFailedProfileEvent() throws Exception {
        g.run("call('getUserInfo', {'99999', 1}, '(Ljava/lang/String;I)V')");
        JSONObject e = event("eEventUserInfo");
        assertEquals(1, e.getInt("ret"));
        assertEquals("", e.getString("data"));
    }

    @Test
    public void profilesOfSeveralPlayers() throws Exception {
        String a = SdkServer.addPlayer("甲", "M", null, null);
        String b = SdkServer.addPlayer("乙", "F", null, null);
        g.run("call('getUserInfo', {'[\"" + a + "\",\"" + b + "\",\"999\"]', 3}, '(Ljava/lang/String;I)V')");
        JSONArray list = event("eEventUserInfo").getJSONObject("data").getJSONArray("userList");
        assertEquals(2, list.length());
        assertEquals("甲", list.getJSONObject(0).getString("name"));
        assertEquals(b, list.getJSONObject(1).getString("userID"));
    }

    @Test
    public void malformedArrayOfPlayersSendsNoEvent() throws Exception {
        g.run("call('getUserInfo', {'[\"10002\",', 2}, '(Ljava/lang/String;I)V')");
        g.waitFor(500);
        assertFalse(g.strings.toString(), g.strings.toString().contains("eEventUserInfo"));
    }

    @Test
    public void nearbyPlayers() throws Exception {
        SdkServer.addPlayer("近", "F", 31.20, 121.40);
        SdkServer.addPlayer("无位置", "M", null, null);
        g.run("call('getNearbyPlayerList', {}, '()V')");
        JSONObject e = event("eEventNearbyUserInfo");
        assertEquals(0, e.getInt("ret"));
        JSONArray list = e.getJSONObject("data").getJSONArray("userList");
        assertEquals(1, list.length());
        assertEquals("近", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void nearbyPlayersFromTheDevicePosition() throws Exception {
        SdkServer.addPlayer("远", "F", 39.90, 116.40);
        SdkServer.addPlayer("近", "F", 31.21, 121.41);
        deviceAt(31.20, 121.40);
        Got<List<MDKUser>> got = new Got<>();
        new MDKInfo().getNearbyPlayerList(game(), got, MDKSexType.Female, MDKTimeType.DAY_3, true, 0, 10);
        List<MDKUser> list = await(got).data;
        assertEquals(2, list.size());
        assertEquals("近", list.get(0).getName());
        assertTrue(list.get(0).getDistance(), Double.parseDouble(list.get(0).getDistance()) < 2000);
    }

    @Test
    public void friendListPerAuthType() throws Exception {
        String never = SdkServer.addPlayer("没玩过", "M", null, null);
        SdkServer.makeFriends(me, never);
        g.run("call('getFriendList', {2}, '(I)V')");
        JSONArray unauthorized = event("eEventFriendList").getJSONObject("data").getJSONArray("userList");
        assertEquals(1, unauthorized.length());
        assertEquals(never, unauthorized.getJSONObject(0).getString("userID"));
        g.run("call('getFriendList', {1}, '(I)V')");
        assertEquals(0, event("eEventFriendList").getJSONObject("data").getJSONArray("userList").length());
    }

    @Test
    public void friendRequest() throws Exception {
        String other = SdkServer.addPlayer("乙", "F", null, null);
        g.run("call('applyFriend', {'" + other + "'}, '(Ljava/lang/String;)V')");
        assertEquals(0, event("eEventApplyFriend").getInt("ret"));
        g.run("call('applyFriend', {'" + me + "'}, '(Ljava/lang/String;)V')");
        assertEquals(1, event("eEventApplyFriend").getInt("ret"));
    }

    @Test
    public void groupList() throws Exception {
        String other = SdkServer.addPlayer("乙", "F", null, null);
        SdkServer.addGroup(other, "公会", me);
        SdkServer.addGroup(other, "别的");
        Got<List<MDKGroup>> got = new Got<>();
        new MDKInfo().getGroupList(game(), got);
        List<MDKGroup> groups = await(got).data;
        assertEquals(1, groups.size());
        assertEquals("公会", groups.get(0).getGroupName());
        assertEquals(2, groups.get(0).getMemberCount());
    }

    @Test
    public void groupInfoHasNoRequestAndFailsInsteadOfAnsweringNull() throws Exception {
        Got<MDKGroup> got = new Got<>();
        new MDKInfo().getGroupInfo(game(), got, "1");
        assertEquals(MDKError.CLIENT_OTHER, await(got).code);
    }

    @Test
    public void playerDataGoesWithFeedback() throws Exception {
        g.run("call('sdkSubmitPlayerDataWithDic', {'{\"_id\":\"enterServer\",\"roleId\":\"77\",\"roleName\":\"剑客\","
                + "\"roleLevel\":\"12\",\"zoneId\":\"1\",\"zoneName\":\"一区\",\"balance\":\"5\",\"vip\":\"2\",\"partyName\":\"\"}'},"
                + " '(Ljava/lang/String;)V')");
        JSONObject info = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertEquals("无帮派", info.getString("partyName"));
        Got<Object> got = new Got<>();
        new MDKOperate().feedback(game(), got, "卡住了", 2);
        assertEquals(0, await(got).code);
        Map<String, String> fb = SdkServer.feedback().get(0);
        assertEquals("77", fb.get("roleId"));
        assertEquals("12", fb.get("level"));
        assertEquals(me, fb.get("game_id"));
    }

    @Test
    public void playerDataWithAMissingKeyIsNotKept() throws Exception {
        String before = MDKMomo.defaultMDKMomo().getPlayerInfo();
        g.run("call('sdkSubmitPlayerDataWithDic', {'{\"_id\":\"levelUp\",\"roleId\":\"88\",\"roleName\":\"法师\"}'},"
                + " '(Ljava/lang/String;)V')");
        assertEquals(before, MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertFalse(before.contains("法师"));
    }

    @Test
    public void decimalNumbersOfPlayerDataAreKeptWhole() throws Exception {
        g.run("call('sdkSubmitPlayerDataWithDic', {'{\"_id\":\"levelUp\",\"roleId\":\"77\",\"roleName\":\"剑客\","
                + "\"roleLevel\":\"12.0\",\"zoneId\":\"1\",\"zoneName\":\"一区\",\"balance\":\"5.5\",\"vip\":\"2.0\",\"partyName\":\"\"}'},"
                + " '(Ljava/lang/String;)V')");
        JSONObject info = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertEquals(12, info.getInt("roleLevel"));
        assertEquals(5, info.getInt("balance"));
        assertEquals(2, info.getInt("vip"));
    }

    @Test
    public void resourcesLoadedIsReported() throws Exception {
        g.run("call('resourceLoaded', {}, '()V')");
        assertNotNull(SdkServer.logs().toString(), log("load"));
    }

    @Test
    public void faqList() throws Exception {
        Got<List<MDKQuestion>> got = new Got<>();
        new MDKOperate().getQustion(game(), got);
        List<MDKQuestion> questions = await(got).data;
        assertEquals(3, questions.size());
        assertEquals("充值", questions.get(1).getTag());
    }

    @Test
    public void gameExtensionData() throws Exception {
        Got<Object> update = new Got<>();
        new MDKGameEx().updatePersonalGameEx(game(), update, "{\"pet\":3}");
        assertEquals(0, await(update).code);
        Got<Map<String, String>> list = new Got<>();
        new MDKGameEx().getGameExList(game(), list, new String[]{me, "999"});
        assertEquals("{\"pet\":3}", await(list).data.get(me));
        assertEquals(1, list.data.size());
    }

    /** The job's own scheduled task (its timer runs it once a minute, or every ten minutes), run now. */
    private static Runnable scheduled(Object manager, String field) throws Exception {
        java.lang.reflect.Field f = manager.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Runnable) f.get(manager);
    }

    @Test
    public void heartbeatShowsTheServersMessage() throws Exception {
        SdkServer.sendMessage(me, "有新消息");
        Thread beat = new Thread(scheduled(HeartBeatManager.defaultHeartBeatManager(), "heartBeatRunnable"));
        beat.start();
        until(() -> !beat.isAlive() && g.find("txt_welcome") != null);
        assertEquals("有新消息", ((TextView) g.find("txt_welcome")).getText().toString());
        assertNotNull(log("heartbeat"));
    }

    @Test
    public void locationIsReported() throws Exception {
        String other = SdkServer.addPlayer("邻居", "F", 31.21, 121.41);
        deviceAt(31.20, 121.40);
        Thread loc = new Thread(scheduled(LocationManager.defaultLocationManager(game()), "autoLocTask"));
        loc.start();
        until(() -> !loc.isAlive());
        g.run("call('getUserInfo', {'" + other + "', 1}, '(Ljava/lang/String;I)V')");
        double distance = event("eEventUserInfo").getJSONObject("data").getDouble("distance");
        assertTrue(String.valueOf(distance), distance > 0 && distance < 2000);
    }

    @Test
    public void serverEndedLoginLogsOut() throws Exception {
        SdkServer.endLogins(me);
        g.run("call('getFriendList', {0}, '(I)V')");
        assertEquals(1, event("eEventLogout").getInt("ret"));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
    }

    // ---- the HTTP layer's error model ----

    /** The code getGameExList reports when the server answers with this status and body; status 0: nothing listens. */
    private int codeWhenServerAnswers(int status, String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String sdk = System.getProperty("sdk.server");
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        if (status == 0) {
            server.stop(0);
        }
        try {
            Got<Map<String, String>> got = new Got<>();
            new MDKGameEx().getGameExList(game(), got, new String[]{me});
            return await(got).code;
        } finally {
            System.setProperty("sdk.server", sdk);
            server.stop(0);
        }
    }

    @Test
    public void httpErrorsReachTheCallerAsCodes() throws Exception {
        assertEquals(40555, codeWhenServerAnswers(200, "{\"error\":{\"code\":40555,\"message\":\"维护中\"}}"));
        assertEquals(40104, codeWhenServerAnswers(200, "<html>维护中</html>"));
        assertEquals(40200, codeWhenServerAnswers(404, "not found"));
        assertEquals(40107, codeWhenServerAnswers(502, "bad gateway"));
        assertEquals(40107, codeWhenServerAnswers(0, ""));
    }

    @Test
    public void afterLogoutOnlyFeedbackStillGoes() throws Exception {
        MDKMomo.defaultMDKMomo().logout(game());
        assertEquals(1, event("eEventLogout").getInt("ret"));
        Got<Object> ext = new Got<>();
        new MDKGameEx().updatePersonalGameEx(game(), ext, "x");
        assertEquals(40102, await(ext).code);
        Got<Object> feedback = new Got<>();
        new MDKOperate().feedback(game(), feedback, "登录不了", 1);
        assertEquals(0, await(feedback).code);
        assertEquals("", SdkServer.feedback().get(0).get("game_id"));
    }

    @Test
    public void playerDataIsNormalisedForFeedback() throws Exception {
        g.run("call('sdkSubmitPlayerDataWithDic', {'{\"_id\":\"createRole\",\"roleId\":\"r-1\",\"roleName\":\"剑客\","
                + "\"roleLevel\":\"0\",\"zoneId\":\"\",\"zoneName\":\"\",\"balance\":\"\",\"vip\":\"\",\"partyName\":\"\"}'},"
                + " '(Ljava/lang/String;)V')");
        JSONObject info = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertEquals("all_1", info.getString("zoneId"));
        assertEquals(1, info.getInt("vip"));
        Got<Object> got = new Got<>();
        new MDKOperate().feedback(game(), got, "卡住了", 2);
        await(got);
        assertEquals("", SdkServer.feedback().get(0).get("roleId"));
        assertEquals("1", SdkServer.feedback().get(0).get("level"));
    }

    @Test
    public void guestLogsInAgainAfterTheServerEndedItsLogin() throws Exception {
        SdkServer.endLogins(me);
        g.run("call('getNearbyPlayerList', {}, '()V')");
        event("eEventLogout");
        g.run("call('login', {}, '()V')");
        until(() -> button(g.top().getWindow().getDecorView(), 3) != null);
        button(g.top().getWindow().getDecorView(), 3).performClick();
        g.tap("btn_enter_game");
        JSONObject login = event("eEventLogin");
        assertEquals(0, login.getInt("ret"));
        assertEquals(me, login.getJSONObject("data").getString("userID"));
    }
}
