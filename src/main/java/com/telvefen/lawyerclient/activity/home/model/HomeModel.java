/*
 * Builds and sends the authenticated POST requests for the home screens: nearby and recommended
 * offices, address book, consult records, reviews, follows, friend requests, activation info and
 * login counts. Nearly every method fills a header map with the stored token and "api-version" set
 * to 1, fills a parameter map, and hands both with a fixed URL to the inherited excutPost,
 * returning its okhttp Call. The int type passed in goes with the request, and comes back in
 * onResponse and onFailure, which pass the JSON or the IOException to lisener together with that
 * same type. Callers use the type to tell which request a reply belongs to, since all replies
 * share one listener.
 */
package com.telvefen.lawyerclient.activity.home.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class HomeModel extends BaseModel {
    public HomeModel(Context context) {
        super(context);
    }

    //获取律所
    public Call getHomePageData(int type, String weiDu, String jingDu, String officeUserId, String upType) {
        HashMap<String, String> header = new HashMap<>();
        // The token is read from SharedUtils on every call, so a token saved after this model was
        // built is still sent; "" is used when nothing is stored, and the cast fails if the stored
        // value is not a String.
        String token = (String) SharedUtils.getParam("token", "");
        header.put("token", token);
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // The jingDu argument is sent as "lon" and weiDu as "lat", so swapping the two arguments
        // swaps the coordinates on the server.
        param.put("lon", jingDu);
        param.put("lat", weiDu);
        // TextUtils.isEmpty is true for both null and "", so either value leaves the key out of
        // the request instead of sending it blank.
        if (!TextUtils.isEmpty(officeUserId)) {
            param.put("officeUserId", officeUserId);
        }
        if (!TextUtils.isEmpty(upType)) {
            param.put("upType", upType);
        }
        Log.v("map", "获取律所ID=" + officeUserId);
        // Logged after both optional keys are added, so the log shows exactly what excutPost
        // receives.
        Log.v("map", "请求参数=" + param.toString());
        // The caller's type is only passed through here and returns unchanged in onResponse or
        // onFailure.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/user/findUserHome.app", param, header);
    }

    //添加通讯录地址
    public Call addAddres(int type, HashMap<String,String> map) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        // The caller's map is sent as the body unchanged, so the caller alone decides which
        // address fields are sent.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/userAttorneyApi/auth/changeAddress.app", map, header);
    }

    //获取接待人员列表
    public Call getJieDai(int type, String officeId, String typeName) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // typeName is added even when null; this method has no emptiness check.
        param.put("officeId", officeId);
        param.put("typeName", typeName);

        return excutPost(type, "http://203.0.113.10:8088/attorney/app/officeConstantAttorneyApi/auth/findOfficeTypeReceptionMan.app", param, header);
    }

    //获取通讯录列表
    public Call getAddres(int type) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");

        // null is passed as the parameter map because this list needs only the token header.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/userAttorneyApi/auth/findMyAddressList.app", null, header);

    }

    //获取记录列表
    public Call getJiLuList(int type, int pageIndex) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", String.valueOf(pageIndex));
        // Page size is fixed at 10, so with pageIndex 3 the request sends pageIndex "3" and
        // pageSize "10".
        param.put("pageSize", String.valueOf(10));
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/consultLogApi/auth/findConsultLogByUserList.app", param, header);
    }

    //获取律所列表
    public Call getGengDuoLvSuo(int type, String weiDu, String jingDu, String orderBy, String content, String polis, int pageIndex) {
        HashMap<String, String> header = new HashMap<>();
        // Unlike the overload below, this version sends no token header, only "api-version".
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageSize", String.valueOf(10));
        param.put("lat", weiDu);
        param.put("lon", jingDu);
        // polis is put even when null, unlike the overload below, which skips null or empty
        // values.
        param.put("polis", polis);
        // The log is written before orderBy and content are added, so those two keys never appear
        // in it.
        Log.v("map","参数="+param.toString());
        // Only null is filtered here; an empty orderBy or content string is still sent.
        if (orderBy != null) {
            param.put("orderBy", orderBy);
        }
        if (content!=null){
            param.put("content", content);
        }
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyOfficeApi/findNearbyOfficeList.app", param, header);
    }

    //获取律所列表
    public Call getGengDuoLvSuo(int type, String weiDu, String jingDu, String orderBy, String content, String polis, int pageIndex, int pageSize) {
        // Same endpoint as the overload above, but this one sends the token, lets the caller
        // choose pageSize, and omits polis when it is null or empty.
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageSize", String.valueOf(pageSize));
        param.put("lat", weiDu);
        param.put("lon", jingDu);
        if (!TextUtils.isEmpty(polis)) {
            param.put("polis", polis);
        }

        // A plain null check, so "" is still sent for orderBy or content.
        if (orderBy != null) {
            param.put("orderBy", orderBy);
        }
        if (content != null) {
            param.put("content", content);
        }
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyOfficeApi/findNearbyOfficeList.app", param, header);
    }

    //保存评价
    public Call savePinlun(int type, String jiLuID, String content, String scores) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // The record id goes out as "id" here, while ZhiXunInfo sends the same kind of id as
        // "consultLogId".
        param.put("id", jiLuID);
        param.put("evaluateContent", content);
        // scores is passed through as a string; this method does no range or format check.
        param.put("scores", scores);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/consultLogApi/auth/evaluateConsultLog.app", param, header);
    }

    //记录详情
    public Call ZhiXunInfo(int type, String jiluID) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("consultLogId", jiluID);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/consultLogApi/auth/findConsultLogDetail.app", param, header);
    }

    //获取案例信息
    public Call getAnLiInfo(int type, String id) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyProjectApi/findOfficeProjectDetail.app", param, header);
    }

    //保存记录
    public Call saveJiLu(int type, String account, String consultType, String way) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // way, consultType and account are sent as given, including null values.
        param.put("consultWay", way);
        param.put("consultType", consultType);
        param.put("account", account);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/consultLogApi/auth/saveConsultLog.app", param, header);

    }

    //获取用户的激活信息
    public Call userInfoActive(int type) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        // No parameters, only the token header, identify whose activation info is returned.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/user/auth/findUserInfoAndVip.app", null, header);

    }

    //保存用户激活信息
    public Call saveActiveInfo(int type, HashMap<String,String> hashMap) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        // The caller's map is sent as the whole body, so the caller must supply every field the
        // update needs.
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/user/auth/updateUserInfoAndVip.app", hashMap, header);

    }

    //加好友
    public Call addHaoYou(int type, String attorneyUserId, String userRemark) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("attorneyUserId", attorneyUserId);
        param.put("userRemark", userRemark);
        // selectType is always "default" for requests made through this method.
        param.put("selectType", "default");
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/infoTeamApi/auth/changeInfoTeam.app", param, header);
    }

    //推荐律所
    public Call getTuiJian(int type, String weiDu, String jingDu, String typeID) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("lat", weiDu);
        param.put("lon", jingDu);
        // typeID is sent under the key "type"; it is separate from the int type argument, which
        // only tags the callback.
        param.put("type", typeID);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyOfficeApi/auth/findNewOfficeRecommend.app", param, header);
    }

    //保存关注
    public Call GuWen(int type, String action, String attomeyID) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("upAttorney", attomeyID);
        // The action argument is sent as "type" and attomeyID as "upAttorney", the same keys
        // LvSuoModel.GuWen uses for this endpoint.
        param.put("type", action);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/userAttorneyApi/auth/setOffice.app", param, header);
    }

    //保存登陆次数
    public Call saveLoginCount(int type, String usrID, String officeUserId) {
        HashMap<String, String> header = new HashMap<>();
        // No token header is sent here, only "api-version", with the user named by usrID in the
        // body.
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", usrID);
        // userType is always "member" for counts sent from this method.
        param.put("userType", "member");
        param.put("officeUserId", officeUserId);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/user/loginCount.app", param, header);
    }

    @Override
    protected void onResponse(int type, String json) {
        // Passes the raw JSON first and the request's type second, so one listener can route each
        // reply.
        lisener.backData(json, type);
    }

    @Override
    protected void onFailure(int type, IOException e) {
        // Failures reach the same listener through backFail, with the same type that was given to
        // excutPost.
        lisener.backFail(e, type);
    }
}
