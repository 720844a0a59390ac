/*
 * Builds the POST requests behind the "my" screens: profile and VIP data, comments, favourites,
 * membership cards and purchases, feedback, code lookups, third-party binding and the update
 * check. Each method builds a header map with an api-version of "1" and, in most methods, the
 * token stored in SharedUtils under "token". It may add a map of form parameters, then passes
 * both, with the caller's request code, to the inherited excutPost. Replies and failures come back
 * through onResponse and onFailure, which hand the raw JSON or the exception, tagged with that
 * same request code, to the listener held by BaseModel. Callers therefore tell results apart by
 * the code they passed in, and a listener must be set before any reply arrives.
 */
package com.telvefen.lawyerclient.activity.my.model;

import android.content.Context;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class MyModel extends BaseModel {

    public MyModel(Context context) {
        super(context);
    }

    /**
     * Sends headers only, with no form parameters, so the server works out whose data to return
     * from the token header alone.
     */
    public Call getMyInfo(int request) {
        HashMap<String, String> headers = new HashMap<>();
        // getParam is cast to String for the header value; when no token has been saved, the ""
        // default is sent as the token.
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/findUserMy.app", null, headers);
    }

    /**
     * 退出登录
     *
     * @param request
     * @return
     */
    public Call ExitApp(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/exitLogin.app", null, headers);
    }

    /**
     * 二级评论
     *
     * @param request
     * @return
     */
    public Call savePinglun(int request, String articleId, String commentId, String content) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        // All three arguments go into the form as given; a null argument is stored as a null map
        // value, because HashMap accepts nulls.
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("commentId", commentId);
        params.put("content", content);
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/commentApi/auth/saveComment.app", params, headers);
    }

    //    获取擅长领域的列表
    public Call getGood(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // The type is fixed to "field", which picks one list out of the shared constant endpoint;
        // other lists would need a different type value.
        params.put("type", "field");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/constantApi/findAllConstantList.app", params,
                headers);
    }

    /**
     * Same header-only request as userInfo, but aimed at the findUserInfoAndVip endpoint; it pairs
     * with saveActiveInfo, which posts to updateUserInfoAndVip.
     */
    public Call userInfoActive(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/findUserInfoAndVip.app", null, headers);
    }


    /**
     * 获取用户信息
     *
     * @param request
     * @return
     */
    public Call userInfo(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/findUserInfo.app", null, headers);
    }

    /**
     * 保存用户信息
     *
     * @param request
     * @param params
     * @return
     */
    public Call saveUerInfo(int request, HashMap<String, String> params) {
        // The caller's map is posted as it stands, so the caller decides which profile keys are
        // sent.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/updateUserInfo.app", params, headers);
    }

    /**
     * 获取我的评论
     *
     * @param request
     * @return
     */
    public Call getMyPingLunList(int request, int pageIndex) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // pageIndex is sent as text and pageSize is fixed at 10, so callers only move pageIndex;
        // for example, page 2 goes out as pageIndex "2", pageSize "10".
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/commentApi/auth/findAttorneyMyCommentList.app",
                params, headers);
    }

    /**
     * 删除评论
     *
     * @param request
     * @param commentId
     * @return
     */
    public Call DeleteComment(int request, String commentId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf on a null commentId gives the text "null", which is then posted as the
        // id.
        params.put("commentId", String.valueOf(commentId));
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/commentApi/auth/deleteComment.app", params, headers);
    }

    /**
     * 获取我的收藏列表
     *
     * @param request
     * @param pageIndex
     * @return
     */
    public Call getMyShouChang(int request, int pageIndex) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // Same paging as the comment list: the page index comes from the caller and the page size
        // is always 10.
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/collectApi/auth/findCollectList.app", params, headers);
    }

    /**
     * 切换收藏状态
     *
     * @param request
     * @param objId
     * @return
     */
    public Call ShouChang(int request, String objId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");

        HashMap<String, String> params = new HashMap<>();
        // Only objId is posted; the server works out whether the item is being added or removed,
        // so the current state has to be read from the reply.
        params.put("objId", objId);
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/collectApi/auth/changeCollect.app", params, headers);
    }


    /**
     * 获取用户地址
     *
     * @param request
     * @return
     */
    public Call getAddres(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/userAttorneyApi/auth/findMyAddressList.app", null,
                headers);
    }

    /**
     * 获取用户会员等级
     *
     * @param request
     * @return
     */
    public Call getUserHuiYuan(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/findUserVip.app", null, headers);
    }

    /**
     * 获取会员卡列表
     *
     * @param request
     * @return
     */
    public Call getHuiYuanKa(int request, int pageIndex) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // Membership cards use the same fixed page size of 10 as the other paged lists here.
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/vipApi/auth/findVipList.app", params, headers);
    }

    /**
     * 保存基本信息和信息认证
     *
     * @param request
     * @param params
     * @return
     */
    public Call saveActiveInfo(int request, HashMap<String, String> params) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        // The caller's map is posted unchanged to updateUserInfoAndVip, the save counterpart of
        // userInfoActive.
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/updateUserInfoAndVip.app", params, headers);
    }

    /**
     * 开通会员
     *
     * @param request
     * @return
     */
    public Call Pay(int request, String vipId, String payWay) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // vipId and payWay are posted as given, and the raw JSON reply reaches the listener under
        // this request code.
        params.put("vipId", vipId);
        params.put("payWay", payWay);
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/vipLogApi/auth/buyVip.app", params, headers);
    }

    /**
     * 获取会员记录
     *
     * @param request
     * @return
     */
    public Call getHuiYuanJiLu(int request, int pageIndex) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        // Unlike the other paged lists in this class, this one sends a fixed totalPage of "6" next
        // to pageIndex instead of a pageSize.
        params.put("totalPage", String.valueOf(6));
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/vipLogApi/auth/findVipLogList.app", params, headers);
    }

    /**
     * 保存反馈
     *
     * @param request
     * @return
     */
    public Call saveYiJian(int request, String content) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/feedbackApi/auth/saveFeedback.app", params, headers);
    }

    /**
     * 工具查询
     *
     * @param request
     * @param type
     * @param codeKey
     * @return
     */
    public Call getSysParment(int request, String type, String codeKey) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        // type and codeKey together select the code that is looked up; both are passed through as
        // given.
        params.put("type", type);
        params.put("codeKey", codeKey);
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/codeApi/findCode.app", params, headers);
    }


    /**
     * 获取授权信息
     *
     * @param request
     * @return
     */
    public Call ShouQuan(int request) {
        // Only the api-version header is sent here, with no token, and userType is fixed to
        // "user".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("userType", "user");
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/getAuthInfo.app", params, headers);
    }


    /**
     * 获取绑定状态
     *
     * @param request
     * @return
     */
    public Call BindStatus(int request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");

        // Headers only, with no parameters; the token identifies whose binding state is returned.
        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/auth/findBindState.app", null, headers);
    }

    /**
     * 绑定第三方
     *
     * @param request
     * @return
     */
    public Call bindThrid(int request, HashMap<String, String> params) {
        // Posts to the same thirdBind endpoint as bindLogin but without a token header; the
        // caller's map holds every binding field.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");


        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/thirdBind.app", params, headers);
    }

    /**
     * 绑定第三方
     *
     * @param request
     * @return
     */
    public Call bindLogin(int request, HashMap<String, String> params) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        // Same endpoint and parameters as bindThrid, with the stored token added to the headers.
        headers.put("token", (String) SharedUtils.getParam("token", ""));


        return excutPost(request, "http://203.0.113.10:8088/attorney/app/user/thirdBind.app", params, headers);
    }

    /**
     * Returns nothing, so the caller cannot cancel this request; its reply still arrives through
     * onResponse under the given request code.
     */
    public void updataApp(int request, String num, String type) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        headers.put("token", (String) SharedUtils.getParam("token", ""));

        HashMap<String, String> params = new HashMap<>();
        // num is sent under the key "version", next to the caller-given type.
        params.put("version", num);
        params.put("type", type);
        excutPost(request, "http://203.0.113.10:8088/attorney/app/codeApi/checkUpdate.app", params, headers);
    }

    @Override
    protected void onResponse(int request, String json) {
        // No parsing happens here; the raw JSON goes straight to the listener, which decides what
        // to do from the request code.
        lisener.backData(json, request);
    }

    @Override
    protected void onFailure(int request, IOException e) {
        // Network failures are passed on with the same request code, so the listener can match
        // them to the call that failed.
        lisener.backFail(e, request);
    }
}
