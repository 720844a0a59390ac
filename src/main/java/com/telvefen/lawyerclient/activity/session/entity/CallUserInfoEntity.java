/*
 * Holds a response whose data carries remarks, nickname and headImg for one user. These are the
 * same three name and image fields that SessionFramgent's showName and avatar code read from
 * session rows.
 */
package com.telvefen.lawyerclient.activity.session.entity;

public class CallUserInfoEntity {
    private String resultState;
    private String msg;
    private DataBean data;

    public String getResultState() {
        return resultState;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String remarks;
        private String nickname;
        private String headImg;

        public String getRemarks() {
            return remarks;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}
