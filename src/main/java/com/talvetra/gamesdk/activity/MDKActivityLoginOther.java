/*
 * Hosts one of two screens in the "id_content" fragment container, chosen by the intent's
 * MDKConstant.KEY_FRAGMENT value. -3 shows a security check built on FragmentCodeLogin with the
 * intent's phone number, and 7 shows FragmentHelp. A missing extra (-1) or any other value leaves
 * the container empty. The back button first offers the press to the fragments through
 * BackHandlerHelper, and it finishes the activity only when none of them handles it.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.log.MoMoLog;

public class MDKActivityLoginOther extends BaseFragmentActivity {

    private TextView titleView;
    private RelativeLayout backButton;
    /**
     * Launch type from the intent; -1 when the extra is absent. Both branches of showFragment set
     * it to 7.
     */
    private int fragmentType = 0;
    private TextView meetQuestionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(MDKActivityLoginOther.this, "layout", "mdk_activity_help"));
        fragmentType = getIntent().getIntExtra(MDKConstant.KEY_FRAGMENT, -1);
        titleView = findViewById(MResource.getIdByName(MDKActivityLoginOther.this, "id", "tv_title"));
        meetQuestionsView = findViewById(MResource.getIdByName(MDKActivityLoginOther.this, "id", "tv_meet_questions"));

        backButton = findViewById(MResource.getIdByName(MDKActivityLoginOther.this, "id", "btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleBackPress returns true when a fragment consumed the press; only false
                // closes the screen.
                if (!BackHandlerHelper.handleBackPress(getSupportFragmentManager())) {
                    MDKActivityLoginOther.this.finish();
                }
            }
        });

        showFragment(fragmentType);

    }

    /**
     * Replaces whatever is in the content container and commits at once. The title and the
     * visibility of the help link are set per case.
     */
    private void showFragment(int type) {
        FragmentManager fm;
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (type) {
            case -3:
                MoMoLog.i("安全校验");
                meetQuestionsView.setVisibility(View.VISIBLE);
                meetQuestionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From the security check, the help link asks JumpManager.openLoginOther
                        // for type 7, the FragmentHelp screen.
                        new JumpManager().openLoginOther(MDKActivityLoginOther.this, 7);
                    }
                });
                titleView.setText(getString(MResource.getIdByName(MDKActivityLoginOther.this, "string", "mdk_security_verify")));
                String phhone = getIntent().getStringExtra("phone");
                // The fragment receives the phone number and isSecurity=true as arguments, which
                // selects its security-check use.
                Bundle bundle = new Bundle();
                bundle.putString("phone", phhone);
                bundle.putBoolean("isSecurity", true);
                FragmentCodeLogin fragmentCodeLogin = new FragmentCodeLogin();
                fragmentCodeLogin.setArguments(bundle);
                transaction.replace(MResource.getIdByName(MDKActivityLoginOther.this, "id", "id_content"), fragmentCodeLogin);
                fragmentType = 7;
                transaction.commit();
                break;
            case 7:
                meetQuestionsView.setVisibility(View.GONE);
                FragmentHelp login = new FragmentHelp();
                transaction.replace(MResource.getIdByName(MDKActivityLoginOther.this, "id", "id_content"), login);
                fragmentType = 7;
                transaction.commit();
                break;

            default:
                break;
        }
    }

    @Override
    public void setTitle(String msgname) {
        titleView.setText(getString(MResource.getIdByName(MDKActivityLoginOther.this, "string", msgname)));

    }
}
