// Stand-in for CJT camera library's JCameraListener: the taken photo or the recorded video.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    /** url: the video file's path; firstFrame: its cover picture. */
    void recordSuccess(String url, Bitmap firstFrame);
}
