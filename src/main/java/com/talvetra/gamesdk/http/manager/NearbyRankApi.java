/*
 * Fetches the nearby ranking list by letting a Lua script both build the request parameters and
 * parse the server reply. The script text is read from the downloaded script directory when a file
 * exists there, otherwise from the app assets. One Lua function fills a header map from the call
 * arguments, requestWithToken sends that map, and a second Lua function fills an MDKRankList from
 * the response text. The Lua state is shared by both steps and closed at the end.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.util.Log;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.luajava.LuaState;
import com.talvetra.gamesdk.luajava.LuaStateFactory;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class NearbyRankApi extends BaseAPI {
    MDKRankList getNearbyRankList(int type, boolean needPlayerLocation, int count, Context context) throws MDKException {
        String luaStr = "";
        String luaPath = DownloadLuaScriptHttpManager.getLuaPath();
        // The downloaded copy wins over the bundled asset, but only when the path is non-empty and
        // the file check passes.
        if (!StringUtils.isEmpty(luaPath) && DownloadLuaScriptHttpManager.luaFileExists(luaPath)) {
            MoMoLog.i("本地有Lua脚本");
            try {
                FileInputStream fis = new FileInputStream(new File(luaPath + "/rank.zip"));
                // If the file cannot be opened, luaStr stays "", so the script executed below is
                // empty.
                luaStr = readStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            MoMoLog.i("本地无Lua脚本，读取assets中的脚本");
            InputStream fis;
            try {
                fis = context.getApplicationContext().getAssets().open("rank.zip");
                luaStr = readStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The map is handed to Lua by reference; the script fills it, and those entries become the
        // request parameters.
        Map<String, String> heads = new HashMap<String, String>();
        MoMoLog.i("luaStr = " + luaStr);
        MoMoLog.i("luaPath = " + luaPath);
        LuaState mLuaState = LuaStateFactory.newLuaState();
        mLuaState.openLibs();
        mLuaState.LdoString(luaStr);
        // The global function is pushed first, then its five arguments in this exact order;
        // call(5, 0) pops them all and expects no return values, so the order must match the
        // script's parameter list.
        mLuaState.getField(LuaState.LUA_GLOBALSINDEX, "callGetNearbyRankListCloseParams");
        mLuaState.pushJavaObject(context.getApplicationContext());
        mLuaState.pushNumber(type);
        mLuaState.pushBoolean(needPlayerLocation);
        mLuaState.pushNumber(count);
        mLuaState.pushJavaObject(heads);
        mLuaState.call(5, 0);
        MoMoLog.i(heads);
        try {
            String resultString = requestWithToken(baseUrl + "/sdk/rank/nearby", heads);
            MoMoLog.i("resultString = " + resultString);
            MDKRankList list = new MDKRankList();
            // The script is loaded again from the downloaded path before parsing, so the parse
            // function is looked up from that file.
            mLuaState.LdoFile(luaPath + "/rank.zip");
            mLuaState.getField(LuaState.LUA_GLOBALSINDEX, "callGetNearbyRankListCloseParse");
            mLuaState.pushString(resultString);
            mLuaState.pushJavaObject(list);
            // The Lua side fills list in place from resultString; nothing is returned on the
            // stack.
            mLuaState.call(2, 0);
            MoMoLog.i("返回结果======");
            return list;
        } finally {
            mLuaState.close();
        }
    }

    /**
     * Reads one byte at a time until -1, then decodes with the platform default charset; on
     * IOException it returns "" and the stream is closed in every case.
     */
    private String readStream(InputStream inStream) {
        String result = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = inStream.read();
            while (i != -1) {
                bo.write(i);
                i = inStream.read();
            }
            result = bo.toString();
        } catch (IOException e) {
            Log.e("ReadStream", "读取文件流失败");
            result = "";
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
