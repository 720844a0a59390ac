/*
 * Payment response whose data holds a vipLogId and a payParams string. payParams is passed through
 * as received, with no parsing in this class, and both read null when absent.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class AlipayEntity {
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
        private String vipLogId;
        private String payParams;

        public String getVipLogId() {
            return vipLogId;
        }

        public String getPayParams() {
            return payParams;
        }
    }
}
