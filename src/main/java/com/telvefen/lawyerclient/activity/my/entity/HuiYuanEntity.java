/*
 * Response whose data wraps one MapBean of headImg, vipName, endTime and content, all strings.
 * endTime is not parsed here, so any expiry check must convert it, and getMap returns null when
 * map is absent.
 */
package com.telvefen.lawyerclient.activity.my.entity;

public class HuiYuanEntity {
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
            private String headImg;
            private String vipName;
            private String endTime;
            private String content;

            public String getHeadImg() {
                return headImg;
            }

            public String getVipName() {
                return vipName;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
