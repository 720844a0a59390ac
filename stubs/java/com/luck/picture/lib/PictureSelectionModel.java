// Stand-in for PictureSelector 2.x's PictureSelectionModel: a list dialog of the newest images in the public
// Pictures and DCIM folders; the chosen ones go back through the fragment's onActivityResult.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PictureSelectionModel {

    private static final int MAX_LISTED = 50;

    private final Fragment fragment;
    private int minSelectNum = 0, maxSelectNum = 9;
    private boolean single;

    PictureSelectionModel(Fragment fragment, int mimeType) {
        // Only images are offered (PictureMimeType.ofImage()).
        this.fragment = fragment;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** No preview here. */
    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    /** No preview here. */
    public PictureSelectionModel previewImage(boolean enable) {
        // The flag is ignored here; in PictureSelector it lets a tapped image open a full-screen
        // preview.
        return this;
    }

    /** Only for video lists; images only here. */
    public PictureSelectionModel videoSecond(int videoSecond) {
        return this;
    }

    /** 1: one file; 2: several. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        single = selectionMode == 1;
        return this;
    }

    /** No camera entry here. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        // The flag is ignored here; in PictureSelector it adds a camera entry to the grid.
        return this;
    }

    /** Shows the chooser; OK gives RESULT_OK with the files, cancel gives RESULT_CANCELED. */
    public void forResult(final int requestCode) {
        // Instead of starting PictureSelector's chooser activity for a result, this stub shows a
        // dialog in the current activity and calls the fragment's onActivityResult itself, so the
        // result never passes through the host activity.
        final Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        final List<File> images = newestImages();
        if (images.isEmpty()) {
            Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = images.get(i).getPath().replace(root, "");
        }
        final boolean[] checked = new boolean[names.length];
        final int max = single ? 1 : maxSelectNum;
        final boolean[] done = {false};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("选择图片（最多" + max + "张）");
        builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                int count = 0;
                for (boolean c : checked) {
                    count += c ? 1 : 0;
                }
                if (isChecked && count > max) {
                    checked[which] = false;
                    ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    Toast.makeText(context, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<LocalMedia> result = new ArrayList<>();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        result.add(new LocalMedia(images.get(i).getPath(), 0));
                    }
                }
                done[0] = true;
                if (result.isEmpty() || result.size() < minSelectNum) {
                    Toast.makeText(context, "至少选择" + Math.max(1, minSelectNum) + "张", Toast.LENGTH_SHORT).show();
                    fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    return;
                }
                Intent data = new Intent();
                data.putExtra(PictureSelector.EXTRA_RESULT_MEDIA, result);
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!done[0]) {
                    done[0] = true;
                    fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
        });
        builder.show();
    }

    /** The newest images in the public Pictures and DCIM folders (two levels deep), newest first. */
    private static List<File> newestImages() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 2, found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 2, found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found.size() > MAX_LISTED ? new ArrayList<>(found.subList(0, MAX_LISTED)) : found;
    }

    private static void collect(File dir, int depth, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth > 0) {
                    collect(f, depth - 1, out);
                }
            } else {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp")) {
                    out.add(f);
                }
            }
        }
    }
}
