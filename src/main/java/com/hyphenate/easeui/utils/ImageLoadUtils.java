/*
 * Thin static wrappers around Glide that load an image URL into an ImageView or into a Bitmap
 * target. Where a resource id is given, it serves as both the placeholder and the error image.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoadUtils {
    /**
     * DiskCacheStrategy.ALL keeps both the fetched source and the decoded result in Glide's disk
     * cache. HIGH priority moves these requests ahead of normal ones.
     */
    public static void showImageView(Context context, int placeholder, String imageUrl, ImageView imageView) {
        //解决Glide默认加载显示crossFade效果的问题
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);

        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);

    }

    /**
     * No RequestOptions are applied here, so Glide's default transition and caching are used.
     */
    public static void showImageView(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .into(imageView);

    }

    /**
     * Sets the resource directly, with no Glide request involved.
     */
    public static void showImageView(int placeholder, ImageView imageView) {
        imageView.setImageResource(placeholder);

    }

    /**
     * 以Bitmap形式加载网络图片，结果交给target
     */
    public static void getBitmap(Context context, int placeholder, String imageUrl, SimpleTarget<Bitmap> target) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);
        // asBitmap makes Glide decode to a Bitmap and deliver it to target. The placeholder and
        // the error drawable are passed to the target's load-started and load-failed callbacks.
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(options)
                .into(target);
    }

}
