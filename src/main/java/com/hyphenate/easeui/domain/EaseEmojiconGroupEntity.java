/*
 * Wraps one list of expressions as a group; the list reference is kept as given, and the getter
 * returns that same list.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * 一组表情（输入菜单 init 的参数）。
 */
public class EaseEmojiconGroupEntity {
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
