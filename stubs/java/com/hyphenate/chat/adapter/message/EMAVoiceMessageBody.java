// Stand-in for the Easemob SDK's low-level voice body (here a plain holder of path and length).
package com.hyphenate.chat.adapter.message;

public class EMAVoiceMessageBody {
    private final String localPath;
    private final int length;

    public EMAVoiceMessageBody(String localPath, int length) {
        this.localPath = localPath;
        this.length = length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getLength() {
        return length;
    }
}
