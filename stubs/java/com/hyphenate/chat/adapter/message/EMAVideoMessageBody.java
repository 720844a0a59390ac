// Stand-in for the Easemob SDK's low-level video body (here a plain holder of the two paths).
package com.hyphenate.chat.adapter.message;

public class EMAVideoMessageBody {
    private final String localPath;
    private final String thumbPath;

    public EMAVideoMessageBody(String localPath, String thumbPath) {
        this.localPath = localPath;
        this.thumbPath = thumbPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
