/*
 * Shows an image for cropping and saves the crop as JPEG to DCIM/new_photo.jpg. The saved file's
 * absolute path is returned as the "bitmap" result extra. The image comes from the file path extra
 * "imagepath", or, when that is empty, from the URI string in "output", which is loaded through
 * ImageUtil.loadBitmap with 720 and 720.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.clipview.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片的Activity
 */
public class MDKClipPictureActivity extends Activity implements View.OnClickListener {

	private ClipImageLayout clipImageLayout;
	private Bitmap bitmap;
	private String imagePath;
	private Uri outputUri;
	private View sureView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_clippicture"));
		
		clipImageLayout = findViewById(MResource.getIdByName(this, "id", "id_clipImageLayout"));
		sureView = findViewById(MResource.getIdByName(this, "id", "sure"));
		sureView.setOnClickListener(this);
		
		imagePath = getIntent().getStringExtra("imagepath");
		// The file path takes priority. The "output" URI is parsed only when no path is given.
		if(StringUtils.isEmpty(imagePath)){
			outputUri = Uri.parse(getIntent().getStringExtra("output"));
			MoMoLog.i("uri = "+outputUri);
		}
		loadImage(1);
	}

	/**
	 * 加载图片
	 */
	private void loadImage(int type){
		if(!StringUtils.isEmpty(imagePath)){
			// A path is decoded as the whole file, with no size bounds.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}else{
			bitmap = ImageUtil.loadBitmap(outputUri, this, 720, 720);
		}
		clipImageLayout.setImage(bitmap);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		if(v == sureView){
			// Every confirmed crop is written to the same file name, so it overwrites the previous
			// one. The clipped bitmap is recycled after writing on success and on IOException
			// alike. A write failure returns RESULT_CANCELED with no data.
			Bitmap clip = clipImageLayout.clip();		//clip为裁剪的Bitmap
            File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File photoFile = new File(externalStoragePublicDirectory,"new_photo.jpg");
            try {
				FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
				clip.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				clip.recycle();
				Intent data = new Intent();
				data.putExtra("bitmap", photoFile.getAbsolutePath());
				setResult(Activity.RESULT_OK, data);
				MoMoLog.i("裁剪确认,将结果返回");
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				clip.recycle();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

}
