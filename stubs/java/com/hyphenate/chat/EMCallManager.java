// Stand-in for the Easemob SDK's EMCallManager: call signalling only (no audio), through im/call and the
// "call" events of im/poll; an incoming call is announced with an explicit broadcast inside the app.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;

import static com.hyphenate.chat.EMCallStateChangeListener.CallError;
import static com.hyphenate.chat.EMCallStateChangeListener.CallState;

public class EMCallManager {
    private static final String TAG = "EMCallManager";
    private static final int IDLE = 0, OUTGOING = 1, INCOMING = 2, ACTIVE = 3;

    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int state = IDLE;
    private String peer;
    private String callId;
    private String callType;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    synchronized void reset() {
        state = IDLE;
        peer = null;
        callId = null;
        callType = null;
    }

    /**
     * 来电广播的 action：包名 + ".action.incomingcall"（如 com.telvefen.lawyerclient.action.incomingcall）。
     * 附带 extras：from（主叫账号）、to（自己）、type（"voice" 或 "video"）、callId。
     */
    public String getIncomingCallBroadcastAction() {
        Context c = client.getContext();
        return (c == null ? "com.hyphenate" : c.getPackageName()) + ".action.incomingcall";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** 未登录或已有通话时抛 EMServiceNotReadyException */
    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        makeCall(username, "voice");
    }

    public void makeVideoCall(String username) throws EMServiceNotReadyException {
        makeCall(username, "video");
    }

    private void makeCall(String username, String type) throws EMServiceNotReadyException {
        String me = client.getCurrentUser();
        final String id;
        synchronized (this) {
            if (me == null) {
                throw new EMServiceNotReadyException("not logged in");
            }
            if (state != IDLE) {
                throw new EMServiceNotReadyException("another call is in progress");
            }
            state = OUTGOING;
            peer = username;
            callType = type;
            callId = me + "-" + System.currentTimeMillis();
            id = callId;
        }
        notifyState(CallState.CONNECTING, CallError.ERROR_NONE);
        signal("make", id, true);
    }

    public void answerCall() throws EMNoActiveCallException {
        String id;
        synchronized (this) {
            if (state != INCOMING) {
                throw new EMNoActiveCallException("no incoming call");
            }
            state = ACTIVE;
            id = callId;
        }
        signal("answer", id, false);
        notifyState(CallState.CONNECTED, CallError.ERROR_NONE);
        notifyState(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void rejectCall() throws EMNoActiveCallException {
        String id;
        synchronized (this) {
            if (state != INCOMING) {
                throw new EMNoActiveCallException("no incoming call");
            }
            id = callId;
        }
        signal("reject", id, false);
        reset();
        notifyState(CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    public void endCall() throws EMNoActiveCallException {
        String id;
        synchronized (this) {
            if (state == IDLE) {
                throw new EMNoActiveCallException("no call");
            }
            id = callId;
        }
        signal("end", id, false);
        reset();
        notifyState(CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    /** 向对方发信令（后台线程）；failEnds 时发送失败就结束这次呼叫 */
    private void signal(final String action, final String id, final boolean failEnds) {
        final String me = client.getCurrentUser();
        final String to;
        final String type;
        synchronized (this) {
            to = peer;
            type = callType;
        }
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    JsonObject r = client.post("im/call", new FormBody.Builder()
                            .add("from", me == null ? "" : me).add("to", to == null ? "" : to)
                            .add("action", action).add("callType", type == null ? "voice" : type)
                            .add("callId", id == null ? "" : id).build());
                    ok = "1".equals(EMMessage.str(r, "resultState"));
                } catch (Exception e) {
                    Log.w(TAG, action + ": " + e);
                    ok = false;
                }
                if (!ok && failEnds) {
                    client.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (endIfCurrent(id)) {
                                notifyState(CallState.DISCONNECTED, CallError.ERROR_UNAVAILABLE);
                            }
                        }
                    });
                }
            }
        });
    }

    private synchronized boolean endIfCurrent(String id) {
        if (state != IDLE && id != null && id.equals(callId)) {
            reset();
            return true;
        }
        return false;
    }

    private synchronized boolean isCurrent(String id, String from) {
        return state != IDLE && (id != null ? id.equals(callId) : from != null && from.equals(peer));
    }

    /** 轮询到的通话事件（主线程） */
    void onCallEvent(JsonObject ev) {
        String action = EMMessage.str(ev, "action");
        String from = EMMessage.str(ev, "from");
        String id = EMMessage.str(ev, "callId");
        String type = EMMessage.str(ev, "callType");
        if ("make".equals(action)) {
            synchronized (this) {
                if (state != IDLE) {
                    // 忙：直接回绝这次来电
                    busyReply(from, id, type);
                    return;
                }
                state = INCOMING;
                peer = from;
                callId = id;
                callType = type == null ? "voice" : type;
            }
            Context c = client.getContext();
            if (c == null) {
                Log.w(TAG, "EMClient.init was not called: incoming call from " + from + " not announced");
                return;
            }
            Intent intent = new Intent(getIncomingCallBroadcastAction());
            intent.setPackage(c.getPackageName());
            intent.putExtra("from", from);
            intent.putExtra("to", client.getCurrentUser());
            intent.putExtra("type", callType);
            intent.putExtra("callId", id);
            c.sendBroadcast(intent);
        } else if (!isCurrent(id, from)) {
            Log.w(TAG, "call event for no current call: " + ev);
        } else if ("answer".equals(action)) {
            synchronized (this) {
                if (state != OUTGOING) {
                    return;
                }
                state = ACTIVE;
            }
            notifyState(CallState.CONNECTED, CallError.ERROR_NONE);
            notifyState(CallState.ACCEPTED, CallError.ERROR_NONE);
        } else if ("reject".equals(action)) {
            reset();
            notifyState(CallState.DISCONNECTED, CallError.REJECTED);
        } else if ("end".equals(action)) {
            reset();
            notifyState(CallState.DISCONNECTED, CallError.ERROR_NONE);
        }
    }

    private void busyReply(final String to, final String id, final String type) {
        final String me = client.getCurrentUser();
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.post("im/call", new FormBody.Builder().add("from", me == null ? "" : me)
                            .add("to", to == null ? "" : to).add("action", "reject")
                            .add("callType", type == null ? "voice" : type).add("callId", id == null ? "" : id).build());
                } catch (Exception e) {
                    Log.w(TAG, "busy reject: " + e);
                }
            }
        });
    }

    private void notifyState(final CallState state, final CallError error) {
        client.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener l : listeners) {
                    l.onCallStateChanged(state, error);
                }
            }
        });
    }
}
