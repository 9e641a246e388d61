/*
 * Serves two entry types selected by the KEY_FRAGMENT argument. For the guest type, onClick reads
 * a saved guest token from external storage. It verifies that token if one is present, or requests
 * a new guest login if not. The callback forwards success to MDKMomo's login listener and closes
 * the host activity. The other type hands off through JumpManager.gotoMomoClient. Title, button
 * artwork and view statistics are set per type in initNewView. Any other type value leaves them
 * unset and makes the enter button do nothing.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyButton;

import java.io.File;
import java.io.IOException;

public class FragmentMomologin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
    private Button enterButton;
    private HandyButton loginButton;
    private int fragmentType;
    private HttpCallBack<MDKPersional> loginCallback = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional response, String... string) {
            // Forwards the response and extra strings to the SDK-wide login listener before
            // dismissing the dialog and finishing the host activity.
            MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
            dismissProgressDialog();
            getActivity().finish();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            dismissProgressDialog();
            showToast(errorCode + " 登录失败");
        }

        @Override
        public void doCancel() {
            dismissProgressDialog();
        }
    };


    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        Bundle data = getArguments();
        // Must be read before initNewView and before any click, since both switch on it.
        fragmentType = data.getInt(MDKConstant.KEY_FRAGMENT);
        initNewView();
        setListeners();
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_momologin");
    }

    @Override
    protected void initNewView() {
        loginButton = findCachedView(MResource.getIdByName(getActivity(), "id", "login"));
        enterButton = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));

        // 3: guest login, 4: momo client login
        switch (fragmentType) {
            case 3:
                super.setTitle("mdk_momo_guest");
                loginButton.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "mdk_guest_logo"));
                new StaticsManager().staticsSdkEvent("0300","","view");
                break;
            case 4:
                super.setTitle("mdk_momo_login");
                loginButton.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "mdk_momo_logo_ic"));
                new StaticsManager().staticsSdkEvent("0400","","view");
                break;
        }

    }

    private void setListeners() {
        enterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {

            switch (fragmentType) {
                case 3:
                    String guestToken = readGuestToken();
                    // The dialog is shown before either request; each catch dismisses it, and
                    // otherwise the callback does.
                    showProgressDialog("");
                    if (!StringUtils.isEmpty(guestToken)) {
                        try {
                            MoMoLog.i("之前申请过token");
                            // On a verify failure the callback only toasts; this branch never
                            // falls back to requesting a new guest login.
                            new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY,guestToken, loginCallback, getActivity());
                        } catch (MDKException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    } else {
                        try {
                            MoMoLog.i("之前没申请过token");
                            new LoginHttpManager().loginWithGuest(3,loginCallback, getActivity());
                        } catch (MDKException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    }
                    // The click event is logged whether or not the request threw.
                    new StaticsManager().staticsSdkEvent("0300","030001","click");
                    break;
                case 4:
                    // This type shows no progress dialog and does not use loginCallback.
                    new JumpManager().gotoMomoClient(4, getActivity());
                    new StaticsManager().staticsSdkEvent("0400","040001","click");
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    protected void showProgressDialog(String msg) {
        super.showProgressDialog(msg);
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * Builds <external storage>/momo.game.sdk.talvetra/<appId> and reads the fixed file name
     * there. It returns null if the storage directory is null or the read throws IOException. The
     * slash check avoids a doubled separator: a root of /sdcard/ and a root of /sdcard both give
     * /sdcard/momo.game.sdk.talvetra/<appId>.
     */
    String readGuestToken() {
        File parent = Environment.getExternalStorageDirectory();
        String directory = null;
        String str = null;
        // The app id comes from AuthManager, so tokens are kept in a separate directory for each
        // app id.
        String appId = AuthManager.getInstance().getAppid();
        if (parent != null && parent != null) {
            String path = parent.getAbsolutePath();
            if (path.endsWith("/")) {
                directory = path + "momo.game.sdk.talvetra" + "/" + appId;
            } else {
                directory = path + "/" + "momo.game.sdk.talvetra" + "/" + appId;
            }
            File file = new File(directory, "xxxx");
            try {
                str = FileUtils.readStr(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


}
