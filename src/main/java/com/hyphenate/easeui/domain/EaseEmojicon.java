/*
 * Immutable pair of a big expression's identity code and display name, read when such an
 * expression is sent.
 */
package com.hyphenate.easeui.domain;

/**
 * 一个（大）表情：名称和识别码。
 */
public class EaseEmojicon {
    private final String identityCode;
    private final String name;

    public EaseEmojicon(String identityCode, String name) {
        this.identityCode = identityCode;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
