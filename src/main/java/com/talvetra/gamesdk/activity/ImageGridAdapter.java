/*
 * Supplies the grid of selectable thumbnails for one image bucket of ImagePickerService. The
 * constructor fetches the bucket's images, sizes each cell to a quarter of the screen width and
 * tracks scroll state; the listener can later replace the list and refresh the grid through
 * uiHandler. getView shows a cached bitmap or, when not scrolling, queues a LoadImageThread.
 * loadingIds allows one load per image id, and ImageSetHandler applies a result on the main thread
 * only if the view still carries that id. onActivityStop shuts the loader pool down.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvetra.gamesdk.bean.mulimagepacker.ImageInfo;
import com.talvetra.gamesdk.service.ImagePickerService;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageGridAdapter extends BaseAdapter {

    private Activity activity = null;

    private ImagePickerService imageService = null;

    private List<ImageInfo> images = null;

    private String bucketId = null;

    private GridView gridView = null;

    private ThreadPoolExecutor loadExecutor = null;

    /**
     * True during touch-scroll and fling, when getView starts no loads; going idle refreshes the
     * grid so visible cells load.
     */
    private boolean isScrolling = false;

    /**
     * Created with the no-argument Handler, so it runs on the looper of the thread that builds the
     * adapter; it only triggers a refresh.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ImageGridAdapter.this.notifyDataSetChanged();
        };
    };

    /**
     * Ids with a queued or running load; loader threads also change it, so every access
     * synchronizes on the set.
     */
    private HashSet<Integer> loadingIds = new HashSet<Integer>();

    public ImageGridAdapter(Activity activity, String bucketId, int preloadCount, GridView grid,
            ImagePickerService imageService) {
        this.imageService = imageService;
        this.activity = activity;
        this.bucketId = bucketId;
        this.gridView = grid;
        this.imageService.setPreLoadCount(preloadCount);
        images = this.imageService.getImages(this.bucketId, new ImagesLoadedListener());
        loadExecutor = new DiscardingThreadPool(2, 5);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four cells per row less a 16 px margin: a 1080 px wide screen gives 270 - 16 = 254 px.
        thumbSize = (dm.widthPixels / 4) - 16;

        setupScrollListener();
    }

    private void setupScrollListener() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    ImageGridAdapter.this.isScrolling = false;
                    ImageGridAdapter.this.notifyDataSetChanged();
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    ImageGridAdapter.this.isScrolling = true;
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    ImageGridAdapter.this.isScrolling = true;
                    break;
                }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView thumbView;
        ImageView coverView;
    }

    /**
     * Default cell size, replaced in the constructor from the display width.
     */
    private int thumbSize = 80;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    MResource.getIdByName(activity, "layout", "mdk_include_select_image"), null);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) convertView
                    .findViewById(MResource.getIdByName(activity, "id", "image_select"));
            holder.coverView = (ImageView) convertView.findViewById(MResource.getIdByName(activity, "id",
                    "image_select_cover"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled views may carry any size, so the cell size is applied on every bind.
        ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
        params.height = thumbSize;
        params.width = thumbSize;
        holder.thumbView.setLayoutParams(params);
        holder.coverView.setLayoutParams(params);

        holder.coverView.setSelected(true == images.get(position).mSelected);

        final int imageId = images.get(position).mImageId;
        // The tag records which image this view currently shows, so a late load result for a
        // recycled view is discarded.
        holder.thumbView.setTag(imageId);

        Bitmap bitmap = imageService.loadCacheImage(imageId, false);
        holder.thumbView.setImageBitmap(bitmap);

        // Loads start only when the cache misses and the grid is still; during scrolling the idle
        // refresh fetches them later.
        if (bitmap == null && !isScrolling) {
            ImageSetHandler callback = new ImageSetHandler(activity.getMainLooper(), holder.thumbView);
            callback.imageIdTag = imageId;
            // The check and the add run under one lock so two binds of the same id cannot queue
            // two loads.
            synchronized (loadingIds) {
                if (!loadingIds.contains(imageId)) {
                    loadExecutor.execute(new LoadImageThread(callback, imageId, false));
                    loadingIds.add(imageId);
                }
            }
        }
        return convertView;
    }

    /**
     * Refreshes size and selection state of one cell in place; positions above the first visible
     * one are ignored.
     */
    public void updateView(int position) {
        int index = gridView.getFirstVisiblePosition();
        int poss = position - index;
        if (poss < 0) {
            return;
        }

        View v = gridView.getChildAt(position - index);
        ViewHolder holder = (ViewHolder) v.getTag();
        ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
        params.height = thumbSize;
        params.width = thumbSize;
        holder.thumbView.setLayoutParams(params);
        holder.coverView.setLayoutParams(params);
        holder.coverView.setSelected(true == images.get(position).mSelected);
    }

    public void onActivityStop() {
        if (loadExecutor != null) {
            // Interrupts running loads and drops queued ones; the id set is cleared so no id stays
            // marked as loading.
            loadExecutor.shutdownNow();
        }
        if (loadingIds != null) {
            synchronized (loadingIds) {
                loadingIds.clear();
            }
        }
    }

    private class ImageSetHandler {

        private Handler handler = null;

        private ImageView imageView = null;

        private Integer imageIdTag = 0;

        public ImageSetHandler(Looper looper, ImageView imageView) {
            this.imageView = imageView;
            this.handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    // Drops the bitmap if the view was rebound to another image while loading.
                    if (imageIdTag.equals(ImageSetHandler.this.imageView.getTag())) {
                        ImageSetHandler.this.imageView.setImageBitmap((Bitmap) msg.obj);
                    }
                }
            };
        }

        public void deliverBitmap(Bitmap bitmap) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        }
    }

    private class LoadImageThread extends Thread {

        private ImageSetHandler callback = null;

        private int imageId;

        private boolean isThumbnail;

        public LoadImageThread(ImageSetHandler callback, int imageId, boolean isThumbnail) {
            this.callback = callback;
            this.imageId = imageId;
            this.isThumbnail = isThumbnail;
        }

        @Override
        public void run() {
            super.run();
            // Decodes at the cell size; getView always passes isThumbnail false.
            Bitmap bitmap = imageService.loadImage(imageId, isThumbnail, thumbSize, thumbSize);
            synchronized (loadingIds) {
                // The id is removed before delivery, so a failed (null) load can be retried on the
                // next bind.
                loadingIds.remove(imageId);
            }
            callback.deliverBitmap(bitmap);
        }
    }

    private class ImagesLoadedListener implements ImagePickerService.ILoadedCompleted {
        @Override
        public void OnAllLoadedCompleted(List<ImageInfo> allInfos) {
            // Replaces the list with the complete set and refreshes the grid on the handler's
            // thread.
            images = allInfos;
            uiHandler.sendEmptyMessage(0);
        }
    }
}
