/*
 * Holds only the nested award record type; neither AwardEntity nor its DataBean has fields, so
 * only ListMapBean carries data, and UserCardEntity reuses it.
 */
package com.telvefen.lawyerclient.activity.home.entity;

public class AwardEntity {

    public static class DataBean {

        public static class ListMapBean {
            private String doTime;
            private String name;
            private String imgs;

            public String getDoTime() {
                return doTime;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }
        }
    }
}
