/*
 * Paged list of consultation records: data holds totalPage and a listMap of
 * HomeEntity.DataBean.ConsultLogsBean, so this list and the home payload's consultLogs share one
 * record type.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class ZhiXunListEntity {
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
         * totalPage reads 0 when absent.
         */
        private int totalPage;
        private List<HomeEntity.DataBean.ConsultLogsBean> listMap;

        public int getTotalPage() {
            return totalPage;
        }

        public List<HomeEntity.DataBean.ConsultLogsBean> getListMap() {
            return listMap;
        }
    }
}
