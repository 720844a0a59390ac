/*
 * Response whose data is a bare string rather than a nested object; all three fields read null
 * when absent.
 */
package com.telvefen.lawyerclient.activity.login.enter;

public class CodeEntity {
    private String resultState;
    private String msg;
    private String data;

    public String getResultState() {
        return resultState;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
