/*
 * Account response: data carries id, token, account, nickname, headImg, vipName and three office
 * fields, plus a listMap of location records with coordinates and city. Every field is a string or
 * a list with only a getter, so values are filled by reflection, and anything absent reads null.
 */
package com.telvefen.lawyerclient.activity.login.enter;

import java.util.List;

public class RegisterEntity {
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
        private String id;
        private String token;
        private String account;
        private String nickname;
        private String headImg;
        private String vipName;
        /**
         * officeUserId, officeId and officeUserType all arrive as strings; officeUserType is free
         * text, not an enum.
         */
        private String officeUserId;
        private String officeId;
        private String officeUserType;
        /**
         * listMap is returned as the field itself and is null when absent.
         */
        private List<ListMapBean> listMap;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getAccount() {
            return account;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getVipName() {
            return vipName;
        }

        public String getOfficeUserId() {
            return officeUserId;
        }

        public String getOfficeId() {
            return officeId;
        }

        public String getOfficeUserType() {
            return officeUserType;
        }

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        /**
         * Each entry's type is a free string, so callers branch on its text.
         */
        public static class ListMapBean {
            private String id;
            private String type;
            private String address;
            private String upAttorney;
            private String officeId;
            /**
             * lat and lon are strings; parse them before any map or distance use, and expect null
             * when they are missing.
             */
            private String lat;
            private String lon;
            private String polis;
            private String city;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getAddress() {
                return address;
            }

            public String getUpAttorney() {
                return upAttorney;
            }

            public String getOfficeId() {
                return officeId;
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

            public String getCity() {
                return city;
            }
        }
    }
}
