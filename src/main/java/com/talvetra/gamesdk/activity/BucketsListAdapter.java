/*
 * Lists the picker's image folders, one row per ImageBucketInfo, which the constructor takes from
 * ImagePickerService.getAllBucketsInfo(). getView hands each row to bindView. bindView reuses
 * recycled rows through a ViewHolder and fills in the cached cover bitmap, the folder name, the
 * image count and the number of selected images. Tapping a row's cover tells the host
 * MDKMulImagePickerActivity to open that folder's image list.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageBucketInfo;
import com.talvetra.gamesdk.service.ImagePickerService;
import com.talvetra.gamesdk.widget.HandyListView;

import java.util.List;

/**
 * Row count and row data both come from the buckets list, so it must be set before the list is
 * shown.
 */
public class BucketsListAdapter extends BaseListAdapter<ImageBucketInfo> {
	private Activity activity = null;
	private ImagePickerService imageService = null;
	private HandyListView listView;
	private List<ImageBucketInfo> buckets = null;
	private int itemSize ;

	public BucketsListAdapter(Context context) {
		super(context);
	}
	
	public BucketsListAdapter(Activity context, HandyListView listview, List<ImageBucketInfo> itemlist,ImagePickerService imageService) {
		super(context);
		activity = context;
		this.listView = listview;
		this.imageService = imageService;
		buckets = this.imageService.getAllBucketsInfo();
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cover size is a quarter of the screen width after subtracting 16 and 4 density units
		// of spacing. The cast applies to the difference before the integer division: width 1080
		// at density 3 gives (1080 - 48 - 12) / 4 = 255 pixels.
		itemSize = (int) (SDKKit.defaultkit().getScreenWidth() - SDKKit.defaultkit().getScreenDensity(getContext()) *2.0f*4.0f*2.0f -SDKKit.defaultkit().getScreenDensity(getContext()) *2.0f*2.0f) / 4;//动态计算每一张小图的大小
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public ImageBucketInfo getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids are only stable while the bucket list keeps its
		// order.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		return bindView(convertView, position);
	}

	private View bindView(View convertView,int position) {
		ViewHolder holder;
		// Views are looked up and the cover is sized only when a row is first inflated; recycled
		// rows keep the holder stored in their tag.
		if (convertView == null) {
			Context context = getContext();
			convertView =  LayoutInflater.from(activity).inflate(MResource.getIdByName(context,"layout","mdk_listitem_buckets_info"),null);
			holder = new ViewHolder();
			holder.cameraLayout = (RelativeLayout) convertView.findViewById(MResource.getIdByName(context,"id","layout_camera"));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.cameraLayout.getLayoutParams();
			// The camera layout is made square, itemSize on each side, so covers line up whatever
			// the image dimensions.
			params.width = itemSize;
			params.height = itemSize;
			holder.cameraLayout.setLayoutParams(params);
			holder.imageView = (ImageView) convertView.findViewById(MResource.getIdByName(context,"id","iv_image"));
			holder.bucketNameView = (TextView) convertView.findViewById(MResource.getIdByName(context,"id","tv_buckets_name"));
			holder.selectNumView= (TextView) convertView.findViewById(MResource.getIdByName(context,"id","tv_selectnum"));
			holder.imageCountView= (TextView) convertView.findViewById(MResource.getIdByName(context,"id","tv_buckets_num"));
			holder.coverView = convertView.findViewById(MResource.getIdByName(context,"id","iv_image_cover"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 显示图片集合中的封面图片
		int imageId = buckets.get(position).mMaxImageId;
		// The image view's tag holds the cover image id, tying the view to the bucket it currently
		// shows.
		holder.imageView.setTag(imageId);
		Bitmap bitmap = imageService.loadCacheImage(imageId, false);
		// With no cached bitmap the image view is cleared, so a recycled row shows no cover
		// from another bucket.
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.imageView.setImageDrawable(null);
		}
		
		// 显示图集名称
		String str = buckets.get(position).mBucketName;
		holder.bucketNameView.setText(str);
		
		// 显示图集的图片数量
		holder.imageCountView.setText(" ("+buckets.get(position).mImageCount+")");

				
		// 显示图集已选择的图片数量
		if(buckets.get(position).mSelectImgNum>0) {
			holder.selectNumView.setVisibility(View.VISIBLE);
			holder.selectNumView.setText("已选择"+buckets.get(position).mSelectImgNum+"张");
		}else {
			// Hiding the selection label when nothing is selected keeps a recycled row from
			// showing another bucket's count.
			holder.selectNumView.setVisibility(View.GONE);
		}		
		
		// The position is stored on the cover under a resource-id key, and the click handler reads
		// it back at tap time, so a recycled row opens the bucket it shows now.
		holder.coverView.setTag(MResource.getIdByName(mContext,"id","tag_item_position"), position);
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag(MResource.getIdByName(BucketsListAdapter.this.mContext,"id","tag_item_position"));
				((MDKMulImagePickerActivity)activity).showImageList(pos);
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so they are found once per inflated row.
	 */
	private class ViewHolder {
		RelativeLayout cameraLayout;
		ImageView imageView;
		TextView	bucketNameView;
		TextView	selectNumView;
		TextView	imageCountView;
		View coverView;
	}

}
