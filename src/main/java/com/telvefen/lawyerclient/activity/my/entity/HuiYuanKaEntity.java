/*
 * Holds a paged list response shaped like the other entities here: resultState and msg beside a
 * data object with totalPage and a listMap of rows. Each row carries an id, an isBuy flag, an
 * image path, name, price, a timeNum count, content and writeField. There are no setters or
 * constructors, so values only arrive through reflection-based parsing, and unset fields stay null
 * or 0.
 */
package com.telvefen.lawyerclient.activity.my.entity;

import java.util.List;

public class HuiYuanKaEntity {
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
            private String id;
            /**
             * Kept as a String, not a boolean, so callers compare its text; it is null when
             * absent.
             */
            private String isBuy;
            private String img;
            private String name;
            private String price;
            private int timeNum;
            private String content;
            private String writeField;

            public String getId() {
                return id;
            }

            public String getIsBuy() {
                return isBuy;
            }

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public int getTimeNum() {
                return timeNum;
            }

            public String getContent() {
                return content;
            }

            public String getWriteField() {
                return writeField;
            }
        }
    }

    public static class Child {
        private String field;

        public String getField() {
            return field;
        }
    }
}
