// Stand-in for the Easemob SDK's call-state listener (calls are signalled through the IM server stand-in).
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL}

    /** ERROR_NONE 表示没有错误（每次回调都带一个非 null 的值） */
    enum CallError {ERROR_NONE, REJECTED, ERROR_UNAVAILABLE, ERROR_BUSY, ERROR_TRANSPORT}

    /** 本替身在主线程回调 */
    void onCallStateChanged(CallState callState, CallError error);
}
