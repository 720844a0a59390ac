// Stand-in for the Easemob SDK's image body.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAImageMessageBody;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailUrl;
    private String localThumb;
    private boolean sendOriginalImage;

    public EMImageMessageBody(File imageFile) {
        super(imageFile.getPath());
        localThumb = imageFile.getPath();
    }

    public EMImageMessageBody(EMAImageMessageBody body) {
        super(body.getLocalPath());
        localThumb = body.getThumbPath();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return localThumb;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
