package com.hyphenate.curtainups.ui;

import com.hyphenate.chat.EMClient;

/** A voice call with "username" (see CallActivity). */
public class VoiceCallActivity extends CallActivity {

    @Override
    protected void makeCall(String username) {
        EMClient.getInstance().callManager().makeVoiceCall(username);
    }
}
