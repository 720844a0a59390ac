/*
 * Shows the chat session list and two entry points to message screens, and keeps the list in step
 * with the server through BookModel. Each request carries a flag that backData uses to route the
 * reply: flag 1 replaces the rows from a SessionEntity, while flags 2 (clear unread) and 3
 * (delete) only trigger a fresh load. The list reloads on resume, when the fragment is shown
 * again, and after the rename screen returns code 100.
 */
package com.telvefen.lawyerclient.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.GongGaoXiaoXiActivity;
import com.telvefen.lawyerclient.activity.session.SessionActivity;
import com.telvefen.lawyerclient.activity.session.SetingFriendActivity;
import com.telvefen.lawyerclient.activity.session.SystemMessageActivity;
import com.telvefen.lawyerclient.activity.session.entity.SessionEntity;
import com.telvefen.lawyerclient.activity.session.model.BookModel;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.StatuUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 消息fragment：公告、系统消息入口和会话列表
 */

public class SessionFramgent extends BaseFrament implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    /**
     * Shared by the row handlers and loadSessions; every reply comes back to backData with the
     * flag passed in.
     */
    private BookModel model;
    /**
     * Its rows are what onActivityResult scans to find the session of a returning chat.
     */
    private BaseRecyclerViewAdapter<SessionEntity.DataBean.ListMapBean> adapter;

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_session;
    }

    @Override
    public void initView() {
        super.initView();
        model = new BookModel(getActivity());
        title_bar = getView().findViewById(R.id.title_bar);
        title_bar.setTitle("消息");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        RecyclerView list = getView().findViewById(R.id.session_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BaseRecyclerViewAdapter<>(getActivity(), R.layout.item_session, new ArrayList<SessionEntity.DataBean.ListMapBean>());
        list.setAdapter(adapter);
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<SessionEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, final SessionEntity.DataBean.ListMapBean data) {
                // e.g. a row named Desk with 2 unread shows "Desk(2)", and with 0 just "Desk".
                holder.setText(R.id.session_item_name, showName(data) + (data.getUnReadNum() > 0 ? "(" + data.getUnReadNum() + ")" : ""));
                holder.setText(R.id.session_item_message, data.getMsg());
                holder.setText(R.id.session_item_time, data.getUpdateTime());
                // String concatenation turns a null headImg into the literal text null at the end
                // of the path.
                ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + data.getHeadImg(), holder.getView(R.id.session_item_head));
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears this session's unread count as it opens; the flag 2 reply reloads
                        // the list.
                        model.cleanHuiHuaStatus(2, data.getId());
                        Bundle bundle = new Bundle();
                        bundle.putString("username", data.getAccount());
                        bundle.putString("remarks", showName(data));
                        bundle.putString("vipname", TextUtils.isEmpty(data.getVipName()) ? "非会员" : data.getVipName());
                        // Avatar URLs travel through SharedUtils, not the bundle; with no cached
                        // headImg, the sender's URL is just the prefix.
                        SharedUtils.setParam("formUserhead", "http://203.0.113.10:8088/attorney/" + ((String) SharedUtils.getParam("headImg", "")));
                        SharedUtils.setParam("toUserhead", "http://203.0.113.10:8088/attorney/" + data.getHeadImg());
                        // Code 123 ties back to onActivityResult, which clears unread for the
                        // account the chat returns.
                        mystartActivityForResult(SessionActivity.class, bundle, 123);
                    }
                });
                holder.setOnClickListener(R.id.session_item_rename, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", showName(data));
                        bundle.putString("id", data.getId());
                        mystartActivityForResult(SetingFriendActivity.class, bundle, 100);
                    }
                });
                holder.setOnClickListener(R.id.session_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.deleteHuiHua(3, data.getId());
                    }
                });
            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        // Needs the model built in initView, so it must run after it.
        model.setBackDataLisener(this);
        getView().findViewById(R.id.session_gonggao).setOnClickListener(this);
        getView().findViewById(R.id.session_system).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSessions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not call onResume, so this reload covers a switch
        // back to this tab.
        if (!hidden) {
            StatuUtils.setStatusBarDarkFont(getActivity(), true);
            loadSessions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100; any other result from the rename screen leaves the list as is.
        if (requestCode == 100 && resultCode == 100) {
            loadSessions();
        }
        // 从聊天返回（ChartFragment 回传 123 和 userPhone）：聊天时收到的消息已读，清掉这个会话的未读数
        if (requestCode == 123 && resultCode == 123 && data != null) {
            // Every row whose account equals the returned userPhone gets a clear request; a null
            // account is skipped, and a missing extra matches nothing.
            for (SessionEntity.DataBean.ListMapBean row : adapter.getDatas()) {
                if (row.getAccount() != null && row.getAccount().equals(data.getStringExtra("userPhone"))) {
                    model.cleanHuiHuaStatus(2, row.getId());
                }
            }
        }
    }

    /**
     * 登录后才有会话列表
     */
    private void loadSessions() {
        // Without a token the rows are emptied rather than requested, so rows from an earlier
        // login do not linger.
        if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
            adapter.setDatas(new ArrayList<SessionEntity.DataBean.ListMapBean>());
        } else {
            model.SessionList(1);
        }
    }

    private String showName(SessionEntity.DataBean.ListMapBean data) {
        // Falls back from remarks to nickname to account, skipping null or empty values; account
        // is returned even if empty.
        return !TextUtils.isEmpty(data.getRemarks()) ? data.getRemarks() : (!TextUtils.isEmpty(data.getNickname()) ? data.getNickname() : data.getAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.session_gonggao:
                mystartActivity(GongGaoXiaoXiActivity.class);
                break;
            case R.id.session_system:
                mystartActivity(SystemMessageActivity.class);
                break;
        }
    }

    @Override
    public void backData(String data, int flag) {
        switch (flag) {
            case 1:
                SessionEntity entity = GsonUtil.BeanFormToJson(data, SessionEntity.class);
                // Only "1" replaces the rows; any other state keeps them and shows msg. A null
                // resultState, or null data on success, throws here.
                if (entity.getResultState().equals("1")) {
                    adapter.setDatas(entity.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
            // The reply body is not read, so even a refused clear or delete just refreshes the
            // list.
            case 3:
                loadSessions();
                break;
        }
    }

    @Override
    public void backFail(IOException e, int flag) {
        // Any failed request, whatever its flag, shows the same toast and leaves the rows
        // unchanged.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
