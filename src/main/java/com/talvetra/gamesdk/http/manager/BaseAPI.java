/*
 * Base for API clients in which every request ends in executeRequest. It sends parameters and
 * optional files through HttpRequester or DirectHttpConnector, then turns any JSON reply carrying
 * an error object into an MDKException. The token and appID helpers first add the user agent and a
 * credential to the parameters. The requestString, requestWithToken and requestWithAppId wrappers
 * also run handleAuthError, which clears the stored login and tells the logout listener when the
 * server reports an expired or invalid token.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {
    protected String baseUrl;

    public BaseAPI() {
        // Endpoint base for subclasses: the configured host plus the /3 path segment.
        baseUrl = HostConfig.baseUrl + "/3";
    }

    protected String requestString(String path, Map<String, String> params) throws MDKException {
        try {
            String response = executeRequest(path, params, null, null);
            return response;
        } catch (MDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            // Runs before the rethrow so a token error clears the login before the caller sees the
            // exception.
            handleAuthError(e);
            throw e;
        }
    }

    protected String executeRequest(String path, Map<String, String> params, FilePart[] fileParts,
                                  Map<String, String> header) throws MDKException {
        String resp = null;
        try {
            MoMoLog.i("urlString: " + path);
            byte[] result;
            // ConnectionStrategy picks the transport on each call; either way the bytes are
            // decoded below with the platform default charset.
            if (ConnectionStrategy.getInstance().useNewStrategy()) {
                result = HttpRequester.upload(path, params, fileParts, header);
                MoMoLog.i("使用新策略======");
            } else {
                MoMoLog.i("使用旧策略======");
                result = DirectHttpConnector.upload(path, params, fileParts, header);
            }
            resp = new String(result);
            MoMoLog.i("[urlString] Result : " + resp);
            // checkResult may throw MDKException, which the catch order below passes through
            // unchanged instead of wrapping it.
            checkResult(resp);
        } catch (InterruptedIOException e) {
            // Also catches SocketTimeoutException, which extends InterruptedIOException, so
            // timeouts map to code 40210.
            throw new MDKException(40210, "网络请求超时", e);
        } catch (SSLException e) {
            MoMoLog.i("SSLException e is instance of " + e.getClass() + ", message = " + e.getMessage());
            throw new MDKException(MDKError.CLIENT_SSL, "网络认证失败，请确认手机时间正确" , e);
        } catch (MDKException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MDKException(e);
        }
        return resp;
    }

    protected String requestWithToken(String url, Map<String, String> params) throws MDKException {
        try {
            return requestWithTokenFiles(url, params, null);
        } catch (MDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            handleAuthError(e);
            throw e;
        }
    }

    protected String requestWithTokenFiles(String url, Map<String, String> params,
                                         FilePart[] fileParts) throws MDKException {
        // Throws before any request when no token is stored in memory or preferences.
        checkAuthorized(url);

        String result;
        // The caller's map is modified in place; existing ua or token entries are overwritten.
        if (params != null) {
            params.put("ua", SDKKit.defaultkit().getUserAgentStr());
            params.put("token", AuthManager.getInstance().getToken());
            result = executeWithFiles(url, params, fileParts);
        } else {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ua", SDKKit.defaultkit().getUserAgentStr());
            data.put("token", AuthManager.getInstance().getToken());
            result = executeWithFiles(url, data, fileParts);
        }
        return result;
    }

    protected String requestWithAppId(String url, Map<String, String> params) throws MDKException {

        try {
            return requestWithAppIdFiles(url, params, null);
        } catch (MDKException e) {
            MoMoLog.i("捕获异常====" + e.getErrorCode());
            handleAuthError(e);
            throw e;
        }
    }

    /**
     * Needs no login, unlike the token variant; appID comes from preferences. Calling this
     * directly, like requestWithTokenFiles, skips handleAuthError.
     */
    protected String requestWithAppIdFiles(String url, Map<String, String> params,
                                         FilePart[] fileParts) throws MDKException {

        String result;
        if (params != null) {
            params.put("ua", SDKKit.defaultkit().getUserAgentStr());
            params.put("appID", AuthManager.getInstance().getAppid());
            result = executeWithFiles(url, params, fileParts);
        } else {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ua", SDKKit.defaultkit().getUserAgentStr());
            data.put("appID", AuthManager.getInstance().getAppid());
            result = executeWithFiles(url, data, fileParts);
        }
        return result;
    }

    protected String executeWithFiles(String url, Map<String, String> params, FilePart[] fileParts) throws MDKException {
        return executeRequest(url, params, fileParts, null);
    }

    protected void checkResult(String result) throws MDKException {
        try {
            JSONObject json = new JSONObject(result);
            // The presence of an error key alone decides failure:
            // {"error":{"code":500,"message":"busy"}} throws MDKException(500, "busy"), and a body
            // that is not a JSON object throws CLIENT_JSONFORMAT.
            if (json.has("error")) {
                JSONObject errorJSON = json.optJSONObject("error");
                int errorCode = errorJSON.optInt("code");
                String errorMessage = errorJSON.optString("message");
                throw new MDKException(errorCode, errorMessage);
            }
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }

    protected static void downloadFile(String url, File file) throws MDKException {
        HttpURLConnection conn = null;
        try {
            conn = HttpRequester.openGetConnection(url, null, null);
            // Read timeout 60000 ms is one minute; the copy streams in 4 KB chunks, so the file
            // never has to fit in memory.
            conn.setReadTimeout(60000);
            InputStream inputStream = conn.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                inputStream.close();
            } catch (Exception e) {
                throw e;
            } finally {
                // Closing again in finally releases the streams when the copy fails; any exception
                // from a repeated close is ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        } catch (InterruptedIOException e) {
            throw new MDKException(40210, "网络请求超时", e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null array yields an empty array, never null; each element is read with optString.
     */
    protected static String[] toStringArray(JSONArray array) {
        String[] result;
        if (array != null) {
            result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.optString(i);
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    protected void checkAuthorized(String url) throws MDKException {
        MoMoLog.i(url + "检查是否有授权");
        if (!AuthManager.getInstance().isAuth()) {
            throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, "权限验证失败");
        }
    }

    private void handleAuthError(MDKException e) {
        // Only the token-expired and token-invalid codes trigger the reset; other errors pass
        // through untouched.
        if ( e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED||e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
            MoMoLog.i("清空授权");
            // The type check must precede logout, which removes the stored type, and the guest
            // file path needs appID, which logout keeps.
            if(AuthManager.getInstance().getType()==MDKUserType.MDKUserTypeGuest.getFlag()) {
                AuthManager.getInstance().deleteGameToken();
            }
            AuthManager.getInstance().logout();
            AuthManager.getInstance().clearUserInfo();
            if (MDKMomo.defaultMDKMomo().getLougoutListener() != null) {
                MDKMomo.defaultMDKMomo().getLougoutListener().doSucess(null, "");
            }
        }
    }

}
