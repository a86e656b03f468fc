/*
 * Shares text, a title, an image link and a link to QQ or WeChat through ShareSDK, and keeps a
 * LoginRecode callback in a static field set by setLoginRecode. Each share method looks up its
 * platform, stores it in the shared static field, builds a fresh params object holding only the
 * non-null arguments and calls share. The WeChat share is also set to the web-page type.
 */
package com.lorrono.operator.client.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareUtils {
    /**
     * Overwritten by every QQShare or WXShare call, so it holds whichever platform was shared to
     * last.
     */
    static Platform platform;
    public static LoginRecode mloginRecode;

    public static void setLoginRecode(LoginRecode imLoginRecode) {
        mloginRecode = imLoginRecode;
    }

    public static void QQShare(String text, String title, String imageUrl, String titleUrl) {
        platform = ShareSDK.getPlatform(QQ.NAME);
        //设置分享内容
        QQ.ShareParams shareParams = new QQ.ShareParams();
        // Null arguments are skipped, so the matching field is never assigned.
        if (text != null)
            shareParams.text = text;//分享内容
        if (title != null)
            shareParams.title = title;
        if (imageUrl != null)
            shareParams.imageUrl = imageUrl;//分享图片的网络链接
        // QQ takes the link in titleUrl, while WXShare puts its link in url.
        if (titleUrl != null)
            shareParams.titleUrl = titleUrl; //分享的链接
        platform.share(shareParams);
    }

    public static void WXShare(String text, String title, String imageUrl, String Url) {
        platform = ShareSDK.getPlatform(Wechat.NAME);
        //设置分享内容
        Wechat.ShareParams shareParams = new Wechat.ShareParams();
        if (text != null)
            shareParams.text = text;//分享内容
        if (title != null)
            shareParams.title = title;
        if (imageUrl != null)
            shareParams.imageUrl = imageUrl;//分享图片的网络链接
        // The link opened by the web-page share that Platform.SHARE_WEBPAGE selects below.
        if (Url != null)
            shareParams.url = Url; //分享的链接
        // 4：网页分享
        shareParams.setShareType(Platform.SHARE_WEBPAGE);

        platform.share(shareParams);
    }

    /**
     * 登录获取用户信息的回调
     */
    public interface LoginRecode {
        void getDbUserMessage(String nickname, String headImage, String sex, String openID);

        void error();

        void cancle();
    }
}
