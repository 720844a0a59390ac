/*
 * Base for a screen that changes the user's avatar. RequsetPermission asks for storage and camera
 * access through PermissionActivity, and a grant reaches the subclass as PermissionSucce.
 * ResultLisener registers a callback with PictureActivity: a picked image opens the loading dialog
 * and goes to ImagResultSuccess, and a save request writes a JPEG to storage. initData creates
 * uploadMultiFile for subclasses to upload with. Its results come back to UploadSuccess or
 * UoloadFail, which close the dialog.
 */
package com.quadevan.libary.layout.user;

import android.Manifest;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.quadevan.libary.layout.controller.PermissionActivity;
import com.quadevan.libary.layout.controller.PictureActivity;
import com.quadevan.libary.util.app.BitmapUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.file.FileUtils;
import com.quadevan.libary.util.file.UploadMultiFile;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.File;
import java.io.IOException;

/**
 * 修改头像基类
 */

public abstract class HeadPortraitActivity extends PermissionActivity implements UploadMultiFile.OnResultLisener {
    protected UploadMultiFile uploadMultiFile;
    /**
     * All three permissions are checked and requested together, so a missing camera grant blocks
     * even an album pick.
     */
    private String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * 检测权限
     */
    protected void RequsetPermission() {
        CheckPermission(perms, "拍照需要摄像头权限");
    }

    @Override
    protected void PermissionSuccess() {
        // This forwards PermissionActivity's callback to the differently named abstract method
        // that subclasses implement.
        PermissionSucce();
    }

    /**
     * 权限请求成功
     */
    protected abstract void PermissionSucce();


    /**
     * 图片结果返回
     */
    protected void ResultLisener() {
        // The callback is registered through a static method on PictureActivity, so it should be
        // set before that screen returns a result.
        PictureActivity.setOnResultCallback(new PictureActivity.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(Bitmap bitmap, File file) {
                // The loading dialog opened here is closed only in UploadSuccess or UoloadFail, so
                // an ImagResultSuccess that never uploads leaves it showing.
                startLoading(true);
                ImagResultSuccess(bitmap, file);
            }

            @Override
            public void onHanlderFailure(String errorMsg) {
                ToastUtils.showToast(errorMsg, Toast.LENGTH_LONG);
            }

            @Override
            public void saveImage(Bitmap croppedImage, File file) {
                try {
                    // The cropped bitmap is compressed to JPEG bytes and saved under the given
                    // file's name. Any exception only prints a trace and shows a toast.
                    FileUtils.savaFileToSD(HeadPortraitActivity.this, file.getName(), BitmapUtils.Bitmap2Bytes(croppedImage, Bitmap.CompressFormat.JPEG));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("图片保存失败", Toast.LENGTH_LONG);
                }

            }
        });
    }

    /**
     * 图片结果返回处理
     *
     * @param bitmap
     * @param file
     */
    protected abstract void ImagResultSuccess(Bitmap bitmap, File file);

    @Override
    public void initData() {
        super.initData();
        uploadMultiFile = new UploadMultiFile(this);
        uploadMultiFile.setOnResultLisener(this);
    }

    @Override
    public void UploadSuccess(String json) {
        stopLoading();
        UserVerify.UserVerifyBean verifyBean = GsonUtil.BeanFormToJson(json, UserVerify.UserVerifyBean.class);
        // A result state of "1" means success and closes this screen. Any other state keeps the
        // screen open and shows the server's msg.
        if (verifyBean.getResultState().equals("1")) {
            ToastUtils.showToast("头像上传成功", Toast.LENGTH_LONG);
            finish();
        } else {
            ToastUtils.showToast(verifyBean.getMsg(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void UoloadFail(IOException e) {
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
