// Stand-in for ShareSDK's Platform: authorize() signs in at once with this install's identity
// (PlatformDb) and share() completes at once; both answer onComplete on a worker thread.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

/**
 * Neither onError nor onCancel is ever called here, unlike ShareSDK, which reports failed and
 * cancelled actions through them.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    /** What to share (web page: title, text, link, picture). */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final String name;
    private final PlatformDb db;
    private volatile PlatformActionListener listener;
    private volatile boolean authValid;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    /**
     * Only the flag is cleared here, and getDb() keeps giving the same user id, unlike ShareSDK,
     * which removes the stored account data.
     */
    public void removeAccount(boolean removeCookie) {
        authValid = false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                authValid = true;
                complete(ACTION_AUTHORIZING);
            }
        }, "ShareSDK-authorize").start();
    }

    public void share(final ShareParams sp) {
        Log.d("ShareSDKStub", "share " + name + " type=" + sp.shareType + " title=" + sp.title + " text=" + sp.text
                + " url=" + (sp.url != null ? sp.url : sp.titleUrl) + " image=" + sp.imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                complete(ACTION_SHARE);
            }
        }, "ShareSDK-share").start();
    }

    private void complete(int action) {
        PlatformActionListener l = listener;
        if (l != null) {
            l.onComplete(this, action, new HashMap<String, Object>());
        }
    }
}
