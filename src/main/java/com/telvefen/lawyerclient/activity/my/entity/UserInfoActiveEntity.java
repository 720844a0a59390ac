/*
 * Holds a response whose data carries realName, idCard, writeField and vipLogId, all as Strings
 * inside the usual resultState, msg and data envelope. Only getters exist, so values come from
 * reflection-based parsing, and unset fields stay null.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class UserInfoActiveEntity {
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
        private String realName;
        private String idCard;
        private String writeField;
        private String vipLogId;

        public String getRealName() {
            return realName;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getWriteField() {
            return writeField;
        }

        public String getVipLogId() {
            return vipLogId;
        }
    }
}
