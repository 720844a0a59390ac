/*
 * Hosts the chat screen: it reads the conversation partner and related details from the launching
 * intent and hands them to a ChartFragment placed in view_content. initData relies on the fields
 * that initView sets, and the back key is left entirely to the fragment.
 */
package com.telvefen.lawyerclient.activity.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.fragment.ChartFragment;
import com.quadevan.libary.base.activity.BaseFragmentActivity;
import com.quadevan.libary.util.cache.SharedUtils;

public class SessionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ChartFragment chatFragment;
    private String username;
    private String remarks;
    private String vipname;
    private String consultType;

    @Override
    public int findViewByLayout() {
        // Passing 0 for both animations, here and in onDestroy, turns off the window transition.
        overridePendingTransition(0, 0);
        return R.layout.activity_session;
    }

    @Override
    public void initView() {
        super.initView();
        username = getIntent().getStringExtra("username");
        remarks = getIntent().getStringExtra("remarks");
        vipname = getIntent().getStringExtra("vipname");
        consultType = getIntent().getStringExtra("consultType");
        setSwipeBackEnable(false);
    }

    @Override
    public void initData() {
        super.initData();
        chatFragment = new ChartFragment();
        Bundle bundle = new Bundle();
        // chatType 1 and userId, set to the username, are always passed; consultType is added only
        // when the intent carried a non-empty value.
        bundle.putInt("chatType", 1);
        bundle.putString("userId", username);
        bundle.putString("remarks", remarks);
        bundle.putString("vipname", vipname);
        if (!TextUtils.isEmpty(consultType)){
            bundle.putString("consultType", consultType);
        }
        // The username is also stored in SharedUtils under chatName.
        SharedUtils.setParam("chatName", username);
        chatFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.view_content, chatFragment).commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays open unless the fragment's onBackPressed
        // closes it.
        chatFragment.onBackPressed();
    }
}
