/*
 * Builds the requests behind the office pages: office detail, its member and case lists, case
 * types, shared constant lists, follow statistics and follow changes. Each method puts the stored
 * token and "api-version" 1 in a header map, fills a parameter map, and calls the inherited
 * excutPost with a fixed URL. Replies come back through onResponse and onFailure, which forward
 * the JSON or IOException to lisener along with the int type the request was sent with.
 */
package com.telvefen.lawyerclient.activity.home.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class LvSuoModel extends BaseModel {
    public LvSuoModel(Context context) {
        super(context);
    }

    //获取律所信息
    public Call getLvSuoInfo(int type, String officeUserId) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // officeUserId is the only parameter; the token travels in the header.
        param.put("officeUserId", officeUserId);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyOfficeApi/findOfficeDetail.app", param, header);
    }

    //获取成员信息
    public Call getChengYuan(int type, String officeUserId, int pageIndex) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("officeUserId", officeUserId);
        param.put("pageIndex", String.valueOf(pageIndex));
        // Page size is the literal "10", so each page holds at most ten members, and pageIndex
        // picks the page.
        param.put("pageSize", "10");
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/findOfficeAttorneyList.app", param, header);
    }

    //律所案例
    public Call getCaseList(int type, String typeId, String officeUserId, int pageIndex) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("officeUserId", officeUserId);
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageSize", "10");
        // typeId is sent as "type", unlike the int type argument, which only tags the reply.
        param.put("type", typeId);

        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyProjectApi/findOfficeProjectList.app", param, header);

    }

    //获取系统参数
    public Call getSystemParment(int type) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // Shares its endpoint with getAnLiType; only this "type" value, "article" here and "field"
        // there, chooses which constant list is returned.
        param.put("type", "article");
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/constantApi/findAllConstantList.app", param, header);

    }

    //获取律所案例类型
    public Call getAnLiType(int type) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "field");
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/constantApi/findAllConstantList.app", param, header);

    }

    //关注统计数据
    public Call ShuJuTongJi(int type, String startTime, String endTime) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // startTime and endTime are sent as the strings given; the range is not checked or
        // formatted here.
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyApi/auth/findCountAttorneyOffice.app", param, header);
    }

    //保存关注
    public Call GuWen(int type, String typeID, String attomeyID) {
        // Posts to the same setOffice endpoint with the same two keys as HomeModel.GuWen, only
        // with the arguments in the other order.
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("type", typeID);
        param.put("upAttorney", attomeyID);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/userAttorneyApi/auth/setOffice.app", param, header);
    }

    //案例类型
    public Call geCaseType(int type, String id) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        // The id argument is sent under the key "officeUserId".
        param.put("officeUserId", id);
        return excutPost(type, "http://203.0.113.10:8088/attorney/app/attorneyProjectApi/findOfficeProjectTypesList.app", param, header);
    }

    @Override
    protected void onResponse(int type, String json) {
        // Forwards the reply JSON with the request's type so the listener knows which call
        // answered.
        lisener.backData(json, type);
    }

    @Override
    protected void onFailure(int type, IOException e) {
        // Forwards the IOException to backFail with the same type.
        lisener.backFail(e, type);
    }
}
