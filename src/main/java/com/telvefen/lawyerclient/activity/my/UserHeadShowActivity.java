/*
 * Displays the user's avatar and lets the user replace it from the camera or gallery, or save it
 * to storage. The title bar's right button asks for storage and camera permissions; once
 * PermissionSuccess fires, a bottom dialog offers take photo, choose photo, save and cancel. A
 * picked image is shown at once, then passed with handler to BitmapOptions.resizeImageSave, and
 * handler uploads the first path it gets back. UploadSuccess stores the returned path and hands
 * the full image URL back to the caller with result code 220.
 */
package com.telvefen.lawyerclient.activity.my;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.quadevan.libary.base.dialog.ImageSelectDialog;
import com.quadevan.libary.layout.controller.PermissionActivity;
import com.quadevan.libary.util.app.BitmapOptions;
import com.quadevan.libary.util.app.BitmapUtils;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.file.UploadMultiFile;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class UserHeadShowActivity extends PermissionActivity implements View.OnClickListener, UploadMultiFile.OnResultLisener {


    private ImageView user_head;
    private BaseTitleBar title_bar;
    /**
     * Avatar URL taken from the "headImag" intent extra; when it is empty, the image view keeps
     * whatever the layout gives it.
     */
    private String headImag;
    private ImageSelectDialog dialog;
    private UploadMultiFile uploadMultiFile;
    /**
     * Assigned in addListener rather than at construction, so it is null until then. The upload
     * starts only when this handler receives what == 1 with a list of paths.
     */
    private Handler handler;
    /**
     * Requested together through CheckPermission; the photo dialog opens only through
     * PermissionSuccess.
     */
    private String[] permsPhoto=new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    @Override
    public void initView() {
        super.initView();
        // Reports its outcome to UploadSuccess or UoloadFail once addListener registers this
        // activity.
        uploadMultiFile=new UploadMultiFile(this);
        headImag=getIntent().getStringExtra("headImag");
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle("基本信息");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setRightLayoutVisibility(View.VISIBLE);
        title_bar.setRightImageResource(R.drawable.menu_icon);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        dialog=new ImageSelectDialog(this,R.layout.user_head_select_dialog,true);
        user_head = (ImageView) findViewById(R.id.user_head);
        if (!TextUtils.isEmpty(headImag))
        ImageLoadUtils.showImageView(this, R.drawable.ic_stub,headImag,user_head);
    }



    @Override
    public void addListener() {
        super.addListener();
        uploadMultiFile.setOnResultLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener(this);
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==1){
                    // Only the first path is uploaded, as the multipart field "headImgFile",
                    // together with the saved token and api-version "1" as form fields; the reply
                    // arrives in UploadSuccess or UoloadFail.
                    List<String> paths= (List<String>) msg.obj;
                    HashMap<String,String> params=new HashMap<>();
                    params.put("token", (String) SharedUtils.getParam("token",""));
                    params.put("api-version","1");
                    uploadMultiFile.SingleUploadFile("http://203.0.113.10:8088/attorney/app/user/auth/updateUserInfo.app",
                            null,params, new File(paths.get(0)),"headImgFile");
                }
            }
        };

    }

    @Override
    protected void PermissionSuccess() {
        startSelectPhoto();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                CheckPermission(permsPhoto,"是否允许打开相机");
                break;
        }
    }
    private void startSelectPhoto(){
        dialog.Show(Gravity.BOTTOM);
        dialog.setOnclicklisener(R.id.paizhao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.OpenCamera(true, new IHandlerCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(List<String> list) {
                        // The picked image is shown before the upload, so the view keeps the new
                        // picture even if the upload later fails.
                        ImageLoadUtils.showImageView(UserHeadShowActivity.this, R.drawable.ic_stub,list.get(0),user_head);
                        // The loading indicator started here is stopped only by UploadSuccess or
                        // UoloadFail.
                        startLoading(false);
                        BitmapOptions.resizeImageSave(handler,list, 4,1);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                dialog.Dissmis();
            }
        });
        dialog.setOnclicklisener(R.id.xuanze, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.OpenPhoto(true, new IHandlerCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(List<String> list) {
                        ImageLoadUtils.showImageView(UserHeadShowActivity.this, R.drawable.ic_stub,list.get(0),user_head);
                        startLoading(false);
                        BitmapOptions.resizeImageSave(handler,list, 4,1);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                dialog.Dissmis();
            }
        });
        dialog.setOnclicklisener(R.id.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Dissmis();

                    // Save writes whatever the image view currently shows, whether the original
                    // avatar or a newly picked one, as head.jpg in a "scys" folder under external
                    // storage; an empty view only gets a failure toast.
                    Drawable drawable=user_head.getDrawable();
                    if (drawable==null){
                        ToastUtils.showToast("图片保存失败", Toast.LENGTH_LONG);
                        return;
                    }
                    Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
                    File saveFile= BitmapUtils.saveFile(bitmap, Environment.getExternalStorageDirectory().getPath()+"/scys","head.jpg");
                    ToastUtils.showToast("文件保存至"+saveFile.getPath(), Toast.LENGTH_LONG);

            }
        });
        dialog.setOnclicklisener(R.id.quxiao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Dissmis();
            }
        });
    }

    @Override
    public void UploadSuccess(String beandata) {
        stopLoading();
        Entity entity=GsonUtil.BeanFormToJson(beandata,Entity.class);
        if (entity.getResultState().equals("1")){
            ToastUtils.showToast("头像上传成功", Toast.LENGTH_LONG);
            Bundle bundle=new Bundle();
            bundle.putString("headImag", "http://203.0.113.10:8088/attorney/"+entity.getData());
            SharedUtils.setParam("headImg",TextUtils.isEmpty(entity.getData()) ? "" : entity.getData());
            Intent intent=new Intent();
            intent.putExtras(bundle);
            setResult(220,intent);
            finish();
        }else {
            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void UoloadFail(IOException e) {
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_user_head_show;
    }
}
