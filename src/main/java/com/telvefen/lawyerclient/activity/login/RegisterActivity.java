/*
 * Signs a user in with the phone number passed in by the previous screen plus an SMS code. On init
 * it reads the phone from the "userPhone" extra, starts the code countdown and asks for a single
 * location fix whose coordinates are sent with the request. Code requests go through UserVerify,
 * which answers in SecurityCodeSuccess/SecurityCodeFail. Submission goes through RegisterModel
 * with flag 2, answered in backData. On success it logs into the chat client, caches the user
 * profile and addresses in SharedUtils, registers the push alias, records a first-run flag once
 * and opens MainActivity.
 */
package com.telvefen.lawyerclient.activity.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.enter.CodeEntity;
import com.telvefen.lawyerclient.activity.login.enter.RegisterEntity;
import com.telvefen.lawyerclient.activity.login.enter.UserVerifyEntity;
import com.telvefen.lawyerclient.activity.login.model.RegisterModel;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.MsgCodeUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements MsgCodeUtil.MsgCodeStatusLisener, View.OnClickListener, BaseModel.BackDataLisener<String>, AMapLocationListener, UserVerify.SecurityCodeLisener {
    private TextView user_account;
    private EditText input_code;
    private TextView submit;
    private TextView verify_code;
    /**
     * Drives the resend countdown on verify_code and calls start/end when the countdown begins and
     * ends.
     */
    private MsgCodeUtil msgCodeUtil;
    private RegisterModel model;

    private TextView tv_yonghuxieyi;
    private TextView tv_yinsixieyi;
    private RelativeLayout root_view;
    private String phone;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption = null;
    private RelativeLayout re_back;
    /**
     * Default to 0.0 until onLocationChanged delivers the one fix, so a request sent before then
     * carries "0.0".
     */
    private double lat;
    private double lon;
    private UserVerify userVerify;



    @Override
    public int findViewByLayout() {
        // Turns off the open animation here because this hook runs while the screen is being
        // built; onDestroy does the same for the close.
        overridePendingTransition(0, 0);
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        super.initView();
        model = new RegisterModel(RegisterActivity.this);
        root_view = findViewById(R.id.root_view);
        setSwipeBackEnable(false);
        setStateColor(true);
        setImmerseLayout(root_view);
        // The starter must put a "userPhone" extra; without any extras getExtras() returns null
        // and this line throws.
        phone = getIntent().getExtras().getString("userPhone");
        user_account = findViewById(R.id.user_account);
        verify_code = findViewById(R.id.verify_code);
        input_code = findViewById(R.id.input_code);
        submit = findViewById(R.id.submit);

        user_account.setText(phone);

        //设置验证码视图（防重点击）
        msgCodeUtil = new MsgCodeUtil(verify_code);
        // The countdown starts as soon as the screen opens, without a code request from this
        // screen.
        msgCodeUtil.startTime();

        re_back = findViewById(R.id.re_back);
        tv_yonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        tv_yinsixieyi = findViewById(R.id.tv_yinsixieyi);

        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        userVerify=new UserVerify(this);
        userVerify.setSecurityCodeLisener(this);


        // Showing the keyboard 200 ms later gives the input field time to be laid out and focused.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) input_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input_code, 0);
            }
        }, 200);

    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        msgCodeUtil.setMsgCodeStatusLisener(this);
        submit.setOnClickListener(this);
        tv_yonghuxieyi.setOnClickListener(this);
        tv_yinsixieyi.setOnClickListener(this);
        verify_code.setOnClickListener(this);
        re_back.setOnClickListener(this);


    }

    @Override
    public void start() {
        // Called when the countdown starts: transparent background and black text mark the button
        // as waiting.
        verify_code.setBackgroundColor(Color.parseColor("#00ffffff"));
        verify_code.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void end() {
        // Called when the countdown ends: the button background and white text come back, marking
        // it as ready.
        verify_code.setBackgroundResource(R.drawable.app_button_bg);
        verify_code.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                Register();
                break;
            case R.id.tv_yonghuxieyi:
                Bundle yonghubundle = new Bundle();
                yonghubundle.putString("pageType", "用户协议");
                mystartActivity(WebActivity.class, yonghubundle);
                break;
            case R.id.tv_yinsixieyi:
                Bundle yinsibundle = new Bundle();
                yinsibundle.putString("pageType", "隐私协议");
                mystartActivity(WebActivity.class, yinsibundle);
                break;
            case R.id.verify_code:
                // Restarts the countdown before sending, so repeated taps during the wait cannot
                // fire more requests.
                msgCodeUtil.startTime();
                userVerify.SecurityCode("http://203.0.113.10:8088/attorney/app/user/getCurSysTimestamp.app","http://203.0.113.10:8088/attorney/app/user/member/getMsgCode2.app",phone,"attorney",null,"login");
                break;
            case R.id.re_back:
                finish();
                break;
        }
    }


    @Override
    public void backData(String jsonBack, int flag) {
        switch (flag) {
            case 1:
                // Flag 1 is a code-send reply; resultState "1" means sent, and any other state
                // shows the server message.
                CodeEntity codeEntity = GsonUtil.BeanFormToJson(jsonBack, CodeEntity.class);
                if (codeEntity.getResultState().equals("1")) {
                    ToastUtils.showToast("验证码已经发送", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(codeEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                Log.v("map","登录="+jsonBack);
                // Hides the loading view that Register showed before the request.
                stopLoading();
                RegisterEntity registerEntity = GsonUtil.BeanFormToJson(jsonBack,RegisterEntity.class);
                if (registerEntity.getResultState().equals("1")) {
                    // The account is passed as both arguments of the chat login.
                    HuanXin.Loagin(registerEntity.getData().getAccount(), registerEntity.getData().getAccount());
                    WriteUserInfo(registerEntity.getData());
                    // app_flag is empty only until the first successful login on this install; it
                    // is then set to "app", so the flag-20 report with the coordinates is sent
                    // once. Its reply hits no case in this switch.
                    if(TextUtils.isEmpty((String) SharedUtils.getParam("app_flag", ""))){
                        SharedUtils.setParam("app_flag","app");
                        model.saveFlage(20, String.valueOf(lat), String.valueOf(lon));
                    }
                    mystartActivity(MainActivity.class);
                    finish();
                } else {
                    ToastUtils.showToast(registerEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int flag) {
        // Every failed request, whatever its flag, hides the loading view and shows a generic
        // network error.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        lat = location.getLatitude();
        lon = location.getLongitude();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
        // Stops the location client with the screen; with a one-shot option it has usually stopped
        // already.
        mlocationClient.stopLocation();
    }

    /**
     * 登录方法*/

    private void Register() {
        // The code is trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        String msgCode = input_code.getText().toString().trim();
        if (TextUtils.isEmpty(msgCode)) {
            ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userType", "member");
        // Coordinates go out as text, e.g. lat 31.23 becomes "31.23", or "0.0" with no fix yet.
        params.put("lon",String.valueOf(lon));
        params.put("lat",String.valueOf(lat));
        params.put("msgCode", msgCode);

        // Flag 2 routes the reply to the login branch of backData; the loading view stays until
        // backData or backFail.
        startLoading(false);
        model.Register(params, 2);
    }


    /**
     * 缓存用户信息
     */
    private void WriteUserInfo(RegisterEntity.DataBean data) {
        // With null data nothing is cached and no push alias is set.
        if (data == null)
            return;

        // Each field is stored as-is, or as "" when null or empty, so later reads with a ""
        // default never meet null.
        SharedUtils.setParam("vipName", TextUtils.isEmpty(data.getVipName()) ? "" : data.getVipName());
        SharedUtils.setParam("headImg", TextUtils.isEmpty(data.getHeadImg()) ? "" : data.getHeadImg());
        SharedUtils.setParam("nickname", TextUtils.isEmpty(data.getNickname()) ? "" : data.getNickname());
        SharedUtils.setParam("id", TextUtils.isEmpty(data.getId()) ? "" : data.getId());
        SharedUtils.setParam("token", TextUtils.isEmpty(data.getToken()) ? "" : data.getToken());
        SharedUtils.setParam("account", TextUtils.isEmpty(data.getAccount()) ? "" : data.getAccount());
        SharedUtils.setParam("tempPhone", TextUtils.isEmpty(data.getAccount()) ? "" : data.getAccount());
        SharedUtils.setParam("officeUserId", TextUtils.isEmpty(data.getOfficeUserId()) ? "" : data.getOfficeUserId());
        SharedUtils.setParam("officeId", TextUtils.isEmpty(data.getOfficeId()) ? "" : data.getOfficeId());
        // An empty office user type falls back to "location", the same value LsLaunchActivity
        // stores when there is no token.
        SharedUtils.setParam("currentLocation", TextUtils.isEmpty(data.getOfficeUserType()) ? "location" : data.getOfficeUserType());

        if (data.getListMap() != null) {
            for (int i = 0; i < data.getListMap().size(); i++) {
                // An entry typed "home" fills the home_ keys; any other type fills the gongsi_
                // keys, so with two non-home entries the later one wins. Each entry's type must be
                // non-null for equals to run.
                if (data.getListMap().get(i).getType().equals("home")) {
                    SharedUtils.setParam("home_addresId", TextUtils.isEmpty(data.getListMap().get(i).getId()) ? "" : data.getListMap().get(i).getId());
                    SharedUtils.setParam("home_addres", TextUtils.isEmpty(data.getListMap().get(i).getAddress()) ? "" : data.getListMap().get(i).getAddress());
                    SharedUtils.setParam("home_officeUserId", TextUtils.isEmpty(data.getListMap().get(i).getUpAttorney()) ? "" : data.getListMap().get(i).getUpAttorney());
                    SharedUtils.setParam("home_officeId", TextUtils.isEmpty(data.getListMap().get(i).getOfficeId()) ? "" : data.getListMap().get(i).getOfficeId());
                    SharedUtils.setParam("home_lat", TextUtils.isEmpty(data.getListMap().get(i).getLat()) ? "" : data.getListMap().get(i).getLat());
                    SharedUtils.setParam("home_lon", TextUtils.isEmpty(data.getListMap().get(i).getLon()) ? "" : data.getListMap().get(i).getLon());
                    SharedUtils.setParam("home_polis", TextUtils.isEmpty(data.getListMap().get(i).getPolis()) ? "" : data.getListMap().get(i).getPolis());
                    SharedUtils.setParam("home_city", TextUtils.isEmpty(data.getListMap().get(i).getCity()) ? "" : data.getListMap().get(i).getCity());
                } else {
                    SharedUtils.setParam("gongsi_addresId", TextUtils.isEmpty(data.getListMap().get(i).getId()) ? "" : data.getListMap().get(i).getId());
                    SharedUtils.setParam("gongsi_addres", TextUtils.isEmpty(data.getListMap().get(i).getAddress()) ? "" : data.getListMap().get(i).getAddress());
                    SharedUtils.setParam("gongsi_officeUserId", TextUtils.isEmpty(data.getListMap().get(i).getUpAttorney()) ? "" : data.getListMap().get(i).getUpAttorney());
                    SharedUtils.setParam("gongsi_officeId", TextUtils.isEmpty(data.getListMap().get(i).getOfficeId()) ? "" : data.getListMap().get(i).getOfficeId());
                    SharedUtils.setParam("gongsi_lat", TextUtils.isEmpty(data.getListMap().get(i).getLat()) ? "" : data.getListMap().get(i).getLat());
                    SharedUtils.setParam("gongsi_lon", TextUtils.isEmpty(data.getListMap().get(i).getLon()) ? "" : data.getListMap().get(i).getLon());
                    SharedUtils.setParam("gongsi_polis", TextUtils.isEmpty(data.getListMap().get(i).getPolis()) ? "" : data.getListMap().get(i).getPolis());
                    SharedUtils.setParam("gongsi_city", TextUtils.isEmpty(data.getListMap().get(i).getCity()) ? "" : data.getListMap().get(i).getCity());
                }
            }
        }


        //推送注册别名
        JPushInterface.setAlias(getApplicationContext(), 1, data.getId());
    }


    /**
     * Resets each profile and address key to "" so checks for an empty token treat the user as
     * logged out; currentLocation, app_flag, and the home_/gongsi_ city and polis keys are not
     * touched.
     */
    public static void CleanLoginData() {
        SharedUtils.setParam("vipName", "");
        SharedUtils.setParam("headImg", "");
        SharedUtils.setParam("nickname", "");
        SharedUtils.setParam("id", "");
        SharedUtils.setParam("token", "");
        SharedUtils.setParam("account", "");
        SharedUtils.setParam("tempPhone", "");
        SharedUtils.setParam("officeUserId", "");
        SharedUtils.setParam("officeId", "");
        SharedUtils.setParam("home_addresId", "");
        SharedUtils.setParam("home_addres", "");
        SharedUtils.setParam("gongsi_addresId", "");
        SharedUtils.setParam("gongsi_addres", "");
        SharedUtils.setParam("gongsi_officeUserId", "");
        SharedUtils.setParam("gongsi_officeId", "");
        SharedUtils.setParam("home_officeUserId", "");
        SharedUtils.setParam("home_officeId", "");
        SharedUtils.setParam("gongsi_lat", "");
        SharedUtils.setParam("gongsi_lon", "");
        SharedUtils.setParam("home_lat", "");
        SharedUtils.setParam("home_lon", "");
        SharedUtils.setParam("home_polis", "");
        SharedUtils.setParam("gongsi_polis", "");
        SharedUtils.setParam("home_city", "");
        SharedUtils.setParam("gongsi_city", "");
    }

    @Override
    public void SecurityCodeSuccess(Object obj) {
        // The success payload is taken to be the JSON reply string; resultState "1" means the code
        // was sent.
        UserVerifyEntity codeEntity= GsonUtil.BeanFormToJson((String)obj,UserVerifyEntity.class);

        if(codeEntity.getResultState().equals("1")){
            ToastUtils.showToast("验证码已经发送",Toast.LENGTH_LONG);
        }else{
            ToastUtils.showToast(codeEntity.getMsg(),Toast.LENGTH_LONG);
        }
    }

    @Override
    public void SecurityCodeFail(Object obj) {
        // A String failure is a server reply and its message is shown; anything else is treated as
        // a network error.
        if(obj instanceof  String){
            UserVerifyEntity codeEntity= GsonUtil.BeanFormToJson((String)obj,UserVerifyEntity.class);

            ToastUtils.showToast(codeEntity.getMsg(),Toast.LENGTH_LONG);
        }else{

            ToastUtils.showToast("网络异常",Toast.LENGTH_LONG);
        }
    }
}
