/*
 * Paged response of attorney records: data holds totalPage and listMap, and each ListMapBean
 * carries userId, headImg, attorneyName, position and goodSkill as strings. There are only
 * getters, so missing strings read null and a missing totalPage reads 0.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class LvSuoChengYuanEntity {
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

        /**
         * Has the same fields as HomeEntity.DataBean.OfficeAttorneysBean plus goodSkill, but it is
         * a separate type, so a list of one cannot be passed where the other is expected.
         */
        public static class ListMapBean {
            private String userId;
            private String headImg;
            private String attorneyName;
            private String position;
            private String goodSkill;

            public String getUserId() {
                return userId;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getAttorneyName() {
                return attorneyName;
            }

            public String getPosition() {
                return position;
            }

            public String getGoodSkill() {
                return goodSkill;
            }
        }
    }
}
