/*
 * Downsamples image files on a new background thread, writes each result as a JPEG under the cache
 * directory's resize folder, and reports the list of output paths to the caller's Handler as one
 * message.
 */
package com.quadevan.libary.util.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.quadevan.libary.base.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩
 */
public class BitmapOptions {

    /**
     * 在子线程中按inSampleSize缩小图片并保存到缓存目录，完成后发送 what 消息，
     * msg.obj 为压缩后图片路径的 List&lt;String&gt;（与传入顺序一致，解码失败的保留原路径）
     */
    public static void resizeImageSave(final Handler handler, final List<String> paths, final int inSampleSize, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> result = new ArrayList<>();
                // Relies on MyApplication's static context, so the application must already have
                // been created.
                String dir = new File(MyApplication.getContext().getCacheDir(), "resize").getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/inSampleSize of each dimension: 4 turns a 4000×3000 image into
                // 1000×750.
                options.inSampleSize = inSampleSize;
                for (String path : paths) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap == null) {
                        result.add(path);
                        continue;
                    }
                    // The millisecond prefix keeps repeated runs on the same source file from
                    // writing to one name.
                    String name = System.currentTimeMillis() + "_" + new File(path).getName();
                    result.add(BitmapUtils.saveFile(bitmap, dir, name).getPath());
                    // Recycled right after saving so each decoded bitmap's pixels are freed before
                    // the next one is decoded.
                    bitmap.recycle();
                }
                // The message is handled on whatever thread the caller's Handler belongs to.
                Message msg = handler.obtainMessage(what, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
