/*
 * Response whose data wraps a single authInfo string; getData returns null when data is absent, so
 * reading authInfo needs a guard first.
 */
package com.telvefen.lawyerclient.activity.login.enter;

public class ShouQuanChanshuENtity {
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
        private String authInfo;

        public String getAuthInfo() {
            return authInfo;
        }
    }
}
