// Stand-in for the chat SDK (Hyphenate/Easemob): connection state listener.
package com.hyphenate;

/** Told when the signed-in user connects to or loses the chat cloud. */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
