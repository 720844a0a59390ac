/*
 * Office detail response: data pairs one MapBean of descriptive strings with a listMap of dated
 * records, each a doTime, name and imgs triple. The two parts are separate fields read through
 * their own getters, so either can be null while the other is present.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class LvSuoInfoEntity {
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
         * When map or listMap is absent, its getter returns null independently of the other.
         */
        private MapBean map;
        private List<ListMapBean> listMap;

        public MapBean getMap() {
            return map;
        }

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class MapBean {
            private String officeName;
            private String environmentImg;
            private String business;
            private String detail;
            private String headImgs;

            public String getOfficeName() {
                return officeName;
            }

            public String getEnvironmentImg() {
                return environmentImg;
            }

            public String getBusiness() {
                return business;
            }

            public String getDetail() {
                return detail;
            }

            public String getHeadImgs() {
                return headImgs;
            }
        }

        /**
         * Has the same three fields as AwardEntity.DataBean.ListMapBean but is declared
         * separately, so the two list types cannot be assigned to each other.
         */
        public static class ListMapBean {
            private String doTime;
            private String name;
            private String imgs;

            public String getDoTime() {
                return doTime;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }
        }
    }
}
