package com.hyphenate.curtainups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;

/**
 * Launcher: a user signed in at the chat client with a stored server token goes to MainActivity,
 * anyone else to LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = EMClient.getInstance().isLoggedInBefore()
                && !TextUtils.isEmpty(SharedPreferenceUtils.getInstance(this).getStringValue("authToken", ""));
        startActivity(new Intent(this, signedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
