/*
 * Builds a settings screen that shows the SDK version and a toggle for the floating dropzone. The
 * toggle's starting state comes from a DropzoneInfo stored in shared preferences, and each click
 * rewrites that stored object. A stored switch value of 1 checks the toggle and 2 unchecks it; a
 * missing object or any other value leaves the layout's default. toggleDropzone turns a click into
 * either a confirm dialog or an immediate show. Either path writes the new value back under the
 * same key and file, so the next visit reflects it.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.MAlertDialog;

public class FragmentSet extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private TextView versionView;
    private ToggleButton popSwitch;
    private RelativeLayout backLayout;
	/**
	 * Re-read from preferences on every toggle, and read again by the dialog's confirm listener
	 * when it fires, so the confirm writes into whatever object the latest toggle loaded.
	 */
	DropzoneInfo dropzoneInfo;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        bindSwitchListener();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_set");
    }

    @Override
    protected void initNewView() {
    	Activity activity = getActivity();
    	View titileView = findCachedView(MResource.getIdByName(activity, "id", "mdk_title"));
    	TextView tvTitle = titileView.findViewById(MResource.getIdByName(activity, "id", "title_name_tv"));
    	tvTitle.setText(getString(MResource.getIdByName(activity, "string", "mdk_setting")));
    	backLayout = titileView.findViewById(MResource.getIdByName(activity,"id","titlebar_back_btn"));
    	backLayout.setOnClickListener(this);
    	
    	
    	versionView = findCachedView(MResource.getIdByName(activity, "id", "tv_curr_version"));
    	// The version text is "V" followed by whatever getSDKName returns.
    	versionView.setText("V" + SDKKit.defaultkit().getSDKName());
    	 View backView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
     	 HandyBackView backv = (HandyBackView)backView;
     	 backv.setColor(Color.BLACK);
    	popSwitch = findCachedView(MResource.getIdByName(activity, "id", "tb_popwindow"));
    	popSwitch.setOnClickListener(this);
		DropzoneInfo dropzoneVale = (DropzoneInfo) SharedPreferencesUtil.getObject(getActivity(),
				"dropzone_info_key", "dropzone_info_filename");
		if (dropzoneVale != null) {
			MoMoLog.i("dropzoneVale.getDropzoneSwitch() = "+dropzoneVale.getDropzoneSwitch());
		}
		// Only the values 2 and 1 are mapped; any other switch value skips both branches and
		// leaves the toggle as inflated.
		if (dropzoneVale != null && dropzoneVale.getDropzoneSwitch() == 2){
			popSwitch.setChecked(false);
		} else if (dropzoneVale != null && dropzoneVale.getDropzoneSwitch() == 1){
			popSwitch.setChecked(true);
		}

    }

    private void bindSwitchListener() {
        // setOnClickListener replaces the listener set in initNewView with the same one, so each
        // click still reaches onClick once.
        popSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	if(v == popSwitch){
			toggleDropzone();
    	}else if(v == backLayout){
    		super.popOrFinish();
    	}
    }

	private void toggleDropzone(){
		// ToggleButton flips its checked state before calling its click listener, so this is the
		// state the user just switched to.
		final boolean checkStatus = popSwitch.isChecked();
		dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(getActivity(),
				"dropzone_info_key", "dropzone_info_filename");
		// A checked toggle only leads to a dialog with no cancel button that cannot be dismissed
		// by back. The hide-and-save happens only in the confirm callback, and the stored value
		// becomes 1, which restores a checked toggle next time.
		if(checkStatus){
			MAlertDialog mAlertDialog = new MAlertDialog(getActivity());
			mAlertDialog.setIsHideCancelBtn(true);
			mAlertDialog.setCancelable(false);
			mAlertDialog.customViewDialog("关闭悬浮窗后下次游戏时会重新开启？");
			mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
				@Override
				public void onConfirmListener() {
					// With no stored DropzoneInfo, confirming does nothing, so the toggle stays
					// checked while preferences keep nothing.
					if(dropzoneInfo != null){
						MoMoLog.i("保存状态111");
						dropzoneInfo.setDropzoneSwitch(1);
						MoMoLog.i("保存状态111 === " + dropzoneInfo.getDropzoneSwitch());
						MsgManager.getDefaultMsgManager(getActivity()).hideDropzone();
						SharedPreferencesUtil.saveObject(getActivity(),
								"dropzone_info_key", "dropzone_info_filename",dropzoneInfo);
					}
				}
			});

		}else {
			// Unchecking acts at once without a dialog: it stores 2 and shows the dropzone at the
			// place type MsgManager currently reports. When no object is stored, nothing is shown
			// or saved.
			if(dropzoneInfo != null){
				MoMoLog.i("设置打开悬浮窗");
				dropzoneInfo.setDropzoneSwitch(2);
				MsgManager.getDefaultMsgManager(getActivity()).
						showDropzone(getActivity(), MsgManager.getDefaultMsgManager(getActivity()).getLogoPlaceType());
				SharedPreferencesUtil.saveObject(getActivity(),
						"dropzone_info_key", "dropzone_info_filename",dropzoneInfo);
			}
		}
		if (dropzoneInfo != null) {
			MoMoLog.i("保存状态" + dropzoneInfo.getDropzoneSwitch());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true reports every touch as consumed for any view this listener is attached
		// to.
		return true;
	}
}
