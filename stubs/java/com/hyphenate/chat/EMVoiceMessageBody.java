// Stand-in for the Easemob SDK's voice body.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile.getPath());
        this.length = length;
    }

    public EMVoiceMessageBody(EMAVoiceMessageBody body) {
        super(body.getLocalPath());
        this.length = body.getLength();
    }

    /** 时长（秒） */
    public int getLength() {
        return length;
    }
}
