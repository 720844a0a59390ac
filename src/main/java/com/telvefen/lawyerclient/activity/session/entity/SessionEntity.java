/*
 * Holds the session-list response that SessionFramgent parses with GsonUtil and shows in its list.
 * Each listMap row carries an id used for rename, delete and clearing unread, plus account,
 * remarks and nickname, from which showName picks a display name. It also carries headImg, the
 * last msg, updateTime, an unReadNum count and vipName. Unlike the other list entities here, data
 * has no totalPage.
 */
package com.telvefen.lawyerclient.activity.session.entity;

import java.util.List;

public class SessionEntity {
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
        private List<ListMapBean> listMap;

        public List<ListMapBean> getListMap() {
            return listMap;
        }

        public static class ListMapBean {
            private String id;
            private String account;
            private String remarks;
            private String nickname;
            private String headImg;
            private String msg;
            private String updateTime;
            /**
             * Shown after the name only when above 0, e.g. 3 gives "Name(3)".
             */
            private int unReadNum;
            private String vipName;

            public String getId() {
                return id;
            }

            public String getAccount() {
                return account;
            }

            public String getRemarks() {
                return remarks;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getMsg() {
                return msg;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public int getUnReadNum() {
                return unReadNum;
            }

            public String getVipName() {
                return vipName;
            }
        }
    }
}
