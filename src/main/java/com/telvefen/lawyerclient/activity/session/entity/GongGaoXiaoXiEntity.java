/*
 * Holds a paged list whose rows each carry a publishTime, img, title and content, inside the
 * resultState, msg and data envelope with totalPage beside listMap. Only getters exist, so rows
 * come from reflection-based parsing, and missing values stay null.
 */
package com.telvefen.lawyerclient.activity.session.entity;

import java.util.List;

public class GongGaoXiaoXiEntity {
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
         * 0 when omitted; listMap is then null rather than an empty list.
         */
        private int totalPage;
        private List<ListMapBean> listMap;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            private String publishTime;
            private String img;
            private String title;
            private String content;

            public String getPublishTime() {
                return publishTime;
            }

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
