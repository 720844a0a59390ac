/*
 * Builds and posts form requests for teams, contacts, chat history, conversations, reports,
 * consultation logs, another user's info and membership. Each method puts the stored token and
 * api-version 1 into the headers, fills its own params, and hands the caller's requestCode to
 * excutPost, returning the resulting Call. Responses and failures come back through onResponse and
 * onFailure, which pass them to the registered listener with the same requestCode. A caller that
 * issues several requests must give them distinct codes to tell the results apart.
 */
package com.telvefen.lawyerclient.activity.session.model;

import android.content.Context;
import android.text.TextUtils;

import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.StringUtils;
import com.quadevan.libary.util.cache.SharedUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class BookModel extends BaseModel {

    public BookModel(Context context) {
        super(context);
    }

    //人脉相关
    //创建或修改团队
    public Call saveHaoYouLiebiao(int requestCode, String teamName, String id) {
        // If no token is stored, the header is sent as an empty string.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("name", teamName);
        // A null id leaves the id param out, so only the name is sent. A non-null id is sent along
        // with the name.
        if (id != null) {
            params.put("id", id);
        }
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/teamApi/auth/changeTeam.app", params, headers);
    }

    //获取团队列表
    public Call getHaoYouList(int requestCode, String type) {
        // Posts the team list request filtered by the caller's type string.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/teamApi/auth/findTeamList.app", params, headers);
    }

    //删除团队
    public Call DeleteHaoYouList(int requestCode, String teamId) {
        // Sends only the team id to delete.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", teamId);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/teamApi/auth/deleteTeam.app", params, headers);
    }

    //获取人脉列表
    public Call getBookHaoYouList(int requestCode, int pageIndex) {
        // Paged contact list with a fixed page size of 10. The int page index is sent as its
        // decimal string.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", String.valueOf(10));
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/infoTeamApi/auth/findInfoTeamList.app", params, headers);
    }

    //根据搜索结果查询相应人脉列表
    public Call SearchHaoYou(int requestCode, String type, String content, int index) {
        // This endpoint takes the page under the key indexPage, while the other paged calls here
        // use pageIndex.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("type",type);
        params.put("indexPage", String.valueOf(index));
        params.put("content", content);
        params.put("pageSize", String.valueOf(10));
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/infoTeamApi/auth/findUserList.app", params, headers);
    }

    //修改人脉
    public Call addHaoYou(int requestCode, String userId, String typeId, String userRemark) {
        // userId, typeId and userRemark are all sent as given, including null values.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("typeId",typeId);
        params.put("userRemark",userRemark);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/infoTeamApi/auth/changeInfoTeam.app", params, headers);

    }

    //删除人脉
    public Call deleteUser(int requestCode, String id) {
        // The contact's id is sent under the key infoTeamId.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("infoTeamId", id);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/infoTeamApi/auth/deleteInfoTeam.app", params, headers);

    }

    //获取聊天记录
    public Call getMessage(int requestCode, String targetAccount, String timestamp, int pageIndex) {
        // Chat history for one target account from a timestamp, with the page index and a fixed
        // page size string.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("targetAccount", targetAccount);
        params.put("timestamp", timestamp);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "100000");
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobMsgLog/auth/findLogList", params, headers);
    }

    //会话相关
    //获取会话列表
    public Call SessionList(int requestCode) {
        // There are no body params (null is passed), so only the token header identifies the user.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/getConversationList", null, headers);
    }

    //更新会话列表
    public Call ModifyHuiHuaList(int requestCode, String id, String isTop, String msg, String handTime
            , String unReadNum, String remarks) {
        // Each optional field is sent only when non-empty, so passing null or "" leaves that key
        // out of the request. isTop is sent as sticky.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        if (!TextUtils.isEmpty(isTop))
            params.put("sticky", isTop);
        if (!TextUtils.isEmpty(unReadNum))
            params.put("unReadNum", unReadNum);
        if (!TextUtils.isEmpty(remarks))
            params.put("remarks", remarks);
        if (!TextUtils.isEmpty(msg))
            params.put("msg", msg);
        if (!TextUtils.isEmpty(handTime)) {
            // handTime must parse as a long, otherwise NumberFormatException is thrown before any
            // request is made. The parsed value is formatted by StringUtils.getMessageTime and
            // sent as updateTime.
            params.put("updateTime", StringUtils.getMessageTime(Long.parseLong(handTime)));
        }
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/updateConversation", params, headers);
    }

    //新增会话列表
    public Call addHuiHua(int requestCode, String data) {
        // data is passed through as one string under the key data.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/saveConversation", params, headers);
    }

    //清除会话列表的未读状态
    public Call cleanHuiHuaStatus(int requestCode, String id) {
        // Sends only the conversation id.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/getConversationInfo", params, headers);
    }

    //删除会话
    public Call deleteHuiHua(int requestCode, String id) {
        // Sends only the conversation id to delete.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/deleteConversation", params, headers);
    }

    //修改用户名称
    public Call ModifyUserName(int requestCode, String id, String username) {
        // Uses the same endpoint as ModifyHuiHuaList but sends only id and the new name under
        // remarks.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("remarks", username);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/easemobConversation/auth/updateConversation", params, headers);
    }

    //获取会话信息
    public Call sessionPage(int requestCode) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/user/auth/findSession.app", null, headers);
    }

    //保存举报记录
    public Call BaoAn(int requestCode, String consultTarget, String consultWay) {
        // account is the other side of the chat, userAccount is the stored account (empty if
        // none), and selectType is always "0".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("consultWay", consultWay);
        params.put("account", consultTarget); //    聊天对方账号
        params.put("selectType", "0");
        params.put("userAccount", (String) SharedUtils.getParam("account",""));       //用户账号
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/reportLogApi/auth/saveReportLog.app", params, headers);
    }

    //保存咨询记录，consultType 为空时传空字符串
    public Call saveJiLu(int requestCode, String account, String consultWay, String way
            , String consultType) {
        // consultType is normalised so that null and "" are both sent as "", which keeps the key
        // in the request.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("consultWay", consultWay);
        params.put("account", account);
        if (!TextUtils.isEmpty(consultType)) {
            params.put("consultType", consultType);
        } else {
            params.put("consultType", "");
        }
        params.put("way", way);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/consultLogApi/auth/saveConsultLog.app", params, headers);
    }

    //获取指定聊天对象的信息
    public Call getTagatUserInfo(int requestCode, String account, String targetAccount) {
        // Looks up a user by account and targetAccount.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("targetAccount", targetAccount);
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/user/getUserInfoByAccount.app", params, headers);
    }

    ///会员
    //获取会员信息
    public Call getUserPerInfo(int requestCode) {
        // Membership info uses the token header alone, with null params.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", (String) SharedUtils.getParam("token", ""));
        headers.put("api-version", "1");
        return excutPost(requestCode, "http://203.0.113.10:8088/attorney/app/vipLogApi/auth/findUserVip.app", null, headers);
    }


    @Override
    protected void onResponse(int requestCode, String json) {
        // Passes the raw JSON string on unparsed, and callers parse it themselves.
        lisener.backData(json, requestCode);
    }

    @Override
    protected void onFailure(int requestCode, IOException e) {
        // Failures are passed on with the same requestCode as the original call.
        lisener.backFail(e, requestCode);
    }
}
