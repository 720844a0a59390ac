/*
 * Aggregate payload for the home screen: data bundles two string flags, one office summary in
 * OfficeMapBean, and four lists of consult logs, adverts, office attorneys and office projects.
 * Each nested bean is flat and read-only, exposing getters over fields filled by reflection, so
 * absent strings and lists come back null and absent numbers come back 0. ConsultLogsBean is also
 * the element type of ZhiXunListEntity's paged list, so changing its fields changes both
 * responses.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class HomeEntity {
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
         * isPerfect and isShowAdvertis are strings, not booleans, so callers compare text, and a
         * missing value is null rather than false.
         */
        private String isPerfect;
        private String isShowAdvertis;
        private OfficeMapBean officeMap;
        /**
         * Each list getter returns the field itself, which is null if the member was absent, so
         * callers must null-check before iterating or taking its size.
         */
        private List<ConsultLogsBean> consultLogs;
        private List<AdvertisBean> advertis;
        private List<OfficeAttorneysBean> officeAttorneys;
        private List<OfficeProjectsBean> officeProjects;

        public String getIsPerfect() {
            return isPerfect;
        }

        public String getIsShowAdvertis() {
            return isShowAdvertis;
        }

        public OfficeMapBean getOfficeMap() {
            return officeMap;
        }

        public List<ConsultLogsBean> getConsultLogs() {
            return consultLogs;
        }

        public List<AdvertisBean> getAdvertis() {
            return advertis;
        }

        public List<OfficeAttorneysBean> getOfficeAttorneys() {
            return officeAttorneys;
        }

        public List<OfficeProjectsBean> getOfficeProjects() {
            return officeProjects;
        }

        /**
         * Single office summary; distance, lat and lon are strings and must be parsed before any
         * numeric use.
         */
        public static class OfficeMapBean {
            private String officeId;
            private String officeUserId;
            private String officeName;
            private String logo;
            private String business;
            private String cityAddress;
            private String address;
            private String distance;
            private String lat;
            private String lon;

            public String getOfficeId() {
                return officeId;
            }

            public String getOfficeUserId() {
                return officeUserId;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getLogo() {
                return logo;
            }

            public String getBusiness() {
                return business;
            }

            public String getCityAddress() {
                return cityAddress;
            }

            public String getAddress() {
                return address;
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
        }

        /**
         * One consultation record, reused as the list element of ZhiXunListEntity.DataBean.
         */
        public static class ConsultLogsBean {
            private String consultLogId;
            private String attorneyHeadImg;
            private String attorneyName;
            private String consultType;
            /**
             * offer and sysOffer are strings, so any sum or comparison must parse them first.
             */
            private String offer;
            private String sysOffer;
            private String sumup;
            private String createTime;
            private String evaluateTime;
            private String evaluateContent;
            /**
             * scores is a float here, while JiLuInfoEntity.DataBean.MapBean keeps scores as a
             * string, so the two sources need different handling.
             */
            private float scores;
            /**
             * state is an int and reads 0 when missing, so an absent state looks the same as state
             * 0.
             */
            private int state;

            public String getConsultLogId() {
                return consultLogId;
            }

            public String getAttorneyHeadImg() {
                return attorneyHeadImg;
            }

            public String getAttorneyName() {
                return attorneyName;
            }

            public String getConsultType() {
                return consultType;
            }

            public String getOffer() {
                return offer;
            }

            public String getSysOffer() {
                return sysOffer;
            }

            public String getSumup() {
                return sumup;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getEvaluateTime() {
                return evaluateTime;
            }

            public String getEvaluateContent() {
                return evaluateContent;
            }

            public float getScores() {
                return scores;
            }

            public int getState() {
                return state;
            }
        }

        /**
         * Advert entry with three strings; type is free text, so any branching on it is done by
         * the caller.
         */
        public static class AdvertisBean {
            private String type;
            private String content;
            private String img;

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getImg() {
                return img;
            }
        }

        /**
         * Attorney summary; LvSuoChengYuanEntity.DataBean.ListMapBean has these four fields plus
         * goodSkill.
         */
        public static class OfficeAttorneysBean {
            private String userId;
            private String headImg;
            private String attorneyName;
            private String position;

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
        }

        /**
         * Has the same seven fields and types as ProjectEntity.DataBean.ListMapBean, but it is a
         * separate class, so objects of one cannot be assigned to the other.
         */
        public static class OfficeProjectsBean {
            private String id;
            private String imgs;
            private String title;
            private String type;
            private String officeName;
            private String imgRule;
            /**
             * browseNum reads 0 when absent.
             */
            private int browseNum;

            public String getId() {
                return id;
            }

            public String getImgs() {
                return imgs;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getImgRule() {
                return imgRule;
            }

            public int getBrowseNum() {
                return browseNum;
            }
        }
    }
}
