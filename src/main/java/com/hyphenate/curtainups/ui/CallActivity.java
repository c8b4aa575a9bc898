/*
 * Subclasses supply only makeCall; this class wires the buttons and follows the call manager's
 * states. The state listener is registered before an outgoing call is placed, so the screen gets
 * every state change of that call, and it is removed in onDestroy. Hanging up, pressing back and
 * reaching IDLE all end on finish().
 */
package com.hyphenate.curtainups.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * Common screen of voice and video calls with "username": places the call (or, with "isComingCall",
 * offers to answer it), shows its state and hangs up; the screen closes when the call ends.
 */
abstract class CallActivity extends BaseActivity {

    private TextView tvState;
    private View btnAnswer;

    /**
     * Callbacks are posted to the UI thread because they touch views; states other than these
     * three are ignored.
     */
    private final EMCallStateChangeListener callStateListener = state -> runOnUiThread(() -> {
        switch (state) {
            case RINGING:
                tvState.setText(R.string.call_calling);
                break;
            case CONNECTED:
                tvState.setText(R.string.call_connected);
                // Once connected there is nothing left to answer.
                btnAnswer.setVisibility(View.GONE);
                break;
            case IDLE:
                finish();
                break;
        }
    });

    /** Places the call to username through the chat client's call manager. */
    protected abstract void makeCall(String username);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        String username = getIntent().getStringExtra("username");
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        EaseUserUtils.setUserNick(username, findViewById(R.id.tv_name));
        tvState = findViewById(R.id.tv_call_state);
        btnAnswer = findViewById(R.id.btn_answer);
        btnAnswer.setOnClickListener(v -> EMClient.getInstance().callManager().answerCall());
        findViewById(R.id.btn_hang_up).setOnClickListener(v -> hangUp());

        // Registered before makeCall so that early states of the call reach this screen.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
        if (isComingCall) {
            tvState.setText(R.string.call_incoming);
        } else {
            // An outgoing call has nothing to answer.
            btnAnswer.setVisibility(View.GONE);
            tvState.setText(R.string.call_calling);
            makeCall(username);
        }
    }

    private void hangUp() {
        EMClient.getInstance().callManager().endCall();
        finish();
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed screen gets no more callbacks.
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        super.onDestroy();
    }
}
