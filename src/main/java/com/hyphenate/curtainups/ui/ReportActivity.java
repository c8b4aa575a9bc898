/*
 * Sends a non-empty report text to the app server's "report" endpoint. The JSON body holds the
 * current chat user name, the content and, when the opener passed one, the "eventId". When CuHttp
 * calls ok, a confirmation is shown and the screen closes; otherwise the screen stays open with
 * the text kept.
 */
package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a report to the app server, about the event in the optional "eventId" extra or in general.
 */
public class ReportActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The content is trimmed, so a message of only spaces counts as empty and is not sent.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.ui1_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("username", EMClient.getInstance().getCurrentUser());
            // Without the extra, "eventId" is left out of the body entirely rather than sent as
            // null, which makes it a general report.
            String eventId = getIntent().getStringExtra("eventId");
            if (eventId != null) {
                body.put("eventId", eventId);
            }
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CuHttp(this).HttpRequest(Request.Method.POST, body, "report", new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject result) {
                Toast.makeText(ReportActivity.this, R.string.ui1_sent, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
