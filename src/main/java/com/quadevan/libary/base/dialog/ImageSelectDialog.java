/*
 * Shows a picture-source dialog and opens the GalleryPick picker for the camera or the album. The
 * constructor builds the AlertDialog with R.style.dialog and gets the SelectPicUtils instance.
 * Show displays the dialog and then puts layoutId into its window at full width. The window field
 * is set only by Show, so getView and setOnclicklisener must come after it. OpenCamera and
 * OpenPhoto cast the stored context to Activity, so the dialog must be built with an Activity.
 */
package com.quadevan.libary.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quadevan.libary.R;
import com.quadevan.libary.util.app.SelectPicUtils;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

/**
 * Wraps an AlertDialog whose window content is set only when Show runs; the using4x4 flag is
 * accepted but never stored.
 */
public class ImageSelectDialog {
    private int layoutId;
    private AlertDialog alertDialog;
    private SelectPicUtils selectPicUtils;
    private Context context;
    private Window window;

    public ImageSelectDialog(Context context, int layoutId, boolean using4x4) {
        this.layoutId = layoutId;
        alertDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        selectPicUtils = SelectPicUtils.getInstance(context);
        this.context = context;

    }


    /**
     * 显示Dialog
     *
     * @param gravity 显示的位置
     */
    public void Show(int gravity) {
        // show() comes first because AlertDialog puts in its own layout when first shown, which
        // would replace content set earlier.
        alertDialog.show();
        window = alertDialog.getWindow();
        window.setContentView(layoutId);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = gravity;
        window.setAttributes(attributes);
        // R.style.AnimBottom becomes the enter and exit animation of this window.
        window.setWindowAnimations(R.style.AnimBottom);
    }

    /**
     * 关闭Dialog
     */
    public void Dissmis() {
        // With this check, a call before Show or a second call does nothing.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * @return View
     * @Description 得到Dialog上某个Id的View，注意在窗体显示后调用
     */
    public View getView(int id) {
        return window.findViewById(id);
    }

    /**
     * 某个View的点击事件
     */
    public void setOnclicklisener(int viewId, View.OnClickListener listener) {
        window.findViewById(viewId).setOnClickListener(listener);
    }

    /**
     * 打开相机
     *
     * @param iHandlerCallBack 回调数据
     */

    public void OpenCamera( boolean isCrop, IHandlerCallBack iHandlerCallBack) {

        // The two open methods differ only in the second initSelectPic argument: true here, false
        // in OpenPhoto.
        GalleryPick.getInstance().setGalleryConfig(selectPicUtils.initSelectPic( isCrop, true, iHandlerCallBack))
                .open(((Activity) context));
    }

    /**
     * @Description 打开相册
     */

    public void OpenPhoto(boolean isCrop, IHandlerCallBack iHandlerCallBack) {
        GalleryPick.getInstance().setGalleryConfig(selectPicUtils.initSelectPic( isCrop, false, iHandlerCallBack))
                .open(((Activity) context));

    }

}
