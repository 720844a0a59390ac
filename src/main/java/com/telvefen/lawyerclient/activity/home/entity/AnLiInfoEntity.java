/*
 * Read-only holder for a response with a result state, a message and one detail record under
 * data.map. The fields are filled only by reflection; any field never set stays null, or 0 for an
 * int.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class AnLiInfoEntity {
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
            private String type;
            /**
             * Kept as a raw string; it is not parsed into a date here.
             */
            private String startTime;
            private String name;
            private String attorneyOneName;
            private String attorneyTwoName;
            private String detail;
            private String imgs;
            /**
             * The only numeric field in the record, 0 when not set.
             */
            private int browseNum;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getName() {
                return name;
            }

            public String getAttorneyOneName() {
                return attorneyOneName;
            }

            public String getAttorneyTwoName() {
                return attorneyTwoName;
            }

            public String getDetail() {
                return detail;
            }

            public String getImgs() {
                return imgs;
            }

            public int getBrowseNum() {
                return browseNum;
            }
        }
    }
}
