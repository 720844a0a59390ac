/*
 * Posts two paged list requests, one for announcements and one for messages, each with page size
 * 10, the stored token and api-version 1 as headers. Results and failures are passed to the
 * registered listener with the caller's requestCode, which lets SystemMessageActivity use codes to
 * tell first load, refresh and next page apart.
 */
package com.telvefen.lawyerclient.activity.session.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 公告
 */

public class GongGaoModel extends BaseModel {


    public GongGaoModel(Context context) {
        super(context);
    }

    //获取公告列表
    public Call getGongGaoList( int requestCode, int index) {
        // The page index is sent as a decimal string under pageIndex.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", index+"");
        params.put("pageSize", String.valueOf(10));
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/broadcastApi/auth/findBroadcastList.app", params, headers);
    }

    //获取消息列表
    public Call getXiaoXiList(int requestCode,int indexPage){
        // Same header and paging scheme as getGongGaoList, posted to the message list endpoint.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", indexPage+"");
        params.put("pageSize", String.valueOf(10));
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/messageApi/auth/findMessageList.app", params, headers);
    }

    @Override
    protected void onResponse(int requestCode, String json) {
        // The JSON is forwarded unparsed, so the listener does the parsing.
        lisener.backData(json, requestCode);
    }

    @Override
    protected void onFailure(int requestCode, IOException e) {
        lisener.backFail(e, requestCode);
    }
}
