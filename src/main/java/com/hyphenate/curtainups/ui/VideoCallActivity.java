package com.hyphenate.curtainups.ui;

import com.hyphenate.chat.EMClient;

/** A video call with "username" (see CallActivity). */
public class VideoCallActivity extends CallActivity {

    @Override
    protected void makeCall(String username) {
        EMClient.getInstance().callManager().makeVideoCall(username);
    }
}
