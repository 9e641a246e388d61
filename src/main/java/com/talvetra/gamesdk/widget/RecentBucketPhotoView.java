/*
 * Lays out recent photos as a grid of two rows of four square cells, with sizes derived from the
 * screen width and density that SDKKit reports. setData rebuilds the grid from an ImageInfo list;
 * each cell is either a camera entry or a photo whose bitmap loads on its own thread and is posted
 * back to the main looper through ImageCallback. Tapping a cell either calls the camera listener
 * or toggles the photo's selection, limited by ImagePickerService.isCanBeAdd, and reports the
 * position to the recent-click listener.
 */
package com.talvetra.gamesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.mulimagepacker.ImageInfo;
import com.talvetra.gamesdk.service.ImagePickerService;

import java.util.List;

public class RecentBucketPhotoView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context context;
    /**
     * Static, so the cell size computed by the latest init is shared by every instance of this
     * view.
     */
    private static int itemWidth;
    private static int itemHeight;
    /**
     * Columns per row; ImagePadding is the per-side margin in dp, and rowCount fixes the grid at
     * two rows, so at most eight cells are shown.
     */
    public static final int ImageCount = 4;
    public static final int ImagePadding = 2;
    private static int rowCount = 2;
    private LinearLayout[] rows;
    private RelativeLayout[] items;
    private ImagePickerService imagePickerService = null;
    private List<ImageInfo> imageList = null;
    private OnRecentClickListener recentClickListener;
    private OnCameraClickListener cameraClickListener;

    public interface OnRecentClickListener {
        public void OnRecentClick(int postion);
    }
    public interface OnCameraClickListener {
        public void OnCameraClick();
    }

    public RecentBucketPhotoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecentBucketPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The density is cast to int before multiplying, so e.g. 2.75 becomes 2 and the side
        // padding is 4 px; the bottom padding is 12 times that.
        setPadding((int) SDKKit.defaultkit().getScreenDensity(getContext()) * ImagePadding, 0,
                (int) SDKKit.defaultkit().getScreenDensity(getContext()) * ImagePadding,
                (int) SDKKit.defaultkit().getScreenDensity(getContext()) * 12 * ImagePadding);

        // Screen width minus two margins per cell (ImageCount * 2 paddings) and the view's own
        // side padding (2 paddings), split into four; e.g. width 1080, density 3: (1080 - 48 - 12)
        // / 4 = 255 px, and each cell is square.
        itemWidth = (int) (SDKKit.defaultkit().getScreenWidth()
                - SDKKit.defaultkit().getScreenDensity(getContext()) * ImagePadding * ImageCount * 2
                - SDKKit.defaultkit().getScreenDensity(getContext()) * ImagePadding * 2) / ImageCount;
        itemHeight = itemWidth;
        rowCount = 2;
    }

    /**
     * A null list is ignored and the current grid stays; otherwise every child is removed and the
     * grid is rebuilt from scratch.
     */
    public void setData(List<ImageInfo> beans, ImagePickerService mService) {
        if (beans != null) {
            removeAllViews();
            imageList = beans;
            imagePickerService = mService;
            items = new RelativeLayout[rowCount * ImageCount];
            rows = new LinearLayout[rowCount];
            LinearLayout.LayoutParams lpH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            // Each row is one cell high, with a 4 dp gap above it.
            lpH.topMargin = (int) (4.0f * SDKKit.defaultkit().getScreenDensity(getContext()));

            for (int row = 0; row < rowCount; row++) {
                rows[row] = new LinearLayout(getContext());
                addView(rows[row], lpH);
                for (int column = 0; column < ImageCount; column++) {
                    final int pos = row * ImageCount + column;
                    // Cell index pos = row * 4 + column; positions past the list's end get no
                    // view, so short lists leave trailing cells empty.
                    if (pos < imageList.size()) {
                        LinearLayout.LayoutParams lpW = new LinearLayout.LayoutParams(itemWidth, itemHeight);

                        lpW.leftMargin = (int) (ImagePadding * SDKKit.defaultkit().getScreenDensity(getContext()));
                        lpW.rightMargin = (int) (ImagePadding * SDKKit.defaultkit().getScreenDensity(getContext()));
                        items[pos] = getView(imageList.get(pos));
                        items[pos].setVisibility(View.VISIBLE);
                        bindClickListener(pos, items[pos]);
                        rows[row].addView(items[pos],lpW);
                    }
                }
            }

            // The second row is INVISIBLE rather than GONE when four or fewer images exist, so it
            // still takes its space.
            rows[1].setVisibility(imageList.size() > ImageCount ? View.VISIBLE : View.INVISIBLE);

        }
    }


    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    public List<ImageInfo> getDatalist() {
        return imageList;
    }
    
    /**
     * Overwritten by every getView call, so it holds the camera view of the last inflated cell.
     */
    View cameraView;
    @Override
    public void onClick(View v) {
        if(cameraView == v){
            
        }
    }

    /**
     * Inflates one cell at the fixed cell size; the same layout holds both the camera entry and
     * the photo content.
     */
    public RelativeLayout getView(ImageInfo item) {
        RelativeLayout view = (RelativeLayout)inflate(context, MResource.getIdByName(getContext(), "layout", "mdk_include_recentphoto_item"), null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(lp);
        ImageView iv_content = (ImageView) view.findViewById(MResource.getIdByName(getContext(), "id", "iv_content"));
        ImageView iv_cover = (ImageView) view.findViewById(MResource.getIdByName(getContext(), "id", "iv_cover"));
        cameraView = (View) view.findViewById(MResource.getIdByName(getContext(), "id", "layout_takephoto"));
        // Camera entries show only the take-photo layout; photo entries show the content image and
        // reflect mSelected through the cover's selected state.
        if(item.useCamera) {
            cameraView.setVisibility(View.VISIBLE);
            iv_content.setVisibility(View.GONE);
        }else {
            cameraView.setVisibility(View.GONE);
            iv_content.setVisibility(View.VISIBLE);
            iv_cover.setSelected(item.mSelected);
    
            // The bitmap loads on a new thread per cell and is delivered to the main looper, since
            // views may only be changed on the UI thread.
            ImageCallback callback = new ImageCallback(context.getMainLooper(), iv_content);
            new ImageLoadThread(callback, item.mImageId, false).start();
        }
        return view;
    }


    /**
     * position and view are captured per cell; the listener reads imageList when tapped, so it
     * sees later changes to that list.
     */
    private void bindClickListener(final int position, final View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a list that shrank after binding, e.g. after clear(), when the
                // cells still exist.
                if (position >= imageList.size()) {
                    return;
                }
                ImageInfo info = imageList.get(position);
                if(info.useCamera) {
                    if(cameraClickListener!=null) {
                        cameraClickListener.OnCameraClick();
                    }
                }else {
                    // A selected photo can always be deselected; the flag changes before the
                    // listener runs, so the listener sees the new state.
                    if (info.mSelected) {
                        view.findViewById(MResource.getIdByName(getContext(), "id", "iv_cover")).setSelected(false);
                        info.mSelected = false;
                        if(recentClickListener!=null) {
                            recentClickListener.OnRecentClick(position);
                        }
                    } else if (imagePickerService.isCanBeAdd()) {
                        info.mSelected = true;
                        if(recentClickListener!=null) {
                            recentClickListener.OnRecentClick(position);
                        }
                        view.findViewById(MResource.getIdByName(getContext(), "id", "iv_cover")).setSelected(true);
                    } else {
                        Toast.makeText(getContext(), "最多可以发布" + imagePickerService.getMaxSelectNum() + "张图", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void setOnRecentClickListener(OnRecentClickListener recentClickListener) {
        this.recentClickListener = recentClickListener;
    }
    
    public void setOnCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Empties the list object passed to setData itself; the cells stay until the next setData, and
     * taps on them then return early.
     */
    public void clear(){
        if(imageList!=null) {
            imageList.clear();
        }
    }
    
    
    /**
     * Loads one bitmap off the UI thread and hands it to its ImageCallback; thumbnail is false for
     * every cell built here.
     */
    private class ImageLoadThread extends Thread {

        private ImageCallback callback = null;
        private int imageId;
        private boolean thumbnail;


        public ImageLoadThread(ImageCallback callback, int imageId, boolean thumbnail) {
            this.callback = callback;
            this.imageId = imageId;
            this.thumbnail = thumbnail;
        }

        @Override
        public void run() {
            super.run();
            // loadImage runs on this background thread, so the picker service is called from
            // outside the main thread.
            Bitmap bitmap = imagePickerService.loadImage(imageId, thumbnail);
            callback.deliverBitmap(bitmap);
        }

    }

    // Posts loaded bitmaps to the given looper and sets them on the image view
    private class ImageCallback {

        private Handler handler = null;
        private ImageView imageView = null;


        /**
         * The Handler is bound to the given looper, so handleMessage, and with it setImageBitmap,
         * runs on that looper's thread.
         */
        public ImageCallback(Looper looper, ImageView view) {
            this.imageView = view;
            this.handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
            };
        }

        /**
         * Safe to call from any thread; the bitmap travels as the message object, and
         * handleMessage does not check the what code.
         */
        public void deliverBitmap(Bitmap bitmap) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


}
