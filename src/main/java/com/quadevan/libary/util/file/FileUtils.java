/*
 * Measures, deletes and writes files on local storage. Size is summed recursively over a directory
 * tree and then formatted with binary units. Deletion walks the tree depth first so that each
 * directory is emptied before it is removed. Saving writes a byte array into a fixed folder under
 * external storage.
 */
package com.quadevan.libary.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具：大小统计、删除、保存
 */
public class FileUtils {

    /**
     * 文件或文件夹的总大小，自动换算单位（B、KB、MB、GB）
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(getSize(new File(filePath)));
    }

    /**
     * Returns 0 for a missing path, the length for a file, or the recursive sum over all entries
     * for a directory.
     */
    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, and such a directory counts as
        // 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            // The thresholds are 1024, 1024² and 1024³. Example: 1536 bytes gives 1536 / 1024 =
            // 1.5, shown as 1.50KB.
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    /**
     * 删除文件或文件夹（含其中所有文件）
     */
    public static void deleteAllFiles(File root) {
        if (!root.exists()) {
            return;
        }
        // For a plain file listFiles returns null, so only the delete below runs.
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        // File.delete removes only an empty directory, so the children are deleted first.
        root.delete();
    }

    /**
     * 保存数据到SD卡 /scys 目录
     */
    public static void savaFileToSD(Context context, String fileName, byte[] bytes) throws Exception {
        // The target folder is fixed under the external storage root, and an existing file with
        // the same name is overwritten.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/scys");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // If the folder could not be created, this constructor throws FileNotFoundException to the
        // caller.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        // close runs in finally, so the stream is released even if write throws; the exception
        // still reaches the caller.
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
