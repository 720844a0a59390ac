/*
 * Downloads one URL to a file with OkHttp and reports through OnDownloadListener. get() lazily
 * builds a single shared instance, whose Handler sits on the main looper. download() enqueues the
 * request, so the callbacks run on OkHttp's background threads. It streams the body to disk in
 * 2048-byte reads and hands each progress value, the finished file or a failure back through that
 * Handler. The call field is rewritten on every download() and is the only state CanceDownLoad()
 * acts on.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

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
 * Holds one shared OkHttpClient and posts progress, success and failure to the main thread; only
 * the most recent call is kept for cancelling.
 */
public class DownLoadUtil {
    //懒汉模式单例
    private static DownLoadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private Handler handler;
    private Call call;

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static DownLoadUtil get(Context context) {
        // No locking is used. The first caller's context supplies the main looper, and contexts
        // passed on later calls are ignored.
        if (downloadUtil == null) {
            downloadUtil = new DownLoadUtil(context);
        }
        return downloadUtil;
    }

    private DownLoadUtil(Context context) {
        okHttpClient = new OkHttpClient();
        handler = new Handler(context.getMainLooper());
    }

    /**
     * @param url      下载连接
     * @param destFileDir 储存下载文件的目录
     * @param fileName    文件名，为空时取链接中的文件名
     * @param listener    下载监听
     */
    public void download(final String url, final String destFileDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once. Exactly one of onFailure or onResponse below runs later, on an
        // OkHttp thread.
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Posted to the main thread like the other callbacks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel made before a response arrives ends here. One made while
                        // reading makes read() throw into the catch below, so listeners see a
                        // cancel as a failure.
                        listener.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long total = 0;
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // An error status (such as 404 or 500) fails before any file is written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long contentLength = response.body().contentLength();
                    // 储存下载文件的目录
                    File dir = new File(destFileDir);
                    if (!dir.exists()) {
                        // The result of mkdirs is not checked. If the directory is still missing,
                        // new FileOutputStream throws and the catch reports failure.
                        dir.mkdirs();
                    }
                    File file;
                    // Only null falls back to the URL's last segment. For example, a URL ending in
                    // /files/report.pdf saves as report.pdf inside destFileDir.
                    if (fileName != null) {
                        file = new File(destFileDir, fileName);
                    }else{
                        file = new File(destFileDir, getNameFromUrl(url));
                    }

                    // An existing file with the same name is overwritten from the start.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        // The percentage is computed in float and truncated. For example, 1024
                        // bytes read of a contentLength of 4096 gives 0.25 * 100 = 25. One update
                        // is posted per read, so the same value can arrive several times.
                        int progress = (int) (total * 1.0f / contentLength * 100);
                        // 下载中更新进度条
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
                    // 下载失败
                    Log.v("map", "下载失败=" + e);
                    // Every exception in the try ends here, including the HTTP status one and a
                    // cancel during reading. A partly written file stays on disk.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                } finally {
                    // Each close has its own try, so a failing close of one stream does not skip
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
     * 取消下载
     */
    public void CanceDownLoad() {
        // call is null only before the first download() on this instance.
        if (call != null) {
            call.cancel();
        }
    }


    /**
     * 判断下载目录是否存在
     *
     * @param saveDir
     * @return
     * @throws IOException
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Every method is invoked on the main thread. onDownloading may fire many times before a
     * single onDownloadSuccess or onDownloadFailed.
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

    @NonNull
    private String getNameFromUrl(String url) {
        // Takes everything after the last '/', query included. For example, .../b.apk?v=2 gives
        // b.apk?v=2. A URL with no '/' is returned whole, since lastIndexOf gives -1 and substring
        // starts at 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
