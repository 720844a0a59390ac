/*
 * Holds a message-history response. Its data has an unpaged list of entries, each with body, to,
 * from, msgId and timestamp as Strings. Only getters exist, so values come from reflection-based
 * parsing.
 */
package com.telvefen.lawyerclient.activity.session.entity;

import java.util.List;

public class BookJiLvEntity {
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String body;
            private String to;
            private String from;
            private String msgId;
            /**
             * timestamp is a String, so ordering entries by time needs parsing; comparing the text
             * only works while every value has the same length.
             */
            private String timestamp;

            public String getBody() {
                return body;
            }

            public String getTo() {
                return to;
            }

            public String getFrom() {
                return from;
            }

            public String getMsgId() {
                return msgId;
            }

            public String getTimestamp() {
                return timestamp;
            }
        }
    }
}
