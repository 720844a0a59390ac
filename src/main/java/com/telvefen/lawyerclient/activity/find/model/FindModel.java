/*
 * Builds the POST requests behind the article screens, covering article lists and search, details,
 * comments, likes, favourites and article types. Each public method sends the same two headers,
 * the stored "token" and "api-version" 1, plus its own form parameters, and passes them to
 * excutPost with the caller's request code. Replies come back through onResponse or onFailure
 * carrying that same code and go to the listener registered with setBackDataLisener. A single
 * listener can therefore tell overlapping requests apart only by the codes its caller chose.
 */
package com.telvefen.lawyerclient.activity.find.model;

import android.content.Context;
import android.text.TextUtils;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FindModel  extends BaseModel {
    public FindModel(Context context) {
        super(context);
    }
    /**
     * Empty or null type and officeUserId are left out of the form rather than sent blank, so a
     * null officeUserId fetches the list without office-user scoping; pageIndex is always sent and
     * no pageSize is given.
     */
    public Call getAricleList(int what,String type,String officeUserId,int indexPage){
        Map<String,String> headers=new HashMap<>();
        // The token is read on every call, so a value stored later is used by the next request;
        // when nothing is stored an empty string is sent.
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        if(!TextUtils.isEmpty(type)){
            parems.put("type",type);
        }
        if(!TextUtils.isEmpty(officeUserId)){
            parems.put("officeUserId",officeUserId);
        }
        parems.put("pageIndex", String.valueOf(indexPage));
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/articleApi/findArticleList.app",parems,headers);
    }
    /**
     * Posts to the same list endpoint as getAricleList, but with a content filter and a fixed page
     * size of 10; content is put even when null or empty, while an empty userId is omitted.
     */
    public Call SearchArticle(int what,String content,int index,String userId){
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("content",content);
        parems.put("pageIndex", String.valueOf(index));
        parems.put("pageSize", String.valueOf(10));
        if(!TextUtils.isEmpty(userId)){
            parems.put("officeUserId",userId);
        }
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/articleApi/findArticleList.app",parems,headers);
    }
    /**
     * Requests one article's detail by id, always with browseType "inner".
     */
    public Call getArticleInfo(int what,String id){
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("id",id);
        parems.put("browseType","inner");
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/articleApi/findArticleDetail.app",parems,headers);
    }

    //获取标题分类列表
    public Call getTitleList(int what){
        // Takes no parameters from the caller; the only form value is the fixed type "article".
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("type","article");
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/constantApi/findAllConstantList.app",parems,headers);
    }
    /**
     * 查询个人权限
     */
    public Call getUserPer(int what,String userId){
        // Sends only the userId; a null value is still put into the map, since HashMap accepts
        // null values.
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("userId",userId);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/attorneyApi/findAttorneyArticlePrivilege.app",parems,headers);
    }
    /**
     * 查询评论列表
     */
    public Call getPinLunList(int what,String id,String type){
        // Comment list for an article filtered by type, with no paging parameters.
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("articleId",id);
        parems.put("type",type);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/commentApi/findArticleCommentList.app",parems,headers);
    }
    /**
     * 查询评论列表
     */
    public Call getPinLunList(int what,String id,String type,String pinLunId){
        // Same request as the three-argument form plus commentId; unlike savePingLun, this puts
        // the id even when it is null.
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("articleId",id);
        parems.put("type",type);
        parems.put("commentId",pinLunId);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/commentApi/findArticleCommentList.app",parems,headers);
    }
    /**
     * 查询评论列表--分页
     */
    public Call getPagePinLunList(int what,String id,String type,int index){
        // Paged variant: pageIndex comes from the caller and pageSize is fixed at 10, the same
        // size SearchArticle uses.
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("articleId",id);
        parems.put("type",type);
        parems.put("pageIndex", String.valueOf(index));
        parems.put("pageSize", String.valueOf(10));
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/commentApi/findArticleCommentList.app",parems,headers);
    }
    /**
     * 点赞
     */
    public Call saveDianZhan(int what,String id,String type){
        // Sends the target's id as objId together with the caller's type, both unchecked.
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("objId",id);
        parems.put("type",type);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/likeDoApi/auth/likeDo.app",parems,headers);
    }
    /**
     * 评论（评论或者回复/留言）
     */
    public Call savePingLun(int what,String articleId,String commentId,String content){
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("articleId",articleId);
        // Only a null commentId is omitted; an empty string is still sent, unlike the isEmpty
        // checks in getAricleList.
        if(commentId!=null){
            parems.put("commentId",commentId);
        }
        parems.put("content",content);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/commentApi/auth/saveComment.app",parems,headers);
    }

    /**
     * Posts only objId to the changeCollect endpoint; no flag for the desired state is sent.
     */
    public Call ShouChang(int what,String id){
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("objId",id);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/collectApi/auth/changeCollect.app",parems,headers);
    }
    /**
     * Requests the article type list for one office user; userId is sent even when null or empty.
     */
    public Call getWenZhangType(int what,String userId){
        Map<String,String> headers=new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token",""));
        headers.put("api-version","1");
        Map<String,String> parems=new HashMap<>();
        parems.put("officeUserId",userId);
        return excutPost(what,"http://203.0.113.10:8088/attorney/app/articleApi/findArticleTypeList.app",parems,headers);
    }

    //BaseModel只接收HashMap
    private Call excutPost(int what, String url, Map<String,String> params, Map<String,String> headers) {
        // Copies both maps into new HashMap instances before delegating, so the call carries
        // HashMap-typed arguments and the caller's own maps are not passed on.
        return excutPost(what, url, new HashMap<String,String>(params), new HashMap<String,String>(headers));
    }

    /**
     * Forwards the raw response body unparsed, switching the argument order to (data, what) to
     * match BackDataLisener.backData; parsing is left to the listener, as
     * FindChildFragment.backData does.
     */
    @Override
    protected void onResponse(int what, String data) {
        lisener.backData(data,what);

    }

    /**
     * Passes the IOException and request code on, so the listener can undo state tied to that
     * code, as the fragment's backFail does for code 3.
     */
    @Override
    protected void onFailure(int what, IOException e) {
        lisener.backFail(e,what);
    }
}
