/*
 * Login screen that signs a user in either by phone number and SMS code or through QQ, WeChat or
 * Alipay authorization. The three buttons that need location permission set perType first, so
 * permissionGranted can resume the same action once the user allows it. Each third-party path ends
 * with a user id sent to the server through RegisterModel with request code 3. backData answers
 * code 3 with a login result and code 4 with Alipay's auth string. A successful login stores the
 * profile in SharedUtils, logs into HuanXin and replaces this screen with MainActivity. A stored
 * token plus an earlier chat login skips the screen entirely in initData.
 */
package com.telvefen.lawyerclient.activity.login;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.hyphenate.chat.EMClient;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.login.enter.RegisterEntity;
import com.telvefen.lawyerclient.activity.login.enter.ShouQuanChanshuENtity;
import com.telvefen.lawyerclient.activity.login.enter.UserVerifyEntity;
import com.telvefen.lawyerclient.activity.login.model.RegisterModel;
import com.telvefen.lawyerclient.huanxin.HuanXin;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.DoubleClickExitApp;
import com.quadevan.libary.util.app.HideInputUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;
import com.quadevan.libary.util.verify.UserVerify;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click, permission, model and SMS-code listener, so every asynchronous
 * result comes back to a method of this class.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PermissionListener, BaseModel.BackDataLisener<String>, UserVerify.SecurityCodeLisener {
    private EditText user_account;
    private Button submit;
    private ImageView qq_login, weixin_login, zhifubao_login;
    /**
     * Static, so the value is shared by every instance of this activity. Only permissionGranted
     * reads it, to decide which action to resume. The Alipay button leaves it unchanged because
     * that path asks for no permission.
     */
    private static int perType = 1;  //0 验证码登录 1 QQ登录 2 微信登录
    /**
     * Location permissions that the SMS, QQ and WeChat paths check before they proceed.
     */
    private String[] permis = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private UserVerify userVerify;
    /**
     * userPhone holds the validated number of the current request; cachUserPhone is the number
     * last saved under "tempPhone", used only to prefill the input.
     */
    private String userPhone, cachUserPhone;
    private RegisterModel model;
    /**
     * Set while authorizing and forwarded to BindThreeServiceActivity when the server reports that
     * the third-party account is not yet linked.
     */
    private String thirdId, thirdType;
    /**
     * Read from storage in initView and checked in initData to decide whether to skip this screen.
     */
    private String token;
    private RelativeLayout root_view;

    @Override
    public int findViewByLayout() {
        // Passing 0 for both animations makes this screen appear without a transition.
        overridePendingTransition(0,0);
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        super.initView();
        // The model must exist before addListener registers this activity as its callback.
        model = new RegisterModel(this);
        cachUserPhone = (String) SharedUtils.getParam("tempPhone", "");

        root_view = findViewById(R.id.root_view);
        setStateColor(true);
        setImmerseLayout(root_view);
        setSwipeBackEnable(false);


        user_account = findViewById(R.id.user_account);
        submit = findViewById(R.id.submit);
        qq_login = findViewById(R.id.qq_login);
        weixin_login = findViewById(R.id.weixin_login);
        zhifubao_login = findViewById(R.id.zhifubao_login);
        userVerify = new UserVerify(this);

        // Prefills the last phone number and puts the cursor after it; an 11-digit number gives
        // selection index 11.
        if (!TextUtils.isEmpty(cachUserPhone)) {
            user_account.setText(cachUserPhone);
            user_account.setSelection(cachUserPhone.length());
        }
        token= (String) SharedUtils.getParam("token","");
    }

    @Override
    public void initData() {
        super.initData();
        // Auto-login needs both a non-empty token and an earlier chat-client login. With a token
        // but no chat login, the method returns and the login form stays visible.
        if (!TextUtils.isEmpty(token)){
            if (!EMClient.getInstance().isLoggedInBefore()){
                return;
            }
            String account=(String) SharedUtils.getParam("account","");
            // The stored account is passed as both arguments, the same way backData calls it after
            // a fresh login.
            HuanXin.Loagin(account,account);

            mystartActivity(MainActivity.class);
            // Finishing removes the login screen, so Back from MainActivity does not return here.
            finish();
        }
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        submit.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        weixin_login.setOnClickListener(this);
        zhifubao_login.setOnClickListener(this);
        userVerify.setSecurityCodeLisener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Recorded before the permission check so that permissionGranted can repeat this
                // branch after the system dialog.
                perType = 0;
                if (PermissionsUtil.hasPermission(this, permis)) {
                    userPhone = getInputValue();
                    // getInputValue has already shown the reason as a toast, so the method just
                    // stops.
                    if (userPhone == null) {
                        return;
                    }
                    // The loading indicator stays up until SecurityCodeSuccess or SecurityCodeFail
                    // stops it.
                    startLoading(false, false);
                    userVerify.SecurityCode("http://203.0.113.10:8088/attorney/app/user/getCurSysTimestamp.app",
                            "http://203.0.113.10:8088/attorney/app/user/member/getMsgCode2.app", userPhone, "attorney", null, "login");
                } else {
                    PermissionsUtil.requestPermission(this, this, permis);
                }

                break;
            case R.id.qq_login:

                perType = 1;
                if (PermissionsUtil.hasPermission(this, permis)) {
                    QQLogin();
                } else {
                    PermissionsUtil.requestPermission(this, this, permis);
                }
                break;
            case R.id.weixin_login:
                perType = 2;
                if (PermissionsUtil.hasPermission(this, permis)) {
                    weChatLogin();
                } else {
                    PermissionsUtil.requestPermission(this, this, permis);
                }
                break;
            // Alipay needs no location permission. It asks the server for an auth string under
            // request code 4, and backData case 4 handles the answer.
            case R.id.zhifubao_login://支付宝
                startLoading(false);
                model.ShouQuan(4);
                break;
        }
    }

    /**
     * Returns the trimmed input, so " 13800000000 " becomes "13800000000". Returns null after a
     * toast when the input is empty or UserVerify rejects the format.
     */
    private String getInputValue() {
        String account = user_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast("手机号不能为空", Toast.LENGTH_LONG);
            return null;
        } else if (!userVerify.VerifyAccount(account)) {
            ToastUtils.showToast("手机号格式有误", Toast.LENGTH_LONG);
            return null;
        }
        return account;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Suppresses the exit transition, matching the one suppressed on entry.
        overridePendingTransition(0,0);
    }

    /**
     * Repeats the branch chosen in onClick. Any perType other than 0, 1 or 2 does nothing.
     */
    @Override
    public void permissionGranted(@NonNull String[] permissions) {
        if (perType == 0) {
            userPhone = getInputValue();
            if (userPhone == null) {
                return;
            }
            startLoading(false, false);
            userVerify.SecurityCode("http://203.0.113.10:8088/attorney/app/user/getCurSysTimestamp.app",
                    "http://203.0.113.10:8088/attorney/app/user/member/getMsgCode2.app", userPhone, "attorney", null, "login");
        } else if (perType == 1) {
            QQLogin();
        } else if (perType == 2) {
            weChatLogin();
        }
    }

    @Override
    public void permissionDenied(@NonNull String[] permissions) {
        ToastUtils.showToast("没有权限执行后续操作", Toast.LENGTH_LONG);
    }

    /**
     * Any existing QQ authorization is removed first, so the user must authorize again every time
     * instead of reusing a cached session.
     */
    private void QQLogin() {
        thirdType = "qq";
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                stopLoading();

                throwable.printStackTrace();
                ToastUtils.showToast("授权错误", 100);
            }

            @Override
            public void onComplete(final Platform platform, int action,
                                   HashMap<String, Object> res) {
                // The result is handled inside runOnUiThread because the next steps show a loading
                // view and start a model request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading(false);
                        // Kept for the bind screen in case the server answers with state "3".
                        thirdId = platform.getDb().getUserId();
                        model.ThridLogin(3, "qq", platform.getDb().getUserId(), "user");
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int action) {
                stopLoading();

                ToastUtils.showToast("取消授权", 100);
            }
        });

        qq.SSOSetting(false);
        qq.authorize();

    }

    /**
     * Same flow as QQLogin, but with the WeChat platform and thirdType "wechat".
     */
    private void weChatLogin() {
        thirdType = "wechat";
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                stopLoading();

                throwable.printStackTrace();
                ToastUtils.showToast("授权错误", 100);
            }

            @Override
            public void onComplete(final Platform platform, int action,
                                   HashMap<String, Object> res) {

                // The result is handled inside runOnUiThread, as in QQLogin, before touching the
                // UI or the model.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startLoading(false);
                        thirdId = platform.getDb().getUserId();
                        model.ThridLogin(3, "wechat", platform.getDb().getUserId(), "user");
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int action) {
                stopLoading();

                ToastUtils.showToast("取消授权", 100);
            }
        });

        wechat.SSOSetting(false);
        wechat.authorize();

    }

    @Override
    public void backData(String data, int code) {
        switch (code) {
            case 3:
                stopLoading();

                RegisterEntity entity = GsonUtil.BeanFormToJson(data, RegisterEntity.class);
                // State "1" means logged in. State "3" means the third-party id has no linked
                // account. Any other state shows the server's message.
                if (entity.getResultState().equals("1")) {
                    WriteUserInfo(entity.getData());
                    // Chat login uses the account for both arguments, so initData can later
                    // rebuild the same call from the stored "account".
                    HuanXin.Loagin(entity.getData().getAccount(),entity.getData().getAccount());   //环信登录

                    mystartActivity(MainActivity.class);
                    finish();
                } else if (entity.getResultState().equals("3")) { //第三方直接登录 失败
                    Bundle bundle = new Bundle();
                    bundle.putString("thirdType", thirdType);
                    bundle.putString("thirdId", thirdId);
                    bundle.putString("type", "login");
                    // The login activity is not finished here, so pressing Back on the bind screen
                    // returns to it.
                    mystartActivity(BindThreeServiceActivity.class, bundle);
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 4://支付宝授权
                stopLoading();
                ShouQuanChanshuENtity authEntity = GsonUtil.BeanFormToJson(data, ShouQuanChanshuENtity.class);
                if (authEntity.getResultState().equals("1")) {
                    // The server-built auth string is handed to the Alipay SDK, and the result
                    // comes back through mHandler.
                    AliLogin(authEntity.getData().getAuthInfo());
                } else {
                    ToastUtils.showToast(authEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Empty or null fields are stored as "", so later getParam calls always read strings. Writing
     * "token" and "account" here is what lets initData auto-login on the next start.
     */
    private void WriteUserInfo(RegisterEntity.DataBean entity) {
        if (entity == null) {
            return;
        }
        SharedUtils.setParam("vipName", TextUtils.isEmpty(entity.getVipName()) ? "" : entity.getVipName());
        SharedUtils.setParam("headImg", TextUtils.isEmpty(entity.getHeadImg()) ? "" : entity.getHeadImg());
        SharedUtils.setParam("nickname", TextUtils.isEmpty(entity.getNickname()) ? "" : entity.getNickname());
        SharedUtils.setParam("id", TextUtils.isEmpty(entity.getId()) ? "" : entity.getId());
        SharedUtils.setParam("token", TextUtils.isEmpty(entity.getToken()) ? "" : entity.getToken());
        SharedUtils.setParam("account", TextUtils.isEmpty(entity.getAccount()) ? "" : entity.getAccount());
        SharedUtils.setParam("tempPhone", TextUtils.isEmpty(entity.getAccount()) ? "" : entity.getAccount());
        SharedUtils.setParam("officeUserId", TextUtils.isEmpty(entity.getOfficeUserId()) ? "" : entity.getOfficeUserId());
        SharedUtils.setParam("officeId", TextUtils.isEmpty(entity.getOfficeId()) ? "" : entity.getOfficeId());
        // The key "currentLocation" stores the office user type, not a location.
        SharedUtils.setParam("currentLocation", TextUtils.isEmpty(entity.getOfficeUserType()) ? "" : entity.getOfficeUserType());

        if (entity.getListMap() != null) {
            for (int i = 0; i < entity.getListMap().size(); i++) {
                // Entries of type "home" fill the home_ keys and entries of any other type fill
                // the gongsi_ keys. With two entries of the same kind, the later one overwrites
                // the earlier.
                if (entity.getListMap().get(i).getType().equals("home")) {
                    SharedUtils.setParam("home_addresId", TextUtils.isEmpty(entity.getListMap().get(i).getId()) ? "" : entity.getListMap().get(i).getId());
                    SharedUtils.setParam("home_addres", TextUtils.isEmpty(entity.getListMap().get(i).getAddress()) ? "" : entity.getListMap().get(i).getAddress());
                    SharedUtils.setParam("home_officeUserId", TextUtils.isEmpty(entity.getListMap().get(i).getUpAttorney()) ? "" : entity.getListMap().get(i).getUpAttorney());
                    SharedUtils.setParam("home_officeId", TextUtils.isEmpty(entity.getListMap().get(i).getOfficeId()) ? "" : entity.getListMap().get(i).getOfficeId());

                    SharedUtils.setParam("home_lat", TextUtils.isEmpty(entity.getListMap().get(i).getLat()) ? "" : entity.getListMap().get(i).getLat());
                    SharedUtils.setParam("home_lon", TextUtils.isEmpty(entity.getListMap().get(i).getLon()) ? "" : entity.getListMap().get(i).getLon());
                    SharedUtils.setParam("home_polis", TextUtils.isEmpty(entity.getListMap().get(i).getPolis()) ? "" : entity.getListMap().get(i).getPolis());
                    SharedUtils.setParam("home_city", TextUtils.isEmpty(entity.getListMap().get(i).getCity()) ? "" : entity.getListMap().get(i).getCity());

                } else {
                    SharedUtils.setParam("gongsi_addresId", TextUtils.isEmpty(entity.getListMap().get(i).getId()) ? "" : entity.getListMap().get(i).getId());
                    SharedUtils.setParam("gongsi_addres", TextUtils.isEmpty(entity.getListMap().get(i).getAddress()) ? "" : entity.getListMap().get(i).getAddress());
                    SharedUtils.setParam("gongsi_officeUserId", TextUtils.isEmpty(entity.getListMap().get(i).getUpAttorney()) ? "" : entity.getListMap().get(i).getUpAttorney());
                    SharedUtils.setParam("gongsi_officeId", TextUtils.isEmpty(entity.getListMap().get(i).getOfficeId()) ? "" : entity.getListMap().get(i).getOfficeId());

                    SharedUtils.setParam("gongsi_lat", TextUtils.isEmpty(entity.getListMap().get(i).getLat()) ? "" : entity.getListMap().get(i).getLat());
                    SharedUtils.setParam("gongsi_lon", TextUtils.isEmpty(entity.getListMap().get(i).getLon()) ? "" : entity.getListMap().get(i).getLon());
                    SharedUtils.setParam("gongsi_polis", TextUtils.isEmpty(entity.getListMap().get(i).getPolis()) ? "" : entity.getListMap().get(i).getPolis());
                    SharedUtils.setParam("gongsi_city", TextUtils.isEmpty(entity.getListMap().get(i).getCity()) ? "" : entity.getListMap().get(i).getCity());
                }
            }
        }
        // Sets the push alias to the user id, with 1 as the request sequence number.
        JPushInterface.setAlias(getApplicationContext(), 1, entity.getId());//推送jpush 设置别名

    }

    /**
     * Blanks the profile and address keys written by WriteUserInfo. Because "token" becomes empty,
     * the next initData will not auto-login.
     */
    public static void CleanLoginData() {
        SharedUtils.setParam("vipName", "");
        SharedUtils.setParam("headImg", "");
        SharedUtils.setParam("nickname", "");
        SharedUtils.setParam("id", "");
        SharedUtils.setParam("token", "");
        SharedUtils.setParam("account", "");
        SharedUtils.setParam("tempPhone", "");
        SharedUtils.setParam("officeUserId", "");
        SharedUtils.setParam("officeId", "");
        SharedUtils.setParam("home_addresId", "");
        SharedUtils.setParam("home_addres", "");
        SharedUtils.setParam("gongsi_addresId", "");
        SharedUtils.setParam("gongsi_addres", "");
        SharedUtils.setParam("gongsi_officeUserId", "");
        SharedUtils.setParam("gongsi_officeId", "");
        SharedUtils.setParam("home_officeUserId", "");
        SharedUtils.setParam("home_officeId", "");

        SharedUtils.setParam("gongsi_lat", "");
        SharedUtils.setParam("gongsi_lon", "");
        SharedUtils.setParam("home_lat", "");
        SharedUtils.setParam("home_lon", "");
        SharedUtils.setParam("home_polis", "");
        SharedUtils.setParam("gongsi_polis", "");
        SharedUtils.setParam("home_city", "");
        SharedUtils.setParam("gongsi_city", "");
    }

    /**
     * Called for any request code when the model reports an I/O failure.
     */
    @Override
    public void backFail(IOException e, int code) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity. AliLogin's worker
     * thread uses it to get results back to the UI.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, String> result = (Map<String, String>) msg.obj;

                // On "9000", the result is split on '&' and the value of the fourth pair is used
                // as the id. For "a=1&b=2&c=3&user_id=42", split[3] is "user_id=42", so thirdId
                // becomes "42".
                if (TextUtils.equals(result.get("resultStatus"), "9000")) { //  执行授权成功操作
                    String[] split = result.get("result").split("&");
                    String[] user_id = split[3].split("=");
                    thirdId = user_id[1];
                    startLoading(false);
                    model.ThridLogin(3, "alipay", thirdId, "user");

                } else if (TextUtils.equals(result.get("resultStatus"), "4000")) {
                    ToastUtils.showToast("请安装支付宝客户端", 100);
                } else {
                    ToastUtils.showToast(result.get("memo"), 100);
                }
            }
        }

    };

    /**
     * authV2 blocks until the Alipay flow finishes, so it runs on a new thread. The result map is
     * posted as message 1 to mHandler.
     */
    private void AliLogin(final String authInfo) {
        thirdType = "alipay";
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 支付宝授权
                AuthTask authTask = new AuthTask(LoginActivity.this);
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is hidden when HideInputUtil says the touch fell
        // outside the focused input. The event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(),this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A non-empty "exit_app" flag is cleared first, so it affects only one Back press. The
        // exit then runs after a 100 ms delay.
        String exit_app = (String) SharedUtils.getParam("exit_app", "");
        if(!TextUtils.isEmpty(exit_app)){
            SharedUtils.setParam("exit_app","");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DoubleClickExitApp.ExitApp(LoginActivity.this);
                    LoginActivity.this.finish();
                }
            },100);
        }else {
            finish();
        }

    }

    @Override
    public void SecurityCodeSuccess(Object result) {
        stopLoading();
        UserVerifyEntity entity = GsonUtil.BeanFormToJson((String) result, UserVerifyEntity.class);
        if (entity.getResultState().equals("1")) {//验证码发送成功
            Bundle bundle = new Bundle();
            bundle.putString("userPhone", userPhone);
            SharedUtils.setParam("tempPhone", userPhone);
            mystartActivity(RegisterActivity.class, bundle);
            ToastUtils.showToast("验证码已经发送", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(entity.getData().getCode(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void SecurityCodeFail(Object result) {
        stopLoading();
        if (result instanceof String) {
            UserVerifyEntity entity = GsonUtil.BeanFormToJson((String) result, UserVerifyEntity.class);
            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        }
    }
}
