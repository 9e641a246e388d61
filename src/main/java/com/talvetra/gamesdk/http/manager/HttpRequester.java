/*
 * Sends GET and multipart POST requests and drives host failover when they fail. openConnection
 * first swaps a domain for a cached IP read from an encrypted file, and trusts a local CA when
 * HTTPS goes to an IP. When a request fails with a network error or a 5xx status,
 * switchAreaForHost either retries an IP request on its original domain or starts HostFailover
 * pinging for a domain. Failures of domain requests are then counted, a referee host is retried
 * once its threshold is met, and every 4 combined failures trigger a referee refresh. Retry
 * responses travel back through a ThreadLocal, while failCount and retryRound are static and
 * shared by all threads.
 */
package com.talvetra.gamesdk.http.manager;

import android.os.Build;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.VersionInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKHttpStatusException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * 仅限用来发送Http请求
 */
class HttpRequester{

    /**
     * Counts failures of domain requests from both get and upload; updateRetryRound resets it.
     */
    private static int failCount = 0;
    /**
     * Not summed over time: updateRetryRound recomputes it on each failure.
     */
    private static int retryRound = 0;//重试的轮询次数，达到4次时重新获取Referee
    /**
     * The switch helpers put a retried response here; takeRetryResult reads and clears it, so an
     * old result cannot leak into a later request on the same thread.
     */
    private static final ThreadLocal<byte[]> retryResult = new ThreadLocal<>();

	static byte[] upload(String url, Map<String, String> paramsMap, FilePart[] files, Map<String, String> headers) throws Exception{
		HttpURLConnection connection = null;
		try {
			connection = openUploadConnection(url, paramsMap, files, headers);
			int responseCode = connection.getResponseCode();
			MoMoLog.i("responseCode = "+responseCode);
			// Only 2xx is a success; 3xx and 4xx replies become status exceptions and are rethrown
			// below without failover.
			if (responseCode >= 200 && responseCode < 300){
				byte[] response = readAll(new BufferedInputStream(connection.getInputStream()));
				return response;
			}
			throw new MDKHttpStatusException(connection.getResponseCode());
		} catch (Exception e) {
			//http状态码错误
			if (e instanceof MDKHttpStatusException) {
				MDKHttpStatusException statusErrorException = (MDKHttpStatusException)e;
				// Codes 1–499 go straight back to the caller, so 404 is thrown while 503 goes on
				// to failover.
				if (statusErrorException.getStatusCode() > 0 && statusErrorException.getStatusCode() < 500){
					throw e;
				}
			}

			// When the device is offline, the original error is thrown and nothing is counted.
			if (!SDKKit.defaultkit().isNetworkAvailable()){
				throw e;
			}
			//执行到此处则请求过程中域名失败或者IP失败
			switchAreaForHost(true, url, paramsMap, files, headers);
			// Non-null only when the failed URL used an IP and the retry on its mapped domain
			// succeeded; a domain only starts asynchronous pinging and sets no result.
			byte[] areaResult = takeRetryResult();
			if (areaResult != null){
				return areaResult;
			}
		} finally {
			if (connection != null){
				connection.disconnect();
			}
		}
        // Reached only after a caught failure that produced no retry result, since the try either
        // returns or throws.
        URL mUrl = new URL(url);
        String host = mUrl.getHost();
		//非ip原始请求域名才计数，这样解决首次使用本地ip请求的失败计数
		if (!HostAddress.isIpHost(host)){
			failCount++;
		}

        // Gets the count just raised, so a referee host is retried at exactly its threshold.
        switchHostOnFailure(true, url, failCount, paramsMap, files, headers);
		// Runs after the referee retry, so that retry's own failures are already counted.
		updateRetryRound();
		byte[] switchResult = takeRetryResult();
		if (switchResult != null){
			return switchResult;
		}
		// Every route failed, so one generic client error replaces the underlying cause.
		throw new MDKException(MDKError.CLIENT_HTTP_STATUSERROR, "网络请求失败，请稍后重试");
	}

	/**
	 * 更新重试轮询次数
     */
	private static void updateRetryRound(){
		// Example: failCount 2 plus all 2 pinged addresses failed gives 4, which resets both
		// counters and refetches the config; failCount 3 with any address still untried or ok
		// gives 3, so nothing happens.
		retryRound = failCount + HostFailover.getInstance().getFailedIpCount();
		//当重试达到4次时需要重新更新referee了 并且重置重试次数
		if (retryRound >= 4){
			retryRound = 0;
			failCount = 0;
            NewRefereeManager.getInstance().fetchConfigAsync();
		}
    }

	private static byte[] takeRetryResult(){
		byte[] result = retryResult.get();
		retryResult.remove();
		return result;
	}

	/**
	 * Retries only type 3 hosts, and only when failCount equals the threshold: with a threshold of
	 * 2, the second failure retries the same URL once and the third does not. The retry goes
	 * through openConnection again, so it may now reach an IP found by pinging.
	 */
	private static void switchHostOnFailure(boolean isPost, String url, int failCount, Map<String, String> paramsMap, FilePart[] files, Map<String, String> headers) throws Exception{
        //referee类型的域名失败次数达到切换阈值时重试请求
        URL mURL = new URL(url);
        String host = mURL.getHost();
        NewApiHost hostModel = NewRefereeManager.getInstance().findHost(host);
        if (hostModel != null){
            if (failCount == hostModel.getFailSwitchArea() && hostModel.getHostType() == 3){
                if (isPost){
                    // The retry re-enters upload, so its own failure updates the counters and may
                    // throw out of this method.
                    retryResult.set(upload(url, paramsMap, files, headers));
                } else {
                    retryResult.set(get(url, paramsMap, headers));
                }
            }
        }
    }

	private static void switchAreaForHost(boolean isPost, String url, Map<String, String> paramsMap, FilePart[] files, Map<String, String> headers) throws Exception{
		URL mUrl = new URL(url);
		String host = mUrl.getHost();
		// An IP host means the request was already rewritten, so the reverse mapping written by a
		// successful ping gives the domain to retry.
		if (HostAddress.isIpHost(host)){
			//如果是IP原始访问，则换回该IP对应的原始域名进行回访
			String jsonValue = NewRefereeManager.getInstance().readEncryptedFile(host);
			if (!StringUtils.isEmpty(jsonValue)){
				JSONObject jsonObject = new JSONObject(jsonValue);
				if (jsonObject.has(host)){
					String areaName = jsonObject.optString(host);
					if (isPost){
						// String.replace swaps every occurrence of the address in the URL,
						// including any in the query.
						retryResult.set(upload(url.replace(host, areaName), paramsMap, files, headers));
					} else {
						retryResult.set(get(url.replace(host, areaName), paramsMap, headers));
					}
				}
			}
		} else {
			// Pinging runs in the background and sets no retry result, so the current request
			// still fails.
			HostFailover.getInstance().switchHost(host);
		}
	}

	static byte[] get(String urlAddress, Map<String, String> params, Map<String, String> header) throws Exception{
		// Caller headers are copied into a fresh map; null means no extra headers. Retries pass on
		// the original header argument.
		Map<String, String> headers = new HashMap<>();
        if (header != null){
            headers.putAll(header);
        }
        HttpURLConnection conn = null;
        try {
			conn = openGetConnection(urlAddress, params, headers);

            int statusCode = conn.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                byte[] data = readAll(conn.getInputStream());
                return data;
            }
            throw new MDKHttpStatusException(statusCode);
        } catch (MDKHttpStatusException e) {
            // Only 5xx statuses try the area switch. Any status exception without a retry result
            // is rethrown here and never reaches the failure counting below, unlike in upload.
            if (e.getStatusCode() >= 500){
				switchAreaForHost(false, urlAddress, params, null, header);
				byte[] retried = takeRetryResult();
				if (retried != null){
					return retried;
				}
            }
            throw e;
        } catch (Exception e) {
			// Only non-status errors reach here; offline, they are rethrown uncounted.
			if (!SDKKit.defaultkit().isNetworkAvailable()){
				throw e;
			}
            //执行到此处则请求过程中域名失败或者IP失败
			switchAreaForHost(false, urlAddress, params, null, header);
			byte[] retried = takeRetryResult();
			if (retried != null){
				return retried;
			}
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
		//非ip原始请求域名才计数，这样解决首次使用本地ip请求的失败计数
		URL mUrl = new URL(urlAddress);
		String host = mUrl.getHost();
		// Same counting rule as upload: IP requests are not counted.
		if (!HostAddress.isIpHost(host)){
			failCount++;
		}
		// The shared failCount is passed, so GET and POST failures together decide when the
		// referee retry fires.
		switchHostOnFailure(false, urlAddress, failCount, params, null, header);
		updateRetryRound();
		byte[] switchResult = takeRetryResult();
		if (switchResult != null){
			return switchResult;
		}
		throw new MDKException(MDKError.CLIENT_HTTP_STATUSERROR, "网络请求失败，请稍后重试");
    }

	static HttpURLConnection openGetConnection(String urlAddress, Map<String, String> params, Map<String, String> headers) throws Exception{
		if (params != null) {
			for(Map.Entry<String, String> entry : params.entrySet()){
				// Each parameter is appended to the query through URLProcessUtil before the
				// connection opens, so the ping's IP swap in openConnection also sees them.
				urlAddress = URLProcessUtil.appendParameter(urlAddress, entry.getKey(), entry.getValue());
			}
		}

		HttpURLConnection conn = openConnection(urlAddress);

		// The same 5 s connect and 15 s read limits are used for uploads.
		conn.setConnectTimeout(5000);//连接超时
		conn.setReadTimeout(15000);//响应超时
		conn.setRequestMethod("GET");

		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}
	
    /**
     * Buffers the whole body in memory, 1 KiB per read until EOF, and closes the input stream
     * itself.
     */
    static byte[] readAll(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	static HttpURLConnection openConnection(String urlAddress) throws Exception{
        MoMoLog.i("urlAddress = "+urlAddress);
        String caFilename = null;//判断有无证书
		// HostConfig.serverUrl is applied before the IP lookup, so the cached mapping is keyed by
		// the host of the transformed URL.
		urlAddress = HostConfig.serverUrl(urlAddress);
		URL url = new URL(urlAddress);
		HttpURLConnection urlConnection = null;
        String destIP = null;
        //转换为IP进行访问
        String host = url.getHost();
        //读取对应的加密IP地址
		String destIPJson = NewRefereeManager.getInstance().readEncryptedFile(host);
        if (!StringUtils.isEmpty(destIPJson)){
            destIP = new JSONObject(destIPJson).optString(host);
        }
        if (!StringUtils.isEmpty(destIP)){
            // Every occurrence of the host text in the URL is replaced, not only the authority.
            String ipUrlAddress = urlAddress.replace(host, destIP);
            url = new URL(ipUrlAddress);
            MoMoLog.e("已将域名替换为IP，现在是通过IP进行访问的，IP == "+ipUrlAddress);
        }
		//https请求且域名被替换为IP时，需要使用证书
		if (url.getProtocol().equals("https")) {
			HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
			urlConnection = httpsCon;
			// The local CA is used only when an HTTPS request now targets an IP; a domain keeps
			// the platform's default trust.
			if (!StringUtils.isEmpty(destIP) && HostAddress.isIpHost(destIP)){
                caFilename = "MomoRootCA.der";
            }
		} else {
			urlConnection = (HttpURLConnection) url.openConnection();
		}
        if (!StringUtils.isEmpty(caFilename)){
            MoMoLog.i("caFilename="+caFilename);
            File caFile = NewRefereeManager.getInstance().getLocalCaFile();
            // With no local CA file, an IP connection falls back to the default trust.
            if (caFile != null){
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream caInput = new BufferedInputStream(new FileInputStream(caFile));
                Certificate ca;
                try{
                    ca = cf.generateCertificate(caInput);
                    MoMoLog.w("ca success");
                }finally{
                    caInput.close();
                }
                //创建存储证书TrustedCertificateEntry的KeyStore
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // An empty in-memory store with this one entry, so the TrustManagerFactory trusts
                // only this CA for the connection.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);
                // 创建一个TrustManager存储从CA里得到的证书、此KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);
                // 创建SSLContext
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                // 仅对当前连接使用该SSLContext
                ((HttpsURLConnection)urlConnection).setSSLSocketFactory(context.getSocketFactory());
            }
        }
		return urlConnection;
	}

	/**

     * 提交数据到服务器

     * @param urlString 上传路径

     *  @param params 请求参数 key为参数名   value为参数值
     *  @param files 上传文件
     *  @param headers 请求头
     */
	static HttpURLConnection openUploadConnection(String urlString, Map<String, String> params, FilePart[] files, Map<String, String> headers) throws Exception {
		// Checked before any work, so offline uploads fail with CLIENT_NETWORK_UNFIND and open no
		// connection.
		if (!SDKKit.defaultkit().isNetworkAvailable()){
			throw new MDKException(MDKError.CLIENT_NETWORK_UNFIND, "当前网络不可用，请检查");
		}
        final String BOUNDARY = "---------------------------7da2137580612"; //数据分隔线
        final String endline = "--" + BOUNDARY + "--\r\n";//数据结束标志
        final String fileTag = "Content-Disposition: form-data;name=\"";
        long uploadLength = 0;

        // Content-Length is computed before writing. Each file's header counted here has one extra
        // "\r\n", which stands for the CRLF written after the file's bytes.
        long fileDataLength = 0;
        if (files != null){
            for (FilePart uploadFile : files){
                StringBuilder fileExplain = new StringBuilder();
                fileExplain.append("--");
                fileExplain.append(BOUNDARY);
                fileExplain.append("\r\n");
                fileExplain.append(fileTag).append(uploadFile.getParameterName()).append("\";")
                        .append("filename=\"").append(uploadFile.getFileName()).append("\"\r\n")
                        .append("Content-Type: ").append(uploadFile.getContentType()).append("\r\n\r\n");
                fileExplain.append("\r\n");
                fileDataLength += fileExplain.toString().getBytes().length;
                File file = uploadFile.getFile();
                if (file != null){
                    fileDataLength += file.length();
                } else {
                    // A part without a File is sized from getData(); the writing loop reads
                    // getInputStream() first and falls back to getData().
                    fileDataLength += uploadFile.getData().length;
                }
            }
        }
        StringBuilder textEntity = new StringBuilder();
        if (params != null){
            for (Map.Entry<String, String> entry : params.entrySet()) {//构建文本类型参数实体数据
                textEntity.append("--");
                textEntity.append(BOUNDARY);
                textEntity.append("\r\n");
                textEntity.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                textEntity.append(entry.getValue());
                textEntity.append("\r\n");
            }
        }
        //计算传输给服务器的实体数据总长度
        long dataLength = textEntity.toString().getBytes().length + fileDataLength;
        // With no params and no files the length stays 0, no end marker is counted, and the write
        // block below is skipped, so the declared length matches the empty body.
        if (dataLength > 0){
            dataLength += endline.getBytes().length;
        }
        //下面完成HTTP请求头的发送，请求地址可能被替换为本地缓存的IP
        HttpURLConnection conn = openConnection(urlString);

        //允许输出输入
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);//连接超时
        conn.setReadTimeout(15000);//响应超时
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");

        conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
        conn.setRequestProperty("Content-Length", dataLength+"");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("Expect", "100-continue");

        //  MomoGameSDK/SDK名称 Android/内部版本号 (手机型号; Android 系统版本号; 渠道号)
        StringBuffer sb = new StringBuffer();
        // Builds " MomoGameSDK/<sdk name> Android/<version code> (<model>; Android <api level>;
        // <market source>)", with a leading space.
        sb.append(" ").append("MomoGameSDK").append("/").append(SDKKit.defaultkit().getSDKName()).append(" ")
                      .append("Android").append("/").append(VersionInfo.MDKVersionCode).append(" ")
                      .append("(").append(Build.MODEL + ";").append(" ").append("Android " + Build.VERSION.SDK_INT + ";").append(" ").append(SDKKit.defaultkit().getMarketSource()).append(")");
        conn.setRequestProperty("User-Agent", sb.toString());

        // Caller headers are applied last, so they replace any defaults set above with the same
        // name.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        //开始请求服务器并发送数据
        if ((params != null && !params.isEmpty()) || (files != null && files.length > 0)) {
            OutputStream outStream = null;
            try {
                //获取缓冲输出流
                outStream = new BufferedOutputStream(conn.getOutputStream());
                //给表单添加文本数据
                if (params != null && !params.isEmpty()){
                    byte[] outputBytes = textEntity.toString().getBytes();
                    outStream.write(outputBytes);
                    outStream.flush();
                    uploadLength += outputBytes.length;
                }

                if(files != null && files.length > 0){
                    for (FilePart uploadFile : files) {
                        //发送文件数据
                        StringBuilder fileEntity = new StringBuilder();
                        fileEntity.append("--");
                        fileEntity.append(BOUNDARY);
                        fileEntity.append("\r\n");
                        fileEntity.append(fileTag).append(uploadFile.getParameterName()).append("\";")
                                .append("filename=\"").append(uploadFile.getFileName()).append("\"\r\n")
                                .append("Content-Type: " + uploadFile.getContentType() + "\r\n\r\n");

                        byte[] fileEntityByte = fileEntity.toString().getBytes();
                        outStream.write(fileEntityByte);
                        uploadLength += fileEntityByte.length;

                        long uploadedLength = 0;
                        InputStream is = null;
                        try {
                            is = uploadFile.getInputStream();
                            if(is != null){
                                byte[] buffer = new byte[2048];
                                int len = -1;
                                while((len = is.read(buffer)) != -1){
                                    outStream.write(buffer, 0, len);
                                    uploadedLength+=len;
                                }
                            } else {
                                // A part with no stream and no data throws here; the outer catch
                                // disconnects and rethrows it.
                                if (uploadFile.getData() == null){
                                    throw new IllegalArgumentException("upload file is null");
                                }
                                outStream.write(uploadFile.getData(), 0, uploadFile.getData().length);
                                uploadedLength += uploadFile.getData().length;
                            }
                            // The CRLF after each file's bytes, counted earlier through the extra
                            // "\r\n".
                            outStream.write("\r\n".getBytes());
                        } finally{
                            if (is != null) {
                                IOUtils.closeQuietly(is);
                            }
                            // In the finally, so bytes written before a failure are still counted;
                            // the total is only logged.
                            uploadLength += uploadedLength;
                        }
                    }
                    outStream.flush();
                }
                //下面发送数据结束标志，表示数据已经结束
                byte[] endData = endline.getBytes();
                outStream.write(endData);
                outStream.flush();
                uploadLength += endData.length;
                MoMoLog.i("uploadedLength =" + uploadLength);
            } catch (final Exception e) {
                conn.disconnect();
                // Errors whose message contains "was not verified" are wrapped as SSLException;
                // all other errors are rethrown unchanged, and the connection is closed either
                // way.
                if (e.getMessage() != null && e.getMessage().contains("was not verified")){
                    throw new SSLException(e);
                }
                throw e;
            }finally{
                IOUtils.closeQuietly(outStream);
            }
        }
        // The body is written but the response is not read yet; upload reads it through
        // getResponseCode.
        return conn;
    }
}
