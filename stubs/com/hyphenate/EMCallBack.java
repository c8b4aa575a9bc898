// Stand-in for the chat SDK (Hyphenate/Easemob): result callback of asynchronous calls.
package com.hyphenate;

/** Result of an asynchronous chat call; called on a background thread. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
