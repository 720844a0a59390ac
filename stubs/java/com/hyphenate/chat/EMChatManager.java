// Stand-in for the Easemob SDK's EMChatManager: sends through im/send (attachments through im/upload first),
// keeps conversations in memory per logged-in account, and hands polled messages to the listeners.
package com.hyphenate.chat;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private final EMClient client;
    /** 账号 -> (对方账号 -> 会话) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    synchronized void clear() {
        conversations.clear();
        listeners.clear();
    }

    private synchronized Map<String, EMConversation> mine() {
        String user = client.getCurrentUser();
        String key = user == null ? "" : user;
        Map<String, EMConversation> map = conversations.get(key);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(key, map);
        }
        return map;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** 已有的会话，没有则返回 null */
    public synchronized EMConversation getConversation(String username) {
        return mine().get(username);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = mine().get(username);
        if (c == null && createIfNotExists && username != null) {
            c = new EMConversation(username, type == null ? EMConversation.EMConversationType.Chat : type);
            mine().put(username, c);
        }
        return c;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(mine()));
    }

    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return mine().remove(username) != null;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : mine().values()) {
            EMMessage m = c.getMessage(msgId, false);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** 把消息放进各自对方的会话（同一 msgId 只留一条） */
    public void importMessages(List<EMMessage> messages) {
        for (EMMessage m : messages) {
            EMConversation c = getConversation(m.peer(), EMConversation.EMConversationType.Chat, true);
            if (c != null) {
                c.add(m);
            }
        }
    }

    /**
     * 异步发送。普通消息先放进会话（状态 INPROGRESS），附件先上传；结果写进 status，
     * 并回调 message.setMessageStatusCallback 设的回调（主线程）。CMD 消息不进会话。
     */
    public void sendMessage(final EMMessage message) {
        final String me = client.getCurrentUser();
        if (message.getFrom() == null) {
            message.setFrom(me);
        }
        message.setMsgTime(System.currentTimeMillis());
        if (message.getType() != EMMessage.Type.CMD) {
            EMConversation c = getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true);
            if (c != null) {
                c.add(message);
            }
        }
        if (me == null) {
            message.setStatus(EMMessage.Status.FAIL);
            client.callError(message.getMessageStatusCallback(), EMClient.NETWORK_ERROR, "not logged in");
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        client.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAttachments(message);
                    JsonObject r = client.post("im/send", new FormBody.Builder()
                            .add("msg", message.toJson().toString()).build());
                    if (!"1".equals(EMMessage.str(r, "resultState"))) {
                        throw new IOException(String.valueOf(EMMessage.str(r, "msg")));
                    }
                    JsonElement data = r.get("data");
                    if (data != null && data.isJsonObject()) {
                        JsonObject d = data.getAsJsonObject();
                        if (EMMessage.str(d, "msgId") != null) {
                            message.setMsgId(EMMessage.str(d, "msgId"));
                        }
                        if (d.has("msgTime") && d.get("msgTime").getAsLong() > 0) {
                            message.setMsgTime(d.get("msgTime").getAsLong());
                        }
                    }
                    message.setStatus(EMMessage.Status.SUCCESS);
                    client.callSuccess(message.getMessageStatusCallback());
                } catch (Exception e) {
                    Log.w(TAG, "send: " + e);
                    message.setStatus(EMMessage.Status.FAIL);
                    client.callError(message.getMessageStatusCallback(), EMClient.NETWORK_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** 本地文件（和视频封面）还没有 remoteUrl 时先传到 im/upload */
    private void uploadAttachments(EMMessage message) throws IOException {
        if (!(message.getBody() instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        if (body.getRemoteUrl() == null && body.getLocalUrl() != null) {
            body.setRemoteUrl(upload(body.getLocalUrl()));
        }
        if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody v = (EMVideoMessageBody) body;
            if (v.getThumbnailUrl() == null && v.getLocalThumb() != null && new File(v.getLocalThumb()).isFile()) {
                v.setThumbnailUrl(upload(v.getLocalThumb()));
            }
        }
        if (message.getMessageStatusCallback() != null) {
            final EMCallBack cb = message.getMessageStatusCallback();
            client.runOnMain(new Runnable() {
                @Override
                public void run() {
                    cb.onProgress(100, "uploaded");
                }
            });
        }
    }

    private String upload(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile()) {
            throw new IOException("no such file: " + path);
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f))
                .build();
        JsonObject r = client.post("im/upload", body);
        JsonElement data = r.get("data");
        if (!"1".equals(EMMessage.str(r, "resultState")) || data == null || !data.isJsonObject()
                || EMMessage.str(data.getAsJsonObject(), "url") == null) {
            throw new IOException("upload failed: " + EMMessage.str(r, "msg"));
        }
        return EMMessage.str(data.getAsJsonObject(), "url");
    }

    /** 轮询到一条消息（主线程） */
    void onMessageEvent(JsonObject json) {
        EMMessage m = EMMessage.fromJson(json);
        if (m == null) {
            Log.w(TAG, "unsupported message: " + json);
            return;
        }
        List<EMMessage> one = Collections.singletonList(m);
        if (m.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener l : listeners) {
                l.onCmdMessageReceived(one);
            }
            return;
        }
        EMConversation c = getConversation(m.getFrom(), EMConversation.EMConversationType.Chat, true);
        if (c == null || !c.add(m)) {
            return;
        }
        for (EMMessageListener l : listeners) {
            l.onMessageReceived(one);
        }
    }
}
