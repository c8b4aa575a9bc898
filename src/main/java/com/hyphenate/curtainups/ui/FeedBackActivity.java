/*
 * Reads the typed text, builds an OkHttp client whose interceptor adds the user's token and name
 * to each request, and sends the text through a Retrofit FileUploadService on the app server's
 * root URL. The callback goes back to the UI thread. On success it shows a toast and closes the
 * screen; on failure it shows an error toast and the text stays for another try. Each send builds
 * a new client and service.
 */
package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.utils.FileUploadService;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;
import com.hyphenate.easeui.utils.URL;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends a text feedback message, signed with the user's token, to the app server's /feedback upload.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        etMessage = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so text of spaces only counts as empty and is not sent.
        String message = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.ui1_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The server wants the same auth headers as CuJsonRequest sends.
        final String token = SharedPreferenceUtils.getInstance(this).getStringValue("authToken", "");
        final String username = EMClient.getInstance().getCurrentUser();
        // header() replaces any existing header of the same name on each request this client
        // sends.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", token).header("Username", username).build());
            }
        }).build();
        // No converter is added; Retrofit's built-in ones handle ResponseBody results and
        // RequestBody parts.
        FileUploadService service = new Retrofit.Builder().baseUrl(URL.getRootUrl()).client(client).build()
                .create(FileUploadService.class);
        // Both text parts are sent as text/plain: the message and the literal "text".
        MediaType text = MediaType.parse("text/plain");
        // A text-only feedback: no file and no video part (Retrofit leaves null parts out).
        service.postfeedback(null, null, RequestBody.create(text, message), RequestBody.create(text, "text"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // isSuccessful is true only for 2xx codes; other codes keep the
                                // screen open with an error toast.
                                if (response.isSuccessful()) {
                                    Toast.makeText(FeedBackActivity.this, R.string.ui1_sent, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(FeedBackActivity.this, R.string.failed_to_load_data, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure gives the same error toast and leaves the message in
                        // the box.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FeedBackActivity.this, R.string.failed_to_load_data, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
}
