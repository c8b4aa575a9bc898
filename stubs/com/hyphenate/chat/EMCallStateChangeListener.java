// Stand-in for the chat SDK (Hyphenate/Easemob): call state listener.
package com.hyphenate.chat;

/** Told, on a background thread, when the call state changes. */
public interface EMCallStateChangeListener {
    enum CallState { IDLE, RINGING, CONNECTED }

    void onCallStateChanged(CallState state);
}
