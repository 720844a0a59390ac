/*
 * Shows every message of one conversation in a pull-to-refresh list. init stores the peer id and
 * chat type and then loads. Each refresh re-reads the full message list from the SDK conversation
 * and notifies the adapter, which draws sent and received rows with two layouts. Image and video
 * rows open a viewer by broadcasting all of the conversation's media paths in order. Voice rows
 * play through a single shared MediaPlayer, which is released on the next play or when the view
 * detaches.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话的消息列表（下拉刷新 + ListView），每条消息一行：发出的靠右，收到的靠左。
 */
public class EaseChatMessageList extends RelativeLayout {
    private static final String TAG = "EaseChatMessageList";
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private final MessageAdapter adapter = new MessageAdapter();
    private String toChatUsername;
    private int chatType = 1;
    private boolean showUserNick;
    /**
     * Replaced on each refresh and never null: it is an empty list when no peer is set or no
     * conversation is found.
     */
    private List<EMMessage> messages = new ArrayList<>();
    /**
     * At most one player exists at a time; playVoice releases the previous one first.
     */
    private MediaPlayer player;

    public EaseChatMessageList(Context context) {
        this(context, null);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_message_list, this);
        swipeRefreshLayout = findViewById(R.id.ease_swipe_layout);
        listView = findViewById(R.id.ease_list);
        listView.setAdapter(adapter);
    }

    /** 显示与 toChatUsername 的会话（chatType 1 单聊，2 群聊，3 聊天室） */
    public void init(String toChatUsername, int chatType) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        refresh();
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /** 重新读会话里的消息 */
    public void refresh() {
        // Before init the id is null and the list is emptied. The chatType mapping and the create
        // flag match EaseChatFragment, so both refer to the same conversation.
        EMConversation conversation = toChatUsername == null ? null : EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, chatType == 3 ? EMConversation.EMConversationType.ChatRoom
                        : chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    /** 刷新并滚到最后一条 */
    public void refreshSelectLast() {
        refresh();
        if (!messages.isEmpty()) {
            // Selects the last index, so 12 messages select row 11; an empty list skips the
            // scroll.
            listView.setSelection(messages.size() - 1);
        }
    }

    /** 有本地文件用本地文件，否则用网址 */
    private static String source(String local, String remote) {
        // The local path wins only if it names an existing regular file; otherwise the remote
        // value is returned, even when it is null.
        return local != null && new File(local).isFile() ? local : remote;
    }

    /** 图片、视频的查看地址；视频为“视频地址*封面地址,mp4” */
    private static String mediaPath(EMMessage m) {
        if (m.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody b = (EMImageMessageBody) m.getBody();
            return source(b.getLocalUrl(), b.getRemoteUrl());
        }
        if (m.getBody() instanceof EMVideoMessageBody) {
            EMVideoMessageBody b = (EMVideoMessageBody) m.getBody();
            String cover = source(b.getLocalThumb(), b.getThumbnailUrl());
            // For example, a missing local video with no cover gives remoteUrl followed by
            // "*null,mp4"; with both local files present the result is localVideo*localCover,mp4.
            return source(b.getLocalUrl(), b.getRemoteUrl()) + "*" + (cover == null ? "null" : cover) + ",mp4";
        }
        // Text, voice and file messages yield null, which keeps them out of the viewer list and
        // leaves their bubble without a media click.
        return null;
    }

    /** 交给PlayReceiver打开会话里的图片、视频查看页 */
    private void openMedia(EMMessage current) {
        ArrayList<String> chatList = new ArrayList<>();
        for (EMMessage m : messages) {
            // Paths are gathered in conversation order so the viewer can page through all images
            // and videos, with "current" marking the tapped one.
            if (mediaPath(m) != null) chatList.add(mediaPath(m));
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chatList", chatList);
        bundle.putString("current", mediaPath(current));
        Intent intent = new Intent("com.telvefen.lawyerclient.play");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("mess", bundle);
        getContext().sendBroadcast(intent);
    }

    private void playVoice(EMVoiceMessageBody body) {
        // Any earlier clip is released first, so tapping a second voice message cuts off the
        // first.
        if (player != null) {
            player.release();
            player = null;
        }
        String src = source(body.getLocalUrl(), body.getRemoteUrl());
        // Without an existing local file or a remote URL, nothing is played.
        if (TextUtils.isEmpty(src)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(src);
            // prepare blocks until the source is ready, then playback starts. Any failure is only
            // logged, and the instance is released on the next play or on detach.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "play voice: " + e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the list leaves the window, so audio stops with the screen.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, 0 for sent and 1 for received, keep recycled rows matched to the
            // layout they were inflated from.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).direct() == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage m = messages.get(position);
            boolean sent = m.direct() == EMMessage.Direct.SEND;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        sent ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
            }
            TextView time = convertView.findViewById(R.id.ease_timestamp);
            // 与上一条相隔一分钟以上才显示时间
            boolean showTime = position == 0 || m.getMsgTime() - messages.get(position - 1).getMsgTime() > 60 * 1000;
            time.setVisibility(showTime ? VISIBLE : GONE);
            time.setText(timeFormat.format(new Date(m.getMsgTime())));

            TextView nick = convertView.findViewById(R.id.ease_nick);
            // Nicknames show only on received rows and only after setShowUserNick(true); the text
            // is the raw sender id.
            nick.setVisibility(showUserNick && !sent ? VISIBLE : GONE);
            nick.setText(m.getFrom());

            TextView status = convertView.findViewById(R.id.ease_status);
            // Only sent rows show a status: INPROGRESS shows as sending, FAIL as failed, and
            // anything else hides the label.
            if (sent && m.status() == EMMessage.Status.INPROGRESS) {
                status.setVisibility(VISIBLE);
                status.setText(R.string.ease_sending);
            } else if (sent && m.status() == EMMessage.Status.FAIL) {
                status.setVisibility(VISIBLE);
                status.setText(R.string.ease_send_failed);
            } else {
                status.setVisibility(GONE);
            }

            TextView content = convertView.findViewById(R.id.ease_content);
            ImageView image = convertView.findViewById(R.id.ease_image);
            View bubble = convertView.findViewById(R.id.ease_bubble);
            // Every view field is reset for each row because rows are recycled. The bubble click
            // is cleared for messages with no media path, and voice rows replace it below.
            bubble.setOnClickListener(mediaPath(m) == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedia(m);
                }
            });
            // Defaults are text visible and image hidden; each body type then adjusts them.
            image.setVisibility(GONE);
            content.setVisibility(VISIBLE);
            if (m.getBody() instanceof EMTextMessageBody) {
                content.setText(((EMTextMessageBody) m.getBody()).getMessage());
            } else if (m.getBody() instanceof EMImageMessageBody) {
                EMImageMessageBody b = (EMImageMessageBody) m.getBody();
                content.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                // Prefers the local file, then the thumbnail URL, then the full remote URL.
                String src = source(b.getLocalUrl(), b.getThumbnailUrl() != null ? b.getThumbnailUrl() : b.getRemoteUrl());
                ImageLoadUtils.showImageView(getContext(), R.drawable.ease_default_image, src, image);
            } else if (m.getBody() instanceof EMVoiceMessageBody) {
                final EMVoiceMessageBody b = (EMVoiceMessageBody) m.getBody();
                // The length is formatted into the label resource, and a tap plays the clip
                // through playVoice.
                content.setText(getContext().getString(R.string.ease_voice_label, b.getLength()));
                bubble.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(b);
                    }
                });
            } else if (m.getBody() instanceof EMVideoMessageBody) {
                EMVideoMessageBody b = (EMVideoMessageBody) m.getBody();
                // Video rows show both the cover and the duration label, unlike image rows, which
                // hide the text.
                image.setVisibility(VISIBLE);
                ImageLoadUtils.showImageView(getContext(), R.drawable.ease_default_image,
                        source(b.getLocalThumb(), b.getThumbnailUrl()), image);
                content.setText(getContext().getString(R.string.ease_video_label, b.getDuration()));
            } else if (m.getBody() instanceof EMFileMessageBody) {
                content.setText(((EMFileMessageBody) m.getBody()).getFileName());
            } else {
                // Any other body type gets empty text rather than keeping a recycled row's text.
                content.setText("");
            }
            return convertView;
        }
    }
}
