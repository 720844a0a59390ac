/*
 * Shows the settings screen: the app version, the size of the cache folder on external storage
 * with an option to clear it, an update badge, links to info pages, a customer-service phone
 * lookup and logout. Clicks land in onClick, which either acts locally or asks MyModel for data.
 * The model answers in backData under the request code chosen at the call site: 1 for logout, 10
 * for the update flag and 100 for the service phone. initView creates the model, which initData
 * and addListener both use, and addListener registers this activity as the model's listener so
 * that those replies arrive here.
 */
package com.telvefen.lawyerclient.activity.my;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.login.RegisterActivity;
import com.telvefen.lawyerclient.activity.my.entity.SysParmentEntity;
import com.telvefen.lawyerclient.activity.my.entity.UpDataAppEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.telvefen.lawyerclient.util.UpdateAppHttpUtil;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.CallPhoneUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.file.FileUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.yancy.gallerypick.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * One object serves as the click listener for every row and the back control, and as the model's
 * data listener, so both clicks and network replies are handled in this class.
 */
public class SetingsActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    /**
     * 服务条款
     */
    private RelativeLayout re_fuwutiaoguan;
    /**
     * 客服热线
     */
    private RelativeLayout re_kefu;
    /**
     * 软件信息
     */
    private RelativeLayout re_ruanjianxinxi;
    private BaseTitleBar title_bar;
    private TextView tv_banben;//版本
    private RelativeLayout re_banben;//版本
    private RelativeLayout re_huancun;//缓存本底
    private TextView tv_huanchun;
    private TextView tv_exit;//退出登录
    /**
     * A single confirm dialog is shared by cache clearing and logout; each time it opens it is
     * given that row's own click listener, so the row that opened it decides what confirm does.
     */
    private QyDialog dialog;
    /**
     * The badge is visible only when a code 10 reply carries update equal to "Yes".
     */
    private ImageView imag_upload;
    private MyModel model;

    @Override
    public void initView() {
        super.initView();
        // This must come before the other set-up steps, since initData and addListener both call
        // methods on model.
        model = new MyModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("系统设置");
        tv_banben = findViewById(R.id.tv_banben);
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        imag_upload = findViewById(R.id.imag_upload);
        re_kefu = findViewById(R.id.re_kefu);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        re_huancun = findViewById(R.id.re_huancun);
        tv_huanchun = findViewById(R.id.tv_huanchun);
        tv_exit = findViewById(R.id.tv_exit);
        re_banben = findViewById(R.id.re_banben);
        dialog = new QyDialog(this, R.layout.confirm_dialog);
        re_fuwutiaoguan = findViewById(R.id.re_fuwutiaoguan);
        re_ruanjianxinxi = findViewById(R.id.re_ruanjianxinxi);

        // If the package lookup throws, getVersionName returns null and setText receives null.
        tv_banben.setText(getVersionName(this));


    }

    @Override
    public void initData() {
        super.initData();
        // The cache folder is scys at the root of external storage; the confirm handler builds the
        // same path again, so the two must change together.
        String path = Environment.getExternalStorageDirectory().getPath() + "/scys";
        tv_huanchun.setText(FileUtils.getAutoFileOrFilesSize(path));//直接计算path下所有文件大小


        // Code 10 only toggles the update badge in backData; it does not open any prompt.
        model.updataApp(10, AppUtils.getVersionName(this),"user");
    }

    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        re_huancun.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        re_fuwutiaoguan.setOnClickListener(this);
        re_ruanjianxinxi.setOnClickListener(this);
        re_banben.setOnClickListener(this);
        // Without this registration no reply would reach backData or backFail.
        model.setBackDataLisener(this);
        re_kefu.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen when the title bar's back area reports this id.
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.re_kefu:
                // The indicator stays until backData code 100 or backFail calls stopLoading.
                startLoading(false);
                model.getSysParment(100,"user_service","user_service");
                break;
            case R.id.re_ruanjianxinxi:
                Bundle bundle = new Bundle();
                // Both info rows open WebActivity and differ only in the pageType value they pass.
                bundle.putString("pageType", "软件信息");
                mystartActivity(WebActivity.class, bundle);
                break;
            case R.id.re_fuwutiaoguan:
                Bundle bundle1 = new Bundle();
                bundle1.putString("pageType", "服务条款");
                mystartActivity(WebActivity.class, bundle1);
                break;
            case R.id.re_banben:
                // Runs the update library's own check, separate from the model's code 10 request.
                updataApp();
                break;
            case R.id.re_huancun:
                dialog.Show(Gravity.CENTER);
                dialog.setText("是否要清除缓存", R.id.message_content);
                // Both buttons close the dialog; only confirm clears anything.
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.cance:
                                dialog.CloseDialog();
                                break;
                            case R.id.confirm:
                                dialog.CloseDialog();
                                String path = Environment.getExternalStorageDirectory().getPath() + "/scys";

                                // Deletes everything under the folder, then measures the same path
                                // again so the label shows what remains.
                                FileUtils.deleteAllFiles(new File(path));
                                tv_huanchun.setText(FileUtils.getAutoFileOrFilesSize(path));//直接计算path下所有文件大小

                                break;
                            default:

                                break;
                        }

                    }
                }, R.id.confirm, R.id.cance);
                break;
            case R.id.tv_exit:
                dialog.Show(Gravity.CENTER);
                dialog.setText("是否要退出登录", R.id.message_content);
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.cance:
                                dialog.CloseDialog();
                                break;
                            case R.id.confirm:
                                dialog.CloseDialog();
                                // The reply to ExitApp arrives in backData under code 1.
                                startLoading(false, true);

                                model.ExitApp(1);
                                break;
                            default:

                                break;
                        }

                    }
                }, R.id.confirm, R.id.cance);
                break;
            default:
                break;
        }
    }

    //获取⽬标程序的版本号
    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Posts the current version and type=user to the update URL through UpdateAppHttpUtil, and the
     * library chooses between hasNewApp and noNewApp. Either way, model request 10 runs again
     * afterwards so the badge follows the latest server answer.
     */
    private void updataApp() {

        String url = "http://203.0.113.10:8088/attorney/app/codeApi/checkUpdate.app";
        boolean isPost = true;//是否post请求方式
        UpdateAppHttpUtil httpUtil = new UpdateAppHttpUtil();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("version", AppUtils.getVersionName(this));
        params.put("type", "user");
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                //设置post请求方式
                .setPost(isPost)
                //设置网络请求工具
                .setHttpManager(httpUtil)
                //更新地址
                .setUpdateUrl(url)
                .setParams(params)
                .build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        //显示更新提示框
                        updateAppManager.showDialogFragment();
                        model.updataApp(10, AppUtils.getVersionName(SetingsActivity.this),"user");
                    }

                    @Override
                    public void onBefore() {
                        // onBefore and onAfter bracket the check, so the loading indicator covers
                        // the whole request.
                        startLoading(true);

                    }

                    @Override
                    public void onAfter() {
                        stopLoading();
                    }

                    @Override
                    protected void noNewApp(String error) {
                        super.noNewApp(error);
                        ToastUtils.showToast("当前版本已经是最新的啦!", 100);
                        model.updataApp(10, AppUtils.getVersionName(SetingsActivity.this),"user");
                    }

                });


    }

    @Override
    public void backData(String data, int requestCode) {
        switch (requestCode) {
            case 1:

                Entity entity = GsonUtil.BeanFormToJson(data, Entity.class);
                // On success this clears the chat session, stored login data and the push alias,
                // stores the exit_app flag, then opens the login screen and finishes this one.
                if (entity.getResultState().equals("1")) {
                    HuanXin.LogOut(null);
                    RegisterActivity.CleanLoginData();
                    JPushInterface.deleteAlias(getApplicationContext(), 1);
                    LoginActivity.CleanLoginData();
                    SharedUtils.setParam("exit_app", "exit");
                    mystartActivity(LoginActivity.class);
                    ToastUtils.showToast("注销成功", Toast.LENGTH_LONG);
                    finish();

                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);


                }
                break;

            case 10:
                UpDataAppEntity appEntity = GsonUtil.BeanFormToJson(data, UpDataAppEntity.class);

                // TextUtils.isEmpty covers both null and "", so a missing value, an empty value or
                // anything other than exactly "Yes", such as "No", hides the badge.
                if (!TextUtils.isEmpty(appEntity.getUpdate())) {
                    if (appEntity.getUpdate().equals("Yes")) {
                        imag_upload.setVisibility(View.VISIBLE);
                    } else {

                        imag_upload.setVisibility(View.GONE);
                    }
                } else {

                    imag_upload.setVisibility(View.GONE);
                }

                break;

            case 100:
                //客服热线
                stopLoading();
                SysParmentEntity syentity = GsonUtil.BeanFormToJson(data, SysParmentEntity.class);

                if (syentity.getResultState().equals("1")) {
                    //success
                    if(!TextUtils.isEmpty(syentity.getData().getCodeValue())){
                        CallPhoneUtils.getObj(this).showDialogPhone(syentity.getData().getCodeValue());
                    }else {
                        ToastUtils.showToast("未设置客服电话", Toast.LENGTH_LONG);
                    }

                } else {
                    ToastUtils.showToast(syentity.getMsg(), Toast.LENGTH_LONG);

                }
                break;
        }

    }

    @Override
    public void backFail(IOException error, int requestCode) {
        stopLoading();
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_setings;
    }
}
