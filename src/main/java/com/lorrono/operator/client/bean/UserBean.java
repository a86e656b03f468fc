/*
 * Carries one count, reached as getData().getMessages().getUnReadEventCount(); the int defaults to
 * 0, while the two wrapping objects are null until set.
 */
package com.lorrono.operator.client.bean;

public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private MessagesBean messages;

        public MessagesBean getMessages() {
            return messages;
        }

        public static class MessagesBean {
            private int unReadEventCount;

            public int getUnReadEventCount() {
                return unReadEventCount;
            }
        }
    }
}
