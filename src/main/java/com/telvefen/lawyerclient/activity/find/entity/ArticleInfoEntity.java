/*
 * Read-only holder for a response with a result state, a message and one detail record under
 * data.map. The fields can only be filled by reflection, and any field never set stays null, or 0
 * for an int.
 */
package com.telvefen.lawyerclient.activity.find.entity;

public class ArticleInfoEntity {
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
         * One record, not a list; it can be null, so check it before use.
         */
        private MapBean map;

        public MapBean getMap() {
            return map;
        }

        public static class MapBean {
            private String id;
            private String title;
            private String officeName;
            /**
             * Kept as a raw string; it is not parsed into a date here.
             */
            private String createTime;
            /**
             * isCollect and isDoLike are ints, not booleans, and are passed through unchanged.
             */
            private int isCollect;
            private int isDoLike;
            private int likeDoNum;
            /**
             * Three separate int counters, each 0 when not set.
             */
            private int browseNumOut;
            private int browseNumView;
            private int browseNumInner;
            /**
             * detail and imgs are plain strings with no processing here.
             */
            private String detail;
            private String imgs;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getOfficeName() {
                return officeName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getIsCollect() {
                return isCollect;
            }

            public int getIsDoLike() {
                return isDoLike;
            }

            public int getLikeDoNum() {
                return likeDoNum;
            }

            public int getBrowseNumOut() {
                return browseNumOut;
            }

            public int getBrowseNumView() {
                return browseNumView;
            }

            public int getBrowseNumInner() {
                return browseNumInner;
            }

            public String getDetail() {
                return detail;
            }

            public String getImgs() {
                return imgs;
            }
        }
    }
}
