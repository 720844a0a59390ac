/*
 * Opens a system picker for one image when first created, decodes the chosen content into a
 * Bitmap, saves it as a JPEG in the cache directory and reports through a static
 * OnHanlderResultCallback before finishing. Because the callback is stored statically, it has to
 * be set before this activity starts. A cancelled pick, missing data or a failed decode leads to
 * onHanlderFailure instead.
 */
package com.quadevan.libary.layout.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quadevan.libary.util.app.BitmapUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 选择图片页面：打开系统相册选一张图片，保存到缓存目录后通过OnHanlderResultCallback回调
 */
public class PictureActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private static OnHanlderResultCallback onResultCallback;

    public static void setOnResultCallback(OnHanlderResultCallback callback) {
        onResultCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched only on first creation; a recreated instance has a non-null
        // savedInstanceState and just waits for the pending result.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Bitmap bitmap = null;
        // Only RESULT_OK with a content URI is decoded; everything else leaves bitmap null.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data that is not a decodable image, which ends in
                // the failure callback.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (onResultCallback != null) {
            if (bitmap != null) {
                // Saved as picture_ plus the current milliseconds; saveImage is called before
                // onHanlderSuccess, both with the same bitmap and file.
                File file = BitmapUtils.saveFile(bitmap, getCacheDir().getPath(), "picture_" + System.currentTimeMillis() + ".jpg");
                onResultCallback.saveImage(bitmap, file);
                onResultCallback.onHanlderSuccess(bitmap, file);
            } else {
                onResultCallback.onHanlderFailure("未获取到图片");
            }
        }
        // The activity finishes whether or not a callback was set.
        finish();
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(Bitmap bitmap, File file);

        void onHanlderFailure(String errorMsg);

        void saveImage(Bitmap croppedImage, File file);
    }
}
