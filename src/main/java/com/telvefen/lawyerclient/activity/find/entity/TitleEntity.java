/*
 * Read-only holder for a response whose data is a single types string, filled only by reflection.
 */
package com.telvefen.lawyerclient.activity.find.entity;

public class TitleEntity {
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
         * A single string, not a list; no splitting is done here.
         */
        private String types;

        public String getTypes() {
            return types;
        }
    }
}
