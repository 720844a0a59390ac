/*
 * Wraps the chat SDK's EMClient. init sets the client up once per application context and
 * registers three broadcast receivers, while login and logout forward straight to the SDK. init
 * has to run before Loagin or LogOut, since both call EMClient.getInstance() directly.
 */
package com.telvefen.lawyerclient.huanxin;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.breadcast.ExitAppReceiver;
import com.telvefen.lawyerclient.huanxin.broadcast.CallReceiver;

/**
 * 环信：初始化、登录、退出；应用内广播（来电、新消息、强制下线）在这里注册
 */
public class HuanXin {
    /**
     * Remembers which application context init already used, so repeat calls do nothing.
     */
    private static Context initContext;

    /**
     * 启动时调用一次
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Comparing the application context, not the caller's context, stops a second activity
        // from registering the receivers twice.
        if (app == initContext) {
            return;
        }
        initContext = app;
        EMClient.getInstance().init(app, new EMOptions());
        app.registerReceiver(new CallReceiver(), new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction()));
        app.registerReceiver(new MainActivity.MessageReceiver(), new IntentFilter("com.telvefen.lawyerclient.message"));
        app.registerReceiver(new ExitAppReceiver(), new IntentFilter("com.telvefen.lawyerclient.exit"));
    }

    public static void Loagin(String username, String password) {
        // Runs asynchronously, and the result only reaches the log, so callers get no success or
        // failure signal.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.v("huanxin", "登录成功");
            }

            @Override
            public void onError(int code, String error) {
                Log.v("huanxin", "登录失败" + code + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public static void LogOut(EMCallBack callBack) {
        // The callback receives the SDK's logout outcome, on whatever thread the SDK calls it.
        EMClient.getInstance().logout(true, callBack);
    }
}
