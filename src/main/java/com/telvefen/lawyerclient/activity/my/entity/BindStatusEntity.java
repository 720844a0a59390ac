/*
 * Response whose data reports three strings named qq, alipay and wechat. Each is kept as text
 * rather than a boolean, so callers compare its value, and a missing entry reads null.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class BindStatusEntity {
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
        private String qq;
        private String alipay;
        private String wechat;

        public String getQq() {
            return qq;
        }

        public String getAlipay() {
            return alipay;
        }

        public String getWechat() {
            return wechat;
        }
    }
}
