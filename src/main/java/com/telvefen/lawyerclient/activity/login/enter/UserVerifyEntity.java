/*
 * Response whose data wraps a single code string; getData returns null when data is absent, so
 * reading code needs a null check first.
 */
package com.telvefen.lawyerclient.activity.login.enter;

public class UserVerifyEntity {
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
        private String code;

        public String getCode() {
            return code;
        }
    }
}
