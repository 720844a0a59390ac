// Stand-in for GalleryPick (com.yancy.gallerypick), which the registries do not serve: it shows no picker
// screen; open() hands back the newest image files already on the device through the config's callback.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryPick {
    private static final String TAG = "GalleryPick";
    private static GalleryPick instance;
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        if (instance == null) {
            instance = new GalleryPick();
        }
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    /**
     * Like the real picker, the result arrives later on the main thread: onStart, then onSuccess with
     * the newest images (one for a camera shot or a single pick, up to the multi-select maximum
     * otherwise) or onError if the device has none, then onFinish.
     * Images are looked for in DCIM (and its sub-folders), Pictures and the config's filePath folder.
     */
    public void open(Activity activity) {
        final GalleryConfig config = galleryConfig;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IHandlerCallBack callBack = config.getIHandlerCallBack();
                // onCancel is never called here; the library calls it when the picker is left
                // without a choice.
                callBack.onStart();
                List<String> photos = newestImages(config);
                if (photos.isEmpty()) {
                    Log.w(TAG, "no image files on the device");
                    callBack.onError();
                } else {
                    callBack.onSuccess(photos);
                }
                callBack.onFinish();
            }
        });
    }

    private static List<String> newestImages(GalleryConfig config) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 1);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 1);
        if (config.getFilePath() != null) {
            collect(new File(Environment.getExternalStorageDirectory(), config.getFilePath()), files, 0);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        int count = config.isOpenCamera() ? 1 : config.getMaxCount();
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (paths.size() >= count) {
                break;
            }
            if (!paths.contains(file.getPath())) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /**
     * Adds the image files of dir, going depth folders further down.
     */
    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth > 0) {
                    collect(child, out, depth - 1);
                }
            } else {
                String name = child.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                    out.add(child);
                }
            }
        }
    }
}
