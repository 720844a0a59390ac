/*
 * Holds a paged list response: resultState and msg beside a data object whose listMap rows each
 * carry an id, name, price, a timeNum count, start and end times and a writeField pair. There are
 * no constructors, and setId is the only setter, so every other value can only arrive through
 * reflection-based JSON parsing. Any field the input leaves out stays null, or 0 for the ints.
 */
package com.telvefen.lawyerclient.activity.my.entity;

import java.util.List;

public class HuiYuanJiLuEntity {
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
         * Stays 0 if the response omits it; listMap then stays null rather than empty, so callers
         * need to check both.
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
            private String id;
            private String name;
            private String price;
            private int timeNum;
            private String startTime;
            private String endTime;
            private String writeField;
            private String writeFieldValue;

            public String getId() {
                return id;
            }

            /**
             * The only mutator in the file; it lets a caller overwrite a row's id after parsing.
             */
            public void setId(String id) {
                this.id = id;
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

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getWriteField() {
                return writeField;
            }

            public String getWriteFieldValue() {
                return writeFieldValue;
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
