/*
 * Detail response for one consultation record: data wraps a single MapBean holding the attorney's
 * image and name, account, client type, creation time, summary, two offer values, score and
 * evaluation text. Every field is a string with only a getter, so values are set by reflection and
 * anything missing reads null.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class JiLuInfoEntity {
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
         * map is the only payload, so when it is absent getMap returns null and every detail
         * lookup needs a guard.
         */
        private MapBean map;

        public MapBean getMap() {
            return map;
        }

        public static class MapBean {
            private String attorneyHeadImg;
            private String attorneyName;
            private String account;
            private String clientType;
            private String createTime;
            private String sumup;
            private String offer;
            private String sysOffer;
            /**
             * scores is a string here, unlike the float in HomeEntity.DataBean.ConsultLogsBean, so
             * a value such as "4.5" must be parsed before numeric use.
             */
            private String scores;
            private String evaluateContent;

            public String getAttorneyHeadImg() {
                return attorneyHeadImg;
            }

            public String getAttorneyName() {
                return attorneyName;
            }

            public String getAccount() {
                return account;
            }

            public String getClientType() {
                return clientType;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getSumup() {
                return sumup;
            }

            public String getOffer() {
                return offer;
            }

            public String getSysOffer() {
                return sysOffer;
            }

            public String getScores() {
                return scores;
            }

            public String getEvaluateContent() {
                return evaluateContent;
            }
        }
    }
}
