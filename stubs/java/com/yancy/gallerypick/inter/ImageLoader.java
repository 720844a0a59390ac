// Stand-in for GalleryPick's ImageLoader (com.yancy.gallerypick): how the picker would draw thumbnails.
// The stand-in picker shows no grid, so it never calls it.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;

import com.yancy.gallerypick.widget.GalleryImageView;

public interface ImageLoader {
    void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height);

    void clearMemoryCache();
}
