/*
 * Response whose data is one flat record of seven strings: two ids, account, remarks, nickname,
 * vipName and headImg. There are only getters, so the values are filled by reflection, and any
 * missing member reads null.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class JieDaiEntity {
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
        /**
         * The record carries two distinct ids, receiveAttorneyId and attorneyUserId, and no other
         * key.
         */
        private String receiveAttorneyId;
        private String attorneyUserId;
        private String account;
        private String remarks;
        private String nickname;
        private String vipName;
        private String headImg;

        public String getReceiveAttorneyId() {
            return receiveAttorneyId;
        }

        public String getAttorneyUserId() {
            return attorneyUserId;
        }

        public String getAccount() {
            return account;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getNickname() {
            return nickname;
        }

        public String getVipName() {
            return vipName;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}
