/*
 * Sends one paged, authenticated POST whose URL the caller picks, so a single method serves
 * several user-scoped lists such as follows, login history, cards and browse records. Replies
 * return through onResponse and onFailure to lisener, together with the int type the caller gave.
 */
package com.telvefen.lawyerclient.activity.home.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class NameCardModel extends BaseModel {
    public NameCardModel(Context context) {
        super(context);
    }

    /**
     * 获取我的关注，我的登陆历史，还有获取名片,浏览记录
     *
     * @param type      参数标志
     * @param url       请求的url
     * @param user_id   用户ID
     * @param pageIndex 页码
     */
    public Call getCardInfo(int type, String url, String user_id, int pageIndex) {
        HashMap<String, String> header = new HashMap<>();
        header.put("token", (String) SharedUtils.getParam("token", ""));
        header.put("api-version", "1");
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", user_id);
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageSize", "10");
        // The endpoint comes from the caller, so every URL used here must accept userId, pageIndex
        // and the fixed pageSize "10".
        return excutPost(type, url, param, header);
    }

    @Override
    protected void onResponse(int type, String json) {
        lisener.backData(json, type);
    }

    @Override
    protected void onFailure(int type, IOException e) {
        lisener.backFail(e, type);
    }
}
