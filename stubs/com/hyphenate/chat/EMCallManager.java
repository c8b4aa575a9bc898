// Stand-in for the chat SDK (Hyphenate/Easemob): voice and video calls.
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call at a time. A placed call rings, then the stand-in's peer answers after a second;
 * endCall hangs up. Listeners hear each change in order on a background thread.
 */
public class EMCallManager {
    private static final long ANSWER_DELAY_MS = 1000;

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "em-call");
        t.setDaemon(true);
        return t;
    });
    private CallState state = CallState.IDLE;
    private int callId;

    EMCallManager() {
    }

    public void makeVoiceCall(String username) {
        // The username is ignored and no peer is reached: the stub's own timer answers after
        // ANSWER_DELAY_MS, unlike the SDK, where the called user answers.
        placeCall();
    }

    public void makeVideoCall(String username) {
        placeCall();
    }

    private synchronized void placeCall() {
        final int id = ++callId;
        setState(CallState.RINGING);
        new Thread(() -> {
            try {
                Thread.sleep(ANSWER_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (EMCallManager.this) {
                if (id == callId && state == CallState.RINGING) setState(CallState.CONNECTED);
            }
        }).start();
    }

    public synchronized void answerCall() {
        if (state == CallState.RINGING) setState(CallState.CONNECTED);
    }

    public synchronized void endCall() {
        callId++;
        setState(CallState.IDLE);
    }

    public synchronized CallState getCallState() {
        return state;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    private void setState(final CallState newState) {
        state = newState;
        notifier.execute(() -> {
            for (EMCallStateChangeListener l : listeners) l.onCallStateChanged(newState);
        });
    }
}
