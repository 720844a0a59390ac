/*
 * Hosts a chat screen with one peer, group or chat room. onActivityCreated reads the arguments
 * into fields, finds the views, runs initView and then setUpView, and finally registers an SDK
 * listener that refreshes the list when the peer sends something. Outgoing text, big-expression,
 * voice, image and video messages all pass through sendMessage, which sets the chat type, attaches
 * a status callback that refreshes the list, hands the message to the SDK and scrolls to the end.
 * The conversation and the message list are looked up by the same userId and chatType, so both are
 * read before initView runs.
 */
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.message.EMAImageMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.quadevan.libary.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 与一个账号的聊天页。参数（arguments）：chatType（int，1 单聊，2 群聊，3 聊天室）、userId（对方账号），
 * 以及 remarks（备注名）、vipname（会员名）、consultType（咨询类型）。
 * 视图建好后依次调用 initView()、setUpView()。
 */
public class EaseChatFragment extends Fragment {
    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected String remarks;
    protected String vipname;
    protected String consultType;

    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    protected ListView listView;
    protected View kickedForOfflineLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected InputMethodManager inputManager;
    protected ClipboardManager clipboard;
    protected EMConversation conversation;
    protected ExecutorService fetchQueue;
    protected Handler typingHandler;
    /** 是否发送“正在输入”通知 */
    protected boolean turnOnTyping;
    protected boolean isRoaming;
    protected EaseChatFragmentHelper chatFragmentHelper;

    /**
     * Scans each received batch for a message whose sender equals toChatUsername. On the first
     * match it refreshes once and returns, so a batch of five messages from the peer triggers one
     * refresh. Messages are marked read only while the fragment is resumed; otherwise they stay
     * unread until onResume marks them.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage m : messages) {
                if (toChatUsername != null && toChatUsername.equals(m.getFrom()) && messageList != null) {
                    if (conversation != null && isResumed()) {
                        conversation.markAllMessagesAsRead();
                    }
                    messageList.refreshSelectLast();
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates with roaming set to false; the four-argument overload only records that flag
        // before inflating.
        return onCreateView(inflater, container, savedInstanceState, false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        isRoaming = roaming;
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing arguments Bundle becomes an empty one, so the getters below return their
        // defaults: chatType 1 and null strings.
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        chatType = fragmentArgs.getInt("chatType", 1);
        toChatUsername = fragmentArgs.getString("userId");
        remarks = fragmentArgs.getString("remarks");
        vipname = fragmentArgs.getString("vipname");
        consultType = fragmentArgs.getString("consultType");
        // titleBar is found here, before setUpView, which writes the title and attaches the back
        // handler to it.
        titleBar = getView().findViewById(R.id.title_bar);
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView must run first, because setUpView uses messageList and swipeRefreshLayout,
        // which initView looks up.
        initView();
        setUpView();
        // Registered only after the views exist, since the listener touches messageList; onDestroy
        // removes it.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageList != null) {
            // Returning to the screen marks anything that arrived while paused as read and reloads
            // the rows, covering messages the listener left unread.
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
            }
            messageList.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no further SDK callback reaches a fragment that is going away; the
        // executor and handler are stopped only if something created them.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        if (fetchQueue != null) {
            fetchQueue.shutdownNow();
        }
        if (typingHandler != null) {
            typingHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /** 找到各部件并装上输入菜单 */
    protected void initView() {
        voiceRecorderView = getView().findViewById(R.id.voice_recorder);
        messageList = getView().findViewById(R.id.message_list);
        // listView and swipeRefreshLayout come from inside messageList, so messageList must be
        // found first.
        listView = messageList.getListView();
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        kickedForOfflineLayout = getView().findViewById(R.id.layout_alert_kicked_off);
        inputMenu = getView().findViewById(R.id.input_menu);
        // Extend-menu items are registered before init wires the buttons; subclasses override
        // registerExtendMenuItem to add them.
        registerExtendMenuItem();
        // No emoji groups are passed; the input menu accepts null here.
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The touch is forwarded to the recorder view, whose return value tells the speak
                // button whether the event was consumed. A finished recording is sent as a voice
                // message with its path and length.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onTyping(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /** 标题、返回、会话和消息列表 */
    protected void setUpView() {
        // The title falls back to the peer's account id when remarks is null or empty. For
        // example, remarks "" and userId "u1" shows "u1".
        titleBar.setTitle(TextUtils.isEmpty(remarks) ? toChatUsername : remarks);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first, then onBackPressed runs, which by default finishes
                // the activity.
                hideKeyboard();
                onBackPressed();
            }
        });
        // The conversation is loaded first, so its messages are marked read before the list reads
        // them; the pull-to-refresh handler is attached last.
        onConversationInit();
        onMessageListInit();
        setRefreshLayoutListener();
    }

    /** 扩展菜单项在这里注册（inputMenu.registerExtendMenuItem）；本类不注册任何项 */
    protected void registerExtendMenuItem() {
    }

    /** 聊天室被踢出后重新进入：本模块只重新显示会话 */
    protected void onChatRoomViewCreation() {
        // Hides the kicked-off banner, then reloads the conversation and the list in the same
        // order as setUpView.
        kickedForOfflineLayout.setVisibility(View.GONE);
        onConversationInit();
        onMessageListInit();
    }

    protected void onConversationInit() {
        // chatType 3 maps to ChatRoom, 2 to GroupChat, and any other value, including the default
        // 1, to Chat. The final true asks the SDK to create the conversation if it does not exist
        // yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == 3 ? EMConversation.EMConversationType.ChatRoom
                        : chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    protected void onMessageListInit() {
        // init already refreshes; refreshSelectLast refreshes again and also scrolls to the newest
        // row.
        messageList.init(toChatUsername, chatType);
        messageList.refreshSelectLast();
    }

    /** 下拉只重新读会话（消息都在内存里，没有更早的可取） */
    protected void setRefreshLayoutListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageList.refresh();
                // The spinner is stopped right after the synchronous reload, since there is
                // nothing asynchronous to wait for.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    protected void hideKeyboard() {
        // Does nothing when the fragment is detached, when no view has focus, or before
        // inputManager is set in onActivityCreated.
        if (getActivity() != null && getActivity().getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    /** 把本地某条消息（文字或图片）再发给当前对方 */
    protected void forwardMessage(String forwardMsgId) {
        // Looks the message up locally by id. An unknown id does nothing, and so do bodies other
        // than text and image.
        EMMessage m = EMClient.getInstance().chatManager().getMessage(forwardMsgId);
        if (m == null) {
            return;
        }
        if (m.getBody() instanceof EMTextMessageBody) {
            if (m.getBooleanAttribute("em_is_big_expression", false)) {
                String text = ((EMTextMessageBody) m.getBody()).getMessage();
                // The stored text is the bracketed name: "[smile]" strips to "smile", which
                // sendBigExpressionMessage wraps back into "[smile]". The expression id is copied
                // over, or passed as null when absent.
                sendBigExpressionMessage(text.replaceAll("^\\[|\\]$", ""), m.getStringAttribute("em_expression_id", null));
            } else {
                sendTextMessage(((EMTextMessageBody) m.getBody()).getMessage());
            }
        } else if (m.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody b = (EMImageMessageBody) m.getBody();
            // A readable local file is re-sent as a fresh image message. Otherwise a new body
            // carries over only the remote URL, the thumbnail URL and the file name.
            if (b.getLocalUrl() != null && new File(b.getLocalUrl()).isFile()) {
                sendImageMessage(b.getLocalUrl());
            } else {
                EMImageMessageBody copy = new EMImageMessageBody(new EMAImageMessageBody(null, null));
                copy.setRemoteUrl(b.getRemoteUrl());
                copy.setThumbnailUrl(b.getThumbnailUrl());
                copy.setFileName(b.getFileName());
                EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                msg.addBody(copy);
                // Addressed to the current peer; sendMessage sets the chat type.
                msg.setTo(toChatUsername);
                sendMessage(msg);
            }
        }
    }

    protected void sendTextMessage(String content) {
        // Null or empty content sends nothing, but whitespace-only text still passes this check.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    /** 大表情：文字 “[名称]”，属性 em_is_big_expression=true、em_expression_id=识别码 */
    protected void sendBigExpressionMessage(String name, String identityCode) {
        // The name is wrapped in brackets, which forwardMessage strips back off. A null identity
        // code leaves the id attribute unset.
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        message.setAttribute("em_is_big_expression", true);
        if (identityCode != null) {
            message.setAttribute("em_expression_id", identityCode);
        }
        sendMessage(message);
    }

    /** length：秒 */
    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    /** videoLength：毫秒（两处调用方都传毫秒），消息里存秒 */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        // Milliseconds are rounded to the nearest second: 1499 gives 1, 1500 gives 2, and 400
        // gives 0.
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, (videoLength + 500) / 1000, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        // Only group (2) and chat room (3) set a chat type here; any other value leaves the
        // message's own default.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // Both success and failure reload the list so the row's sending or failed label updates;
        // progress is ignored.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (messageList != null) {
                    messageList.refresh();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (messageList != null) {
                    messageList.refresh();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // After the message goes to the SDK, the list is reloaded and scrolled so the new row
        // shows its in-progress status until the callback refreshes again.
        EMClient.getInstance().chatManager().sendMessage(message);
        if (messageList != null) {
            messageList.refreshSelectLast();
        }
    }

    /** 让外部接管扩展菜单的点击 */
    public interface EaseChatFragmentHelper {
        /** 返回 true 表示已处理 */
        boolean onExtendMenuItemClick(int itemId, View view);
    }
}
