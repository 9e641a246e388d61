package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadAPKHttpManager extends BaseAPI {

	// 检查更新时是否显示加载对话框
	private boolean showLoadingDialog = false;
	private MProgressDialog progressDialog = null;
	private String savePath;
	private String versionCode;
	private String downloadUrl;
	private boolean installAfterDownload;
	private Context context;
	private HttpCallBack<Object> callBack;

	/**
	 * 获取下载地址
	 * param versionCode 当前版本号
	 * param showLoadingDialog 是否显示加载对话框
	 */
	public void getDownloadUrl(Context context, String versionCode,
			HttpCallBack<Object> callBack, boolean showLoadingDialog) {
		this.versionCode = versionCode;
		this.context = context;
		this.callBack = callBack;
		this.showLoadingDialog = showLoadingDialog;

		new CheckApkUpdateTask(this.context).executeTaskPool();
	}

	/**
	 * 下载应用 downloadUrl: url地址 savePath：保存的目录 isJumpInstall: 是否需要跳转到apk下面安装
	 */
	public void downloadApk(Context context, String downloadUrl,
			String savePath, boolean isJumpInstall) {
		this.context = context;
		this.savePath = savePath;
		this.downloadUrl = downloadUrl;
		this.installAfterDownload = isJumpInstall;
		new DownloadApkTask(this.context).executeTaskPool();
	}

	/**
	 * 创建要下载的APK对应的File对象，存储卡不可用时返回null
	 */
	private File createApkFile(String url) {
		File file = FileUtils.isExternalAvaliable() ? new File(savePath,
				"WechatPay.apk") : null;
		if (file != null) {
			File baseDir = new File(savePath);
			if (!baseDir.exists())
				baseDir.mkdirs();
			file = new File(savePath, "WechatPay.apk");
		}
		return file;
	}

	class DownloadApkTask extends DownTask<Object, Object, File> {

		public DownloadApkTask(Context context) {
			super(context);
		}

		@Override
		protected File executeInBackground(Object... params) throws Exception {
			MoMoLog.i("开始下载: " + downloadUrl);
			File file = createApkFile(downloadUrl);
			MoMoLog.i("文件位置: " + file);
			if (file == null) {
				throw new MDKException(MDKError.SDCARD_ERROR,
						"存储APK文件的file为空，可能是存储卡不可用");
			}
			new DownLoadHttpManager().downloadFile(downloadUrl,file, this);
			return file;
		}

		@Override
		protected void onSuccess(File result) {
			super.onSuccess(result);

			MoMoLog.i("下载完成: " + result.getAbsolutePath());
			if (installAfterDownload) {
				PackageUtils.installNormal(context, result.getAbsolutePath());
			} else {
				MoMoLog.i("下载完成，不需要跳转安装界面");
			}
		}

		@Override
		protected void onError(Exception error) {
			error.printStackTrace();
			MoMoLog.i("下载失败..." + error);
		}
	}

	/**
	 * 检查微信支付更新
	 */
	class CheckApkUpdateTask extends BaseTask<Object, Object, String> {

		public CheckApkUpdateTask(Context context) {
			super(context);
		}

		@Override
		protected String executeInBackground(Object... params) throws Exception {
			// 获取下载地址
			HashMap<String, String> pramas = new HashMap<String, String>();
			pramas.put("version", versionCode);
			String data = requestWithAppId(baseUrl + "/sdk/init-update/wechat", pramas);
			try {
				JSONObject jbj = new JSONObject(data);
				downloadUrl = jbj.getString("download_url");
				if (!StringUtils.isEmpty(downloadUrl)) {
					int version = jbj.getInt("version");
					return downloadUrl + "|" + version;
				}
			} catch (JSONException e) {
				MoMoLog.d("CheckApkUpdateTask=40104");
				MoMoLog.d("CheckApkUpdateTask=" + "JSON数据解析失败");
				throw new MDKException(MDKError.CLIENT_JSONFORMAT,
						"JSON数据解析失败", e);
			}
			return downloadUrl;
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
			if (showLoadingDialog) {
				showProgressDialog(context, "正在检查更新中...", this, callBack);
			}
		}

		@Override
		protected void onSuccess(String result) {
			MoMoLog.i("下载地址：" + result);
			if (callBack != null) {
				callBack.doSucess(result, result);
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(
						"checkCallBack", "CheckApkUpdateTask");
			}
		}

		@Override
		protected void onError(Exception error) {
			TaskErrorLogUtils.getInstance().taskerrorLog(error,
					"CheckApkUpdateTask", "checkCallBack", callBack);
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
			dismissProgressDialog(context);
		}
	}

	// 显示进度
	private void showProgressDialog(Context context, String text,
			AsyncTask task, HttpCallBack<?> httpCallback) {

		// 如果进度条还存在，则关闭进度条
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		if (!((Activity) context).isFinishing()) {
			progressDialog = MProgressDialog.createDialog(context, text, task,
					httpCallback);
			if (!progressDialog.isShowing()
					&& !((Activity) context).isFinishing()) {
				progressDialog.show();
			}
		}
	}

	private void dismissProgressDialog(Context context) {
		/* 关闭进度条 */
		if (null != progressDialog) {
			if (progressDialog.isShowing()
					&& !((Activity) context).isFinishing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

}
