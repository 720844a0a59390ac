/*
 * Writes a Bitmap to a JPEG file, or encodes it into a byte array, both at compress quality 100.
 */
package com.quadevan.libary.util.app;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 保存与转换
 */
public class BitmapUtils {

    /**
     * 把Bitmap以JPEG保存到dir/fileName，返回保存的文件
     */
    public static File saveFile(Bitmap bitmap, String dir, String fileName) {
        File dirFile = new File(dir);
        // mkdirs also creates any missing parent folders.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Bitmap转byte数组
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest setting for lossy formats; PNG ignores the quality value.
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }
}
