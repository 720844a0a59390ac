/*
 * Bottom input bar for the chat screen. The constructor inflates the layout and finds its views;
 * init must then be called to wire the voice toggle, the more button, the send button, the
 * hold-to-speak button and the text watcher. Every user action is reported through one
 * ChatInputMenuListener, which is read at event time, so setting it before or after init both
 * work. With no listener, sending and typing do nothing and touches are not consumed. Extend-menu
 * items are passed straight through to the embedded grid.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.quadevan.libary.R;

import java.util.List;

/**
 * 聊天输入菜单：语音/键盘切换、输入框、按住说话、更多（扩展菜单）、发送。
 */
public class EaseChatInputMenu extends LinearLayout {
    private EditText editText;
    private Button voiceButton;
    private Button speakButton;
    private EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;
    /**
     * false shows the text field; true shows the hold-to-speak button instead.
     */
    private boolean voiceMode;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = findViewById(R.id.ease_edit_text);
        voiceButton = findViewById(R.id.ease_btn_voice);
        speakButton = findViewById(R.id.ease_btn_speak);
        extendMenu = findViewById(R.id.ease_extend_menu);
    }

    /**
     * 装好各按钮的事件；本模块没有表情面板，emojiconGroupList 可为 null。
     */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, swaps the field and the speak button, relabels the
                // toggle for switching back, and closes the extend grid.
                voiceMode = !voiceMode;
                editText.setVisibility(voiceMode ? GONE : VISIBLE);
                speakButton.setVisibility(voiceMode ? VISIBLE : GONE);
                voiceButton.setText(voiceMode ? R.string.ease_btn_keyboard : R.string.ease_btn_voice);
                extendMenu.setVisibility(GONE);
            }
        });
        findViewById(R.id.ease_btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        findViewById(R.id.ease_btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Emptiness is tested on the trimmed text, but the untrimmed text is sent, so "
                // hi " goes out with its spaces and "   " is not sent. The field is cleared before
                // the listener runs, and stays filled when no listener is set.
                if (!TextUtils.isEmpty(text.trim()) && listener != null) {
                    editText.setText("");
                    listener.onSendMessage(text);
                }
            }
        });
        speakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label switches to the release text on press and back on lift or cancel,
                // whether or not a listener is set; other actions, such as moves, leave it
                // unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    speakButton.setText(R.string.ease_btn_speak_release);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    speakButton.setText(R.string.ease_btn_speak);
                }
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing is reported only while the field is non-empty, so clearing it after a
                // send produces no callback.
                if (listener != null && s.length() > 0) {
                    listener.onTyping(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onTyping(CharSequence s, int start, int before, int count);
    }
}
