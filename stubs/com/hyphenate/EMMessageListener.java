// Stand-in for the chat SDK (Hyphenate/Easemob): incoming message listener.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Told about messages addressed to the signed-in user. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
