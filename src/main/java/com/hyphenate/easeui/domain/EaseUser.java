/*
 * Holds a peer's account name and optional nickname; a null nickname reads back as the account
 * name, but an empty one stays empty.
 */
package com.hyphenate.easeui.domain;

/**
 * 聊天对象的资料：账号和昵称。
 */
public class EaseUser {
    private final String username;
    private String nick;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** 没设昵称时用账号 */
    public String getNick() {
        return nick == null ? username : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
