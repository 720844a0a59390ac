// Stand-in for CJT camera library's ErrorListener.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    /** The camera or the save folder cannot be used. */
    void onError();

    void AudioPermissionError();
}
