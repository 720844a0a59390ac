/*
 * Holds one message body's fields, all as Strings: type and msg, a url with its secret, filename,
 * length, file_length, and a thumb with thumb_secret. It has no envelope and only getters, so it
 * is filled by reflection-based parsing, and any field absent from the input stays null.
 */
package com.telvefen.lawyerclient.activity.session.entity;

public class ChildBody {
    private String type;
    private String msg;
    private String url;
    private String secret;
    private String filename;
    private String length;
    private String file_length;
    private String thumb;
    private String thumb_secret;

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getSecret() {
        return secret;
    }

    public String getFilename() {
        return filename;
    }

    public String getLength() {
        return length;
    }

    public String getFile_length() {
        return file_length;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb_secret() {
        return thumb_secret;
    }
}
