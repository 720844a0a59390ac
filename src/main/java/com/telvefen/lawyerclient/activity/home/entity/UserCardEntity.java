/*
 * Profile card response: data combines one MapBean of personal and office details, four int flags
 * and two lists whose element types are borrowed from AwardEntity and ProjectEntity. Reusing those
 * nested classes keeps one definition per record shape, so editing
 * AwardEntity.DataBean.ListMapBean or ProjectEntity.DataBean.ListMapBean changes what this
 * response can hold. All fields have only getters and are filled by reflection.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class UserCardEntity {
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
        /**
         * isAwards, isSuccess, isRecord and isEducation are ints, so a missing flag reads 0, the
         * same as an explicit 0.
         */
        private int isAwards;
        private int isSuccess;
        private int isRecord;
        private int isEducation;
        /**
         * Both lists are returned by reference and are null when absent.
         */
        private List<AwardEntity.DataBean.ListMapBean> attorneyAwards;
        private List<ProjectEntity.DataBean.ListMapBean> attorneyProjects;

        public MapBean getMap() {
            return map;
        }

        public int getIsAwards() {
            return isAwards;
        }

        public int getIsSuccess() {
            return isSuccess;
        }

        public int getIsRecord() {
            return isRecord;
        }

        public int getIsEducation() {
            return isEducation;
        }

        public List<AwardEntity.DataBean.ListMapBean> getAttorneyAwards() {
            return attorneyAwards;
        }

        public List<ProjectEntity.DataBean.ListMapBean> getAttorneyProjects() {
            return attorneyProjects;
        }

        public static class MapBean {
            private String userId;
            private String nickname;
            private String realName;
            private String headImg;
            private String position;
            /**
             * workAge and workNum are strings, so numeric display or comparison needs parsing.
             */
            private String workAge;
            private String officeName;
            private String workNum;
            private String goodSkill;
            private String intro;
            /**
             * browseNum is an int and defaults to 0.
             */
            private int browseNum;

            public String getUserId() {
                return userId;
            }

            public String getNickname() {
                return nickname;
            }

            public String getRealName() {
                return realName;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getPosition() {
                return position;
            }

            public String getWorkAge() {
                return workAge;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getWorkNum() {
                return workNum;
            }

            public String getGoodSkill() {
                return goodSkill;
            }

            public String getIntro() {
                return intro;
            }

            public int getBrowseNum() {
                return browseNum;
            }
        }
    }
}
