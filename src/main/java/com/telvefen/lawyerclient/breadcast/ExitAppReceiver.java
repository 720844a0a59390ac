/*
 * Handles a forced-logout broadcast by dropping the push alias, logging out of HuanXin, clearing
 * saved login data, warning the user, and opening the login screen.
 */
package com.telvefen.lawyerclient.breadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.quadevan.libary.util.app.ToastUtils;

/**
 * description ： 强制下线
 */
public class ExitAppReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        JPushInterface.deleteAlias(context, 1);
        HuanXin.LogOut(null);
        ToastUtils.showToast("你的账号在别处登陆，请重新登陆", Toast.LENGTH_LONG);
        Intent loginIntent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "exit");
        // The "exit" marker sits inside a nested Bundle under the "flag" extra, so the login
        // screen must read it with getBundleExtra.
        loginIntent.putExtra("flag",bundle);
        LoginActivity.CleanLoginData();
        // NEW_TASK is required because a receiver's Context is not an Activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }
}
