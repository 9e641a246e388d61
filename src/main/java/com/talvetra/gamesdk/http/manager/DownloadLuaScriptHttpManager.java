/*
 * Checks the server for a newer Lua script package and, when one is offered, downloads it into a
 * folder named by app ID under the external files directory. Three background tasks run in a
 * chain. LuaUpdateCheckTask sends the locally stored luacode and gets back a URL, MD5 and version.
 * Md5CheckTask streams that URL once and hashes its head against the MD5. LuaDownloadTask replaces
 * rank.zip, re-hashes the saved file's head, and records the new luacode only when that hash
 * matches. Each task starts the next from its onSuccess, so a null or mismatched result quietly
 * ends the chain.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.HexUtils;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLuaScriptHttpManager extends BaseAPI {

	private class LuaUpdateCheckTask extends BaseTask<Object, Object, String[]> {

		Context context;

		public LuaUpdateCheckTask(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
		}

		@Override
		protected String[] executeInBackground(Object... params) throws Exception {
			return checkLuaUpdate(context);// 返回值为： String[]{url,md5,luacode}
		}

		@Override
		protected void onSuccess(String[] result) {
			super.onSuccess(result);
			if (result == null) {// 返回null，不需要进行更新
				MoMoLog.i("不需要进行更新脚本====");
			} else {
				// An empty path means there was no external files directory, so the offered update
				// is dropped without any error.
				String path = getLuaPath();
				if (!StringUtils.isEmpty(path)) {
					// startLuaDownload takes the save path before md5, so result[1] (md5) and
					// result[2] (version) come after the path here.
					startLuaDownload(context, result[0], path, result[1], result[2]);
				}
			}
		}

		@Override
		protected void onError(Exception e) {
			super.onError(e);
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
		}
	}

	/**
	 * Only queues the update check and returns at once; the outcome is handled in the task
	 * callbacks, so the caller gets no result or exception.
	 */
	public void getDownloadLuaSciruptUrl(Context context) {
		new LuaUpdateCheckTask(context).executeTaskPool();
	}

	void startLuaDownload(Context context, String downloadUrl, String savePath, String md5, String luaCode) {
		MoMoLog.i("下载lua脚本 downloadUrl = " + downloadUrl + ", md5 = " + md5 + ", luaCode = " + luaCode);
		new Md5CheckTask(context, downloadUrl, md5, savePath, luaCode).executeTaskPool();
	}

	/**
	 * Probes the download URL before the real download. Its result is the URL itself when the
	 * hashed head matches the expected MD5, otherwise null. Only a non-empty result starts
	 * LuaDownloadTask.
	 */
	private class Md5CheckTask extends BaseTask<Object, Object, String> {

		String url;
		String md5;
		String savePath;
		String luaCode;

		public Md5CheckTask(Context context, String url, String md5, String savePath, String luaCode) {
			super(context);
			this.url = url;
			this.md5 = md5;
			this.savePath = savePath;
			this.luaCode = luaCode;
		}

		@Override
		protected String executeInBackground(Object... params) throws Exception {
			return verifyMd5(getContext(), url, md5);
		}

		/**
		 * Overridden without calling super, so no base-class finish handling runs for this step.
		 */
		@Override
		protected void onTaskFinished() {
		}

		@Override
		protected void onSuccess(String result) {
			MoMoLog.i("校验MD5成功 resultUrl = " + result);
			if (!StringUtils.isEmpty(result)) {
				new LuaDownloadTask(getContext(), result, savePath, luaCode, md5).executeTaskPool();
			}
		}

		/**
		 * 检验是否为正确的MD5
		 * 
		 * @param context
		 * @param urlList
		 *            传过来的List URL LIST
		 * @param resultMd5
		 *            传过来的MD5
		 * @return 返回正确的URL地址，如果MD5校验失败，返回null
		 */
		private String verifyMd5(Context context, String urlList, String resultMd5) throws Exception {
				MoMoLog.i("校验MD5 DownloadLuaScriptHttpManager","urlList = " + urlList);

				MessageDigest digest = null;
				InputStream is = null;
				try {
					HttpURLConnection postConnection;
					if (!HostFailover.getInstance().isUseNewReferee()) {
						postConnection = DirectHttpConnector.openConnection(urlList, null, null);
					} else{
						postConnection = HttpRequester.openGetConnection(urlList, null, null);
					}
					postConnection.setReadTimeout(60000);
					boolean retry = false;
					int status = postConnection.getResponseCode();

					// Only 302, 301 and 303 count as a redirect. Any other non-200 status is
					// logged, and the body is still requested, so getInputStream may throw; the
					// catch below logs and rethrows that.
					if (status != HttpURLConnection.HTTP_OK) {
						if (status == HttpURLConnection.HTTP_MOVED_TEMP
								|| status == HttpURLConnection.HTTP_MOVED_PERM
								|| status == HttpURLConnection.HTTP_SEE_OTHER) {
							retry = true;
						}
						MoMoLog.e(Integer.valueOf(status));
					}

					// 只跟随一次重定向
					if (retry) {
						String newUrl = postConnection.getHeaderField("Location");
						String cookies = postConnection.getHeaderField("Set-Cookie");
						postConnection.disconnect();
						// The redirect target is opened as a plain URL connection that carries
						// only the Set-Cookie value forward. A missing Location header makes new
						// URL(null) throw, and that error is rethrown.
						postConnection = (HttpURLConnection) new URL(newUrl).openConnection();
						postConnection.setReadTimeout(60000);
						postConnection.setRequestProperty("Cookie", cookies);
						postConnection.setRequestProperty("Accept-Language", "zh-CN");
						postConnection.setRequestProperty("Charset", "UTF-8");
						MoMoLog.e(newUrl);
					}

					is = postConnection.getInputStream();

					byte[] buffer = new byte[1024];

					digest = MessageDigest.getInstance("MD5");
					digest.reset();
					int offset = 0;
					int len = 0;
					// 只对文件的前20480字节计算MD5
					int md5bufferSize = 20480;
					// Example with 1024-byte reads: after 20 full reads len is 20480 and the loop
					// stops. If a read takes len from 20000 to 21024, only 20480 - (21024 - 1024)
					// = 480 bytes of it are hashed. A shorter stream is hashed whole.
					while (len < md5bufferSize) {
						offset = is.read(buffer);
						if (offset == -1) {
							break;
						}
						len = len + offset;
						MoMoLog.i("offset = " + offset);
						if (len <= md5bufferSize) {
							digest.update(buffer, 0, offset);
						} else {
							digest.update(buffer, 0, md5bufferSize - (len - offset));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MoMoLog.e(e);
					throw e;
				} finally {
					IOUtils.closeQuietly(is);
				}

				// Encodes each digest byte as two lowercase hex digits. A byte of -3 becomes 253
				// and then "fd"; a byte of 10 becomes "0a". The equals check below is
				// case-sensitive, so the server MD5 must be lowercase to match.
				StringBuffer buf  = new StringBuffer();
				byte[] diges  = new byte[0];
				if (digest != null){	diges = digest.digest(); }
				int temp;
				for (byte aByteArray : diges) {
					temp = aByteArray;
					if (temp < 0){ temp += 256; }
					if (temp < 16){	buf.append("0"); }
					buf.append(Integer.toHexString(temp));
				}
				String downloadMd5 = buf.toString();

				MoMoLog.i("downloadMd5 = " + downloadMd5);
				MoMoLog.i("md5LIst = " + resultMd5);

				if (!downloadMd5.equals(resultMd5)) {
					return null;
				}
				return urlList;
			}
	}

	/**
	 * Sends the token, app ID, user agent and stored luacode. A non-empty download_url means an
	 * update and returns {url, md5, version}. A missing md5 or version becomes an empty string
	 * through optString. An empty URL returns null. Malformed JSON becomes an MDKException with
	 * CLIENT_JSONFORMAT.
	 */
	private String[] checkLuaUpdate(Context context) throws MDKException {

		String[] result = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AuthManager.getInstance().getToken());
		params.put("appID", AuthManager.getInstance().getAppid());
		params.put("ua", SDKKit.defaultkit().getUserAgentStr());
		params.put("luaFileVersion", SharedPreferencesUtil.getStringValueOfFile(context, "luacode", "", "luacode"));// 客户端本地的luacode


		String resultString = requestWithToken(baseUrl + "/sdk/update/check", params);

		try {
			JSONObject json = new JSONObject(resultString);
			
			String url = json.optString("download_url");
			if (!StringUtils.isEmpty(url)) {
				String md5 = json.optString("md5");
				String luacode = json.optString("version");
				result = new String[] { url, md5, luacode };
				return result;
			} else {
				return null;
			}
		} catch (JSONException e) {
			MoMoLog.d("gameluaClose=40104");
			MoMoLog.d("gameluaCloseJSON数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}

	}

	/**
	 * Downloads into savePath/rank.zip and keeps the stored luacode in step with that file,
	 * because the version is written only after the downloaded head passes the MD5 check.
	 */
	class LuaDownloadTask extends DownTask<Object, Object, File> {
		String url;
		String savePath;
		String luaCode;
		String md5;

		public LuaDownloadTask(Context context, String url, String savePath, String luaCode, String md5) {
			super(context);
			this.url = url;
			this.savePath = savePath;
			this.luaCode = luaCode;
			this.md5 = md5;
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();

			// Deletes any previous rank.zip before the download starts, so the old package is
			// already gone even if this download later fails.
			if (luaFileExists(savePath)) {
				File file = getLuaFile(savePath);
				if (file != null) {
					file.delete();
				}
			}
		}

		@Override
		protected File executeInBackground(Object... paramVarArgs) throws Exception {
			MoMoLog.i("开始下载: " + this.url);
			File file = getLuaFile(savePath);
			MoMoLog.i("文件位置: " + file);

			// getLuaFile returns null when external storage is unavailable or savePath is empty.
			if (file == null) {
				throw new MDKException(MDKError.SDCARD_ERROR, "存储APK文件的file为空，可能是存储卡不可用");
			}

			new DownLoadHttpManager().downloadFile(this.url, file, this);
			// The saved file must carry the md5 that the check download was verified with.
			if (!md5.equals(headMd5(file))) {
				file.delete();
				throw new MDKException(MDKError.CLIENT_OTHER, "lua脚本MD5校验失败");
			}

			return file;
		}

		@Override
		protected void onSuccess(File file) {
			super.onSuccess(file);
			MoMoLog.i("下载完成: " + file.getAbsolutePath());

			// Saving the version here makes the next checkLuaUpdate send it as luaFileVersion.
			// onError leaves the old value in place.
			SharedPreferencesUtil.saveValueTOFile(getContext(), "luacode", luaCode, "luacode");

		}

		@Override
		protected void onError(Exception e) {
			e.printStackTrace();
			MoMoLog.i("下载失败..." + e);

		}
	}

	/**
	 * MD5 of the file's first 20480 bytes, the part that verifyMd5 hashes.
	 */
	private static String headMd5(File file) throws Exception {
		// Reads min(length, 20480) bytes so the hash covers the same prefix as verifyMd5. A
		// 5000-byte file is hashed whole; a 1 MB file is hashed only over its first 20480 bytes.
		byte[] head = new byte[(int) Math.min(file.length(), 20480)];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(head);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(head));
	}

	/**
	 * Creates the savePath directory if needed and always names the file rank.zip. Returns null
	 * instead when external storage is unavailable or savePath is empty.
	 */
	private File getLuaFile(String savePath) {
		File file = null;
		if (FileUtils.isExternalAvaliable() && !StringUtils.isEmpty(savePath)) {

			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(savePath, "rank.zip");

		}
		return file;
	}

	/**
	 * 获得Lua文件本地存储路径,为外部文件目录下以应用ID命名的文件夹
	 */
	static String getLuaPath() {
		// Returns an empty string when there is no external files directory, and callers treat
		// that as nowhere to save. The slash check stops a doubled separator: "/x/files/" and
		// "/x/files" both get "/" plus the app ID only once.
		String result = "";
		File externalDir = FileUtils.getExternalFileDir();
		if (externalDir != null) {
			String dirPath = externalDir.getAbsolutePath();
			if (dirPath.endsWith("/")) {
				result = dirPath + AuthManager.getInstance().getAppid();
			} else {
				result = dirPath + "/" + AuthManager.getInstance().getAppid();
			}
		}
		return result;
	}

	/**
	 * 判断lua文件是否存在
	 * 
	 * @param savePath
	 *            当前提供的有默认路径 DownloadLuaScriptHttpManager.getLuaPath()
	 */
	static boolean luaFileExists(String savePath) {
		// Side effect: creates the directory when it is absent, even though the method only
		// reports whether rank.zip exists inside it.
		File pFile = new File(savePath);
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		File file = new File(pFile, "rank.zip");
		return file.exists();
	}

}
