/*
 * Downloads a URL to a file with OkHttp and reports progress, success or failure to an
 * OnDownloadListener on the main thread. get returns a lazily created single instance that holds
 * one OkHttpClient and a main-looper Handler. download enqueues the request, and the background
 * callback streams the body to disk and posts every listener call through that Handler. The last
 * enqueued Call is kept so CanceDownLoad can cancel it.
 */
package com.quadevan.libary.util.file;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载的工具
 */

public class DownLoadUtil {

    /**
     * Created on the first get call; the Context passed in later calls is ignored.
     */
    private static DownLoadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    /**
     * Holds only the most recent download's call; starting another download replaces it, so
     * cancelling reaches only that one.
     */
    private Call call;
    private Handler handler;

    public static DownLoadUtil get(Context context) {
        if (downloadUtil == null) {
            downloadUtil = new DownLoadUtil(context);
        }
        return downloadUtil;
    }

    private DownLoadUtil(Context context) {
        okHttpClient = new OkHttpClient();
        handler = new Handler(context.getMainLooper());
    }


    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        // A malformed url makes the builder throw here, on the caller's thread, before any
        // callback runs.
        Request request = new Request.Builder().url(url).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            /**
             * 下载失败
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // Posted to the main thread like the other callbacks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                try {
                    is = response.body().byteStream();
                    // An error status (such as 404 or 500) fails before any file is written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();//字节长度

                    File dir = new File(saveDir);
                    if (!dir.exists()){
                        dir.mkdirs();
                    }
                    File file ;
                    // Without a fileName, the last path segment of the url is used as the file
                    // name.
                    if (fileName!=null){
                        file = new File(saveDir, fileName);
                    }else{
                        file = new File(saveDir,getNameFromUrl(url));
                    }

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Each read of up to 2048 bytes posts a progress value: for a total of 4096,
                    // the first full chunk gives 2048 / 4096 * 100 = 50.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });

                    }
                    fos.flush();
                    // 下载完成
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    // Any error while reading or writing, including an HTTP error status or a
                    // cancel during the read, ends in onDownloadFailed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                } finally {
                    // Both streams are closed separately, so a failure closing one does not skip
                    // closing the other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }

        });
    }

    /**
     * Cancelling makes OkHttp fail the call, which reaches onDownloadFailed through onFailure or
     * through the read loop's catch.
     */
    public void CanceDownLoad() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Builds a path under external storage. When mkdirs creates nothing (the path already exists
     * or cannot be made), createNewFile is tried, which makes an empty file only when nothing is
     * at that path. The absolute path is returned either way.
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        //这样如果文件不存在的话就创建新的文件
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    @NonNull
    private String getNameFromUrl(String url) {
        // With no slash, lastIndexOf gives -1 and the whole url is returned; a url ending in
        // /files/app.apk yields app.apk.
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * All three methods are called on the main thread through the handler.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
