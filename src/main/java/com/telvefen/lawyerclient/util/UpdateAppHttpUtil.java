/*
 * Serves the update library's HttpManager through the project's own network helpers. GET and POST
 * go to the OkHttpManager singleton with no extra headers, and its callbacks are forwarded by
 * lisener. Downloads go through DownLoadUtil, whose listener is mapped onto the library's
 * FileCallback.
 */
package com.telvefen.lawyerclient.util;

import com.quadevan.libary.base.MyApplication;
import com.quadevan.libary.util.file.DownLoadUtil;
import com.quadevan.libary.util.network.OkHttpManager;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新的网络请求，走项目的OkHttpManager和DownLoadUtil
 */
public class UpdateAppHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        // The params map is copied into a HashMap, so it must not be null, or the HashMap
        // constructor throws NullPointerException.
        OkHttpManager.getInstance(MyApplication.getContext()).executGet(url, new HashMap<>(params), null, lisener(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        OkHttpManager.getInstance(MyApplication.getContext()).executPost(url, new HashMap<>(params), null, lisener(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // onBefore is called before the download is started.
        callback.onBefore();
        DownLoadUtil.get(MyApplication.getContext()).download(url, path, fileName, new DownLoadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                callback.onResponse(file);
            }

            @Override
            public void onDownloading(int progress) {
                // DownLoadUtil reports whole percents and the callback takes a fraction, so 45
                // becomes 0.45; -1 is passed as the total.
                callback.onProgress(progress / 100f, -1);
            }

            @Override
            public void onDownloadFailed() {
                // The failure listener carries no cause, so a fixed message is sent.
                callback.onError("下载失败");
            }
        });
    }

    private OkHttpManager.RequestCallBackLisner lisener(final Callback callBack) {
        return new OkHttpManager.RequestCallBackLisner() {
            @Override
            public void onResponse(String result) {
                callBack.onResponse(result);
            }

            @Override
            public void onFailure(IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                callBack.onError(String.valueOf(e.getMessage()));
            }
        };
    }
}
