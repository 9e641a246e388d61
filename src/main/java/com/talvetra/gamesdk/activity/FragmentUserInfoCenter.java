/*
 * Shows and edits the signed-in user's profile (photo, nickname, age from birthday, sex) and
 * uploads the edits. On setup it runs CheckChangeTask. That task's boolean result is stored in
 * profileChanged and then, through a main-thread handler message, drives showProfile. showProfile
 * fills the views, records the original values and enables sex editing only when that result is
 * true. Row clicks open editor screens with request codes 127 to 130, and their results come back
 * through handleActivityResult, which writes into profile and may cache a picked photo as a JPEG
 * in photoFile. Save uploads both through SaveProfileTask; back asks whether to discard and
 * restores the recorded originals.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.RoundRectImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FragmentUserInfoCenter extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

    //    View
    private TextView saveButton;
    private RoundRectImageView photoImage;
    private TextView nameText;
    private TextView ageText;
    private TextView sexText;
    private RelativeLayout photoLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout backLayout;
    private ImageView sexArrow;

    //    DoTask
    private CheckChangeTask checkTask;
    private SaveProfileTask saveTask;
    /**
     * Persional read from AuthManager in initNewView; handleActivityResult writes edits into it
     * and SaveProfileTask uploads it.
     */
    private MDKPersional profile;
    /**
     * Name last shown by showProfile, written back to AuthManager's persional when edits are
     * discarded or the upload fails; it stays empty until the check task has completed and
     * showProfile has run.
     */
    private String originalName = "";
    /**
     * Sex flag, birthday and photo as last shown by showProfile; discarding the edits puts them
     * back on AuthManager's persional with the name.
     */
    private String originalSex, originalBirthday, originalPhoto;

    /**
     * Result of CheckChangeTask; when true showProfile enables the sex row and shows its arrow,
     * otherwise the row is disabled and the arrow hidden.
     */
    private boolean profileChanged;
    /**
     * One dialog shared by the discard/save prompt and the bind-phone prompt; each use resets its
     * flags, text and confirm listener.
     */
    private MAlertDialog alertDialog;
    /**
     * JPEG copy of a locally picked photo, uploaded with the profile; null when no local photo is
     * pending, when the pick was a URL, when writing failed, or after a successful save.
     */
    private File photoFile;
    /**
     * Shared by both tasks: a task's constructor creates it only when it is null, and
     * dismissProgressDialog nulls it so the next task builds a fresh one with its own text.
     */
    private MProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                showProfile(AuthManager.getInstance().getPersional());
            }
        }
    };

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        startCheckTask();
        setListeners();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_userinfo_layout");
    }

    /**
     * The first call creates and runs CheckChangeTask; a later call cancels the existing task and,
     * once it reports cancelled, runs the same instance again through executeTaskPool.
     */
    private void startCheckTask() {
        if (checkTask == null) {
            checkTask = new CheckChangeTask(getActivity());
            execAsyncTask(checkTask);
        } else {
            checkTask.cancel(true);
            if (checkTask.isCancelled()) {
                checkTask.executeTaskPool();
            }
        }
    }

    @Override
    protected void initNewView() {
        saveButton = ((TextView) findCachedView(MResource.getIdByName(getActivity(), "id", "mdk_save_widget")));
        photoImage = ((RoundRectImageView) findCachedView(MResource.getIdByName(getActivity(), "id", "user_photo_img")));
        nameText = ((TextView) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_sweety_name_tv")));
        ageText = ((TextView) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_age_name_tv")));
        sexText = ((TextView) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_sex_name_tv")));

        photoLayout = ((RelativeLayout) findCachedView(MResource.getIdByName(getActivity(), "id", "mdk_persion_center_photo_layout")));
        nameLayout = ((RelativeLayout) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_sweety_name_layout")));
        ageLayout = ((RelativeLayout) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_age_layout")));
        sexLayout = ((RelativeLayout) findCachedView(MResource.getIdByName(getActivity(), "id", "user_info_sex_layout")));
        backLayout = ((RelativeLayout) findCachedView(MResource.getIdByName(getActivity(), "id", "titlebar_back_btn")));
        sexArrow = findCachedView(MResource.getIdByName(getActivity(), "id", "sex_verify_arrow"));
        ((TextView) findCachedView(MResource.getIdByName(getActivity(), "id", "title_name_tv"))).setText("个人资料");
        ((HandyBackView) findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"))).setColor(Color.BLACK);
        // Keeps a reference to the persional current at setup; the editors' results are applied to
        // this object.
        profile = AuthManager.getInstance().getPersional();
    }

    /**
     * Fills views and originals only for a non-null persional; a null one is just logged and
     * leaves the defaults. Any sex other than Female displays as male, and the photo is loaded
     * only when its URL is non-empty.
     */
    private void showProfile(MDKPersional guestProfile) {
        if (guestProfile != null) {
            if (!StringUtils.isEmpty(guestProfile.getPhoto())) {
                loadPhoto(guestProfile.getPhoto());
            }
            // Snapshot of the values the editors may change, used by showConfirmDialog to undo
            // edits and by SaveProfileTask to restore the name.
            originalName = guestProfile.getName();
            originalSex = guestProfile.getSexType().getSexFlag();
            originalBirthday = guestProfile.getBirthday();
            originalPhoto = guestProfile.getPhoto();
            nameText.setText(guestProfile.getName());
            // Age text is derived from the birthday string by SDKKit.birthDayToAge.
            ageText.setText(SDKKit.birthDayToAge(guestProfile.getBirthday()));
            if (guestProfile.getSexType() == MDKSexType.Female) {
                sexText.setText("女");
            } else {
                sexText.setText("男");
            }
            if (!profileChanged) {
                sexArrow.setVisibility(View.INVISIBLE);
                sexLayout.setEnabled(false);
            } else {
                sexArrow.setVisibility(View.VISIBLE);
                sexLayout.setEnabled(true);
            }
        } else {
            MoMoLog.i("用户默认的信息为空");
        }
    }

    private void loadPhoto(String url) {
        Image image = new Image(url, true);
        ImageLoader.loadImage(image, photoImage, null);
    }

    private void setListeners() {
        saveButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Each editable row first checks the user type: any user not of type MDKUNormal gets the
     * bind-phone prompt instead of an editor. Editors open with request codes 130 photo, 127 name,
     * 128 age and 129 sex, matching the branches of handleActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Starts SaveProfileTask, which uploads the profile field and photoFile as they stand.
            saveProfile(AuthManager.getInstance().getPersional());
        } else if (v == photoLayout) {
            if (AuthManager.getInstance().getPersional().getUserType() != MDKUserType.MDKUNormal) {
                showBindPhoneDialog();
            } else {
                new JumpManager().showUserInfoFragment(this, 130);
            }
        } else if (v == nameLayout) {
            if (AuthManager.getInstance().getPersional().getUserType() != MDKUserType.MDKUNormal) {
                showBindPhoneDialog();
            } else {
                new JumpManager().showUserInfoFragment(this, 127);
            }
        } else if (v == ageLayout) {
            if (AuthManager.getInstance().getPersional().getUserType() != MDKUserType.MDKUNormal) {
                showBindPhoneDialog();
            } else {
                new JumpManager().showUserInfoFragment(this, 128);
            }
        } else if (v == sexLayout) {
            if (AuthManager.getInstance().getPersional().getUserType() != MDKUserType.MDKUNormal) {
                showBindPhoneDialog();
            } else {
                new JumpManager().showUserInfoFragment(this, 129);
            }
        } else if (v == backLayout) {
            // Same discard prompt as the system back button.
            showConfirmDialog("放弃对资料的修改？", false, false);
        }
    }

    private void saveProfile(MDKPersional verifyGuestProfile) {
        saveTask = new SaveProfileTask(getActivity());
        execAsyncTask(saveTask);
    }

    /**
     * isHideCancelBtn - 是否隐藏取消按钮
     * isSave - 是否保存
     */
    private void showConfirmDialog(final String message, boolean isHideCancelBtn, final boolean isSave) {
        // With isSave true, confirming returns the current persional as RESULT_OK to the activity;
        // with isSave false it restores the original name, sex, birthday and photo. Either way the
        // fragment is popped or the activity finished.
        if (alertDialog == null) {
            alertDialog = new MAlertDialog(getActivity());
        }
        alertDialog.setIsHideCancelBtn(isHideCancelBtn);
        alertDialog.setIsShowTitle(false);
        alertDialog.setBlockKeyCode(true);
        alertDialog.setCancelable(false);
        alertDialog.customViewDialog(message);
        alertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
            @Override
            public void onConfirmListener() {
                if (isSave) {
                    Intent data = new Intent();
                    MDKPersional updatePersional = AuthManager.getInstance().getPersional();
                    data.putExtra("persional_inten_data_key", updatePersional);
                    getActivity().setResult(Activity.RESULT_OK, data);
                } else {
                    // The editors wrote into the shared persional: discarding takes their changes back.
                    MDKPersional persional = AuthManager.getInstance().getPersional();
                    persional.setName(originalName);
                    persional.setGenderWithFlag(originalSex);
                    persional.setBirthday(originalBirthday);
                    persional.setPhoto(originalPhoto);
                }
                FragmentUserInfoCenter.super.popOrFinish();
            }
        });
    }

    /**
     * Asks PersionalInfoHttpManager.isChange in the background and hands the boolean to
     * onChangeChecked; a failure closes the whole screen.
     */
    class CheckChangeTask extends BaseTask {

        private Activity activity = null;

        @Override
        protected void onSuccess(Object o) {
            onChangeChecked((Boolean) o);
        }

        @Override
        protected Object executeInBackground(Object[] objects) throws Exception {
            return checkChange(objects);
        }

        public CheckChangeTask(Activity activity) {
            super(activity);
            this.activity = activity;
            // Creates the progress dialog only when none exists and the activity is still alive;
            // onTaskStart shows it and onTaskFinished dismisses it.
            if (null == progressDialog && this.activity != null && !this.activity.isFinishing()) {
                progressDialog = MProgressDialog.createDialog(this.activity);
            }
        }

        /**
         * Stores the result before sending message 123 so showProfile sees the new flag when the
         * handler runs it.
         */
        protected void onChangeChecked(Boolean isChange) {
            profileChanged = isChange;
            handler.sendEmptyMessage(123);
        }

        @Override
        protected void onTaskFinished() {
            dismissProgressDialog();
        }

        @Override
        protected void onError(Exception e) {
            // showProfile never runs when the check fails, so the screen is closed instead.
            super.onError(e);
            FragmentUserInfoCenter.super.popOrFinish();
        }

        @Override
        @SuppressLint("NewApi")
        protected void onTaskStart() {
            showProgress(activity);
        }

        protected Boolean checkChange(Object... params) throws Exception {
            return new PersionalInfoHttpManager().isChange();
        }
    }

    /**
     * Uploads profile and photoFile in the background; on success it prompts and broadcasts, on
     * failure it puts back the original name and closes.
     */
    class SaveProfileTask extends BaseTask<Object, Object, Object> {

        private Activity activity = null;

        @Override
        public Object executeInBackground(Object[] objects) throws Exception {
            return uploadProfile(objects);
        }

        public SaveProfileTask(Activity activity) {
            super(activity);
            this.activity = activity;
            if (null == progressDialog && this.activity != null && !this.activity.isFinishing()) {
                // Its saving text is used only if the check task's dialog has already been
                // dismissed and nulled.
                progressDialog = MProgressDialog.createDialog(this.activity, "正在保存，请稍后...");
            }
        }

        /**
         * photoFile is null when no local photo is pending, and the upload call receives it as is.
         */
        public Void uploadProfile(Object... params) throws Exception {
            new PersionalInfoHttpManager().uploadVerifyGuestInfo(profile, photoFile);
            return null;
        }

        @Override
        protected void onTaskStart() {
            super.onTaskStart();
            showProgress(activity);
        }

        @Override
        protected void onSuccess(Object result) {
            super.onSuccess(result);

            // Cancel is hidden and isSave is true, so the only choice returns the updated
            // persional as RESULT_OK and closes.
            showConfirmDialog("资料更新成功", true, true);
            Intent intent = new Intent();
            // Action is the host package name followed by a fixed suffix.
            intent.setAction(SDKKit.defaultkit().getPackageName() + ".com.talvetra.com.modify.profile.SUCCESS");
            // Cleared after success so a later save does not upload the same photo again.
            photoFile = null;
            FragmentUserInfoCenter.this.getActivity().sendBroadcast(intent);
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            // Only the name is restored here; sex, birthday and photo edits stay on the persional.
            AuthManager.getInstance().getPersional().setName(originalName);
            FragmentUserInfoCenter.super.popOrFinish();
        }

        @Override
        protected void onTaskFinished() {
            super.onTaskFinished();
            // Dismissing nulls progressDialog, letting the next task create its own.
            dismissProgressDialog();
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        if (null != data) {
            if (requestCode == 101) {
                Intent dataIntent = new Intent();
                MDKPersional updatePersional = AuthManager.getInstance().getPersional();
                dataIntent.putExtra("persional_inten_data_key", updatePersional);
                getActivity().setResult(Activity.RESULT_OK, dataIntent);
                super.popOrFinish();
            }
        }
        super.onActivityResultReceived(requestCode, resultCode, data);
    }

    /**
     * 处理各编辑页面返回的结果
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores null data. Each editor branch requires RESULT_OK, while 101 is accepted with any
        // result code.
        if (null != data) {
            if (requestCode == 127 && resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra("update_name_key");
                // An empty name keeps the current one, so clearing the field in the name editor
                // changes nothing.
                if (!StringUtils.isEmpty(name)) {
                    nameText.setText(name);
                    profile.setName(name);
                } else {
                    MoMoLog.e("不进行设置，使用默认的数据");
                }
            } else if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
                String sex = data.getStringExtra("update_sex_key");
                MDKSexType type;
                // Only the exact flag "M" means male; any other value, including a missing extra,
                // becomes female.
                if ("M".equals(sex)) {
                    sexText.setText("男");
                    type = MDKSexType.Male;
                } else {
                    sexText.setText("女");
                    type = MDKSexType.Female;
                }
                profile.setGenderWithFlag((type.getSexFlag()));
            } else if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
                // The editor supplies both the display text and the birthday string, so the age is
                // not recomputed here.
                ageText.setText(data.getStringExtra("age_text"));
                profile.setBirthday(data.getStringExtra("update_age_key"));
                MoMoLog.i("=====出生日期======" + data.getStringExtra("update_age_key"));
            } else if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
                String photoUrl = data.getStringExtra("update_photo_key");
                if (!StringUtils.isEmpty(photoUrl)) {
                    // A URL is stored directly on the profile and clears any pending local file;
                    // anything else is treated as a local file path.
                    if (StringUtils.isURL(photoUrl)) {
                        MoMoLog.i("设置默认头像");
                        loadPhoto(photoUrl);
                        photoFile = null;
                        profile.setPhoto(photoUrl);
                    } else {
                        // decodeFile returns null for an unreadable path; the view is then cleared
                        // and photoFile keeps its previous value. For local files the profile's
                        // photo field is not changed, and the image goes up only as photoFile.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoUrl);
                        photoImage.setImageBitmap(bitmap);

                        if (bitmap != null) {
                            // Written as a quality-85 JPEG into the external cache directory,
                            // named by the current time in milliseconds; a failed compress or any
                            // exception resets photoFile to null so the upload goes without it.
                            photoFile = new File(SDKKit.defaultkit().getContext().getExternalCacheDir(), System.currentTimeMillis() + "");
                            OutputStream os;
                            try {
                                os = new FileOutputStream(photoFile);
                                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
                                os.close();
                                if (!written) {
                                    photoFile = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                photoFile = null;
                            }
                        }
                    }
                }
            } else if (requestCode == 101) {
                Intent dataIntent = new Intent();
                MDKPersional updatePersional = AuthManager.getInstance().getPersional();
                dataIntent.putExtra("persional_inten_data_key", updatePersional);
                getActivity().setResult(Activity.RESULT_OK, dataIntent);
                super.popOrFinish();
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        showConfirmDialog("放弃对资料的修改？", false, false);
        return true;
    }

    /**
     * Shows only an existing, hidden dialog while the activity is not finishing; a null
     * progressDialog means nothing is shown.
     */
    protected void showProgress(Activity activity) {
        if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }


    @Override
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示绑定手机号
     */
    private void showBindPhoneDialog() {
        // Reuses the shared alertDialog, replacing its text and confirm listener; confirming opens
        // the security bind screen through JumpManager.
        if (alertDialog == null) {
            alertDialog = new MAlertDialog(getActivity());
        }
        alertDialog.setIsHideCancelBtn(false);
        alertDialog.setIsShowTitle(false);
        alertDialog.setBlockKeyCode(true);
        alertDialog.setCancelable(false);
        alertDialog.customViewDialog("绑定手机号后方可进行修改资料");
        alertDialog.setOnConfirmButtonListener("绑定", new MAlertDialog.OnConfirmButtonListener() {
            @Override
            public void onConfirmListener() {
                new JumpManager().showSecurityBindFragment(FragmentUserInfoCenter.this);
            }
        });
    }
}
