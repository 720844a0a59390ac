/*
 * Runs a screen where the user enters a phone number and an SMS code, then sends both, together
 * with the thirdType and thirdId intent extras and a one-shot location fix, to the server through
 * RegisterModel.bindThrid. initView reads the extras, builds the model and helpers and starts
 * locating. addListener then wires every callback back to this activity, so it relies on initView
 * having run first. The code button goes through getInputValue and UserVerify to
 * SecurityCodeSuccess or SecurityCodeFail. Submit goes to backData or backFail, where the "login"
 * type stores the session and opens MainActivity, and any other type just returns result 122.
 */
package com.telvefen.lawyerclient.activity.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.telvefen.lawyerclient.activity.login.enter.RegisterEntity;
import com.telvefen.lawyerclient.activity.login.enter.UserVerifyEntity;
import com.telvefen.lawyerclient.activity.login.model.RegisterModel;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.HideInputUtil;
import com.quadevan.libary.util.app.MsgCodeUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for the SMS countdown, clicks, location, the code request and
 * model replies, so all of that flow arrives in the methods below.
 */
public class BindThreeServiceActivity extends BaseActivity implements MsgCodeUtil.MsgCodeStatusLisener,
        View.OnClickListener, AMapLocationListener,
        UserVerify.SecurityCodeLisener, BaseModel.BackDataLisener<String> {
    private RelativeLayout root_view;
    private RelativeLayout re_back;
    private EditText et_phone;
    private EditText user_verify_code;
    private TextView verify_code;
    private MsgCodeUtil msgCodeUtil;
    private TextView submit;
    private TextView tv_yonghuxieyi;
    private TextView tv_yingsi;
    private RegisterModel model;
    //声明mlocationClient对象
    private AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Latitude and longitude kept as text from onLocationChanged; both stay null until the first
     * fix arrives.
     */
    private String lat;
    private String lon;
    private UserVerify userVerify;
    /**
     * Selects between the login path and the bind-only path in initView and backData; it is
     * compared with equals, so the intent must carry a type extra.
     */
    private String type;
    /**
     * Passed through unchanged as the thirdType and thirdId request parameters on submit.
     */
    private String thirdType;
    private String thirdId;

    @Override
    public void initView() {
        super.initView();
        // The last cached account, if any, is used to prefill the phone field below.
        String account = (String) SharedUtils.getParam("account", "");
        type = getIntent().getStringExtra("type");
        thirdType = getIntent().getStringExtra("thirdType");
        thirdId = getIntent().getStringExtra("thirdId");
        model = new RegisterModel(this);
        root_view = findViewById(R.id.root_view);
        setStateColor(true);
        setImmerseLayout(root_view);
        re_back = findViewById(R.id.re_back);
        tv_yonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        user_verify_code = findViewById(R.id.user_verify_code);
        et_phone = findViewById(R.id.et_phone);
        tv_yingsi = findViewById(R.id.tv_yingsi);
        verify_code = findViewById(R.id.verify_code);
        // MsgCodeUtil drives the countdown on the code button and reports its start and end
        // through start() and end().
        msgCodeUtil = new MsgCodeUtil(verify_code);
        submit = findViewById(R.id.submit);
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位参数
        mLocationOption.setOnceLocation(true); // 只定位一次
        // Because setOnceLocation is true, the client delivers a single result to
        // onLocationChanged and then stops.
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();//启动定位
        userVerify = new UserVerify(this);
        userVerify.setSecurityCodeLisener(this);
        // The cached account is shown even in bind mode, where the field cannot be typed into.
        et_phone.setText(TextUtils.isEmpty(account) ? "" : account);
        if (type.equals("login")) {
            // In login mode the field stays editable; in bind mode TYPE_NULL stops the soft
            // keyboard from editing the prefilled number.
            et_phone.setInputType(InputType.TYPE_CLASS_TEXT);
            //延迟弹出软键盘
            Timer timer = new Timer();
            // The one-time task waits 200 ms before asking the input method to show the keyboard
            // for the phone field; Timer runs it on its own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) et_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_phone, 0);
                }
            }, 200);
        } else {
            et_phone.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        // Model replies for both the bind request (code 1) and the location flag request (code 20)
        // come back through backData.
        model.setBackDataLisener(this);
        msgCodeUtil.setMsgCodeStatusLisener(this);
        submit.setOnClickListener(this);
        verify_code.setOnClickListener(this);
        tv_yonghuxieyi.setOnClickListener(this);
        tv_yingsi.setOnClickListener(this);
        re_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back:
                finish();
                break;
            case R.id.submit:
                //绑定、注册
                String phone = getInputValue();
                // getInputValue has already shown the reason toast when it returns null.
                if (TextUtils.isEmpty(phone)) return;
                String msgCode = user_verify_code.getText().toString().trim();
                if (TextUtils.isEmpty(msgCode)) {
                    ToastUtils.showToast("验证码不能为空", Toast.LENGTH_LONG);
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("msgCode", msgCode);
                // If no fix has arrived yet, null coordinates go into the map as they are.
                params.put("lon", lon);
                params.put("lat", lat);
                params.put("thirdType", thirdType);
                params.put("thirdId", thirdId);
                params.put("userType", "member");
                // Request code 1 is what backData matches; the loading state started here is
                // stopped in backData or in backFail.
                startLoading(false);
                model.bindThrid(1, params);
                break;
            case R.id.tv_yingsi:
                Bundle yinsiBundle = new Bundle();
                // WebActivity receives only this pageType string to choose which page to show.
                yinsiBundle.putString("pageType", "隐私协议");
                mystartActivity(WebActivity.class, yinsiBundle);
                break;
            case R.id.tv_yonghuxieyi:
                Bundle yonghuBundle = new Bundle();
                yonghuBundle.putString("pageType", "用户协议");
                mystartActivity(WebActivity.class, yonghuBundle);
                break;
            case R.id.verify_code:
                //账号验证并 获取验证码
                String val = getInputValue();
                // The same phone checks guard code requests, so an empty or malformed number never
                // reaches UserVerify.
                if (TextUtils.isEmpty(val)) return;
                //调用接口
                userVerify.SecurityCode("http://203.0.113.10:8088/attorney/app/user/getCurSysTimestamp.app",
                        "http://203.0.113.10:8088/attorney/app/user/member/getMsgCode2.app", val, "attorney",
                        null, "userBind");
                break;
        }
    }

    //获取输入框内容
    private String getInputValue() {
        // Returns the trimmed number only when it is non-empty and passes
        // UserVerify.VerifyAccount; otherwise it shows a toast and returns null.
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return null;
        }
        if (!userVerify.VerifyAccount(phone)) {
            ToastUtils.showToast("手机号格式有误", Toast.LENGTH_LONG);
            return null;
        }
        return phone;
    }

    @Override
    public void start() {
        // While the countdown runs, the button turns transparent with black text; end() restores
        // the drawable background and white text.
        verify_code.setBackgroundColor(Color.parseColor("#00ffffff"));
        verify_code.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void end() {
        verify_code.setBackgroundResource(R.drawable.app_button_bg);
        verify_code.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each coordinate is stored with String.valueOf, so a fix of 31.2, 121.5 becomes "31.2"
        // and "121.5".
        lat = String.valueOf(aMapLocation.getLatitude());
        lon = String.valueOf(aMapLocation.getLongitude());
    }

    @Override
    public void SecurityCodeSuccess(Object result) {
        // Only resultState "1" starts the countdown; any other state shows the code field of the
        // reply as the toast text.
        UserVerifyEntity entity = GsonUtil.BeanFormToJson((String) result, UserVerifyEntity.class);
        if (entity.getResultState().equals("1")) {
            msgCodeUtil.startTime();
            ToastUtils.showToast("验证码已经发送", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(entity.getData().getCode(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void SecurityCodeFail(Object result) {
        // A String result is a server body whose msg is shown; any other object falls back to the
        // generic network toast.
        if (result instanceof String) {
            UserVerifyEntity entity = GsonUtil.BeanFormToJson((String) result, UserVerifyEntity.class);
            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void backData(String backDataStr, int requestCode) {
        //绑定、注册回调
        if (requestCode == 1) {
            // Only code 1 stops loading; a code 20 reply from saveFlage reaches this method and is
            // ignored.
            stopLoading();
            RegisterEntity entity = GsonUtil.BeanFormToJson(backDataStr, RegisterEntity.class);
            if (entity.getResultState().equals("1")) {
                if (type.equals("login")) {
                    // The session is written to SharedUtils before the HuanXin login and before
                    // MainActivity opens, so the next screen finds the cached values.
                    WriteUserInfo(entity.getData());
                    //登录环信
                    HuanXin.Loagin(entity.getData().getAccount(), entity.getData().getAccount());
                    //第一次登录时记录登陆位置信息
                    if (TextUtils.isEmpty((String) SharedUtils.getParam("app_flag", ""))) {
                        SharedUtils.setParam("app_flag", "app");
                        // String.valueOf turns a still-null coordinate into the text "null".
                        model.saveFlage(20, String.valueOf(lat), String.valueOf(lon));
                    }
                    mystartActivity(MainActivity.class);
                    finish();
                } else {
                    ToastUtils.showToast("绑定成功", Toast.LENGTH_LONG);
                    // Result code 122 tells the calling screen the bind succeeded; no session data
                    // is stored on this path.
                    setResult(122);
                    finish();
                }

            } else {
                ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Copies the reply into SharedUtils, storing "" for any null or empty field; a null data
     * object leaves everything untouched, including the push alias.
     */
    private void WriteUserInfo(RegisterEntity.DataBean data) {
        if (data == null) return;
        SharedUtils.setParam("vipName", TextUtils.isEmpty(data.getVipName()) ? "" : data.getVipName());
        SharedUtils.setParam("headImg", TextUtils.isEmpty(data.getHeadImg()) ? "" : data.getHeadImg());
        SharedUtils.setParam("nickname", TextUtils.isEmpty(data.getNickname()) ? "" : data.getNickname());
        SharedUtils.setParam("id", TextUtils.isEmpty(data.getId()) ? "" : data.getId());
        SharedUtils.setParam("token", TextUtils.isEmpty(data.getToken()) ? "" : data.getToken());
        SharedUtils.setParam("account", TextUtils.isEmpty(data.getAccount()) ? "" : data.getAccount());
        SharedUtils.setParam("tempPhone", TextUtils.isEmpty(data.getAccount()) ? "" : data.getAccount());
        SharedUtils.setParam("officeUserId", TextUtils.isEmpty(data.getOfficeUserId()) ? "" : data.getOfficeUserId());
        SharedUtils.setParam("officeId", TextUtils.isEmpty(data.getOfficeId()) ? "" : data.getOfficeId());
        // The key currentLocation receives the office user type, not a position.
        SharedUtils.setParam("currentLocation", TextUtils.isEmpty(data.getOfficeUserType()) ? "" : data.getOfficeUserType());
        // Entries typed "home" fill the home_ keys and every other type fills the gongsi_ keys;
        // when two entries map to the same prefix, the later one overwrites the earlier.
        if (data.getListMap() != null) {
            for (int i = 0; i < data.getListMap().size(); i++) {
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
        //极光推送-设置别名
        JPushInterface.setAlias(getApplicationContext(), 1, data.getId());
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // Every failed request clears the loading state here, whatever its request code.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    //点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, and the event always goes on to super, so taps still
        // reach their views after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (HideInputUtil.isShouldHideInput(v, ev)) {

                HideInputUtil.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int findViewByLayout() {
        // Supplies the layout that BaseActivity inflates, so every findViewById in initView
        // resolves against it.
        return R.layout.activity_bind_three_service;
    }
}
