/*
 * Loads the user's profile from the server, fills the screen's rows with it, and lets each row be
 * changed. initData asks MyModel for the profile with request type 1, and backData case 1 parses
 * the JSON reply into UserInfoEntity and fills the views through setViewData. The head image,
 * nickname, real name and ID number rows open another screen for a result, and onActivityResult
 * writes the returned value back into the matching view. Sex and birthday are picked in bottom
 * dialogs on this screen and saved at once with request type 2, and backData reports that reply as
 * a toast. addListener and initData both use the model created in initView.
 */
package com.telvefen.lawyerclient.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.entity.UserInfoEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.StringUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.CircularImagView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 *  用户信息界面
 *
 * Activity that shows the user's profile and edits it. Each row either opens an editor screen
 * for a result or saves one field straight to the server through MyModel.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private RelativeLayout head_img;
    private CircularImagView img_user_head;
    private RelativeLayout nicheng;
    private TextView tv_nicheng;
    private TextView tv_sex;
    private RelativeLayout re_sex ,re_shengri;
    private BaseTitleBar title_bar;
    private RelativeLayout re_user_number ,re_name;
    private TextView  tv_shengri,tv_user_name ,tv_user_nmber;
    /**
     * Full URL of the head image. After loading it is the server prefix plus the stored path;
     * later it is the value returned by UserHeadShowActivity. It is passed to that screen so it
     * can show the current picture.
     */
    private  String headImag ;
    /**
     * Sends the profile requests. Each reply comes back to backData or backFail, tagged with the
     * int type given in the call.
     */
    private MyModel model;
    private String userName ;

    @Override
    public void initView() {
        super.initView();
        // Created before any listener is set, because addListener registers this activity on it
        // and initData sends the first request through it.
        model = new MyModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("基本信息");

        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);

        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        head_img = findViewById(R.id.head_img);  //头像
        img_user_head = findViewById(R.id.img_user_head);
        nicheng = findViewById(R.id.nicheng);
        tv_nicheng = findViewById(R.id.tv_nicheng);
        tv_sex = findViewById(R.id.tv_sex);
        re_sex = findViewById(R.id.re_sex);//性别
        re_shengri = findViewById(R.id.re_shengri);  //生日
        tv_shengri = findViewById(R.id.tv_shengri);
        re_name = findViewById(R.id.re_name);  //姓名
        tv_user_name =findViewById(R.id.tv_user_name);
        re_user_number = findViewById(R.id.re_user_number);  //身份证
        tv_user_nmber = findViewById(R.id.tv_user_nmber);

    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    public void addListener() {
        super.addListener();
        // Registers this activity so that backData and backFail receive the results of userInfo
        // and saveUerInfo.
        model.setBackDataLisener(this);
        head_img.setOnClickListener(this);
        nicheng.setOnClickListener(this);
        re_sex.setOnClickListener(this);
        re_shengri.setOnClickListener(this);
        title_bar.setLeftLayoutClickListener(this);
        re_name.setOnClickListener(this);
        re_user_number.setOnClickListener(this);


    }

    @Override
    public void initData() {
        super.initData();
        // The loading indicator stays up until backData or backFail for type 1 calls stopLoading.
        startLoading(false,true);//userInfo
        // Type 1 marks this as the profile request, and backData case 1 parses its reply.
        model.userInfo(1);
    }

    /**
     * Sex code sent to the server: "0" for female, "1" for male. setViewData overwrites it with
     * the loaded value.
     */
    private String sex ="1"; //0女1男


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                //跳转到头像 选中界面
                Bundle bundle = new Bundle();
                // An empty string is passed instead of null when no image has been loaded yet.
                bundle.putString("headImag",TextUtils.isEmpty(headImag)?"":headImag);
                mystartActivityForResult(UserHeadShowActivity.class ,bundle,220);
                break;

            case R.id.btn_title_left:
                finish();
                break;
            case R.id.nicheng:   //昵称
                String nicheng =tv_nicheng.getText().toString().trim();
                Bundle bundle1 = new Bundle();
                // "--" stands in for an empty nickname, so the editor always receives some text.
                // Request code 100 matches the type sent, and onActivityResult accepts the reply
                // only when its result code is also 100.
                bundle1.putString("value",TextUtils.isEmpty(nicheng)?"--":nicheng);
                bundle1.putInt("type",100);
                mystartActivityForResult(EditTextActivity.class,bundle1 ,100);
                break;
            case R.id.re_name:   //姓名
                String name =tv_user_name.getText().toString().trim();
                Bundle bundle3 = new Bundle();
                bundle3.putString("value",TextUtils.isEmpty(name)?"--":name);
                // Name (101) and ID number (102) follow the same pattern as the nickname: the
                // request code equals the type, and the reply is accepted only when its result
                // code matches.
                bundle3.putInt("type",101);
                mystartActivityForResult(EditTextActivity.class ,bundle3 ,101);
                break;
            case R.id.re_sex:   //选择性别
                ShowSex() ;
                break;
            case R.id.re_shengri: //选择生日
                //跳转到时间选择对话框
                initTimePicker(this, tv_shengri);
                break;
            case R.id.re_user_number: //身份证
                String number =tv_user_nmber.getText().toString().trim();
                Bundle bundle2 = new Bundle();
                bundle2.putString("value",TextUtils.isEmpty(number)?"--":number);
                bundle2.putInt("type",102);
                mystartActivityForResult(EditTextActivity.class ,bundle2,102);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen that closes without a result Intent gives null data, and then nothing is
        // changed.
        if (data ==null){
            return ;
        }
        // Both codes must match. For example, a reply with request code 100 but result code 0 is
        // ignored. This method only updates views and fields; it sends no save request.
        if (requestCode ==220 && resultCode ==220 ){   //选择头像界面返回数据
            headImag =data.getStringExtra("headImag");
            ImageLoadUtils.showImageView(this, R.drawable.ic_stub, headImag, img_user_head);

        }
        else if (requestCode ==100 && resultCode ==100){  //修改昵称
            tv_nicheng.setText(data.getStringExtra("value"));
        }else if (requestCode == 101 && resultCode ==101 ){  //用户姓名
            // The returned real name is kept in userName as well as shown.
            userName = data.getStringExtra("value");
            tv_user_name.setText(data.getStringExtra("value"));
        }else if (requestCode ==102 && resultCode == 102 ){  //身份证
            tv_user_nmber.setText(data.getStringExtra("value"));

        }
    }

    /***
     * 弹出选择性别  列表
     */
    private void ShowSex() {
        // One map serves both choices. put replaces the "sex" key, so each save sends only the
        // latest value.
        HashMap parment =new HashMap();
        QyDialog dialog = new QyDialog(this, R.layout.ios_dialog, R.style.iosDialog);
        //底部弹出对话框
        dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
        //设置点击事件
        dialog.setOnclickLinsener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ios_sex_1:  //男
                        dialog.CloseDialog();
                        tv_sex.setText("男");
                        // The label and code change before the server answers, and the outcome is
                        // reported only as a toast from backData case 2.
                        sex ="1";
                        startLoading(false);
                        parment.put("sex",sex);
                        model.saveUerInfo(2,parment);
                        break;

                    case R.id.ios_sex_2:  //女
                        dialog.CloseDialog();
                        tv_sex.setText("女");
                        sex ="0";
                        startLoading(false);
                        parment.put("sex",sex);
                        model.saveUerInfo(2,parment);
                        break;
                    // Cancel closes the dialog without changing or saving anything.
                    case R.id.cance:  //退出
                        dialog.CloseDialog();
                        break;
                }


            }
        }, R.id.ios_sex_1, R.id.ios_sex_2, R.id.cance);
    }

    @Override
    public void backData(String data, int type) {
        // type tells which request this reply belongs to: 1 for the profile load, 2 for any save
        // (sex or birthday).
        switch (type){
            case 1:   //用户信息
                stopLoading();
                // In the parsed reply, resultState "1" means success; any other value shows the
                // server's message.
                UserInfoEntity entity =GsonUtil.BeanFormToJson(data, UserInfoEntity.class);
                if (entity.getResultState().equals("1")){
                    setViewData(entity.getData());
                }else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;

            case 2:   //保存个人信息返回数据
                stopLoading();
                Entity entity1 =GsonUtil.BeanFormToJson(data, Entity.class);
                if (entity1.getResultState().equals("1")){
                    ToastUtils.showToast("修改成功", Toast.LENGTH_LONG);

                }else {
                    ToastUtils.showToast(entity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // The network error is shown for every type, but the loading indicator is stopped only for
        // types 1 and 2.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (type ==1){
            stopLoading();
        }else if (type == 2){
            stopLoading();
        }

    }



    /***
     * 用户信息
     * @param data
     */
    private void setViewData(UserInfoEntity.DataBean data) {

        // The server returns a relative path, which is joined to a fixed server prefix both for
        // display and for headImag.
        ImageLoadUtils.showImageView(this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + data.getHeadImg(), img_user_head); //头像
        headImag = "http://203.0.113.10:8088/attorney/"+data.getHeadImg();
        String account = (String) SharedUtils.getParam("account","");
        // Falls back to the account saved in SharedUtils when the nickname is empty.
        tv_nicheng.setText(TextUtils.isEmpty(data.getNickname())? account :data.getNickname());
        // Any value other than 1 is shown as female. sex is then set to the same number as text,
        // e.g. 0 becomes "0".
        if (data.getSex() == 1){
            tv_sex.setText("男");
        }else {
            tv_sex.setText("女");
        }
        sex =data.getSex()+"";
        // Empty fields are shown as blank text.
        tv_shengri.setText(TextUtils.isEmpty(data.getBirthday())? "":data.getBirthday());
        tv_user_name.setText(TextUtils.isEmpty(data.getRealName())? "":data.getRealName()); //姓名
        tv_user_nmber.setText(TextUtils.isEmpty(data.getIdCard())?"" :data.getIdCard()); //身份证

    }


    /**
     * 选择时间
     *
     * @param context 上下文
     */
    private void initTimePicker(Context context, TextView view) {
                // The current date is both the default selection and the upper end of the range.
                Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so the earliest selectable day is 1 February 1945.
        startDate.set(1945, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

        TimePickerView timePickerView = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date dateTime, View v) {
                // StringUtils.getTime formats the date twice: once for the view and once for the
                // "birthday" field sent with type 2.
                view.setText(StringUtils.getTime(dateTime));    //选择得时间

                HashMap<String ,String> parment =new HashMap<>();
                parment.put("birthday",  StringUtils.getTime(dateTime));
                model.saveUerInfo(2,parment);   //修改生日

            }

        }).setDate(selectedDate)
                .setRangDate(startDate, endDate)  //设置开始与结束得时间

                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .build();
        Dialog mDialog = timePickerView.getDialog();
        if (mDialog != null) {

            // Stretches the picker across the full width and anchors it to the bottom of the
            // dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // The slide animation and bottom gravity make the dialog rise from the bottom edge
                // of the screen.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        mDialog.show();
    }



}
