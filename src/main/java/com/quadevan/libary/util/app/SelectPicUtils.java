/*
 * Builds configurations for a gallery image picker. Every configuration shares a Glide-backed
 * thumbnail loader, the caller's callback, a provider authority derived from the app package, a
 * visible camera button and the "/scys" storage path. A caller first gets the singleton through
 * getInstance, which also records the context that later initSelectPic calls read. The overloads
 * differ only in selection mode.
 */
package com.quadevan.libary.util.app;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadevan.libary.R;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

import java.util.ArrayList;

public class SelectPicUtils {
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static SelectPicUtils instance;
    /**
     * Replaced on every getInstance call, so the config methods use whichever context was passed
     * most recently.
     */
    private static Context context;

    private SelectPicUtils() {
    }

    /**
     * The context is stored before the null check, so calls after the first still refresh it.
     */
    public static SelectPicUtils getInstance(Context context) {
        SelectPicUtils.context = context;
        if (instance == null) {
            instance = new SelectPicUtils();
        }
        return instance;
    }

    /**
     * pathList marks images already chosen, and select_max is passed as the multi-select limit.
     * For package "com.example.app" the provider authority becomes "com.example.app.provider".
     */
    public GalleryConfig initSelectPic(ArrayList<String> pathList, int select_max, IHandlerCallBack iHandlerCallBack) {
        return new GalleryConfig.Builder()
                .imageLoader(new GlideLoader())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider(context.getPackageName() + ".provider")   // provider(必填)
                .pathList(pathList)                         // 记录已选的图片
                .multiSelect(true, select_max)   // 是否多选   默认：false
                .isShowCamera(true)                          // 是否现实相机按钮  默认：false
                .filePath("/scys")          // 图片存放路径
                .build();
    }



    /**
     * Same as the overload above, but with no preselected paths.
     */
    public GalleryConfig initSelectPic(int select_max, IHandlerCallBack iHandlerCallBack) {
        return new GalleryConfig.Builder()
                .imageLoader(new GlideLoader())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider(context.getPackageName() + ".provider")   // provider(必填)
                .multiSelect(true, select_max)   // 是否多选   默认：false
                .isShowCamera(true)                          // 是否现实相机按钮  默认：false
                .filePath("/scys")          // 图片存放路径
                .build();
    }

    /**
     * 创建头像样式的相册
     *
     * @param isCrop           是否开启图片裁剪
     * @param isOpenCamera     是否直接开启相机拍照
     * @param iHandlerCallBack 监听接口
     */
    public GalleryConfig initSelectPic(boolean isCrop,boolean isOpenCamera, IHandlerCallBack iHandlerCallBack) {
        // Single-select is what lets the crop flag take effect, as the builder comment on crop
        // notes.
        return new GalleryConfig.Builder()
                .imageLoader(new GlideLoader())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider(context.getPackageName() + ".provider")   // provider(必填)
                .multiSelect(false)                      // 是否多选   默认：false
                .crop(isCrop)                             // 快捷开启裁剪功能，仅当单选 或直接开启相机时有效
                .isOpenCamera(isOpenCamera)                     // 直接开启相机
                .isShowCamera(true)                          // 是否现实相机按钮  默认：false
                .filePath("/scys")          // 图片存放路径
                .build();
    }


    /**
     * Non-static inner class, and each config gets its own new loader instance.
     */
    private class GlideLoader implements ImageLoader {

        @Override
        public void displayImage(Activity activity, Context context, String path, GalleryImageView imageView, int width, int height) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.gallery_pick_photo)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);  //不使用磁盘缓存
            // Loads through the context the picker passes in, not through the stored static one.
            Glide.with(context).load(path).apply(options).into(imageView);
        }

        @Override
        public void clearMemoryCache() {
        }
    }


}
