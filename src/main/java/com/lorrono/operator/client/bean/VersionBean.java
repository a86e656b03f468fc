/*
 * Holds a version string, an update description and a url under getData, all read-only; nothing
 * here compares versions or opens the url.
 */
package com.lorrono.operator.client.bean;

public class VersionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String updateDes;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUpdateDes() {
            return updateDes;
        }

        public String getUrl() {
            return url;
        }
    }
}
