/*
 * Holds a single, unpaged response whose data carries an isHideVip flag, an unReadNum count, an
 * aplicationImg path and a nested user with headImg, nickname and vipName. Only getters exist, so
 * values arrive through reflection-based parsing, and a missing user object leaves getUser
 * returning null.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class MyInfoEntity {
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
        private String isHideVip;
        /**
         * An int, so an omitted count reads as 0.
         */
        private int unReadNum;
        private String aplicationImg;
        private UserBean user;

        public String getIsHideVip() {
            return isHideVip;
        }

        public int getUnReadNum() {
            return unReadNum;
        }

        public String getAplicationImg() {
            return aplicationImg;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String headImg;
            private String nickname;
            private String vipName;

            public String getHeadImg() {
                return headImg;
            }

            public String getNickname() {
                return nickname;
            }

            public String getVipName() {
                return vipName;
            }
        }
    }
}
