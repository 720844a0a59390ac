/*
 * Holds one update string, with no envelope around it.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class UpDataAppEntity {
    private String update;

    public String getUpdate() {
        return update;
    }
}
