// Stand-in for the Easemob SDK's EMMessageListener: messages arriving from the IM server stand-in.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 收到消息的监听；本替身在主线程回调。
 */
public interface EMMessageListener {
    /** 普通消息（已放入本地会话） */
    void onMessageReceived(List<EMMessage> messages);

    /** 透传消息（CMD，不进会话） */
    void onCmdMessageReceived(List<EMMessage> messages);
}
