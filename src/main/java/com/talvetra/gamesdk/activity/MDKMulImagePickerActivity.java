/*
 * Lets the user pick images from device albums or take a photo with the camera, then returns the
 * chosen paths as a string list under KEY_SELECT_IMAGE_PATH with RESULT_OK. onCreate runs
 * readIntentParams, initViews, restoreStateAndLoad and popOrFinish in that order, because each
 * step uses what the earlier ones set up. ImagePickerService holds the selection list, which the
 * recent strip, album grid and pick button all read and change. viewState tracks whether the album
 * list or the image grid is shown, and back moves from the grid to the list.
 */
package com.talvetra.gamesdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.mulimagepacker.AllBucketsInfoCallBack;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageBucketInfo;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageInfo;
import com.talvetra.gamesdk.bean.mulimagepacker.RecentImagesCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.service.ImagePickerService;
import com.talvetra.gamesdk.utils.DateUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyListView;
import com.talvetra.gamesdk.widget.RecentBucketPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 多图片选择Activity.
 */
public class MDKMulImagePickerActivity extends BaseActivity {

	/** 最多仅允许选择图片数目, int类型. 默认6张. 如果设置为1, 则仅选择一张 **/
	public static final String KEY_MAX_SELECT_IMAGE_NUM = "max_select_images_num";

	/** 返回选择图片的地址(String数组, List<String>类型) **/
	public static final String KEY_SELECT_IMAGE_PATH = "select_images_path";
	/** 返回选择图片的地址(String数组)--外部获取,不被清空 **/
	public static final String KEY_SELECT_IMAGE_PATH_RESULT = "select_images_path_results";

	/** 由拍摄还是相册来跳转来的，TO，发请求否则否 **/
	public static final String KEY_FEED_FROM_CAMERA_TO_PUBLISH = "key_feed_from_camera_to_publish";

	/**
	 * 是否需要编辑图片. 选择完毕后是否要显示编辑页面,不显示则直接返回选择的图片. boolean类型. 默认值为true, 需要编辑图片
	 **/
	public static final String KEY_NEED_EDIT_IMAGE = "need_edit_image";

	/** 提示文字 **/
	public static final String KEY_TIP_MESSAGE_TEXT = "tip_message_text";

	/** 是否启动照相 **/
	public static final String KEY_USE_CAMERA = "key_use_camera";

	/** 状态:相册列表 **/
	private static int STATE_BUCKETS = 1;

	/** 状态:相册图片列表 **/
	private static int STATE_IMAGES = 2;

	/**
	 * Stays -1 until restoreStateAndLoad sets STATE_BUCKETS. showImageList changes it to
	 * STATE_IMAGES.
	 */
	private int viewState = -1;

	/** 标识是否从 相机拍摄 跳转到 相册 **/
	private boolean fromCameraToPublish = false;

	/** 最多允许选择的图片张数 **/
	private int maxSelectNum = 6;

	/** 标识是否需要编辑图片 **/
	private boolean needEditImage = true;

	/** 顶部提示语 **/
	private String tipMessage = null;

	/** 提示语是否已显示 **/
	private boolean tipShown = false;

	/** 是否为多选模式 **/
	private boolean multiSelect = true;

	/** 是否启动照相 **/
	private boolean useCamera = true;

	// Titles && Header views
	private View bucketHeaderView;
	/**
	 * Header strip of recent images. It is filled from buildRecentImages once the async
	 * recent-image load calls back.
	 */
	private RecentBucketPhotoView recentPhotosView;

	// Pick Bar
	private View pickBar = null;

	// Services
	private ImagePickerService imagePickerService = null;

	private HandyListView bucketListView = null;
	private GridView imageGridView = null;
	private Button pickOkButton = null;

	/**
	 * 是否有预选的图片, 如果进入Activity后KEY_SELECT_IMAGE_PATH_RESULT的数量大于0，该值设置为true， 使得确认按钮初始状态下是可点击的
	 **/
	private boolean hasPreselected = false;

	/**
	 * Stays null until the async bucket callback or the SD card receiver creates it. onBackPressed
	 * calls notifyDataSetChanged on it when returning from the grid.
	 */
	private BucketsListAdapter bucketsAdapter = null;
	private ImageGridAdapter imageGridAdapter = null;

	private SdCardReceiver sdCardReceiver = null;

	private List<ImageInfo> recentImages = new ArrayList<ImageInfo>();
	/**
	 * Name of the pending capture file in the cache directory. startCameraCapture sets it, the 103
	 * result reads it, and onSaveInstanceState saves it so it survives recreation.
	 */
	private String cameraFileName = "";
	/**
	 * Set only from a restored "camera_filepath" entry. processCapturedPhoto reads it and then
	 * clears it.
	 */
	private File cameraFile = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_mulimage_picker"));		

		// The order matters: initViews reads multiSelect and the service created by
		// readIntentParams, and popOrFinish attaches listeners to views that initViews found.
		readIntentParams();
		initViews();
		restoreStateAndLoad(savedInstanceState);
		popOrFinish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The tip appears on the first window focus rather than in onCreate. tipShown keeps it
		// from repeating when focus returns.
		if (hasFocus) {
			showTipMessage();
		}
	}

	private void showTipMessage() {
		if (!tipShown && !StringUtils.isEmpty(tipMessage)) {
			tipShown = true;
			showToast(tipMessage);
		}
	}

	private void readIntentParams() {
		imagePickerService = new ImagePickerService(
				MDKMulImagePickerActivity.this);
		Intent intent = getIntent();
		if (null != intent) {
			maxSelectNum = intent.getIntExtra(KEY_MAX_SELECT_IMAGE_NUM, 6);
			// The service gets the same limit because updatePickButton reads it back through
			// getMaxSelectNum.
			imagePickerService.setMaxSelectNum(maxSelectNum);

			List<String> selectedPaths = intent
					.getStringArrayListExtra(KEY_SELECT_IMAGE_PATH_RESULT);
			if (null != selectedPaths) {
				// The caller's list object becomes the service's selection list, so later adds and
				// removals change that same list. Without the extra, the existing list is emptied
				// instead.
				imagePickerService.mSelectedImagePaths = selectedPaths;
				if (selectedPaths.size() > 0) {
					// Lets the OK button stay enabled even after every preselected image is
					// deselected.
					hasPreselected = true;
				}
			} else {
				imagePickerService.mSelectedImagePaths.clear();
			}
			tipMessage = intent.getStringExtra(KEY_TIP_MESSAGE_TEXT);
			needEditImage = intent.getBooleanExtra(KEY_NEED_EDIT_IMAGE, true);
			fromCameraToPublish = intent.getBooleanExtra(
					KEY_FEED_FROM_CAMERA_TO_PUBLISH, false);
			useCamera = intent.getBooleanExtra(KEY_USE_CAMERA, true);
		}

		// A limit of 1 switches to single mode: the pick bar is hidden, and updatePickButton
		// returns as soon as one image is picked.
		if (1 == maxSelectNum) {
			multiSelect = false; // 最多选择一张图片,则设置为单选模式
		}
	}

	private List<ImageBucketInfo> getAllBuckets() {
		return imagePickerService.getAllBucketsInfo();
	}

	private List<ImageInfo> buildRecentImages() {
		recentImages.clear();

		// With the camera on, a placeholder camera entry takes the first slot and 7 images follow;
		// otherwise 8 images are requested. Each image's mSelected is reset from the selection
		// list, so picks made in the grid show in the strip.
		int showCount = 8;

		if (useCamera) {
			ImageInfo cameraImage = new ImageInfo();
			cameraImage.useCamera = true;

			recentImages.add(cameraImage);

			showCount = 7;
		}

		List<ImageInfo> temp = imagePickerService.getRecentImages(showCount);
		for (ImageInfo info : temp) {
			if (imagePickerService.mSelectedImagePaths
					.contains(info.mImagePath)) {
				info.mSelected = true;
			} else {
				info.mSelected = false;
			}

			recentImages.add(info);
		}

		return recentImages;
	}

	public void doCameraLogic() {
		// At the limit, shows a toast with maxSelectNum and does not open the camera.
		if (!imagePickerService.isCanBeAdd()) {
			showToast("最多选择" + maxSelectNum + "张图片");
			return;
		} else {
			startCameraCapture();
		}

	}

	private void startCameraCapture() {
		// EXTRA_OUTPUT points the camera at a named cache file. The name is kept in cameraFileName
		// so the 103 result can find the file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Name pattern talvetra_<date>_<uuid>.jpg. The UUID keeps two captures in the same timestamp
		// from colliding.
		StringBuffer sb = new StringBuffer();
		// The name follows the pattern talvetra_<date>_<uuid>.jpg.
		sb.append("talvetra_");
		String date = DateUtil.formatDateTime(new java.util.Date());
		sb.append(date);
		sb.append("_" + UUID.randomUUID());
		sb.append(".jpg");
		cameraFileName = sb.toString();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils
				.getCaCheDir(), cameraFileName)));

		// startActivityForResult throws when no app handles ACTION_IMAGE_CAPTURE. The Throwable is
		// caught here and reported with a toast.
		try {
			startActivityForResult(intent, 103);
		} catch (Throwable e) {
			showToast("没有合适的照相机程序");
		}
	}

	/**
	 * Strips only the last extension, and only when the dot is not the first character: "a.b.jpg"
	 * gives "a.b", while ".jpg" and "photo" stay unchanged.
	 */
	private String getFileNameWithoutExtension(File file) {
		return file.getName().lastIndexOf(".") > 0 ? file.getName().substring(
				0, file.getName().lastIndexOf(".")) : file.getName();
	}

	/**
	 * A pending cache capture is first renamed to <millis>.jpg and cameraFileName is cleared. If
	 * cameraFile is set, it is decoded, stored again under its base name through
	 * FileUtils.storeImage, added to the selection and deleted, and then the selection is
	 * returned. When cameraFile is null the screen stays open, and the data intent is never read.
	 */
	private void processCapturedPhoto(Intent data) {
		if(!StringUtils.isEmpty(cameraFileName)){
			File tempFile = new File(FileUtils.getCaCheDir(), cameraFileName);
			if (tempFile.exists()) {
				try {
					File to = new File(FileUtils.getCaCheDir(),
							System.currentTimeMillis() + ".jpg");
					tempFile.renameTo(to);
				} catch (Exception e) {
					tempFile.delete();
					MoMoLog.e(e);
				}
			}
			cameraFileName = null;
		}

		if (cameraFile != null) {
			String path = cameraFile.getAbsolutePath();
			String name = getFileNameWithoutExtension(cameraFile);
			Bitmap bmpMain = ImageUtil.decodeFile(path);
			if (bmpMain != null) {
				File uploadFile = FileUtils.storeImage(name, bmpMain);
				if (uploadFile != null) {
					MoMoLog.i("scaleAndSavePhoto, uploadFile="
							+ uploadFile.getPath());
					ImageInfo tempInfo = new ImageInfo();
					tempInfo.mImagePath = uploadFile.getAbsolutePath();
					imagePickerService.addSelectImage(tempInfo);
				}
				// The bitmap is no longer needed once FileUtils.storeImage has run, so it is
				// recycled to free its memory.
				bmpMain.recycle();
			}

			try {
				cameraFile.delete();
				cameraFile = null;
			} catch (Exception e) {
				MoMoLog.e(e);
			}

			returnSelectedImages();
		}
	}

	private void returnSelectedImages() {
		MoMoLog.i("地址" + imagePickerService.mSelectedImagePaths);
		Intent intent = new Intent();
		intent.putStringArrayListExtra(KEY_SELECT_IMAGE_PATH,
				(ArrayList<String>) imagePickerService.mSelectedImagePaths);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 goes to processCapturedPhoto only when the result is OK and data is present.
		// Request 103 comes from startCameraCapture. A cancelled result leaves the screen open.
		switch (requestCode) {
			case 101:
				MoMoLog.i("相册照片");
				if (resultCode == RESULT_OK && data != null) {
					processCapturedPhoto(data);
				}
				break;
			case 103:
				MoMoLog.i("相机照片");
				if (resultCode == RESULT_OK) {
					// The raw capture file is added as-is and returned.
					{
						// When cameraFileName is empty nothing is added, but the existing
						// selection is still returned.
						if(!StringUtils.isEmpty(cameraFileName)){
							File tempFile = new File(FileUtils.getCaCheDir(),cameraFileName);
							ImageInfo tempInfo = new ImageInfo();
							tempInfo.mImagePath = tempFile.getAbsolutePath();
							imagePickerService.addSelectImage(tempInfo);
						}
						returnSelectedImages();
					}
				}
				break;
		}

	}

	@Override
	protected void popOrFinish() {
		recentPhotosView
				.setOnRecentClickListener(new RecentBucketPhotoView.OnRecentClickListener() {

					@Override
					public void OnRecentClick(int index) {
						ImageInfo curInfo = recentImages.get(index);
						// The entry's current mSelected decides the action: true adds the image to
						// the selection and false removes it. The album selection count is updated
						// in both cases.
						if (true == curInfo.mSelected) {
							imagePickerService.addSelectImage(curInfo);
							imagePickerService.updateBucketSelectNum(curInfo);
						} else {
							imagePickerService.deleteSelectImage(curInfo);
							imagePickerService.updateBucketSelectNum(curInfo);
						}
						updatePickButton();
					}
				});

		recentPhotosView
				.setOnCameraClickListener(new RecentBucketPhotoView.OnCameraClickListener() {
					@Override
					public void OnCameraClick() {
						doCameraLogic();
					}
				});

		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				ImageInfo curInfo = imagePickerService.getImage(arg2);
				// A selected image is removed. An unselected image is added only if the service
				// allows it; at the limit, the click changes nothing except the button refresh.
				// Each change updates the flag, the selection list, the grid cell and the album
				// count together.
				if (true == curInfo.mSelected) {
					imagePickerService.deleteSelectImage(curInfo);
					curInfo.mSelected = false;
					imageGridAdapter.updateView(arg2);
					imagePickerService.updateBucketSelectNum(curInfo);
				} else {
					if (imagePickerService.isCanBeAdd()) {
						curInfo.mSelected = true;
						imagePickerService.addSelectImage(curInfo);
						imageGridAdapter.updateView(arg2);
						imagePickerService.updateBucketSelectNum(curInfo);
					}
				}
				updatePickButton();
			}
		});

		pickOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnSelectedImages();
			}
		});

		bucketListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Header views take the first positions, so each position is shifted by
						// the header count. Tapping the header gives -1 and is ignored; position 3
						// with one header opens album 2.
						int index = position - bucketListView.getHeaderViewsCount();
						if (index >= 0) {
							showImageList(index);
						}
					}
				});

		// Media mount and removal broadcasts carry file URIs, and the filter matches them only
		// because the "file" data scheme is added. onDestroy unregisters this receiver.
		IntentFilter sdCardFilter = new IntentFilter();
		sdCardFilter.addAction("com.example.demo.sdcardLinsener.receiver");
		sdCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdCardFilter.addDataScheme("file");

		sdCardReceiver = new SdCardReceiver();
		registerReceiver(sdCardReceiver, sdCardFilter);
	}

	public void showImageList(int position) {
			// An out-of-range index is ignored. Otherwise a new grid adapter is built for that
			// album's bucket id, and the list is swapped for the grid.
			if (position < imagePickerService.getAllBucketsInfo().size()) {
				String selectBucketId = imagePickerService.getAllBucketsInfo()
						.get(position).mBucketId;
				imageGridAdapter = new ImageGridAdapter(
						MDKMulImagePickerActivity.this, selectBucketId, 0,
						imageGridView, imagePickerService);
				imageGridView.setAdapter(imageGridAdapter);
				bucketListView.setVisibility(View.GONE);
				imageGridView.setVisibility(View.VISIBLE);
				setTitle("选择图片");
				viewState = STATE_IMAGES;
			}

	}

	@Override
	protected void initViews() {
		setTitle("选择相册");
		pickBar = findViewById(MResource.getIdByName(this, "id", "layout_pickbar"));
		// The pick bar appears only in multi-select mode.
		if (!multiSelect) {
			pickBar.setVisibility(View.GONE); // 非多选模式则隐藏操作栏
		} else {
			pickBar.setVisibility(View.VISIBLE);
		}

		pickOkButton = findViewById(MResource.getIdByName(this, "id", "btn_pickok"));
		// Runs before the list and grid views are found; it needs only pickOkButton and the
		// service.
		updatePickButton();

		bucketListView = findViewById(MResource.getIdByName(this, "id", "lv_buckets"));
		imageGridView = findViewById(MResource.getIdByName(this, "id", "gv_images"));

		addBucketHeader();
	}

	private void updatePickButton() {
		int max = imagePickerService.getMaxSelectNum();
		int cur = imagePickerService.getSelectedImageNums();

		// In multi mode the label reads, for example, "确定(2/6)". The button is enabled once
		// anything is selected, or with nothing selected only when a preselection came in. In
		// single mode, reaching max (1) returns at once.
		if (true == this.multiSelect) {
			pickOkButton.setText("确定" + "(" + cur + "/" + max + ")");
			if (0 == cur) {
				pickOkButton.setEnabled(hasPreselected);
			} else {
				pickOkButton.setEnabled(true);
			}
		} else {
			if (cur == max) {
				returnSelectedImages();
			}
		}
	}

	private void addBucketHeader() {
		bucketHeaderView = getLayoutInflater().inflate(
				MResource.getIdByName(this, "layout", "mdk_include_bucketlist_header"),
				null);
		// The header is added before loadImageData sets the adapter, which older ListView versions
		// require.
		bucketListView.addHeaderView(bucketHeaderView);
		recentPhotosView = (RecentBucketPhotoView) bucketHeaderView
				.findViewById(MResource.getIdByName(this, "id", "list_recentphotos"));
	}

	@Override
	public void onBackPressed() {
		// From the grid, back shows the album list again and notifies the album adapter so the
		// list redraws with any changes made in the grid.
		if (STATE_IMAGES == viewState) {
			imageGridView.setVisibility(View.GONE);
			bucketsAdapter.notifyDataSetChanged();
			bucketListView.setVisibility(View.VISIBLE);
			setTitle("选择相册");
			viewState = STATE_BUCKETS;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in popOrFinish is unregistered here, and the grid adapter and
		// service are given their cleanup calls.
		if (sdCardReceiver != null) {
			unregisterReceiver(sdCardReceiver);
		}

		if (imageGridAdapter != null) {
			imageGridAdapter.onActivityStop();
		}

		if (imagePickerService != null) {
			imagePickerService.onDestroy();
		}

		super.onDestroy();
	}

	private void restoreStateAndLoad(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			// Camera file state is restored only when the bundle was written by this class's
			// onSaveInstanceState, which sets from_saveinstance.
			if (savedInstanceState.getBoolean("from_saveinstance", false)) {
					restoreCameraState(savedInstanceState);
			}
		}
		// This is only a warning; loading continues without the SD card.
		if (!SDKKit.defaultkit().isSdcardEnable()) {
			showToast("请插入SD卡");
		}
		loadImageData();
		viewState = STATE_BUCKETS;
	}

	private void loadImageData() {
		// The adapter is built inside the callback, but setAdapter is posted to the UI thread
		// because views may only be touched there. The recent-images callback ignores its own list
		// and rebuilds it through buildRecentImages.
		AllBucketsInfoCallBack callback = new AllBucketsInfoCallBack() {
			@Override
			public void callBucketsInfo(List<ImageBucketInfo> bucketsInfo) {
				bucketsAdapter = new BucketsListAdapter(
						MDKMulImagePickerActivity.this, bucketListView,
						bucketsInfo, imagePickerService);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bucketListView.setAdapter(bucketsAdapter);
					}
				});
			}
		};
		imagePickerService.getAllBucketsInfoAsync(callback);

		RecentImagesCallBack imagesCallBack = new RecentImagesCallBack() {
			@Override
			public void listRecentImages(List<ImageInfo> recentImages) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recentPhotosView.setData(buildRecentImages(),
								imagePickerService);
					}
				});
			}
		};
		imagePickerService.getAllRecentImagesAsync(7, imagesCallBack);
	}

	private void restoreCameraState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("camera_filename")) {
			cameraFileName = savedInstanceState.getString("camera_filename");
		}
		if (savedInstanceState.containsKey("camera_filepath")) {
			cameraFile = new File(savedInstanceState
					.getString("camera_filepath"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// restoreStateAndLoad checks this marker before restoring the camera fields.
		outState.putBoolean("from_saveinstance", true);

		if (!StringUtils.isEmpty(cameraFileName)) {
			outState.putString("camera_filename", cameraFileName);
		}
		if (cameraFile != null) {
			outState.putString("camera_filepath", cameraFile.getPath());
		}
	}

	/**
	 * Any matched broadcast resets the screen to the album list, using a fresh adapter from a
	 * synchronous bucket query. It shows the inserted toast only for ACTION_MEDIA_MOUNTED; every
	 * other action shows the removed toast.
	 */
	private class SdCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			imageGridView.setVisibility(View.GONE);
			bucketListView.setVisibility(View.VISIBLE);
			bucketsAdapter = new BucketsListAdapter(
					MDKMulImagePickerActivity.this, bucketListView,
					getAllBuckets(), imagePickerService);
			bucketListView.setAdapter(bucketsAdapter);
			viewState = STATE_BUCKETS;

			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				showToast("SD卡插入");
			} else {
				showToast("SD卡移除");
			}
		}
	}

}
