/*
 * Shares a web page through ShareSDK to one of four platforms. Each public method passes its
 * platform name to share, which builds the same webpage ShareParams and hands them to that
 * platform.
 */
package com.telvefen.lawyerclient.util;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享网页到微信、朋友圈、QQ、QQ空间
 */
public class ShareUtil {

    public static void ShareWechat(String title, String url, String content, String img) {
        share(Wechat.NAME, title, url, content, img);
    }

    public static void ShareWechatMoments(String title, String url, String content, String img) {
        share(WechatMoments.NAME, title, url, content, img);
    }

    public static void ShareQQ(String title, String url, String content, String img) {
        share(QQ.NAME, title, url, content, img);
    }

    public static void ShareQZone(String title, String url, String content, String img) {
        share(QZone.NAME, title, url, content, img);
    }

    private static void share(String platform, String title, String url, String content, String img) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        // The same url is set as both the title link and the page link.
        sp.setTitleUrl(url);
        sp.setUrl(url);
        sp.setText(content);
        // A null img means the share carries no image.
        if (img != null) {
            sp.setImageUrl(img);
        }
        ShareSDK.getPlatform(platform).share(sp);
    }
}
