/*
 * Holds a profile response whose data has headImg, nickname, sex, birthday, realName and idCard
 * inside the resultState, msg and data envelope. It is filled by reflection-based parsing, since
 * only getters exist.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class UserInfoEntity {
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
        private String headImg;
        private String nickname;
        /**
         * An int, unlike the other fields, so an omitted value reads as 0 and cannot be told apart
         * from a 0 that was actually sent.
         */
        private int sex;
        private String birthday;
        private String realName;
        private String idCard;

        public String getHeadImg() {
            return headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getRealName() {
            return realName;
        }

        public String getIdCard() {
            return idCard;
        }
    }
}
