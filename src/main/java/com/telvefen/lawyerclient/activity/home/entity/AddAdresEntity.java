/*
 * Read-only holder for a response whose data carries three id strings, filled only by reflection
 * and null when not set.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class AddAdresEntity {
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
         * All three ids are strings, passed through unchanged.
         */
        private String addressId;
        private String officeUserId;
        private String officeId;

        public String getAddressId() {
            return addressId;
        }

        public String getOfficeUserId() {
            return officeUserId;
        }

        public String getOfficeId() {
            return officeId;
        }
    }
}
