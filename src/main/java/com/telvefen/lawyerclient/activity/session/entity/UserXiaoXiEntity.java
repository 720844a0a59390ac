/*
 * Holds a paged list whose rows each carry a title, createTime and content, inside the
 * resultState, msg and data envelope with totalPage beside listMap. Only getters exist, so values
 * come from reflection-based parsing.
 */
package com.telvefen.lawyerclient.activity.session.entity;

import java.util.List;

public class UserXiaoXiEntity {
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
        private int totalPage;
        private List<ListMapBean> listMap;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            private String title;
            /**
             * createTime is a String kept exactly as received; no date parsing happens here.
             */
            private String createTime;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
