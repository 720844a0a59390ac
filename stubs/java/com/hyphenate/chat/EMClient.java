// Stand-in for the Easemob SDK's EMClient: logs in to, and polls, the IM server stand-in over HTTP as
// /work/im-protocol.md describes (base URL: system property im.server).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMClient {
    private static final String TAG = "EMClient";
    private static final String PREFS = "hyphenate_standin";
    /** 错误码（同真 SDK 的取值）：网络错误、用户名或密码不对 */
    static final int NETWORK_ERROR = 2;
    static final int USER_AUTHENTICATION_FAILED = 202;

    private static EMClient instance;

    final OkHttpClient http = new OkHttpClient();
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Handler mainHandler;
    private Context context;
    private EMOptions options = new EMOptions();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMCallManager callManager = new EMCallManager(this);
    private volatile String currentUser;
    /** 每次登录/退出加一，旧的轮询线程据此停下 */
    private volatile int session;
    /** 每次退出（或重新 init）加一，途中的登录据此作废 */
    private volatile int logouts;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 里调用一次。再次调用（如每个测试新建的 Application）会清掉内存里的状态。
     * autoLogin（默认开）时恢复上次登录的账号并开始轮询。
     */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
        this.mainHandler = new Handler(Looper.getMainLooper());
        session++;
        logouts++;
        currentUser = null;
        chatManager.clear();
        callManager.reset();
        String saved = prefs() == null ? null : prefs().getString("user", null);
        if (saved != null && this.options.getAutoLogin()) {
            currentUser = saved;
            startPolling();
        }
    }

    /** 异步登录；callBack（可为 null）在主线程回调 */
    public void login(final String username, final String password, final EMCallBack callBack) {
        final int requested = logouts;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject r = post("im/login", new FormBody.Builder()
                            .add("user", username == null ? "" : username)
                            .add("pwd", password == null ? "" : password).build());
                    if ("1".equals(EMMessage.str(r, "resultState"))) {
                        synchronized (EMClient.this) {
                            if (logouts != requested) {
                                // 登录途中已退出，这次登录作废
                                callError(callBack, USER_AUTHENTICATION_FAILED, "logged out");
                                return;
                            }
                            session++;
                            currentUser = username;
                            if (prefs() != null) {
                                prefs().edit().putString("user", username).apply();
                            }
                            startPolling();
                        }
                        callSuccess(callBack);
                    } else {
                        callError(callBack, USER_AUTHENTICATION_FAILED, EMMessage.str(r, "msg"));
                    }
                } catch (Exception e) {
                    callError(callBack, NETWORK_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** 退出：立即停止轮询并忘掉账号，然后通知服务端；callBack 可为 null */
    public void logout(boolean unbindToken, final EMCallBack callBack) {
        // The unbindToken argument is ignored here. In the Easemob SDK it decides whether the
        // device's push token is unbound from the account on logout.
        final String user;
        synchronized (this) {
            user = currentUser;
            session++;
            logouts++;
            currentUser = null;
            if (prefs() != null) {
                prefs().edit().remove("user").apply();
            }
        }
        callManager.reset();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    try {
                        post("im/logout", new FormBody.Builder().add("user", user).build());
                    } catch (Exception e) {
                        Log.w(TAG, "logout: " + e);
                    }
                }
                callSuccess(callBack);
            }
        });
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    Context getContext() {
        return context;
    }

    private SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 在主线程执行：已在主线程则立即执行 */
    void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            Handler h = mainHandler;
            if (h == null) {
                h = mainHandler = new Handler(Looper.getMainLooper());
            }
            h.post(r);
        }
    }

    /**
     * This stub always delivers callbacks on the main thread, either at once or by posting them.
     * The Easemob SDK calls EMCallBack on its own background threads, so UI work in a callback may
     * still need a thread switch against the real SDK.
     */
    void callSuccess(final EMCallBack callBack) {
        if (callBack != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }

    void callError(final EMCallBack callBack, final int code, final String error) {
        if (callBack != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(code, error);
                }
            });
        }
    }

    static String baseUrl() {
        String base = System.getProperty("im.server", "http://203.0.113.10:8088/attorney/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** 同步 POST，返回应答信封 {resultState, msg, data} */
    JsonObject post(String path, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(baseUrl() + path).post(body).build();
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            try {
                return new JsonParser().parse(response.body().string()).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("bad answer for " + path, e);
            }
        }
    }

    /** 登录期间约每秒请求一次 im/poll，把事件交给聊天和通话管理器 */
    private void startPolling() {
        final int mySession = session;
        final String user = currentUser;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (session == mySession) {
                    try {
                        JsonObject r = post("im/poll", new FormBody.Builder().add("user", user).build());
                        JsonElement data = r.get("data");
                        if (session == mySession && data != null && data.isJsonArray()) {
                            dispatch((JsonArray) data, mySession);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "poll: " + e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "EMClient-poll");
        t.setDaemon(true);
        t.start();
    }

    private void dispatch(final JsonArray events, final int mySession) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (session != mySession) {
                    return;
                }
                for (JsonElement e : events) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject ev = e.getAsJsonObject();
                    String kind = EMMessage.str(ev, "kind");
                    if ("message".equals(kind) && ev.has("message") && ev.get("message").isJsonObject()) {
                        chatManager.onMessageEvent(ev.getAsJsonObject("message"));
                    } else if ("call".equals(kind)) {
                        callManager.onCallEvent(ev);
                    }
                }
            }
        });
    }
}
