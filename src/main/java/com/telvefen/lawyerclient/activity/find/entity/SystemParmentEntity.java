/*
 * Read-only holder for a response whose data holds a list of records with one name each; the
 * fields are filled only by reflection and stay null when not set.
 */
package com.telvefen.lawyerclient.activity.find.entity;

import java.util.List;

public class SystemParmentEntity {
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
         * May be null as well as empty, so check it before iterating.
         */
        private List<CommentsBean> comments;

        public List<CommentsBean> getComments() {
            return comments;
        }

        public static class CommentsBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
