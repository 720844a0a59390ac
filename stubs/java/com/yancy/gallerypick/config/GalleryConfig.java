// Stand-in for GalleryPick's GalleryConfig (com.yancy.gallerypick): the picker settings the callers build.
// Only the callback, multi-select count, camera flag and file path are used by the stand-in GalleryPick.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.List;

public class GalleryConfig {
    private IHandlerCallBack iHandlerCallBack;
    private boolean multiSelect;
    private int maxSize = 1;
    private boolean openCamera;
    private String filePath;

    private GalleryConfig(Builder builder) {
        iHandlerCallBack = builder.iHandlerCallBack;
        multiSelect = builder.multiSelect;
        maxSize = builder.maxSize;
        openCamera = builder.openCamera;
        filePath = builder.filePath;
    }

    IHandlerCallBack getIHandlerCallBack() {
        return iHandlerCallBack;
    }

    /**
     * How many images one pick hands back.
     */
    int getMaxCount() {
        return multiSelect ? Math.max(1, maxSize) : 1;
    }

    boolean isOpenCamera() {
        return openCamera;
    }

    String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private IHandlerCallBack iHandlerCallBack;
        private boolean multiSelect;
        private int maxSize = 9;
        private boolean openCamera;
        private String filePath;

        /**
         * Ignored here; the library draws its picker grid with this loader.
         */
        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /**
         * Ignored here; the library uses this FileProvider authority for camera shots.
         */
        public Builder provider(String provider) {
            return this;
        }

        /**
         * Images already chosen; the stand-in picker has no selection screen, so it is not kept.
         */
        public Builder pathList(List<String> pathList) {
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder multiSelect(boolean multiSelect, int maxSize) {
            this.multiSelect = multiSelect;
            this.maxSize = maxSize;
            return this;
        }

        /**
         * The stand-in does not crop.
         */
        public Builder crop(boolean crop) {
            return this;
        }

        public Builder isOpenCamera(boolean isOpenCamera) {
            this.openCamera = isOpenCamera;
            return this;
        }

        /**
         * Ignored here; the library shows a camera tile in its grid.
         */
        public Builder isShowCamera(boolean isShowCamera) {
            return this;
        }

        /**
         * Folder under external storage where camera photos are kept, e.g. "/scys".
         */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
