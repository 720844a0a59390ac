/*
 * Paged response of project records: data holds totalPage and listMap, and each ListMapBean has
 * id, imgs, title, type, officeName, imgRule and browseNum. Its ListMapBean is also the element
 * type of UserCardEntity's attorneyProjects list, so changing a field here changes that response
 * too.
 */
package com.telvefen.lawyerclient.activity.home.entity;

import java.util.List;

public class ProjectEntity {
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
         * totalPage is an int and reads 0 when absent.
         */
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
            private String imgs;
            private String title;
            private String type;
            private String officeName;
            private String imgRule;
            /**
             * browseNum is the only numeric field in the record: a missing browseNum yields 0,
             * while a missing string yields null.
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
