/*
 * Paged response of office records: data carries totalPage and listMap, and each ListMapBean gives
 * one office's ids, logo, name, score, distance, coordinates and two counts. Fields have getters
 * only, so they are filled by reflection; missing strings stay null and missing ints read 0.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class GenDuoLvSuoEntity {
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
         * totalPage is an int, so an absent value reads 0 rather than null and cannot be told
         * apart from an explicit 0.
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
            private String officeUserId;
            private String logo;
            private String officeName;
            /**
             * avgScores, distance, lat and lon are kept as strings, so any arithmetic or map use
             * must first parse them and handle null.
             */
            private String avgScores;
            private String distance;
            private String lat;
            private String lon;
            /**
             * attorneyNum and projectNum read 0 when the member is missing.
             */
            private int attorneyNum;
            private int projectNum;

            public String getOfficeUserId() {
                return officeUserId;
            }

            public String getLogo() {
                return logo;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getAvgScores() {
                return avgScores;
            }

            public String getDistance() {
                return distance;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }

            public int getAttorneyNum() {
                return attorneyNum;
            }

            public int getProjectNum() {
                return projectNum;
            }
        }
    }
}
