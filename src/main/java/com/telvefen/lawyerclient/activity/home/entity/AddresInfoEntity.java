/*
 * Read-only holder for a response whose data holds a list of address records. The fields are
 * filled only by reflection; any field never set stays null, or 0 for an int.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class AddresInfoEntity {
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
        private List<ListMapBean> listMap;

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            private String id;
            private String type;
            /**
             * An int rather than a boolean; it reads 0 when not set.
             */
            private int isSet;
            private String city;
            private String address;
            /**
             * lat and lon are strings, so convert them before any numeric use.
             */
            private String lat;
            private String lon;
            private String polis;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public int getIsSet() {
                return isSet;
            }

            public String getCity() {
                return city;
            }

            public String getAddress() {
                return address;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }

            public String getPolis() {
                return polis;
            }
        }
    }
}
