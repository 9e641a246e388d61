/*
 * Downloads an image over HTTP into memory and decodes it into a NetBitmap, reporting progress to
 * an optional callback and each connection's outcome to RefereeService. HostFailover decides which
 * connector opens the GET connection. The whole body is buffered in a byte stream before
 * BitmapFactory decodes it. Timeout and TLS failures are mapped to SDK exception types, and an
 * opened connection is disconnected in the finally block.
 */
package com.talvetra.gamesdk.http.manager;

import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.activity.ImageProessCallback;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKHttpResponseNotRetryException;
import com.talvetra.gamesdk.exception.MDKHttpResponseStatusErrorException;
import com.talvetra.gamesdk.exception.MDKHttpStatusException;
import com.talvetra.gamesdk.exception.MDKHttpTimeoutException;
import com.talvetra.gamesdk.exception.MDKHttpsCertificateException;
import com.talvetra.gamesdk.exception.MDKNetworkUnavailableException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.NetBitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class HttpClient {

    public static final String Version = "version";
    public static final String Data = "data";
    public static final String No = "NO";

    public static final String Type = "type";
    public static final String Fields = "fields";

    public static final String ArrayList = "list";

    public static NetBitmap downloadBitmap(String url, ImageProessCallback callback) throws Exception {
        return downloadBitmap(url, callback, null);
    }

    /**
     * The callback's first argument is a stage code: 4 before connecting; 0 when the body length
     * is known, or -1 when it is not; 1 after each chunk, with the running byte count and the
     * current time; 2 when reading ends; 3 after a non-empty body is decoded; and -1 again if
     * reading or decoding throws.
     */
    public static NetBitmap downloadBitmap(String url, ImageProessCallback callback, Map<String, String> headers) throws Exception {
        long conLen = -1;
        HttpURLConnection conn = null;
        try {
            if (null != callback) {
                callback.callback(4, -1, -1, -1);
            }
            // The flag on HostFailover picks HttpRequester or DirectHttpConnector to open the
            // connection; both get the same URL and headers.
            if(HostFailover.getInstance().isUseNewReferee()){
                conn = HttpRequester.openGetConnection(url,headers,null);
            }else{
                conn = DirectHttpConnector.openConnection(url, headers, null);
            }

            // The 60-second read timeout is set before getResponseCode, which sends the request
            // and waits for the status; a stalled read surfaces as InterruptedIOException below.
            conn.setReadTimeout(60 * 1000);
            int sc = conn.getResponseCode();

            // Only 2xx counts as success; any other status is logged and thrown as
            // MDKHttpStatusException carrying the code.
            if (sc >= 200 && sc < 300) {
                InputStream inputStream = new BufferedInputStream(conn.getInputStream(), 2048);
                conLen = conn.getContentLength();
                long readed = 0;
                // getContentLength returns -1 when the server sends no length, so the callback
                // gets -1 as a warning, but the body is still read to end of stream.
                if ((conLen < 1 || inputStream == null)) {
                    MoMoLog.i("content-length=" + conLen);
                    if(null!=callback)callback.callback(-1, -1, -1, -1);
                } else {
                    if (null != callback) {
                        callback.callback(0, conLen, readed, -1);
                    }
                }
                try {
                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream(8192);
                    byte[] buff = new byte[2048];
                    int len;
                    // Each read takes at most 2048 bytes; for example, a 5000-byte body read in
                    // full chunks reports running counts of 2048, 4096 and 5000.
                    while ((len = inputStream.read(buff)) != -1) {
                        bytestream.write(buff, 0, len);
                        readed += len;
                        if (null != callback) {
                            callback.callback(1, conLen, readed, System.currentTimeMillis());
                        }
                    }
                    if (null != callback) {
                        callback.callback(2, conLen, readed, -1);
                    }
                    byte[] result = bytestream.toByteArray();
                    // Code 1 is reported once the whole body is in memory, before decoding starts.
                    RefereeService.getInstance().onConnectionFinished(conn, 1);

                    NetBitmap netbitmap = new NetBitmap();
                    // An empty body returns a NetBitmap with neither contentType nor bitmap
                    // assigned, and no stage-3 callback.
                    if (result != null && result.length > 0) {
                        //应用服务器图片兼容webp，android 4.0以上支持
                        netbitmap.contentType = conn.getContentType();

                        // WebP content is decoded only when SDKKit.isIcsVsersion() returns true;
                        // otherwise the bitmap is left unassigned for that type.
                        if ("image/webp".equals(netbitmap.contentType)) {
                            if (true == SDKKit.isIcsVsersion()) {
                                netbitmap.bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                            }
                        } else {
                            netbitmap.bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                        }
                        if (null != callback) {
                            callback.callback(3, conLen, readed, -1);
                        }
                    }

                    return netbitmap;
                } catch(Exception e) {
                    // Signals failure to the callback, then rethrows so the outer handlers report
                    // the connection and map the exception; the stream is closed in both cases.
                    if (null != callback) {
                        callback.callback(-1, conLen, readed, System.currentTimeMillis());
                    }
                    throw e;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            } else {
                MoMoLog.i("statusCode = " + sc + "url = "+url);
                throw new MDKHttpStatusException(sc);
            }
        } catch (MDKNetworkUnavailableException e) {
            // Network-unavailable and no-retry exceptions pass through unchanged and are not
            // reported to RefereeService.
            throw e;
        }
        catch (MDKHttpResponseNotRetryException e){
            throw e;
        }catch (MDKHttpResponseStatusErrorException e){
            // Status errors report code 2 for 5xx and code 0 for every other status.
            if(e.statusCode >= 500){
                RefereeService.getInstance().onConnectionFinished(conn, 2);
            }else{
                RefereeService.getInstance().onConnectionFinished(conn, 0);
            }
            throw e;
        } catch (InterruptedIOException e) {
            RefereeService.getInstance().onConnectionFinished(conn, 2);
            throw new MDKHttpTimeoutException();
        } catch (SSLHandshakeException e) {
            // SSLHandshakeException must be caught before its superclass SSLException, or the
            // later catch would be unreachable and the compiler would reject it. Handshake
            // failures get the default certificate exception, while other SSL errors also carry a
            // user-facing retry message.
            RefereeService.getInstance().onConnectionFinished(conn, 2);
            throw new MDKHttpsCertificateException(e);
        } catch (SSLException e) {
            RefereeService.getInstance().onConnectionFinished(conn, 2);
            throw new MDKHttpsCertificateException(e, "网络安全验证失败，请稍后重试");
        } catch (Exception e) {
            RefereeService.getInstance().onConnectionFinished(conn, 2);
            throw e;
        } finally {
            // conn is still null when opening the connection threw, so disconnect is guarded.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

}
