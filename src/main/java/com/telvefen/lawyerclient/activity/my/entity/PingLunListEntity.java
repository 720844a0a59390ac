/*
 * Holds a paged list of rows that each pair an article with a user's entry. A row has its own id,
 * the articleId, the author's headImg and userName, createTime, content, the article title and
 * articleType, a likeDoNum count and three browse counts. It also carries sonModuleList, a nested
 * list of id, type and content triples. The envelope matches the other entities (resultState, msg,
 * and data with totalPage and listMap), and with only getters every value comes from
 * reflection-based parsing.
 */
package com.telvefen.lawyerclient.activity.my.entity;

import java.util.List;

public class PingLunListEntity {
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
            private String id;
            private String articleId;
            private String headImg;
            private String userName;
            private String createTime;
            private String content;
            private String title;
            private String articleType;
            private int likeDoNum;
            /**
             * Unlike the int browse counts in MyShouChangEntity, these three are Strings, so
             * numeric use needs parsing, and a null or non-numeric value has to be handled first.
             */
            private String browseNumInner;
            private String browseNumOut;
            private String browseNumView;
            /**
             * Null, not empty, when the response omits the list, so iterate only after a null
             * check.
             */
            private List<SonModuleListBean> sonModuleList;

            public String getId() {
                return id;
            }

            public String getArticleId() {
                return articleId;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getUserName() {
                return userName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public String getArticleType() {
                return articleType;
            }

            public int getLikeDoNum() {
                return likeDoNum;
            }

            public String getBrowseNumInner() {
                return browseNumInner;
            }

            public String getBrowseNumOut() {
                return browseNumOut;
            }

            public String getBrowseNumView() {
                return browseNumView;
            }

            public List<SonModuleListBean> getSonModuleList() {
                return sonModuleList;
            }

            /**
             * One entry of sonModuleList; type is plain text with no checking here, so each caller
             * decides how to read content by it.
             */
            public static class SonModuleListBean {
                private String id;
                private String type;
                private String content;

                public String getId() {
                    return id;
                }

                public String getType() {
                    return type;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
