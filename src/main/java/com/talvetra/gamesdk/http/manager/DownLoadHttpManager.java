package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadHttpManager{

	public void downloadFile(String url, File file, DownTask<Object, Object, File> task) throws MDKException {
		executeDownload(url, file, task);
	}

	/**
	 * 执行Http下载
	 * 
	 * @throws MDKException
	 */
	private void executeDownload(String url, File file, DownTask<Object, Object, File> task) throws MDKException{
		HttpURLConnection conn = null;
		try {
			if (!HostFailover.getInstance().isUseNewReferee()) {
				conn = DirectHttpConnector.get(url, null, null);
			} else {
				conn = HttpRequester.openGetConnection(url,null, null);
			}

			conn.setReadTimeout(60 * 1000);
			boolean isRedirects = false;
			final int responseCode = conn.getResponseCode();
			if(responseCode != HttpURLConnection.HTTP_OK) {
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER){
					isRedirects = true;
				}
				MoMoLog.e(responseCode);
			}
			if (isRedirects) {
				String location = conn.getHeaderField("Location");
				String cookies = conn.getHeaderField("Set-Cookie");
				URL newUrl = new URL(location);
				conn.disconnect();
				conn = (HttpURLConnection) newUrl.openConnection();
				conn.setReadTimeout(60 * 1000);
				conn.setRequestProperty("Cookie", cookies);
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				MoMoLog.e(location);
			}
			long currCount = 0;
			InputStream is = conn.getInputStream();
			int fileTotalSize = conn.getContentLength();
			OutputStream os = null;
			try {
				long len = fileTotalSize;
				os = new FileOutputStream(file);// 写入目标文件
				byte[] buffer = new byte[1024 * 4];
				while (true) {
					int numread = is.read(buffer);
					if (numread == -1) { // read表示读到末尾，返回-1
						break;
					}
					// 写入文件
					os.write(buffer, 0, numread);
					currCount += numread; // currCount表示累积下载大小
					if (task.isCancelled()) {
						break;
					}
					// 长度未知或不足100字节时不计算进度
					if (len >= 100) {
						int progress = (int) (currCount / (len / 100));
						if (progress % 5 == 0){
							task.updateProgress(progress);
						}
					}
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (os != null) {
					os.close();
				}
				is.close();
			}
		} catch (InterruptedIOException e) {
			FileUtils.deleteFile(file.getAbsolutePath());
			throw new MDKException(40210, "网络请求超时",
					e);
		} catch (Throwable e) {
			FileUtils.deleteFile(file.getAbsolutePath());
			throw new MDKException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
	
}
