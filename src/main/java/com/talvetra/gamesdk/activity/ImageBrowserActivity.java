/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, with a
 * page counter and a button that saves the current image to the DCIM folder. onCreate finds the
 * views, wires the listeners, then reads the URL array and start index. With more than one image
 * the adapter reports Integer.MAX_VALUE pages, and getRealPosition folds every pager position back
 * to a list index, so swiping wraps around. Images load on background threads from one of three
 * static pools, and results reach the views through the main-thread Handler. Each BrowseImageItem
 * holds one image's bitmap, load flags and weak references to its page views, shared by the pages
 * and the loaders.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.ScrollViewPager;
import com.talvetra.gamesdk.widget.photoview.ImageGC;
import com.talvetra.gamesdk.widget.photoview.LoadHttpImageThread;
import com.talvetra.gamesdk.widget.photoview.LoadLocalImageThread;
import com.talvetra.gamesdk.widget.photoview.MomoThread;
import com.talvetra.gamesdk.widget.photoview.MomoThreadPool;
import com.talvetra.gamesdk.widget.photoview.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity {

    /**
     * Intent extra keys: KEY_INDEX carries the starting int position and KEY_IMAGEARRAY a String
     * array of image URLs.
     */
    public static final String KEY_INDEX = "index";

    public static final String KEY_IMAGEARRAY = "array";
    private ImagePagerAdapter adapter = null;
    private ScrollViewPager viewPager = null;
    private TextView pageText = null;
    private View pageLayout = null;
    private boolean showPageText = true;
    private View saveButton = null;
    List<BrowseImageItem> imageItems = null;
    private Handler handler = new Handler();
    /**
     * Previous raw pager position, read only when there are exactly two images to tell the swipe
     * direction; -1 means nothing has been selected yet.
     */
    private int lastPosition = -1;

    /**
     * The pools are static, so every instance of the activity shares them: mobilePool takes
     * downloads off Wi-Fi, wifiPool downloads on Wi-Fi and localPool images whose file already
     * exists; onDestroy clears the pending work of all three.
     */
    private static MomoThreadPool mobilePool = new MomoThreadPool(2, 2);

    private static MomoThreadPool wifiPool = new MomoThreadPool(3, 3);

    private static MomoThreadPool localPool = new MomoThreadPool(2, 2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "mdk_activity_imagebrowser"));

        // Order matters: initEvent and setupImages use viewPager, saveButton and pageText, which
        // initViews must assign first.
        initViews();
        initEvent();
        setupImages();
    }

    private void setupImages() {
        imageItems = new ArrayList<BrowseImageItem>();
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if (bundle == null) {
            MoMoLog.i("initimage failed,Bundle==NUll");
            this.finish();
            return;
        }

        loadImageUrls(bundle);

        // parseStartIndex calls finish and returns 0 when no URLs were given; the isEmpty check
        // then stops before any adapter is created.
        int index = parseStartIndex(bundle);
        if (imageItems.isEmpty()) {
            return;
        }

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // Jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(index, false);

        // The page views are not yet laid out when setAdapter returns, so selection of the first
        // page waits 100 ms for them to exist.
        selectItemDelayed(index);
    }

    private void loadImageUrls(Bundle bundle) {
        String imageUrls[] = bundle.getStringArray(KEY_IMAGEARRAY);
        // A missing array leaves imageItems empty, which later makes the activity finish.
        if (imageUrls != null) {
            for (String imageurl : imageUrls) {
                MoMoLog.i("ImageUrl==" + imageurl);
                imageItems.add(new BrowseImageItem(imageurl));
            }
        }
    }

    /**
     * Clamps the requested index into [0, size-1], then for more than one image adds size*1000 so
     * the user can swipe left from the start. Since the offset is a multiple of size, the real
     * index is unchanged: with 5 images and index 7, the clamp gives 4, the result is 5004, and
     * 5004 % 5 = 4.
     */
    private int parseStartIndex(Bundle bundle) {
        int index = bundle.getInt(KEY_INDEX, 0);
        if (index >= imageItems.size())
            index = imageItems.size() - 1;

        if (index < 0)
            index = 0;

        if (imageItems.size() > 1) {
            index += imageItems.size() * 1000;
        } else if (imageItems.size() == 0) {
            this.finish();
            return 0;
        }
        return index;
    }

    private void selectItemDelayed(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // findViewById with the real index works because createPageView sets each page
                // view's id to its list index.
                onItemSelected(viewPager.findViewById(getRealPosition(index)), getRealPosition(index));
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the zoom exit animation before the default back handling closes the activity.
            overridePendingTransition(MResource.getIdByName(this, "anim", "mdk_zoom_enter"), MResource.getIdByName(this,
                    "anim", "mdk_zoom_exit"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        viewPager = findViewById(MResource.getIdByName(this, "id", "viewpager"));
        pageText = findViewById(MResource.getIdByName(this, "id", "imagebrower_tv_page"));
        pageLayout = findViewById(MResource.getIdByName(this, "id", "imagebrower_layout_pagelayout"));
        saveButton = findViewById(MResource.getIdByName(this, "id", "imagebrower_iv_save"));
    }

    public void initEvent() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is only possible once the current item's bitmap has been stored by
                // loadItemImage; until then the click does nothing.
                int position = getRealPosition(viewPager.getCurrentItem());
                if (position > -1 && position < adapter.getCount()) {
                    BrowseImageItem item = imageItems.get(position);
                    if (item.bitmap != null)
                        execAsyncTask(new SaveImageTask(ImageBrowserActivity.this, item));
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // True when the last swipe moved to a lower raw position, that is backwards.
            boolean s = false;

            @Override
            public void onPageSelected(int position) {
                int po = getRealPosition(position);

                // With two images, neighbouring pages share ids (raw 2000, 2001, 2002 map to 0, 1,
                // 0), so findViewById could pick the wrong copy. The loops scan the children from
                // the end when moving backwards and from the start otherwise, and call
                // onItemSelected for every child whose id matches.
                if (imageItems.size() == 2) {
                    if (lastPosition == -1) {
                        lastPosition = position;
                    }

                    if (lastPosition > position) {
                        s = true;
                    } else {
                        s = false;
                    }
                    lastPosition = position;

                    if (s) {
                        for (int p = viewPager.getChildCount() - 1; p >= 0; p--) {
                            View v = viewPager.getChildAt(p);
                            if (v.getId() == po) {
                                onItemSelected(v, position);
                            }
                        }
                    } else {
                        for (int p = 0; p < viewPager.getChildCount(); p++) {
                            View v = viewPager.getChildAt(p);
                            if (v.getId() == po) {
                                onItemSelected(v, position);
                            }
                        }
                    }
                } else {
                    // For any other count, findViewById takes the first child carrying the real
                    // index as its id.
                    onItemSelected(viewPager.findViewById(po), position);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null adapter means items were set up; their bitmaps are handed to ImageGC.
        if (adapter != null) {
            for (BrowseImageItem imageItem : imageItems) {
                ImageGC.put(imageItem.bitmap);
            }
        }
        // Drops queued loads from the shared pools so they do not run for a closed screen.
        mobilePool.getQueue().clear();
        localPool.getQueue().clear();
        wifiPool.getQueue().clear();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            return createPageView(view, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // More than one image gives an effectively endless pager for wrap-around swiping; one
            // image gives one page and none gives zero.
            return imageItems.size() > 1 ? Integer.MAX_VALUE : imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPageView(ViewGroup container, int position) {
            int i = getRealPosition(position);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View svd = inflater.inflate(MResource.getIdByName(ImageBrowserActivity.this, "layout",
                    "mdk_include_imagebrower_item"), null);

            PhotoView iv = svd.findViewById(MResource.getIdByName(ImageBrowserActivity.this, "id",
                    "imageview"));

            BrowseImageItem it = imageItems.get(i);
            // The id is the list index, which the selection code uses to find this page among the
            // pager's children.
            svd.setId(i);

            // A bitmap loaded earlier is reused; otherwise a background load starts for this page.
            Bitmap bitmap = it.bitmap;
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                loadItemImage(it, iv);
            }
            container.addView(svd);

            return svd;
        }
    }

    /**
     * Maps a raw pager position to a list index; positions below size come back unchanged. With 3
     * images, 3005 gives 2.
     */
    private int getRealPosition(int position) {
        return position >= imageItems.size() ? position % imageItems.size() : position;
    }

    /**
     * Updates the page counter, then either shows the item's bitmap or, after a 300 ms delay,
     * attaches progress views and starts a tracked load.
     */
    public void onItemSelected(final View v, int position) {
        int pos = getRealPosition(position);
        if (showPageText) {
            // For real index 2 of 5 the text is "3/5", and the span enlarges the "3" to 1.5 times
            // its size.
            String pageStr = (pos + 1) + "/" + imageItems.size();
            SpannableString ss = new SpannableString(pageStr);
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, pageStr.indexOf('/'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            pageText.setText(ss);
        }
        if (v == null)
            return;

        final BrowseImageItem imageItem = imageItems.get(pos);

        PhotoView photoView = v.findViewById(MResource.getIdByName(this, "id", "imageview"));

        imageItem.setPhotoView(photoView);

        Bitmap bitmap = imageItem.bitmap;
        if (bitmap != null) {
            MoMoLog.i("Bitmap =" + bitmap);
            Drawable d = photoView.getDrawable();
            // Skips setImageBitmap when the view already displays this exact bitmap, so the view
            // is not reset needlessly.
            if (d != null && d instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;

                Bitmap shown = bitmapDrawable.getBitmap();
                if (shown != null && shown == bitmap) {
                    MoMoLog.i("b=" + shown);
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            } else {
                photoView.setImageBitmap(bitmap);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View progressView = v.findViewById(MResource.getIdByName(ImageBrowserActivity.this, "id",
                            "progress_layout"));
                    MoMoLog.i("imageItem.isFinish=" + imageItem.isFinish);
                    // isFinish false means a tracked load for this item is still running, so its
                    // existing progress callback is re-pointed at this page's text views instead
                    // of starting another load.
                    if (!imageItem.isFinish) {
                        if (imageItem.progress != null) {
                            TextView totalView = v.findViewById(MResource.getIdByName(
                                    ImageBrowserActivity.this, "id", "progress_text_size"));
                            TextView percentView = v.findViewById(MResource.getIdByName(
                                    ImageBrowserActivity.this, "id", "progress_text_percent"));

                            imageItem.progress.percentView = new WeakReference<TextView>(percentView);
                            imageItem.progress.totalView = new WeakReference<TextView>(totalView);
                            imageItem.progress.updateViews();

                            imageItem.setProgressView(progressView);
                            progressView.setVisibility(View.VISIBLE);

                        } else {
                            progressView.setVisibility(View.GONE);
                        }
                    } else {

                        // isFinish true (the initial value, or set after a load ended) starts a
                        // new load whose progress feeds this page's views.
                        imageItem.progress = new DownloadProgressCallback(handler);

                        TextView totalView = v.findViewById(MResource.getIdByName(ImageBrowserActivity.this,
                                "id", "progress_text_size"));
                        TextView percentView = v.findViewById(MResource.getIdByName(ImageBrowserActivity.this,
                                "id", "progress_text_percent"));

                        imageItem.progress.percentView = new WeakReference<TextView>(percentView);
                        imageItem.progress.totalView = new WeakReference<TextView>(totalView);

                        imageItem.setProgressView(progressView);

                        // onBitmapLoaded posts through this handler, so it must be set before the
                        // thread starts.
                        imageItem.handler = handler;

                        LoadLocalImageThread imageThread = new LoadLocalImageThread(imageItem.imageUrl, imageItem, -1,
                                imageItem.progress);
                        // Set before execution so a repeated selection reattaches to this load
                        // rather than starting a second one.
                        imageItem.isFinish = false;

                        // A file already on disk needs no download, so the progress overlay stays
                        // hidden.
                        if (imageThread.isLocalExists()) {
                            progressView.setVisibility(View.GONE);
                        } else {
                            progressView.setVisibility(View.VISIBLE);
                        }

                        executeThread(imageThread);
                    }
                }
            }, 300);
        }
    }

    /**
     * Picks localPool when the file already exists, otherwise wifiPool on Wi-Fi, else mobilePool.
     * Before queuing, it empties that pool's queue and calls callBack(null) on each pending
     * MomoThread, so the newest request does not wait behind older ones; entries that fail the
     * cast or throw are skipped.
     */
    public void executeThread(LoadHttpImageThread imageThread) {
        MomoThreadPool pool;
        if (imageThread.isLocalExists()) {
            pool = localPool;
        } else if (SDKKit.isWifi()) {
            pool = wifiPool;
        } else {
            pool = mobilePool;
        }

        if (!pool.getQueue().isEmpty()) {
            Runnable runnable;
            while ((runnable = pool.getQueue().poll()) != null) {

                try {
                    MomoThread<Object> th = (MomoThread<Object>) runnable;
                    th.callBack(null);
                } catch (Exception e) {
                    continue;
                }
            }
        }
        pool.execute(imageThread);
    }

    @Override
    protected void popOrFinish() {
    }

    /**
     * State for one image URL. isLoading guards the plain load started from createPageView;
     * isFinish is true while no tracked load is running.
     */
    private static class BrowseImageItem implements Callback {
        String imageUrl;
        boolean isLoading;
        DownloadProgressCallback progress = null;
        private Bitmap bitmap = null;

        /**
         * Weak references keep the item from holding page views alive after destroyItem removes
         * them.
         */
        private WeakReference<PhotoView> photoViewRef = null;
        private WeakReference<View> progressViewRef = null;
        private Handler handler = null;

        boolean isFinish = true;

        public BrowseImageItem(String src) {
            this.imageUrl = src;
        }

        public void setPhotoView(PhotoView photoView) {
            this.photoViewRef = new WeakReference<PhotoView>(photoView);
        }

        public void setProgressView(View progressView) {
            this.progressViewRef = new WeakReference<View>(progressView);
        }

        /**
         * Handles the result of a tracked load. Images wider or taller than 4096 px are decoded
         * again from the cached file at a size whose longer side is 4096: 8192x6000 becomes 4096
         * by round(4096/8192*6000) = 3000. The result is then posted to the main thread.
         */
        public void onBitmapLoaded(Bitmap bmp) {
            isFinish = true;

            final boolean showBitmap = bmp != null;
            final float maxWidth = 4096;

            Bitmap resized;
            if (bmp != null && (bmp.getWidth() > maxWidth || bmp.getHeight() > maxWidth)) {
                int width = 0;
                int height = 0;

                bmp.recycle();

                boolean maxIsHeight = bmp.getHeight() > bmp.getWidth();
                if (maxIsHeight) {
                    height = (int) maxWidth;
                    width = Math.round((maxWidth / bmp.getHeight()) * bmp.getWidth());
                } else {
                    width = (int) maxWidth;
                    height = Math.round((maxWidth / bmp.getWidth()) * bmp.getHeight());
                }

                try {
                    resized = ImageUtil.loadResizedImage(FileUtils.getImageFile(imageUrl), width, height);
                } catch (Throwable ex) {
                    resized = null;
                    bmp.recycle();
                    MoMoLog.e(ex);
                }

            } else {
                resized = bmp;
            }
            final Bitmap bitmapToShow = resized;

            // Views may only be touched on the main thread, hence the post through the handler set
            // in onItemSelected.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmapToShow != null && photoViewRef != null) {
                        PhotoView imageView = photoViewRef.get();
                        if (imageView != null)
                            imageView.setImageBitmap(bitmapToShow);
                    }

                    // The progress overlay is hidden only when a bitmap arrived; after a null
                    // result it stays visible.
                    if (showBitmap) {
                        View progessView = null;
                        if (progressViewRef != null) {
                            progessView = progressViewRef.get();
                        }
                        if (progessView != null) {
                            progessView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void callback(Object obj) {
            onBitmapLoaded((Bitmap) obj);
        }
    }

    /**
     * Loads one item's bitmap without progress tracking. isLoading blocks duplicate requests; a
     * success stores the bitmap and shows it on the main thread, and a null result clears
     * isLoading so a later page creation can retry. Nothing starts when the URL is empty or the
     * app is not in the foreground.
     */
    private void loadItemImage(final BrowseImageItem item, final PhotoView view) {
        if (item.isLoading)
            return;
        Callback<Bitmap> callback = new Callback() {
            @Override
            public void callback(Object obj) {
                onBitmapLoaded((Bitmap) obj);
            }

            public void onBitmapLoaded(Bitmap bmp) {
                if (bmp != null) {
                    item.bitmap = bmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(item.bitmap);
                        }
                    });
                } else {
                    item.isLoading = false;
                }
            }
        };
        if (!(StringUtils.isEmpty(item.imageUrl) || !SDKKit.isAppOnForeground(getApplicationContext()))) {
            LoadLocalImageThread imageThread = new LoadLocalImageThread(item.imageUrl, callback, -1, null);
            item.isLoading = true;
            executeThread(imageThread);
        }

    }

    /**
     * Receives download progress on the loader side, keeps the latest values and posts updateViews
     * to the main thread.
     */
    private static class DownloadProgressCallback implements ImageProessCallback {
        private long downloadedLength = 0;
        private long totalLength = 0;
        /**
         * The starting status 4 renders as "0%" until the first report arrives.
         */
        private int status = 4;
        private Handler handler = null;
        private WeakReference<TextView> totalView = null;
        private WeakReference<TextView> percentView = null;

        public DownloadProgressCallback(Handler handler) {
            this.handler = handler;
        }

        /**
         * Renders only when both text views are still alive. Status -1 shows the failure text and
         * status 4 shows "0%", and both hide the size text. Status 1 or 2 with a known total shows
         * both values: 51200 of 204800 bytes gives "25%" and "50K/200K". Any other status, or a
         * zero total, leaves the text unchanged.
         */
        public void updateViews() {
            TextView totalText = null;
            TextView percentText = null;

            if (totalView != null) {
                totalText = totalView.get();
            }
            if (percentView != null) {
                percentText = percentView.get();
            }
            if (totalText != null && percentText != null) {
                if (status == -1) {
                    percentText.setText("下载失败");
                    totalText.setVisibility(View.GONE);
                } else if (status == 4) {
                    percentText.setText("0%");
                    totalText.setVisibility(View.GONE);
                } else {
                    if (status == 1 || status == 2) {
                        if (totalLength > 0) {
                            percentText.setText(downloadedLength * 100 / totalLength + "%");
                            totalText.setVisibility(View.VISIBLE);
                            totalText.setText(downloadedLength / 1024 + "K/" + totalLength / 1024 + "K");
                        }
                    }

                }
            }
        }

        @Override
        public void callback(int status, long totalLen, long downloadedLen, long nowStamp) {

            this.downloadedLength = downloadedLen;
            this.totalLength = totalLen;
            this.status = status;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }

    }

    /**
     * Saves the current bitmap under DCIM on a background task with a progress dialog, registers
     * it with MediaStore and asks the media scanner to index it.
     */
    private class SaveImageTask extends BaseTask<Object, Object, Object> {
        BrowseImageItem item = null;

        public SaveImageTask(Context context, BrowseImageItem item) {
            super(context);
            this.item = item;
        }

        @Override
        protected void onTaskStart() {
            showProgressDialog("正在保存图片...");
        }

        @Override
        protected Object executeInBackground(Object... params) throws Exception {
            // When external storage is not mounted, the task shows a toast and cancels itself
            // instead of writing.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                toast("存储卡不可用, 图片保存失败");
                cancel(true);
            } else {
                Bitmap bitmap = item.bitmap;
                File destDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The file name is the URL's last path segment: ".../a/b.jpg" gives "b.jpg", and a
                // URL without "/" is used whole, since lastIndexOf returns -1.
                String filename = item.imageUrl.substring(item.imageUrl.lastIndexOf("/") + 1);
                MoMoLog.i("filename = " + filename);
                File file = new File(destDir, filename);
                // An existing file with that name is left alone and nothing is written.
                boolean ret = !file.exists();
                if (ret) {
                    FileUtils.saveImageFile(bitmap, file);
                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), filename,
                            filename);
                    // 发送广播，通知刷新图片 
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file
                            .getPath())));
                    sendBroadcast(intent);

                }
            }
            return null;
        }

        @Override
        protected void onError(Exception ex) {
            toast("图片保存失败");
        }

        @Override
        protected void onSuccess(Object result) {
            toast("图片保存成功");
        }

        @Override
        protected void onTaskFinished() {
            dismissProgressDialog();
        }
    }
}
