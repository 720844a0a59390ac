/*
 * Holds a response whose data carries a single offer string inside the resultState, msg and data
 * envelope; data is null if the response omits it.
 */
package com.telvefen.lawyerclient.activity.session.entity;

public class BaoAnEntity {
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
        private String offer;

        public String getOffer() {
            return offer;
        }
    }
}
