/*
 * Shows a set of default avatar images fetched over HTTP and lets the user pick one, or take or
 * choose a new picture that is then cropped. The chosen image path is sent back to the hosting
 * MDKActivitySecurityCenter with code 130 under "update_photo_key", and then the fragment pops
 * itself. On startup, initViewsAndData looks up the views and starts DefaultPhotoTask, which
 * fetches the path list in the background. Its success callback stores the list in photoPaths and
 * posts message 1001 to PhotoHandler, which calls populatePhotos on the main looper. The dialog
 * buttons start the picker (request 1002) or the camera (1004), and both results lead to the crop
 * activity (1003), whose result is forwarded.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.widget.AdaptiveLayout;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.RoundRectImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentUserPhoto extends BaseFragment implements View.OnClickListener{
    private RelativeLayout backButton;
    private AdaptiveLayout photoContainer;
    private RoundRectImageView photoImage;
    private List<String> photoPaths;
    private DefaultPhotoTask loadTask;
    private TextView setPhotoButton;
    /**
     * The handler is bound to the main looper, so populatePhotos always runs on the UI thread
     * whichever thread stores the list. It holds the fragment weakly, so a message still waiting
     * in the queue does not keep a destroyed fragment alive.
     */
    private PhotoHandler handler = new PhotoHandler(Looper.getMainLooper(),this);
    /**
     * Set when the camera button is tapped and read back when result 1004 arrives, since the
     * camera writes its picture to this file.
     */
    private File photoFile;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
         // Views are looked up before the load starts because populatePhotos, reached later
         // through the handler, adds children to photoContainer.
         initNewView() ;
         startLoadTask();
    }

    @Override
    protected int getLayoutId() {
        return  MResource.getIdByName(getActivity(), "layout", "mdk_usercenter_userinfo_editphoto_layout");
    }

    /**
     * Inflates one RoundRectImageView per path, starts loading its image and appends it. Child i
     * therefore matches photoPaths index i, which the item click listener relies on. A null or
     * empty list adds nothing.
     */
    void populatePhotos(){
        if (photoPaths != null && photoPaths.size() > 0){
            // Null entries are removed first so that container positions stay aligned with list
            // indices; for example, [a, null, b] becomes [a, b] with two children.
            photoPaths.removeAll(Collections.singleton(null));
            for (int i = 0; i < photoPaths.size(); i++) {
               if (photoPaths.get(i) != null) {
                   // Inflated with attachToRoot false so that the explicit addView below attaches
                   // it exactly once.
                   photoImage = (RoundRectImageView)LayoutInflater.from(getActivity()).inflate( MResource.getIdByName(getActivity(), "layout", "mdk_optional_photo_layout"), photoContainer,false);
                   ImageLoader.loadImage(new Image(photoPaths.get(i), true), photoImage, null);
               }
                photoContainer.addView(photoImage);
            }
        }
    }

    private static class PhotoHandler extends Handler {
        private WeakReference<FragmentUserPhoto> fragmentRef;

        public PhotoHandler(Looper looper,FragmentUserPhoto mFragment){
            super(looper);
            fragmentRef = new WeakReference<FragmentUserPhoto>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentUserPhoto fragmentUserPhoto = fragmentRef.get();
            if(fragmentUserPhoto != null)
                switch (msg.what){
                    // 1001 is the only code handled, and it is sent by onPhotosLoaded after the
                    // list has been stored.
                    case 1001:
                        fragmentUserPhoto.populatePhotos();
                        break;
                }
        }
    }

    private class DefaultPhotoTask extends BaseTask{

        @Override
        protected void onSuccess(Object o) {
            // The cast relies on executeInBackground returning the ArrayList<String> produced by
            // fetchDefaultPhotos.
            onPhotosLoaded((ArrayList<String>) o);
        }

        @Override
        protected Object executeInBackground(Object[] objects) throws Exception {
            return fetchDefaultPhotos(objects);
        }

        public DefaultPhotoTask(Context context){
            super(context);
        }

        protected ArrayList<String> fetchDefaultPhotos(Object... params) throws Exception {
            return  new PersionalInfoHttpManager().getDefaultPhoto();
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
        }

        /**
         * Stores the list on the fragment, then posts 1001 so that the views are built on the main
         * looper.
         */
        protected void onPhotosLoaded(ArrayList<String> photoSet){
            super.onSuccess(photoSet);
            photoPaths = photoSet;
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * On the first call, creates the task and runs it through execAsyncTask. If a task already
     * exists, it is cancelled, and executeTaskPool is called on it only when isCancelled reports
     * true.
     */
    private void startLoadTask(){
        if (loadTask == null){
            MoMoLog.i("个人中心task为空");
            loadTask =new DefaultPhotoTask(getActivity());
            execAsyncTask(loadTask);
        } else {
            MoMoLog.i("个人中心task不为空");
            loadTask.cancel(true);
            if (loadTask.isCancelled()){
                loadTask.executeTaskPool();
            }
        }
    }

    @Override
    protected void initNewView() {
        Activity activity = getActivity();
        TextView titleName = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
        titleName.setText("头像");//设置标题
        backButton  = (RelativeLayout) findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        photoContainer = findCachedView(MResource.getIdByName(activity, "id", "id_photo_container"));
        backButton.setOnClickListener(this);
        // The position indexes photoPaths directly. The path is delivered with code 130 and the
        // fragment pops itself, but only when the host is MDKActivitySecurityCenter; under any
        // other host the tap has no effect.
        photoContainer.setItemOnClickListener(new AdaptiveLayout.ItemOnClickListener() {
            @Override
            public void onItemClick(int position){
                MoMoLog.e("panxiangixng", photoPaths.get(position));
                Intent it = new Intent();
                it.putExtra("update_photo_key", photoPaths.get(position));
                Activity activity = getActivity();
                MoMoLog.i(activity.getClass());
                if (activity instanceof MDKActivitySecurityCenter) {
                    ((MDKActivitySecurityCenter)activity).handleUserCenterBack(130, Activity.RESULT_OK, it);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        HandyBackView backView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        backView.setColor(Color.BLACK);
        setPhotoButton = findCachedView(MResource.getIdByName(activity, "id", "mdk_set_photo"));
        setPhotoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the views stored in initNewView.
        if (v == backButton){
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v == setPhotoButton){
            showPhotoDialog();
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths;
        Intent intent;
        switch (requestCode) {
            // The picker returns its paths under "select_images_path"; only index 0 is read, which
            // matches the maximum of 1 set when it is launched.
            case 1002:
                //选择图片之后跳转到裁剪界面
                if (data != null) {
                    paths = data.getStringArrayListExtra("select_images_path");
                    intent = new Intent(getActivity(), MDKClipPictureActivity.class);
                    intent.putExtra("imagepath", paths.get(0));
                    startActivityForResult(intent, 1003);
                }
                break;
            // The crop activity returns a file path under "bitmap", which is forwarded the same
            // way as a default photo pick.
            case 1003:
                MoMoLog.i("裁剪图片结果");
                if (resultCode == Activity.RESULT_OK) {
                    String bitmapPath = data.getStringExtra("bitmap");
                    MoMoLog.i("图片地址为 " + bitmapPath);
                    Intent it = new Intent();
                    it.putExtra("update_photo_key", bitmapPath);
                    Activity activity = getActivity();
                    MoMoLog.i(activity.getClass());
                    if (activity instanceof MDKActivitySecurityCenter) {
                        ((MDKActivitySecurityCenter) activity).handleUserCenterBack(130, Activity.RESULT_OK, it);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            // The camera wrote its picture to photoFile. Its file URI string goes to the crop
            // activity under the EXTRA_OUTPUT key, whereas the gallery path uses "imagepath".
            case 1004:
                //拍照成功后跳转到裁剪界面
                if (resultCode == Activity.RESULT_OK && photoFile != null) {
                    intent = new Intent(getActivity(), MDKClipPictureActivity.class);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile).toString());
                    startActivityForResult(intent, 1003);
                }
                break;
            default:
                // Request codes other than 1002, 1003 and 1004 go to the base fragment.
                super.onActivityResultReceived(requestCode, resultCode, data);
                break;
        }
    }

    //点击编辑按钮弹出对话框
    private void showPhotoDialog() {
        MoMoLog.i("showDialog");
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        final View photoPopWindowView = inflater.inflate(MResource.getIdByName(activity, "layout", "mdk_popwindow"), null);
        // Builds a bottom-anchored dialog with a custom layout whose buttons are the only way to
        // close it.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
        Window window = mAlertDialog.getWindow();
        mAlertDialog.show();
        // Not cancelable, and the key listener consumes every key, so neither the back key nor an
        // outside touch closes the dialog; only the three buttons dismiss it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;//返回true系统不处理返回事件
            }
        });
        // Clearing these flags lets the dialog window take focus and interact with the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The custom layout replaces the dialog's content after show has created the window.
        window.setContentView(photoPopWindowView);

        Button mBtnToZoomPhoto = photoPopWindowView.findViewById(MResource.getIdByName(activity, "id", "tv_curr"));
        Button mBtnToSelectPhoto = photoPopWindowView.findViewById(MResource.getIdByName(activity, "id", "tv_select_photo"));
        Button mBtnToTakePhoto = photoPopWindowView.findViewById(MResource.getIdByName(activity, "id", "tv_take_photo"));
        Button mBtnCancel = photoPopWindowView.findViewById(MResource.getIdByName(activity, "id", "tv_cancel"));

        // The zoom option in the shared layout is not offered on this screen.
        mBtnToZoomPhoto.setVisibility(View.GONE);
        mBtnToSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册选择图片
                Intent intent = new Intent(getActivity(), MDKMulImagePickerActivity.class);
                // A limit of 1 means the 1002 result carries a single path.
                int maxNum = 1;
                intent.putExtra("max_select_images_num", maxNum);
                startActivityForResult(intent, 1002);
                mAlertDialog.dismiss();
            }
        });
        mBtnToTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开摄像机进行拍照
                photoFile = new File(FileUtils.getCaCheDir(), "" + System.currentTimeMillis());
                // photoFile is assigned before the launch, with a cache-directory name taken from
                // the current time in milliseconds, so that the 1004 result can find the file.
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(getImageByCamera, 1004);
                mAlertDialog.dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }
}
