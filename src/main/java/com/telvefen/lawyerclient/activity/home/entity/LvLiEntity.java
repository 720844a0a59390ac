/*
 * Response listing entries of startTime, endTime, name and position, all strings, under
 * data.listMap. The shape matches JiaoYuEntity except that position replaces degree, yet the
 * classes are separate and cannot be used in place of each other.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class LvLiEntity {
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
        private List<ListMapBean> listMap;

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            /**
             * Times are kept as unparsed strings and read null when absent.
             */
            private String startTime;
            private String endTime;
            private String name;
            private String position;

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getName() {
                return name;
            }

            public String getPosition() {
                return position;
            }
        }
    }
}
