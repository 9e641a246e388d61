package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CrashLogHttpManager extends BaseAPI {

	private Context context;

	public void uploadCrashLog(Context context) {
		this.context = context;
		checkAndUpload();
	}

	private void checkAndUpload() {
		try {
			long currentDate = TimeUtils.getCurrentTimeInLong();
			long uploadDate = Long.parseLong(SharedPreferencesUtil.getStringValueOfFile(
					context, "new_crash_log_file",
					TimeUtils.getCurrentTimeInLong()+"", "new_crash_SharedPreferences"));
			MoMoLog.i("all file size: "+FileSizeUtil
					.getCrashFolderSize(MomoJavaCrashHandler.getInstance()
							.getCrashFilePath())+"MB");
			int betweenDay = TimeUtils.getBetweenDay(currentDate,
					uploadDate);
			MoMoLog.i("上次上传时间："+TimeUtils.getTime(uploadDate)
					+"  相隔："+betweenDay+"天");
			if (betweenDay >= 1) {
				if (SDKKit.isWifi()) {
					uploadPendingFiles();
				} else {
					MoMoLog.i("未处于wifi状态下.");
				}
			} else {
				MoMoLog.i("未满足上传时间相隔条件.");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void uploadPendingFiles() {
		List<String> filePaths = FileUtils.getFilesPath(MomoJavaCrashHandler
				.getInstance().getCrashFilePath());
		if (filePaths != null && filePaths.size() > 0) {
			double fileSizeTemp = 0.0;
			double uploadAllFileSize = 0.0;
			List<String> uploadAllFilePath = new ArrayList<String>();
			List<FilePart> fileList = new ArrayList<FilePart>();
			for (int i = 0; i < filePaths.size(); i++) {
				File file = new File(filePaths.get(i));
				fileSizeTemp += FileUtils.getFileSize(file);
				if (fileSizeTemp > 1.88 && !fileList.isEmpty()) {
					break;
				}
				FilePart uploadFile = new FilePart(file.getName(), file,
						"files[]", null);
				fileList.add(uploadFile);
				uploadAllFilePath.add(filePaths.get(i));
				uploadAllFileSize +=FileUtils.getFileSize(file);
				MoMoLog.i("upload file name："+file.getName());
			}
			MoMoLog.i("本次上传"+fileList.size()+"个文件，共"+uploadAllFileSize+"MB。");
			FilePart[] files = fileList
					.toArray(new FilePart[fileList.size()]);
			new CrashLogUploadTask(context, files, uploadAllFilePath)
					.executeTaskPool();
		} else {
			MoMoLog.i("没有要上传的日志文件.");
		}
	}
	
	private class CrashLogUploadTask extends BaseTask<Object, Integer, Void> {
		
		Context context;
		FilePart[] files;
		List<String> filePaths;

		public CrashLogUploadTask(Context context,	FilePart[] files, List<String> uploadAllFilePath) {
			super(context);
			this.context = context;
			this.files = files;
			this.filePaths = uploadAllFilePath;
		}

		@Override
		protected Void executeInBackground(Object... params) throws Exception {
				HashMap<String, String> pramas = new HashMap<String, String>();
				pramas.put("os_version", Build.VERSION.RELEASE);
				requestWithTokenFiles("https://game-log.example/3/sdk/upload/crash-log",pramas, files);
			return null;
		}

		@Override
		protected void onSuccess(Void result) {
			super.onSuccess(result);
			if (filePaths != null) {
				for (int i = 0; i < filePaths.size(); i++) {
					String filePath = filePaths.get(i);
					FileUtils.deleteFile(filePath);
					MoMoLog.i(new File(filePath).getName()+" upload success.");
				}
			}
			if (FileUtils.isThereFile(MomoJavaCrashHandler
					.getInstance().getCrashFilePath())) {
				checkAndUpload();
				MoMoLog.i("还有文件...");
			} else {
				MoMoLog.i("所有日志文件上传成功。");
				SharedPreferencesUtil
						.saveValueTOFile(context, "new_crash_log_file",
							   TimeUtils.getCurrentTimeInLong()+"", "new_crash_SharedPreferences");
			}
		}

		@Override
		protected void onError(Exception error) {
			super.onError(error);
			MoMoLog.i("upload error.\n"+error);
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
		}
	}
	
	
}
