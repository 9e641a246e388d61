package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKHttpStatusException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 旧策略的连接器：请求地址的域名换成RefereeService中该域名当前应使用的地址，
 * 每次连接的结果记给对应的ApiHost，失败多次后由ApiHost轮换地址。
 */
class DirectHttpConnector {

	private static final String BOUNDARY = "---------------------------7da2137580612";

	static byte[] request(String url, Map<String, String> params, FilePart[] files, Map<String, String> headers) throws Exception {
		return upload(url, params, files, headers);
	}

	/**
	 * 以multipart/form-data方式POST参数和文件，返回2xx响应的内容
	 */
	static byte[] upload(String url, Map<String, String> params, FilePart[] files, Map<String, String> headers) throws Exception {
		if (!SDKKit.defaultkit().isNetworkAvailable()) {
			throw new MDKException(MDKError.CLIENT_NETWORK_UNFIND, "当前网络不可用，请检查");
		}
		HttpURLConnection conn = open(url, headers);
		try {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Charset", "UTF-8");
			byte[] body = multipart(params, files);
			if (body.length > 0) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 200 && status < 300) {
				byte[] data = HttpRequester.readAll(conn.getInputStream());
				RefereeService.getInstance().onConnectionFinished(conn, 1);
				return data;
			}
			RefereeService.getInstance().onConnectionFinished(conn, status >= 500 ? 2 : 0);
			throw new MDKHttpStatusException(status);
		} catch (MDKException e) {
			throw e;
		} catch (Exception e) {
			RefereeService.getInstance().onConnectionFinished(conn, 2);
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	static HttpURLConnection openConnection(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
		return get(url, params, headers);
	}

	/**
	 * 打开GET连接，params追加到url上；结果由调用方读取
	 */
	static HttpURLConnection get(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url = URLProcessUtil.appendParameter(url, entry.getKey(), entry.getValue());
			}
		}
		HttpURLConnection conn = open(url, headers);
		conn.setRequestMethod("GET");
		return conn;
	}

	private static HttpURLConnection open(String urlAddress, Map<String, String> headers) throws Exception {
		urlAddress = HostConfig.serverUrl(urlAddress);
		String host = new URL(urlAddress).getHost();
		RefereeService service = RefereeService.getInstance();
		service.initApiHosts();
		ApiHost apiHost = service.getApiHost(host);
		String current = apiHost != null ? apiHost.getCurrentHost() : null;
		if (current != null && !current.equals(host)) {
			urlAddress = urlAddress.replace(host, current);
			MoMoLog.i("旧策略：" + host + " 换成 " + current);
		}
		URL url = new URL(urlAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn instanceof HttpsURLConnection && HostAddress.isIpHost(url.getHost())) {
			File caFile = service.getLocalCaFile();
			if (caFile != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(trusting(caFile).getSocketFactory());
			}
		}
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		service.recordConnection(conn, apiHost);
		return conn;
	}

	private static SSLContext trusting(File caFile) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		InputStream in = new FileInputStream(caFile);
		try {
			keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	private static byte[] multipart(Map<String, String> params, FilePart[] files) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (FilePart file : files) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = file.getInputStream();
				if (in != null) {
					out.write(HttpRequester.readAll(in));
				} else if (file.getData() != null) {
					out.write(file.getData());
				}
				out.write("\r\n".getBytes());
			}
		}
		if (out.size() > 0) {
			out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		}
		return out.toByteArray();
	}
}
