/*
 * Holds a response whose data carries a single codeValue string; with only getters it is filled by
 * reflection-based parsing, and data is null if the input omits it.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class SysParmentEntity {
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
        private String codeValue;

        public String getCodeValue() {
            return codeValue;
        }
    }
}
