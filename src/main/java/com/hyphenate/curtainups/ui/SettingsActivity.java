package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;

/**
 * Settings: sign-out leaves the chat client, clears the server token and returns result 99, on
 * which UserProfilesFragment opens the login screen.
 */
public class SettingsActivity extends BaseActivity {
    public static final int RESULT_LOGOUT = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMClient.getInstance().logout(true);
                SharedPreferenceUtils.getInstance(SettingsActivity.this).setValue("authToken", "");
                setResult(RESULT_LOGOUT);
                finish();
            }
        });
    }
}
