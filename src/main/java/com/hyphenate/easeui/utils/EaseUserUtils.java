/*
 * Offers a user-profile lookup that, as shown, always answers null.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 聊天对象资料的查询。
 */
public class EaseUserUtils {

    /**
     * 本模块不缓存用户资料（没有资料提供者），总是返回 null；调用方用自己的备注名。
     */
    public static EaseUser getUserInfo(String username) {
        return null;
    }
}
