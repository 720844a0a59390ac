// Stand-in for the Easemob SDK's EMMessage: an in-memory message that converts to/from the JSON of
// /work/im-protocol.md ("Message JSON").
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    private static final AtomicInteger SEQ = new AtomicInteger();

    private final Type type;
    private Direct direct;
    private Status status = Status.CREATE;
    private ChatType chatType = ChatType.Chat;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private boolean acked;
    private boolean unread;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private EMCallBack messageStatusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.to = EMClient.getInstance().getCurrentUser();
        m.unread = true;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage m = createSendMessage(Type.TXT);
        m.addBody(new EMTextMessageBody(content));
        m.setTo(username);
        return m;
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        EMImageMessageBody b = new EMImageMessageBody(new File(imagePath));
        b.setSendOriginalImage(sendOriginalImage);
        EMMessage m = createSendMessage(Type.IMAGE);
        m.addBody(b);
        m.setTo(username);
        return m;
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        EMMessage m = createSendMessage(Type.VOICE);
        m.addBody(new EMVoiceMessageBody(new File(filePath), timeLength));
        m.setTo(username);
        return m;
    }

    public static EMMessage createVideoSendMessage(String videoFilePath, String imageThumbPath, int timeLength, String username) {
        EMMessage m = createSendMessage(Type.VIDEO);
        m.addBody(new EMVideoMessageBody(videoFilePath, imageThumbPath, timeLength, new File(videoFilePath).length()));
        m.setTo(username);
        return m;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** 发送结果回调（主线程） */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    /** 会话对方：发出的消息是 to，收到的是 from */
    String peer() {
        return direct == Direct.SEND ? to : from;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object v = attributes.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? defaultValue : Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attributes.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v == null ? defaultValue : Boolean.parseBoolean(v.toString());
    }

    /** 协议里的消息 JSON */
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", msgId);
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("chatType", "chat");
        o.addProperty("type", type.name());
        o.addProperty("msgTime", 0);
        JsonObject b = new JsonObject();
        if (body instanceof EMTextMessageBody) {
            b.addProperty("text", ((EMTextMessageBody) body).getMessage());
        } else if (body instanceof EMCmdMessageBody) {
            b.addProperty("action", ((EMCmdMessageBody) body).action());
        } else if (body instanceof EMFileMessageBody) {
            EMFileMessageBody f = (EMFileMessageBody) body;
            b.addProperty("remoteUrl", f.getRemoteUrl());
            b.addProperty("fileName", f.getFileName());
            if (body instanceof EMVoiceMessageBody) {
                b.addProperty("length", ((EMVoiceMessageBody) body).getLength());
            } else if (body instanceof EMVideoMessageBody) {
                b.addProperty("length", ((EMVideoMessageBody) body).getDuration());
                b.addProperty("thumbnailUrl", ((EMVideoMessageBody) body).getThumbnailUrl());
            }
        }
        o.add("body", b);
        JsonObject a = new JsonObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Number) {
                a.addProperty(e.getKey(), (Number) v);
            } else if (v instanceof Boolean) {
                a.addProperty(e.getKey(), (Boolean) v);
            } else {
                a.addProperty(e.getKey(), String.valueOf(v));
            }
        }
        o.add("attributes", a);
        return o;
    }

    /** 由协议 JSON 建一条收到的消息；不支持的类型（FILE、LOCATION）返回 null */
    static EMMessage fromJson(JsonObject o) {
        Type type;
        try {
            type = Type.valueOf(str(o, "type"));
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject b = o.has("body") && o.get("body").isJsonObject() ? o.getAsJsonObject("body") : new JsonObject();
        EMMessageBody body;
        switch (type) {
            case TXT:
                body = new EMTextMessageBody(str(b, "text"));
                break;
            case CMD:
                body = new EMCmdMessageBody(str(b, "action"));
                break;
            case IMAGE: {
                EMImageMessageBody ib = new EMImageMessageBody(new com.hyphenate.chat.adapter.message.EMAImageMessageBody(null, null));
                ib.setThumbnailUrl(str(b, "remoteUrl"));
                body = ib;
                break;
            }
            case VOICE:
                body = new EMVoiceMessageBody(new com.hyphenate.chat.adapter.message.EMAVoiceMessageBody(null, num(b, "length")));
                break;
            case VIDEO: {
                EMVideoMessageBody vb = new EMVideoMessageBody(new com.hyphenate.chat.adapter.message.EMAVideoMessageBody(null, null));
                vb.duration = num(b, "length");
                vb.setThumbnailUrl(str(b, "thumbnailUrl"));
                body = vb;
                break;
            }
            default:
                return null;
        }
        if (body instanceof EMFileMessageBody) {
            ((EMFileMessageBody) body).setRemoteUrl(str(b, "remoteUrl"));
            ((EMFileMessageBody) body).setFileName(str(b, "fileName"));
        }
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.body = body;
        m.unread = true;
        m.status = Status.SUCCESS;
        if (str(o, "msgId") != null) {
            m.msgId = str(o, "msgId");
        }
        m.from = str(o, "from");
        m.to = str(o, "to");
        if (o.has("msgTime") && o.get("msgTime").isJsonPrimitive() && o.get("msgTime").getAsLong() > 0) {
            m.msgTime = o.get("msgTime").getAsLong();
        }
        if (o.has("attributes") && o.get("attributes").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("attributes").entrySet()) {
                if (!e.getValue().isJsonPrimitive()) {
                    continue;
                }
                JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                m.attributes.put(e.getKey(), p.isBoolean() ? (Object) p.getAsBoolean()
                        : p.isNumber() ? (Object) p.getAsNumber() : p.getAsString());
            }
        }
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
