/*
 * Response whose data wraps one MapBean holding a userId and a distance, both strings. getMap
 * returns null when map is absent, so reading userId needs a guard first.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class TuuiJianEntity {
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
        private MapBean map;

        public MapBean getMap() {
            return map;
        }

        public static class MapBean {
            private String userId;
            /**
             * distance stays as text and must be parsed before any comparison.
             */
            private String distance;

            public String getUserId() {
                return userId;
            }

            public String getDistance() {
                return distance;
            }
        }
    }
}
