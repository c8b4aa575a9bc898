/*
 * Signs a user in with two steps. First, login() checks the fields and posts the user name and
 * password to the app server's "login" endpoint through CuHttp. Only a non-empty "token" in the
 * reply is stored under "authToken", and then chatLogin() signs the same credentials in at the
 * chat client. Success there opens MainActivity and closes this screen. A failure at either step
 * shows a toast and leaves the user on the form. The agreement link opens UserAggrementActivity
 * apart from sign-in.
 */
package com.hyphenate.curtainups.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: the app server hands out the token kept as "authToken", then the chat client signs in
 * and MainActivity opens.
 */
public class LoginActivity extends BaseActivity {
    private EditText etUsername;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserAggrementActivity.class));
            }
        });
    }

    private void login() {
        // The user name is trimmed, but the password is sent exactly as typed, so leading or
        // trailing spaces stay part of it.
        final String username = etUsername.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // If either field is empty, the method stops here with a toast and sends no request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.ui1_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CuHttp(this).HttpRequest(Request.Method.POST, body, "login", new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // A null reply, or one without "token", yields "", which is handled as a failed
                // sign-in.
                String token = response == null ? "" : response.optString("token");
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(LoginActivity.this, R.string.ui1_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token is saved before the chat sign-in starts, so it stays stored even if
                // that second step fails.
                SharedPreferenceUtils.getInstance(LoginActivity.this).setValue("authToken", token);
                chatLogin(username, password);
            }
        }, new ProgressDialog(this));
    }

    /** The chat client answers on a background thread. */
    private void chatLogin(String username, String password) {
        // Each callback branch posts its work through runOnUiThread, because toasts and activity
        // changes must run on the main thread.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish() takes the login form off the back stack, so Back from
                        // MainActivity does not return to it.
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The chat client's error text is appended after the generic failure
                        // message; the numeric code is not shown.
                        Toast.makeText(LoginActivity.this, getString(R.string.ui1_login_failed) + " " + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Progress reports from the chat sign-in are ignored.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
