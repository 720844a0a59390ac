// Stand-in for AppUpdate's HttpManager: the network calls UpdateAppManager needs, done by the app (UpdateAppHttpUtil).
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    /** GET url with params; the body as text to callBack.onResponse, or a message to onError. */
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    /** POST url with params as a form; the body as text to callBack.onResponse, or a message to onError. */
    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into the folder path as fileName, reporting progress, then the file. */
    void download(String url, String path, String fileName, FileCallback callback);

    /** Answer of asyncGet/asyncPost; may be called on any thread. */
    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    /** Progress and end of a download; may be called on any thread. */
    interface FileCallback {
        /** progress from 0 to 1; totalSize in bytes (-1 if unknown). */
        void onProgress(float progress, long totalSize);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}
