/*
 * Shows which of three third-party accounts (Alipay, WeChat, QQ) are linked to the logged-in phone
 * account, and lets the user link any that are not. On start it asks the model for the binding
 * status. Each answer comes back through backData, keyed by request code, and sets the three
 * status flags, labels and arrow icons. Tapping an unlinked row starts that provider's
 * authorization: WeChat and QQ go through ShareSDK, while Alipay first fetches an auth string from
 * the server and then runs AuthTask on a worker thread whose result returns via mHandler. Each
 * path ends in model.bindLogin with code 10, and a successful bind triggers a fresh status
 * request.
 */
package com.telvefen.lawyerclient.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.login.enter.RegisterEntity;
import com.telvefen.lawyerclient.activity.login.enter.ShouQuanChanshuENtity;
import com.telvefen.lawyerclient.activity.my.entity.BindStatusEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ThreeBindActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    /**
     * Source of every server call here; its replies reach backData and backFail because
     * addListener registers this activity as the model's listener.
     */
    private MyModel model;
    private RelativeLayout re_zhifubao;
    private RelativeLayout re_weixin;
    private RelativeLayout re_qq;
    private BaseTitleBar title_bar;
    /**
     * qqstatus, wechatstatus and alistatus are true when the server reports that provider as "0"
     * (not yet bound); onClick starts authorization only while the matching flag is true, and they
     * stay false until the first status reply arrives.
     */
    private boolean qqstatus;
    private boolean wechatstatus;
    private boolean alistatus;
    private ImageView img_tag1;
    private ImageView img_tag2;
    private ImageView img_tag3;
    private TextView tv_ali;
    private TextView tv_wechat;
    private TextView tv_qq;
    /**
     * Account read from shared preferences in initView; it is sent as the "phone" field of every
     * bind request, and is an empty string when no account was saved.
     */
    private String phone;
    /**
     * Provider-side user id from the most recent successful authorization, filled in just before
     * bindLogin is called.
     */
    private String thirdId;
    /**
     * Set to "qq", "wechat" or "alipay" at the start of each login method, so the bind request
     * names the provider that was started last.
     */
    private String thirdType;
    /**
     * Built during activity construction on the main thread, so handleMessage runs there; it
     * carries the Alipay result map from the worker thread in AliLogin back to where the UI and
     * model may be used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                String resultStatus = map.get("resultStatus");
                // "9000" takes the bind path, "4000" shows a toast asking the user to install the
                // Alipay client, and any other status shows the SDK's memo text.
                if ("9000".equals(resultStatus)) {
                    String result = map.get("result");
                    // thirdId is the value of the fourth &-separated pair: for
                    // "a=1&b=2&c=3&d=XYZ&e=5", split[3] is "d=XYZ" and split1[1] is "XYZ". The
                    // position is fixed, so this depends on the pairs arriving in that order.
                    String[] split = result.split("&");
                    String[] split1 = split[3].split("=");
                    thirdId = split1[1];

                    HashMap<String, String> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("thirdType", thirdType);
                    params.put("thirdId", thirdId);
                    params.put("userType", "member");
                    // Same bind request as the QQ and WeChat paths; request code 10 routes the
                    // reply to the bind-result branch of backData.
                    startLoading(false);
                    model.bindLogin(10, params);
                } else if ("4000".equals(resultStatus)) {
                    ToastUtils.showToast("请安装支付宝客户端", 100);
                } else {
                    ToastUtils.showToast(map.get("memo"), 100);
                }
            }

        }
    };

    @Override
    public void initView() {
        super.initView();
        img_tag1 = (ImageView) findViewById(R.id.img_tag1);
        img_tag2 = (ImageView) findViewById(R.id.img_tag2);
        img_tag3 = (ImageView) findViewById(R.id.img_tag3);
        // Created here so that addListener can register on it and initData can issue the first
        // status request.
        model = new MyModel(this);
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        tv_ali = (TextView) findViewById(R.id.tv_ali);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        phone = (String) SharedUtils.getParam("account", "");
        title_bar.setTitle("三方绑定");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        re_zhifubao = (RelativeLayout) findViewById(R.id.re_zhifubao);
        re_weixin = (RelativeLayout) findViewById(R.id.re_weixin);
        re_qq = (RelativeLayout) findViewById(R.id.re_qq);
    }

    @Override
    public void initData() {
        super.initData();
        // Request code 1 is the first status load; backData case 1 fills in the rows and stops
        // this loading indicator.
        startLoading(false);
        model.BindStatus(1);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_three_bind;
    }


    @Override
    public void addListener() {
        super.addListener();
        // Routes every model response to backData and every failure to backFail.
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        re_zhifubao.setOnClickListener(this);
        re_weixin.setOnClickListener(this);
        re_qq.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.re_zhifubao:
                // A row acts only while its provider is unbound; otherwise the tap just shows an
                // "already bound" toast. For Alipay this first requests the auth string with code
                // 2, and the actual authorization starts in backData.
                if (alistatus) {
                    startLoading(false);
                    model.ShouQuan(2);
                } else {
                    ToastUtils.showToast("当前账号已经绑定", Toast.LENGTH_LONG);
                }
                break;
            case R.id.re_weixin:
                if (wechatstatus) {
                    weChatLogin();
                } else {
                    ToastUtils.showToast("当前账号已经绑定", Toast.LENGTH_LONG);
                }

                break;
            case R.id.re_qq:
                if (qqstatus) {
                    QQLogin();
                } else {
                    ToastUtils.showToast("当前账号已经绑定", Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Clears any stored QQ authorization so that authorize() asks again, then on completion reads
     * the user id from the platform's stored data and sends a bind request with code 10.
     * onComplete posts its work with runOnUiThread because that work touches the loading view, the
     * shared fields and the model.
     */
    private void QQLogin() {
        thirdType = "qq";
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        if (plat.isAuthValid()) {
            // Dropping the cached account forces a fresh authorization instead of reusing the
            // earlier token.
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                stopLoading();
                throwable.printStackTrace();
                ToastUtils.showToast("授权错误", 100);
            }

            @Override
            public void onComplete(final Platform plat, int action,
                                   HashMap<String, Object> res) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thirdId = plat.getDb().getUserId();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("phone", phone);
                        params.put("thirdType", thirdType);
                        params.put("thirdId", thirdId);
                        params.put("userType", "member");
                        startLoading(false);
                        model.bindLogin(10, params);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                stopLoading();
                ToastUtils.showToast("取消授权", 100);
            }
        });
        plat.SSOSetting(false);
        plat.authorize();
    }

    /**
     * Same flow as QQLogin, run against the WeChat platform with thirdType "wechat".
     */
    private void weChatLogin() {
        thirdType = "wechat";
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                stopLoading();
                throwable.printStackTrace();
                ToastUtils.showToast("授权错误", 100);
            }

            @Override
            public void onComplete(final Platform plat, int action,
                                   HashMap<String, Object> res) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thirdId = plat.getDb().getUserId();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("phone", phone);
                        params.put("thirdType", thirdType);
                        params.put("thirdId", thirdId);
                        params.put("userType", "member");
                        startLoading(false);
                        model.bindLogin(10, params);
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int action) {
                stopLoading();
                ToastUtils.showToast("取消授权", 100);
            }
        });
        plat.SSOSetting(false);
        plat.authorize();
    }


    @Override
    public void backData(String beandata, int requestCode) {
        switch (requestCode) {
            case 1:
                stopLoading();
                BindStatusEntity entity = GsonUtil.BeanFormToJson(beandata, BindStatusEntity.class);
                // For each provider, "0" means unbound: the flag becomes true, the label shows 未绑定
                // in dark text and the arrow icon is shown. Any other value means bound: the flag
                // becomes false, the label turns grey and the icon is hidden. For example, qq "0"
                // with alipay "1" leaves the QQ row tappable, while the Alipay row only toasts.
                if (entity.getResultState().equals("1")) {
                    if (entity.getData().getQq().equals("0")) {
                        qqstatus = true;
                        tv_qq.setText("未绑定");
                        tv_qq.setTextColor(Color.parseColor("#353434"));
                        img_tag3.setVisibility(View.VISIBLE);
                    } else {
                        qqstatus = false;
                        tv_qq.setText("已绑定");
                        tv_qq.setTextColor(Color.parseColor("#ff999999"));
                        img_tag3.setVisibility(View.GONE);
                    }
                    if (entity.getData().getAlipay().equals("0")) {
                        alistatus = true;
                        tv_ali.setText("未绑定");
                        img_tag1.setVisibility(View.VISIBLE);
                        tv_ali.setTextColor(Color.parseColor("#353434"));
                    } else {
                        alistatus = false;
                        tv_ali.setText("已绑定");
                        img_tag1.setVisibility(View.GONE);
                        tv_ali.setTextColor(Color.parseColor("#ff999999"));
                    }
                    if (entity.getData().getWechat().equals("0")) {
                        wechatstatus = true;
                        tv_wechat.setText("未绑定");
                        img_tag2.setVisibility(View.VISIBLE);
                        tv_wechat.setTextColor(Color.parseColor("#353434"));
                    } else {
                        wechatstatus = false;
                        tv_wechat.setText("已绑定");
                        img_tag2.setVisibility(View.GONE);
                        tv_wechat.setTextColor(Color.parseColor("#ff999999"));
                    }
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                ShouQuanChanshuENtity e = GsonUtil.BeanFormToJson(beandata, ShouQuanChanshuENtity.class);
                // The server-issued auth string is handed to AliLogin, which passes it to the
                // Alipay SDK.
                if (e.getResultState().equals("1")) {
                    AliLogin(e.getData().getAuthInfo());
                } else {
                    ToastUtils.showToast(e.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Same refresh as case 1; this request is issued from onActivityResult.
            case 4:
                stopLoading();
                BindStatusEntity entity1 = GsonUtil.BeanFormToJson(beandata, BindStatusEntity.class);
                if (entity1.getResultState().equals("1")) {
                    if (entity1.getData().getQq().equals("0")) {
                        qqstatus = true;
                        tv_qq.setText("未绑定");
                        tv_qq.setTextColor(Color.parseColor("#353434"));
                        img_tag3.setVisibility(View.VISIBLE);
                    } else {
                        qqstatus = false;
                        tv_qq.setText("已绑定");
                        tv_qq.setTextColor(Color.parseColor("#ff999999"));
                        img_tag3.setVisibility(View.GONE);
                    }
                    if (entity1.getData().getAlipay().equals("0")) {
                        alistatus = true;
                        tv_ali.setText("未绑定");
                        tv_ali.setTextColor(Color.parseColor("#353434"));
                        img_tag1.setVisibility(View.VISIBLE);
                    } else {
                        alistatus = false;
                        tv_ali.setText("已绑定");
                        tv_ali.setTextColor(Color.parseColor("#ff999999"));
                        img_tag1.setVisibility(View.GONE);
                    }
                    if (entity1.getData().getWechat().equals("0")) {
                        wechatstatus = true;
                        tv_wechat.setText("未绑定");
                        tv_wechat.setTextColor(Color.parseColor("#353434"));
                        img_tag2.setVisibility(View.VISIBLE);
                    } else {
                        wechatstatus = false;
                        tv_wechat.setText("已绑定");
                        tv_wechat.setTextColor(Color.parseColor("#ff999999"));
                        img_tag2.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToast(entity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 10:
                stopLoading();
                RegisterEntity entity2 = GsonUtil.BeanFormToJson(beandata, RegisterEntity.class);
                if (entity2.getResultState().equals("1")) {
                    // After a successful bind the status is fetched again with code 1, so the
                    // newly bound row shows as bound and its flag blocks a second bind.
                    model.BindStatus(1);
                    ToastUtils.showToast("绑定成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }


    @Override
    public void backFail(IOException e, int requestCode) {
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    /**
     * authV2 returns only once authorization ends, so it runs on a new thread. The result map is
     * wrapped in a message with what = 1 and sent to mHandler, which continues on the main thread.
     * thirdType is set first so that the bind request sent later names alipay.
     */
    private void AliLogin(final String parment) {
        thirdType = "alipay";
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(ThreeBindActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(parment, true);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A status reload, with code 4, happens only when both the request code and the result
        // code are 122.
        if (requestCode == 122 && resultCode == 122) {
            model.BindStatus(4);
        }
    }

}
