/*
 * Sends authenticated POSTs that read and change the user's own profile, card and identity data.
 * Each method puts the stored token and "api-version" 1 in a header map, adds any parameters, and
 * calls the inherited excutPost. Replies and failures are forwarded to lisener with the int type
 * the request was sent with.
 */
package com.telvefen.lawyerclient.activity.home.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class UserInfoModel extends BaseModel {
    public UserInfoModel(Context context) {
        super(context);
    }

    //获取个人信息
    public Call getUserInfo(int type) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        // null parameters: the token header alone names the user whose info is returned.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/auth/findAttorneyInfo.app", null, header);
    }

    //保存个人信息
    public Call SaveUserInfo(int type, HashMap<String, String> map) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        // The caller's map is sent unchanged, so it must hold every field the update needs.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/auth/changeAttorney.app", map, header);
    }

    //获取历史名片
    public void getUserCardInfo(int type, String userID) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", userID);
        // The Call from excutPost is dropped, so callers have no handle to this request and
        // receive its reply only through lisener.backData.
        excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/findAttorneyCardInfo.app", param, header);
    }

    //保存用户信息
    public Call saveUserInfo(int type, String idCard) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // Only idCard is sent here, to a different endpoint than SaveUserInfo, which takes a whole
        // field map.
        param.put("idCard", idCard);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/auth/changeAuthInfo.app", param, header);

    }


    @Override
    protected void onResponse(int type, String json) {
        // The JSON reply goes to the listener with its type.
        lisener.backData(json, type);
    }

    @Override
    protected void onFailure(int type, IOException e) {
        // Request failures reach backFail with the type the request was sent with.
        lisener.backFail(e, type);
    }
}
