// Stand-in for the Easemob SDK's EMConversation: the messages with one peer, kept in memory only.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** 按时间排好的消息（副本） */
    public synchronized List<EMMessage> getAllMessages() {
        // This returns every message the stub holds. In the Easemob SDK, getAllMessages returns
        // only the messages already loaded into memory, and older ones must be loaded from its
        // local database first.
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage m : messages) {
            if (m.getMsgId() != null && m.getMsgId().equals(msgId)) {
                if (markAsRead) {
                    m.setUnread(false);
                }
                return m;
            }
        }
        return null;
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.isUnread() && m.direct() == EMMessage.Direct.RECEIVE) {
                n++;
            }
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.setUnread(false);
        }
    }

    /** 按时间插入；同一 msgId 已在会话里则不再加，返回 false */
    synchronized boolean add(EMMessage message) {
        for (EMMessage m : messages) {
            if (m == message || (m.getMsgId() != null && m.getMsgId().equals(message.getMsgId()))) {
                return false;
            }
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
        return true;
    }
}
