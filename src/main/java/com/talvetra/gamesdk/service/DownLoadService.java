/*
 * Downloads an APK in a bound service, shows progress in a notification with id 20 and optionally
 * in a dialog the user cannot close, then launches the system package installer on the downloaded
 * file. A client binds with an intent carrying the link, icon name and app name. It then uses the
 * binder to pass a context and the must-update flag before calling startTask. A background task
 * writes the file to the external storage root and reports progress to the notification and
 * dialog. Clearing the notification broadcasts a cancel action that this service receives itself,
 * which stops the task, unregisters the receiver and stops the service.
 */
package com.talvetra.gamesdk.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.DownLoadHttpManager;
import com.talvetra.gamesdk.http.manager.DownTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class DownLoadService extends Service {
	private Context context;
	private NotificationManager notificationManager = null;
	private NotificationCompat.Builder notificationBuilder = null;
	private CancelReceiver cancelReceiver;
	private ApkDownloadTask downloadTask;
	private Binder binder = new DownLoadServiceBinder();
	/**
	 * Set when the task starts and cleared on error, stop or destroy. While it is true, onBind
	 * leaves the notification setup alone and progress values are drawn.
	 */
	private boolean isDownloading = false;
	private AlertDialog progressDialog;
	private boolean isMustUpdate;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Static, so the link from the last bind made while no download was running is shared by every
	 * instance and read by the task when it runs.
	 */
	private static String downloadUrl = "";
	/**
	 * Last percentage pushed to the notification; progress is redrawn only when a new value is
	 * exactly five above it.
	 */
	private int lastProgress;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		MoMoLog.i("download service onCreate=======");
		notificationBuilder = new NotificationCompat.Builder(getApplication());
		notificationBuilder.setWhen(System.currentTimeMillis());
		Intent intent = new Intent();
		// Tapping the notification fires an empty intent. The delete intent below is what acts,
		// cancelling the download when the user clears the notification.
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationBuilder.setContentIntent(pendingintent);
		// 点击清除按钮时，删除消息
		Intent deleteIntent = new Intent(
				"com.talvetra.gamesdk.downloadcancle.receiver");
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, deleteIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationBuilder.setDeleteIntent(deletePendingIntent);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 注册接受消息监听器，接收后取消下载任务，清楚notification
		IntentFilter intentFilter = new IntentFilter(
				"com.talvetra.gamesdk.downloadcancle.receiver");
		cancelReceiver = new CancelReceiver();
		// Registered here and unregistered in stopDownload, so the cancel broadcast is heard for
		// the whole life of one download.
		registerReceiver(cancelReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {// 用intent来传递参数
		// Extras are read only when no download is running, so rebinding during a download keeps
		// the current link and title. A missing pics extra falls back to the default drawable name
		// for the small icon.
		if (!isDownloading) {
			if (intent != null) {
				downloadUrl = intent.getStringExtra("link");
				String pics = intent.getStringExtra("pics");
				if (StringUtils.isEmpty(pics)) {
					pics = "mdk_ic_download";
				}
				String appName = intent.getStringExtra("app_name");

				notificationBuilder.setContentTitle(appName)
						.setContentText("")
				.setSmallIcon(MResource.getIdByName(getApplicationContext(),
						"drawable", pics));
			}
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		MoMoLog.i("download service destory =====");
		isDownloading = false;
		// Removes the progress notification, which shares id 20 with startDownLoad and the
		// progress updates.
		notificationManager.cancel(20);
		super.onDestroy();
	}

	public void startDownLoad(final String link) {
		MoMoLog.i("download service startDownLoad=====");
		// The notification is posted before the task starts so that progress updates have an entry
		// to refresh.
		notificationManager.notify(20, notificationBuilder.build());
		startDownloadTask(link);
		showProgressDialog();
	}

	private void showProgressDialog() {
		// The dialog is built with the context given through the binder's setContext, so that call
		// must come before startTask when isMustUpdate is true. Otherwise no dialog is built and
		// progressText stays null.
		if (isMustUpdate) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View v = LayoutInflater.from(context).inflate(
					MResource.getIdByName(context,"layout",
					"mdk_dialog_progress"), null);
			progressText = (TextView) v.findViewById(MResource.getIdByName(context,"id",
					"update_dialog_progresstv"));
			progressBar = (ProgressBar) v.findViewById(MResource.getIdByName(context,"id",
					"update_dialog_progressBar"));
			builder.setCancelable(false);
			// Returning true consumes every key, including back. Together with
			// setCancelable(false), this means the user cannot close the dialog; only success or
			// error dismisses it.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			progressDialog = builder.create();
			progressDialog.show();
			// The window is styled after show(): the background comes from the named color
			// resource, the width is 300 converted by SDKKit.getPixels, and the content is the
			// inflated layout.
			Window window = progressDialog.getWindow();
			window.setBackgroundDrawableResource(MResource.getIdByName(context,
					"color", "mdk_white_trans_0"));
			WindowManager.LayoutParams windowlp = window.getAttributes();
			windowlp.width = SDKKit.getPixels(300, context);
			windowlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(windowlp);
			window.setContentView(v);
		}
	}

	/**
	 * Returns null when external storage is unavailable. In that case downloadsdk skips the
	 * download and onSuccess skips the install.
	 */
	private File getDownloadFile(String url) {
		if (!FileUtils.isExternalAvaliable()) {
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), getFileName(url));
		return file;

	}

	private String getFileName(String url) {
		return url.substring(url.lastIndexOf("/"),
				url.length());
	}

	/**
	 * Runs on the task's background thread; DownLoadHttpManager writes into the file and reports
	 * progress through the given task.
	 */
	public void downloadsdk(String url,
			DownTask<Object, Object, File> downloadTask) throws MDKException {
		File downloadFile = getDownloadFile(url);
		if (downloadFile != null) {
			DownLoadHttpManager manager = new DownLoadHttpManager();
			manager.downloadFile(url, downloadFile, downloadTask);
		}

	}

	/**
	 * Returned by onBind. The expected call order is setContext and setIsMustUpdate, then
	 * startTask.
	 */
	public class DownLoadServiceBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}

		public void setContext(Context con) {
			context = con;
		}

		public void setIsMustUpdate(boolean isMust) {
			isMustUpdate = isMust;
		}

		public void startTask() {
			DownLoadService.this.startDownLoad(downloadUrl);
		}

	}

	private void startDownloadTask(String url) {
		// A new task is made on each call; it reads the static downloadUrl when it runs.
		downloadTask = new ApkDownloadTask(getApplicationContext());
		downloadTask.executeTaskPool();
	}

	private class ApkDownloadTask extends DownTask<Object, Object, File> {

		public ApkDownloadTask(Context context) {
			super(context);
		}

		@Override
		protected void onTaskStart() {
			isDownloading = true;
			super.onTaskStart();
		}

		@Override
		protected void onProgressUpdate(Object... value) {
			if (isDownloading) {
				if (value != null && value.length == 1) {
					// Each progress value arrives as one object whose string form is an integer
					// percentage. Example: with lastProgress 0, the values 3 and 4 are ignored, 5
					// updates the notification and dialog, and the next update then needs exactly
					// 10.
					final int currentPro = Integer.valueOf(String.valueOf(value[0])).intValue();
					if (currentPro == (lastProgress + 5)) {
						notificationBuilder.setProgress(100, currentPro, false);
						notificationBuilder.setContentText(currentPro + "%");
						notificationManager.notify(20,
								notificationBuilder.build());
						lastProgress = currentPro;
						if (progressText!=null) {
							// post runs the text and bar update on the dialog view's UI thread.
							progressText.post(new Runnable() {
	                            
	                            @Override
	                            public void run() {
	                            	progressText.setText(currentPro + "%");
	        						progressBar.setProgress(currentPro);
	                            }
	                        });
							
						}
					}
				}

			}else {
				// After a stop, any late progress callback only removes the notification.
				notificationManager.cancel(20);
			}
			super.onProgressUpdate(value);
		}

		@Override
		protected File executeInBackground(Object... mObjects)
				throws Exception {
			DownLoadService.this.downloadsdk(downloadUrl, this);
			// Derives the same path that downloadsdk used, so the result is null when external
			// storage is unavailable.
			return getDownloadFile(downloadUrl);
		}

		@Override
		protected void onSuccess(File file) {
			// The notification and dialog are removed and the service is stopped before the
			// installer activity is launched.
			notificationManager.cancel(20);
			MoMoLog.i("onTaskSuccess -------");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			DownLoadService.this.stopDownload();
			if (file != null) {
				// 下载成功后将对该文件进行安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets the installer start from the context held by the task. The read
				// grant lets the installer open the URI built by PackageUtils.installUri.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(PackageUtils.installUri(getContext(), file), type);
				getContext().startActivity(intent);
			}
		}

		@Override
		protected void onError(Exception e) {
			e.printStackTrace();
			MoMoLog.i("onTaskError -------");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			isDownloading = false;
			DownLoadService.this.stopDownload();
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
		}
	}

	/**
	 * Shared teardown for success, error and user cancel. It clears the flag, stops the service,
	 * cancels the task and unregisters the cancel receiver.
	 */
	private void stopDownload() {
		isDownloading = false;
		DownLoadService.this.stopSelf();
		downloadTask.cancel(true);
		unregisterReceiver(cancelReceiver);
	}

	private class CancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sent by the notification's delete intent when the user clears it.
			if ("com.talvetra.gamesdk.downloadcancle.receiver".equals(action)) {
				notificationManager.cancel(20);
				DownLoadService.this.stopDownload();
			}

		}

	}
}
