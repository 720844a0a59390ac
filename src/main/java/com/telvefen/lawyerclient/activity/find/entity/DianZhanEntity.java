/*
 * Response holder with only a result state and a message and no data payload; both stay null until
 * filled by reflection.
 */
package com.telvefen.lawyerclient.activity.find.entity;

public class DianZhanEntity {
    private String resultState;
    private String msg;

    public String getResultState() {
        return resultState;
    }

    public String getMsg() {
        return msg;
    }
}
