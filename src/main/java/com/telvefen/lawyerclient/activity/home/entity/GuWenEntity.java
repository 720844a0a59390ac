/*
 * Response whose data carries only two string identifiers, officeId and officeUserId, each null
 * when absent because the class has no setters or defaults.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class GuWenEntity {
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
         * HomeEntity.DataBean.OfficeMapBean carries this same pair of ids.
         */
        private String officeId;
        private String officeUserId;

        public String getOfficeId() {
            return officeId;
        }

        public String getOfficeUserId() {
            return officeUserId;
        }
    }
}
