/*
 * Builds the parameters and headers for several account calls and hands each to the base model's
 * excutGet or excutPost, tagged with the caller's what code. Those calls cover the SMS code,
 * sign-up, authorization, third-party login and binding, and the first-login coordinates.
 * Responses and failures come back through onResponse and onFailure. These pass the raw JSON or
 * the IOException to lisener with that same what, so one listener can tell several concurrent
 * calls apart. Only saveFlage attaches a stored token.
 */
package com.telvefen.lawyerclient.activity.login.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class RegisterModel extends BaseModel {
    public RegisterModel(Context context) {
        super(context);
    }

    /***
     * 获取短信验证码
     */

    public void getMessageCode(String phone,int what) {

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The type is fixed to login, so every code requested through this method is a login-type
        // code.
        params.put("type", "login");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        excutGet(what, "http://203.0.113.1:8088/attorney/app/user/member/getMsgCode.app", params, headers);
    }

    /***
     * 注册
     */

    public void Register(HashMap<String, String> params,int what) {

        // The caller builds the whole body; nothing is added or checked here, so the params reach
        // the server exactly as passed.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        excutPost(what, "http://203.0.113.1:8088/attorney/app/user/member/login.app", params, headers);
    }

    @Override
    protected void onResponse(int what, String json) {
        // lisener must be set on the model before any request completes, because both callbacks
        // dereference it directly.
        lisener.backData(json, what);
    }



    /***
     *
     * 授权
     */

    public Call ShouQuan(int what) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");

        HashMap<String, String> params = new HashMap<>();
        params.put("userType", "user");
        // Returns the Call from excutPost so the caller keeps a handle to the request, unlike the
        // two void methods above.
        return excutPost(what, "http://203.0.113.1:8088/attorney/app/user/getAuthInfo.app", params, headers);
    }
    /**
     * 第三方登录
     */
    public Call ThridLogin(int what,String thirdType,String thirdId ,String userType ) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");

        HashMap<String, String> params = new HashMap<>();
        params.put("thirdType", thirdType);
        params.put("thirdId", thirdId);
        params.put("userType", userType);
        return excutPost(what, "http://203.0.113.1:8088/attorney/app/user/thirdLogin.app", params, headers);
    }
    /**
     * 绑定原来的手机号码
     */
    public Call bindThrid(int what,HashMap<String, String> params) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        return excutPost(what, "http://203.0.113.1:8088/attorney/app/user/thirdBind.app", params, headers);
    }
    /**
     * 上传首次登录时的经纬度
     */
    public Call saveFlage(int what,String lat,String lon) {

        HashMap<String, String> headers = new HashMap<>();
        // Falls back to an empty string when no token has been saved, so the header is still sent,
        // only empty.
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String ,String>params=new HashMap<>();
        params.put("lat",lat);
        params.put("lon",lon);

        return excutPost(what, "http://203.0.113.1:8088/attorney/app/user/auth/updateFristLoginLonLat.app", params, headers);

    }

    @Override
    protected void onFailure(int what, IOException e) {
        lisener.backFail(e, what);
    }
}
