// Stand-in for the ShareSDK share platform: it records the last share instead of sending it.
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static String lastPlatformName;
    public static ShareParams lastShare;
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public void share(ShareParams shareParams) {
        lastPlatformName = name;
        lastShare = shareParams;
    }

    public static class ShareParams {
        public String text;
        public String title;
        public String imageUrl;
        public String titleUrl;
        public String url;
        public int shareType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
