/*
 * Read-only holder for a paged response: a result state, a message, and data with two counts and a
 * list of records. The fields can only be filled by reflection; any field never set stays null, or
 * 0 for an int.
 */
package com.telvefen.lawyerclient.activity.find.entity;

import java.util.List;

public class PinLunEntity {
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
         * totalPage and total are separate counts, both 0 when not set.
         */
        private int totalPage;
        private int total;
        /**
         * May be null as well as empty, so check it before iterating.
         */
        private List<ListMapBean> listMap;

        public int getTotalPage() {
            return totalPage;
        }

        public int getTotal() {
            return total;
        }

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            private String commentId;
            /**
             * The ids are strings, so compare them with equals, not ==.
             */
            private String commentUserId;
            private String headImg;
            private String userName;
            private String userType;
            private String type;
            private String authPosition;
            private String commentPosition;
            private String vipName;
            private String content;
            /**
             * content and createTime are raw strings and are not parsed here.
             */
            private String createTime;
            /**
             * likeDoNum and curUserLikeDoNum are separate ints, each 0 when not set.
             */
            private int likeDoNum;
            private int curUserLikeDoNum;

            public String getCommentId() {
                return commentId;
            }

            public String getCommentUserId() {
                return commentUserId;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserType() {
                return userType;
            }

            public String getType() {
                return type;
            }

            public String getAuthPosition() {
                return authPosition;
            }

            public String getCommentPosition() {
                return commentPosition;
            }

            public String getVipName() {
                return vipName;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getLikeDoNum() {
                return likeDoNum;
            }

            public int getCurUserLikeDoNum() {
                return curUserLikeDoNum;
            }
        }
    }
}
