/*
 * Holds a paged list of article rows, each with an articleId, imgs, title, type, officeName, three
 * separate int browse counts and an imgRule. The outer object follows the resultState, msg and
 * data envelope used across these entities, with totalPage beside listMap. Only getters exist, so
 * every value comes from reflection-based parsing, and missing fields stay null or 0.
 */
package com.telvefen.lawyerclient.activity.my.entity;

import java.util.List;

public class MyShouChangEntity {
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

        public static class ListMapBean {
            private String articleId;
            private String imgs;
            private String title;
            private String type;
            private String officeName;
            /**
             * The three browse counts are separate ints with no total getter, so a caller that
             * wants one figure sums them itself, e.g. 5 + 2 + 3 = 10.
             */
            private int browseNumOut;
            private int browseNumView;
            private int browseNumInner;
            private String imgRule;

            public String getArticleId() {
                return articleId;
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

            public int getBrowseNumOut() {
                return browseNumOut;
            }

            public int getBrowseNumView() {
                return browseNumView;
            }

            public int getBrowseNumInner() {
                return browseNumInner;
            }

            public String getImgRule() {
                return imgRule;
            }
        }
    }
}
