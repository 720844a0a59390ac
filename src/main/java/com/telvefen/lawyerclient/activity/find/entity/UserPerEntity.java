/*
 * Read-only holder for a response whose data holds a single isPrivilege value, filled only by
 * reflection.
 */
package com.telvefen.lawyerclient.activity.find.entity;

public class UserPerEntity {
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
         * A String, not a boolean, so compare it as text; it is null when not set.
         */
        private String isPrivilege;

        public String getIsPrivilege() {
            return isPrivilege;
        }
    }
}
