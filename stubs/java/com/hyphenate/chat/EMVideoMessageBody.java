// Stand-in for the Easemob SDK's video body.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAVideoMessageBody;

public class EMVideoMessageBody extends EMFileMessageBody {
    private String thumbnailUrl;
    String localThumb;
    int duration;

    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long videoFileLength) {
        super(videoFilePath);
        this.localThumb = thumbPath;
        this.duration = duration;
        this.fileLength = videoFileLength;
    }

    public EMVideoMessageBody(EMAVideoMessageBody body) {
        super(body.getLocalPath());
        this.localThumb = body.getThumbPath();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public void setVideoFileLength(long length) {
        this.fileLength = length;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    /** 时长（秒） */
    public int getDuration() {
        return duration;
    }
}
