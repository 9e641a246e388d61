package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.baidu.location.LocationClient;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import runner.Game;
import stubserver.SdkServer;

/** Leaderboards and scores (MDKRank, the SDK's public calls), after a login from the start. */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest {

    public static final String SDK = "com/talvetra/SdkAdapter";

    Game g;
    String me;

    @Before
    public void setUp() throws Exception {
        SdkServer.reset();
        LocationClient.setTestLocation(39.9, 116.4, 30f);
        g = new Game(null).start();
        // no script fetched by an earlier test
        new File(FileUtils.getExternalFileDir(), "YOUR_APP_ID/rank.zip").delete();
        me = login(g, "13800000001");
    }

    @After
    public void logOut() {
        g.run("luaj.callStaticMethod('" + SDK + "','logout',{},'()V')");
    }

    /** Logs in by phone and SMS code, as a player does; returns the game id that reached Lua. */
    public static String login(Game g, String phone) throws Exception {
        if (MDKMomo.defaultMDKMomo().isAuthorized()) { // the last player is still logged in
            g.run("luaj.callStaticMethod('" + SDK + "','logout',{},'()V')");
        }
        g.run("luaj.callStaticMethod('" + SDK + "','registerHandler',{function(s) end},'(I)V')");
        g.run("luaj.callStaticMethod('" + SDK + "','login',{},'()V')");
        for (int i = 0; i < 50 && g.find("phone") == null; i++) {
            g.waitFor(200);
        }
        g.type("phone", phone);
        g.tap("btn_enter_game");
        g.waitFor(500);
        g.tap("tv_get_code");
        g.waitFor(500);
        g.type("code", SdkServer.lastSmsCode(phone));
        g.tap("btn_enter_game");
        g.waitFor(1500);
        for (String s : g.strings) {
            if (s.contains("eEventLogin")) {
                return new JSONObject(s).getJSONObject("data").getString("userID");
            }
        }
        throw new AssertionError("no login: " + g.strings);
    }

    /** A callback whose answer a test waits for. */
    static class Answer<T> implements HttpCallBack<T> {
        final List<Object> got = new ArrayList<Object>();

        public void doSucess(T data, String... response) {
            got.add(data);
        }

        public void doFailure(Exception e, int code) {
            got.add(code);
        }

        public void doCancel() {
            got.add("cancel");
        }

        Object await(Game g) {
            for (int i = 0; i < 100 && got.isEmpty(); i++) {
                g.waitFor(100);
            }
            assertEquals(1, got.size());
            return got.get(0);
        }
    }

    Activity act() {
        return g.top();
    }

    static List<String> names(MDKRankList list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.get(i).getName() + "=" + list.get(i).getScore());
        }
        return out;
    }

    MDKRankList board(String which) throws Exception {
        Answer<MDKRankList> a = new Answer<MDKRankList>();
        MDKRank rank = new MDKRank();
        switch (which) {
            case "nearby": rank.getNearbyRankList(act(), a, 1, true, 10); break;
            case "area": rank.getAreaRankList(act(), a, 1, true, 10); break;
            case "friend": rank.getFriendRankList(act(), a, 1, 10); break;
            default: rank.getWorldRankList(act(), a, 1, 10);
        }
        Object r = a.await(g);
        assertTrue("board " + which + " answered " + r, r instanceof MDKRankList);
        return (MDKRankList) r;
    }

    @Test
    public void nearbyBoardRunsTheRankScript() throws Exception {
        String near = SdkServer.addPlayer("近邻", "F", 39.91, 116.41);
        SdkServer.addPlayer("远方", "M", 31.2, 121.5);
        SdkServer.setScore(near, "1", 90);
        SdkServer.setScore(me, "1", 50);
        MDKRankList list = board("nearby");
        assertEquals("[近邻=90, 玩家" + me + "=50]", names(list).toString());
        assertEquals(2, list.getMyRank());
        assertEquals(2, list.getTotalCount());
        assertEquals(50f, list.getScore(), 0f);
    }

    @Test
    public void areaFriendAndWorldBoards() throws Exception {
        String friend = SdkServer.addPlayer("好友", "F", 31.2, 121.5);
        String stranger = SdkServer.addPlayer("路人", "M", 39.5, 116.9);
        SdkServer.makeFriends(me, friend);
        SdkServer.setScore(friend, "1", 70);
        SdkServer.setScore(stranger, "1", 120);
        SdkServer.setScore(me, "1", 80);
        MDKRankList area = board("area");
        assertEquals("[路人=120, 玩家" + me + "=80]", names(area).toString());
        assertEquals(2, area.getMyRank());
        assertEquals("N39°,E116°", area.getAreaName());
        MDKRankList friends = board("friend");
        assertEquals("[玩家" + me + "=80, 好友=70]", names(friends).toString());
        assertEquals(1, friends.getMyRank());
        MDKRankList world = board("world");
        assertEquals(3, world.getTotalCount());
        assertEquals(2, world.getMyRank());
        assertEquals(80f, world.getScore(), 0f);
    }

    @Test
    public void scoresOfOneUserAndOfSeveral() throws Exception {
        String other = SdkServer.addPlayer("对手", "F", null, null);
        SdkServer.setScore(me, "1", 10);
        SdkServer.setScore(me, "2", 2.5);
        SdkServer.setScore(other, "2", 7);
        Answer<Map<String, String>> one = new Answer<Map<String, String>>();
        new MDKRank().getScoreListWithUserID(act(), one, me, new String[] {"1", "2", "3"});
        assertEquals("{1=10, 2=2.5, 3=0}", one.await(g).toString());
        Answer<List<Map<String, String>>> many = new Answer<List<Map<String, String>>>();
        new MDKRank().batchGetScoreList(act(), new String[] {me, other}, new String[] {"1", "2"}, many);
        assertEquals("[{1=10, 2=2.5, game_id=" + me + "}, {1=0, 2=7, game_id=" + other + "}]", many.await(g).toString());
    }

    /** A script that marks the boards it parses, as version v of the server's script. */
    static String script(String v) {
        return "function callGetNearbyRankListCloseParams(context, scoreType, needLoc, count, params)\n"
                + "  params:put('scoreType', string.format('%d', scoreType)) params:put('count', '5') end\n"
                + "function callGetNearbyRankListCloseParse(body, list) list:setAreaName('" + v + "') end\n";
    }

    String luaVersion(int waitMs) {
        String v = "";
        for (int i = 0; i < waitMs / 100 && !"3".equals(v); i++) {
            g.waitFor(100);
            v = SharedPreferencesUtil.getStringValueOfFile(act(), "luacode", "", "luacode");
        }
        return v;
    }

    @Test
    public void newerScriptIsFetchedAndRuns() throws Exception {
        logOut();
        SdkServer.publishRankScript(script("v3"), "3", true);
        login(g, "13800000002");
        assertEquals("3", luaVersion(10000));
        assertEquals("v3", board("nearby").getAreaName());
    }

    @Test
    public void scriptWithWrongMd5IsNotTaken() throws Exception {
        logOut();
        SdkServer.publishRankScript(script("v3"), "3", false);
        login(g, "13800000002");
        assertEquals("2", luaVersion(2000));
        assertEquals("", board("nearby").getAreaName());
    }

    @Test
    public void boardsAndScoresFailWithTheServersCodeOnceTheLoginEnded() throws Exception {
        SdkServer.endLogins(me);
        Answer<MDKRankList> board = new Answer<MDKRankList>();
        new MDKRank().getWorldRankList(act(), board, 1, 10);
        assertEquals(21002, board.await(g));
        Answer<Map<String, String>> scores = new Answer<Map<String, String>>();
        new MDKRank().getScoreListWithUserID(act(), scores, me, new String[] {"1"});
        assertEquals(40102, scores.await(g));
    }
}
