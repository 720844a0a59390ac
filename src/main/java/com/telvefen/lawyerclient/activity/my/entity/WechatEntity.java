/*
 * Holds a payment response whose data pairs a vipLogId with payParams, the set of fields (appid,
 * partnerid, prepayid, package, noncestr, timestamp, sign) that Gson parses.
 */
package com.telvefen.lawyerclient.activity.my.entity;

import com.google.gson.annotations.SerializedName;

public class WechatEntity {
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
        private PayParamsBean payParams;

        public String getVipLogId() {
            return vipLogId;
        }

        public PayParamsBean getPayParams() {
            return payParams;
        }

        public static class PayParamsBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword, so Gson maps that JSON key onto packageValue.
             */
            @SerializedName("package")
            private String packageValue;
            private String noncestr;
            private String timestamp;
            private String sign;

            /**
             * appid is the only payParams field with a getter; the rest can only be read by
             * reflection.
             */
            public String getAppid() {
                return appid;
            }
        }
    }
}
