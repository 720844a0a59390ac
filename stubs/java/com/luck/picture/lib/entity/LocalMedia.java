// Stand-in for PictureSelector 2.x's LocalMedia: one chosen file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final long duration;

    public LocalMedia(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    /** Absolute path of the file. */
    public String getPath() {
        return path;
    }

    /** Length in ms for a video; 0 for an image. */
    public long getDuration() {
        return duration;
    }
}
