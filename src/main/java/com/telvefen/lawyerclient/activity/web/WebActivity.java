/*
 * Shows a text or web page in a WebView, chosen by the "pageType" Intent extra, and on a
 * purchasable service page also runs a pay-then-fill-in flow. Protocol-style pages fetch their
 * HTML through MyModel.getSysParment, while the other pages render the "content" extra. Either
 * way, initWebView loads a URL directly or wraps an HTML fragment in a page. Every MyModel reply
 * arrives in backData, keyed by the int passed with the request (2 save info, 3 page text, 5
 * Alipay order, 8 WeChat order). A successful payment records the VIP log id and opens ShowInfo's
 * dialog, whose address rows round-trip through LocationActivity via onActivityResult before
 * getDialogInputValue checks and submits everything. After each page finishes loading, injected
 * JavaScript reports image sources to a bridge, so tapping an image opens a viewer at that
 * picture.
 */
package com.telvefen.lawyerclient.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.my.entity.AlipayEntity;
import com.telvefen.lawyerclient.activity.my.entity.HuiYuanKaEntity;
import com.telvefen.lawyerclient.activity.my.entity.SysParmentEntity;
import com.telvefen.lawyerclient.activity.my.entity.WechatEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.payment.alipay.Alipay;
import com.telvefen.lawyerclient.payment.weixin.WXPay;
import com.quadevan.libary.view.ReViewImg;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 加载富文本
 *
 */
public class WebActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private BaseTitleBar title_bar;
    private WebView web_view;
    private MyModel model;
    /**
     * Decides the title, the buy button's visibility and where the page text comes from; it is
     * read once in initView and compared with fixed Chinese labels.
     */
    private String pageType;
    private TextView submit;
    /**
     * Read only for the "服务内容" page, where "1" shows the buy button and any other value hides it.
     */
    private String isbuy;
    private String vipPayId;
    private QyDialog mdialog;
    /**
     * Pay channel chosen in the pay dialog; it is reset to "alipay" each time the dialog opens and
     * decides whether Pay is sent with reply type 5 or 8.
     */
    private String payType = "alipay";
    private String vipPrice;
    /**
     * The j_* fields go with the "home" address picker (tagType 1) and the g_* fields with the
     * "company" picker; ids and coordinates come from the Intent, and picker results replace the
     * coordinates.
     */
    private String j_id;
    private String g_id;
    private String j_dizhi;
    private String g_dizhi;
    private String j_city;
    private String g_city;
    private String j_lat;
    private String j_lon;
    private String g_lat;
    private String g_lon;
    /**
     * Prefilled into the info dialog's et_name and et_number fields, where the user may edit them
     * before submitting.
     */
    private String z_name;
    private String s_number;
    /**
     * JSON list parsed into HuiYuanKaEntity.Child items; each item's field text becomes the label
     * of one extra input row in the info dialog.
     */
    private String writeField;
    /**
     * Created by ShowInfo; onActivityResult and backData case 2 write to or close it, so they rely
     * on ShowInfo having run first.
     */
    private QyDialog infoDialog;
    private static int tagType = 1;  // 1 表示家庭住址，2 表示公司地址
    /**
     * Hold the "address" extra returned by the picker, sent as homeAddress and companyAddress;
     * this is separate from the "building" text shown in the dialog rows.
     */
    private String homeCity;
    private String companyCity;
    /**
     * VIP log id from the last successful pay-order reply, sent as vipLogId with the info form.
     */
    private String vipLoagid;
    private String title;
    private String content;
    /**
     * Image URLs reported by the injected script, in page order; openImage looks up a tapped URL
     * here, and the viewer pages through the whole list.
     */
    private List<String> imgList = new ArrayList<>();

    //身份证正则表达式
    private String SENGFENGZHEG = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";


    /**
     * Reads all Intent extras into fields, then sets up the title bar and buy button per pageType;
     * pageType must be present because equals is called on it directly, and the same holds for
     * isbuy on the "服务内容" page.
     */
    @Override
    public void initView() {
        super.initView();
        model = new MyModel(this);
        isbuy = getIntent().getStringExtra("isbuy");
        j_id = getIntent().getStringExtra("j_id");
        g_id = getIntent().getStringExtra("g_id");
        j_dizhi = getIntent().getStringExtra("j_dizhi");
        g_dizhi = getIntent().getStringExtra("g_dizhi");
        j_city = getIntent().getStringExtra("j_city");
        g_city = getIntent().getStringExtra("g_city");
        j_lat = getIntent().getStringExtra("j_lat");
        j_lon = getIntent().getStringExtra("j_lon");
        g_lat = getIntent().getStringExtra("g_lat");
        g_lon = getIntent().getStringExtra("g_lon");
        z_name = getIntent().getStringExtra("z_name");
        s_number = getIntent().getStringExtra("s_number");
        writeField = getIntent().getStringExtra("writeField");
        pageType = getIntent().getExtras().getString("pageType");
        vipPayId = getIntent().getStringExtra("vipPayId");
        vipPrice = getIntent().getStringExtra("vipPrice");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        title_bar = findViewById(R.id.title_bar);
        submit = findViewById(R.id.submit);
        // The four protocol pages and "律保保入住协议" show a spinner and fetch text by key with reply
        // type 3; "律保保入住协议" asks for the same "userProtocol" key as "用户协议". The other pages show
        // the content extra through initData. A pageType that matches no branch keeps the layout's
        // default title and button.
        if (pageType.equals("服务条款")) {
            title_bar.setTitle("服务条款");
            submit.setVisibility(View.GONE);
            startLoading(false);
            model.getSysParment(3, "serviceProtocol", "serviceProtocol");
        } else if (pageType.equals("软件信息")) {
            title_bar.setTitle("软件信息");
            submit.setVisibility(View.GONE);
            startLoading(false);
            model.getSysParment(3, "softInfo", "softInfo");
        } else if (pageType.equals("用户协议")) {
            title_bar.setTitle("用户协议");
            submit.setVisibility(View.GONE);
            startLoading(false);
            model.getSysParment(3, "userProtocol", "userProtocol");
        } else if (pageType.equals("隐私协议")) {
            title_bar.setTitle("隐私协议");
            submit.setVisibility(View.GONE);
            startLoading(false);
            model.getSysParment(3, "userPrivacy", "userPrivacy");
        } else if (pageType.equals("律保保入住协议")) {
            title_bar.setTitle("律保保入住协议");
            startLoading(false);
            model.getSysParment(3, "userProtocol", "userProtocol");
            submit.setVisibility(View.GONE);
        } else if (pageType.equals("服务内容")) {
            title_bar.setTitle("服务内容");
            if (isbuy.equals("1")) {
                submit.setVisibility(View.VISIBLE);
            } else {
                submit.setVisibility(View.GONE);
            }
        } else if (pageType.equals("查看服务内容")) {
            title_bar.setTitle("服务内容");
            submit.setVisibility(View.GONE);
        }else  if (pageType.equals("图文详情")) {
            if(TextUtils.isEmpty(title)){
                title_bar.setTitle("图文详情");
            }else {
                title_bar.setTitle(title);
            }
            submit.setVisibility(View.GONE);
        }else  if (pageType.equals("公告消息")) {
            if(TextUtils.isEmpty(title)){
                title_bar.setTitle("公告消息");
            }else {
                title_bar.setTitle(title);
            }
            submit.setVisibility(View.GONE);
        }

        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        // Looked up here because addListener and initWebView both use web_view.
        web_view = findViewById(R.id.web_view);
    }


    /**
     * Routes model replies to backData and the back arrow and buy button to onClick, then attaches
     * the WebView client.
     */
    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        submit.setOnClickListener(this);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs again after every page load so the script sees the finished page's img
                // elements and binds their click handlers.
                addImageListner();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // When no content extra was passed nothing loads here, and server-fetched pages arrive
        // later through backData case 3.
        if (!TextUtils.isEmpty(content)) {
            initWebView(content);
        }
    }

    /**
     * Handles the title-bar back arrow and the buy button; the buy button opens a bottom pay
     * dialog that has its own click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.submit:
                mdialog = new QyDialog(this, R.layout.pay_type_dialog);
                mdialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                RadioGroup pay_type = (RadioGroup) mdialog.getView(R.id.pay_type);
                pay_type.check(R.id.zhifubao);
                // Resets the choice to match the radio checked above, since the field may still
                // hold "wechat" from an earlier opening.
                payType = "alipay";
                pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.zhifubao:
                                payType = "alipay";
                                break;
                            case R.id.weixin:
                                payType = "wechat";
                                break;
                        }
                    }
                });
                // Shows the price extra with a yuan sign, so a vipPrice of "99" shows "¥99".
                mdialog.setText("¥" + vipPrice, R.id.tv_jine);
                mdialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.submit://购买
                                mdialog.CloseDialog();
                                // The pay request's type (5 or 8) decides which backData branch
                                // parses the order reply.
                                startLoading(false);
                                if (payType.equals("alipay")) {
                                    model.Pay(5, vipPayId, "alipay");
                                } else if (payType.equals("wechat")) {
                                    model.Pay(8, vipPayId, "wechat");
                                }
                                break;
                            case R.id.close:
                                mdialog.CloseDialog();
                                break;
                        }
                    }
                }, R.id.submit, R.id.close);
                break;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String text) {
        //设置webview滚动条
        web_view.setScrollContainer(false);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setVerticalScrollBarEnabled(false);
        //设置滚动条风格
        web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = web_view.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // Registers the bridge under "imagelistner", the name the script in addImageListner calls
        // as window.imagelistner.
        web_view.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        //设置webview手机端自适应方式的两个属性
        webSettings.setUseWideViewPort(true);
        // Together with the viewport meta tag from getHtmlData, makes the page lay out at device
        // width rather than on a desktop-wide canvas.
        webSettings.setLoadWithOverviewMode(true);

        // 设置适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // 加载需要显示的网页
        if (text.indexOf("http://") == 0 || text.indexOf("https://") == 0) {
            web_view.loadUrl(text);
        } else {
            // Uses an empty base URL and history URL, and decodes the wrapped fragment as UTF-8
            // HTML.
            web_view.loadDataWithBaseURL("", getHtmlData(text), "text/html", "UTF-8", "");
        }
    }

    /**
     * Wraps a body fragment in a full page whose viewport is the device width with zoom off and
     * whose images are capped at 100% width, so wide pictures shrink to fit the screen.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return head + "<body style=\"margin: 0; padding: 15\">" + bodyHTML + "</body></html>";
    }


    @Override
    public int findViewByLayout() {
        return R.layout.activity_web;
    }


    /**
     * Receives the result of the address picker started from the info dialog with request code
     * 180; only a 180/180 pair with non-null data is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 180 && resultCode == 180) {
            // tagType was set by the row the user tapped, so it decides whether the "building"
            // text fills the home or the company row and which lat/lng pair is replaced.
            if (tagType == 1) {
                homeCity = data.getStringExtra("address");
                infoDialog.setText(data.getStringExtra("building"), R.id.tv_jiating_dizhi);
                j_lat = data.getStringExtra("lat");
                j_lon = data.getStringExtra("lng");
            } else {
                companyCity = data.getStringExtra("address");
                infoDialog.setText(data.getStringExtra("building"), R.id.tv_gongsi_dizhi);
                g_lat = data.getStringExtra("lat");
                g_lon = data.getStringExtra("lng");
            }
        }
    }


    /**
     * Parses each reply by its request type; a resultState of "1" means success, and any other
     * value shows the server's msg. Every branch stops the spinner first.
     */
    @Override
    public void backData(String backDataStr, int type) {
        switch (type) {
            case 1:
                stopLoading();
                AlipayEntity alipayEntity = GsonUtil.BeanFormToJson(backDataStr, AlipayEntity.class);
                if (alipayEntity.getResultState().equals("1")) {
                    ToastUtils.showToast("支付成功", Toast.LENGTH_LONG);
                    // Stores the log id before ShowInfo so the later submit can send it as
                    // vipLogId.
                    vipLoagid = alipayEntity.getData().getVipLogId();
                    ShowInfo();
                } else {
                    ToastUtils.showToast(alipayEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                Entity entity = GsonUtil.BeanFormToJson(backDataStr, Entity.class);
                if (entity.getResultState().equals("1")) {
                    ToastUtils.showToast("提交成功", Toast.LENGTH_LONG);
                    infoDialog.CloseDialog();
                    // Closes the dialog and the activity only after the server accepts the data,
                    // which ends the pay-and-fill flow.
                    finish();
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                stopLoading();
                SysParmentEntity sysParmentEntity = GsonUtil.BeanFormToJson(backDataStr, SysParmentEntity.class);
                if (sysParmentEntity.getResultState().equals("1")) {
                    // The codeValue string goes through initWebView, so it may be either a URL or
                    // an HTML fragment.
                    initWebView(sysParmentEntity.getData().getCodeValue());
                } else {
                    ToastUtils.showToast(sysParmentEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 5:
                stopLoading();
                AlipayEntity entityAlipay = GsonUtil.BeanFormToJson(backDataStr, AlipayEntity.class);
                if (entityAlipay.getResultState().equals("1")) {
                    // Saved before the SDK starts, so the success callback's ShowInfo and the
                    // later submit already have the id.
                    vipLoagid = entityAlipay.getData().getVipLogId();
                    Alipay.getInstance(WebActivity.this).doPay(entityAlipay.getData().getPayParams(), new Alipay.AlipayResultCallBack() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showToast("支付成功", Toast.LENGTH_LONG);
                            ShowInfo();
                        }

                        @Override
                        public void onDealing() {

                        }

                        @Override
                        public void onError(int error_code) {
                            ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.showToast("支付取消", Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    ToastUtils.showToast(entityAlipay.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 8://微信支付
                stopLoading();
                WechatEntity wechatEntity = GsonUtil.BeanFormToJson(backDataStr, WechatEntity.class);
                if (wechatEntity.getResultState().equals("1")) {
                    vipLoagid = wechatEntity.getData().getVipLogId();
                    // The payParams object is turned into a string for WXPay.doPay, while its
                    // appid is passed on its own to obtain the WXPay instance.
                    String wx_payParams = GsonUtil.JsonFormToBean(wechatEntity.getData().getPayParams());
                    WXPay mwxPay = WXPay.getInstance(WebActivity.this, wechatEntity.getData().getPayParams().getAppid());
                    mwxPay.doPay(wx_payParams, new WXPay.WXPayResultCallBack() {
                        @Override
                        public void onSuccess() {//微信支付成功
                            ToastUtils.showToast("支付成功", Toast.LENGTH_LONG);
                            ShowInfo();
                        }

                        @Override
                        public void onError(int errCode) {
                            ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.showToast("取消支付", Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    ToastUtils.showToast(wechatEntity.getMsg(), Toast.LENGTH_LONG);
                }
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // Any network failure, whatever its request type, stops the spinner and shows one generic
        // message.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    //完善信息对话框
    private void ShowInfo() {
        // Builds and shows the info dialog. The address, name and number views are prefilled from
        // Intent extras or left empty, and writeField adds one inflated row per entry. These rows
        // are collected in inputView in the same order, so getDialogInputValue can read them back.
        List<HuiYuanKaEntity.Child> fields = GsonUtil.gsonToList(writeField, HuiYuanKaEntity.Child.class);
        infoDialog = new QyDialog(WebActivity.this, R.layout.wanshan_xinxi_dialog);
        infoDialog.Show(Gravity.BOTTOM, R.style.AnimBottom, 0.8f);
        infoDialog.setText(TextUtils.isEmpty(j_city) ? "" : j_city, R.id.tv_jiating_dizhi);
        infoDialog.setText(TextUtils.isEmpty(g_city) ? "" : g_city, R.id.tv_gongsi_dizhi);
        infoDialog.setText(TextUtils.isEmpty(z_name) ? "" : z_name, R.id.et_name);
        infoDialog.setText(TextUtils.isEmpty(s_number) ? "" : s_number, R.id.et_number);
        LinearLayout ll_dongtai_parent = (LinearLayout) infoDialog.getView(R.id.ll_dongtai_parent);
        final List<View> inputView = new ArrayList<>();
        // A null or empty field list hides the extra-fields container, and inputView then stays
        // empty, so no writeFieldValue is sent.
        if (fields != null && fields.size() > 0) {
            ll_dongtai_parent.setVisibility(View.VISIBLE);
            for (int i = 0; i < fields.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.wabshanxinxi_child_view, ll_dongtai_parent, false);
                TextView dTextView = view.findViewById(R.id.tv_names);
                dTextView.setText(fields.get(i).getField());
                inputView.add(view);
                ll_dongtai_parent.addView(view);
            }
        } else {
            ll_dongtai_parent.setVisibility(View.GONE);
        }
        infoDialog.setCanceMethed(false, false);
        infoDialog.setOnclickLinsener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_jiating_dizhi:  //家庭住址
                        // Records which row opened the picker, so onActivityResult knows where to
                        // put the result.
                        tagType = 1;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "home");
                        bundle1.putString("pageType", "modify");
                        // Passes the existing id and coordinates only when the Intent carried a
                        // home id; otherwise the picker opens with just type and pageType.
                        if (!TextUtils.isEmpty(j_id)) {
                            bundle1.putString("id", j_id);
                            bundle1.putString("lat", j_lat);
                            bundle1.putString("lon", j_lon);
                        }
                        // Request code 180 must match the check in onActivityResult.
                        mystartActivityForResult(LocationActivity.class, bundle1, 180);
                        break;
                    case R.id.tv_gongsi_dizhi: //公司地址
                        tagType = 2;
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("type", "company");
                        bundle2.putString("pageType", "modify");
                        if (!TextUtils.isEmpty(g_id)) {
                            bundle2.putString("id", g_id);
                            bundle2.putString("lat", g_lat);
                            bundle2.putString("lon", g_lon);
                        }
                        mystartActivityForResult(LocationActivity.class, bundle2, 180);
                        break;
                    case R.id.submit:
                        getDialogInputValue(infoDialog, inputView);
                        break;
                }
            }
        }, R.id.submit, R.id.tv_jiating_dizhi, R.id.tv_gongsi_dizhi);
    }

    //提交完成信息
    private void getDialogInputValue(QyDialog mdialog, List<View> inputView) {
        // Reads the dialog views, checks them in a fixed order and stops with a toast at the first
        // failure. The home row, name and ID number must be non-empty, while the company row is
        // optional. The locals j_dizhi and g_dizhi shadow the fields of the same name, which is
        // why the homeAddress fallback below uses this.j_dizhi.
        TextView tv_jiating_dizhi = (TextView) mdialog.getView(R.id.tv_jiating_dizhi);
        TextView tv_gongsi_dizhi = (TextView) mdialog.getView(R.id.tv_gongsi_dizhi);
        EditText etname = (EditText) mdialog.getView(R.id.et_name);
        EditText et_number = (EditText) mdialog.getView(R.id.et_number);
        String j_dizhi = tv_jiating_dizhi.getText().toString().trim();
        String g_dizhi = tv_gongsi_dizhi.getText().toString().trim();
        String name = etname.getText().toString().trim();
        String nunmber = et_number.getText().toString().trim();
        if (TextUtils.isEmpty(j_dizhi)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(nunmber)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        // The pattern needs 18 characters: a nonzero digit and five more digits, a century of 18,
        // 19 or 20–39, two year digits, a month from 01 to 12, a day, three digits and a final
        // digit or X. matches() requires the whole string to fit, so any inner space fails.
        boolean verifyText = VerifyText(SENGFENGZHEG, nunmber);
        if (!verifyText) {
            ToastUtils.showToast("身份证账号不合法", Toast.LENGTH_LONG);
            return;
        }

        String value;
        HashMap<String, String> map = new HashMap<>();
        // Each extra row must be non-empty. Values are packed in row order as
        // [{"field":v1},{"field":v2}] and sent as one string. If a JSONException is caught,
        // writeFieldValue is left out and the submit still goes ahead.
        if (inputView.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < inputView.size(); i++) {
                    TextView inputParment = inputView.get(i).findViewById(R.id.et_parment);
                    value = inputParment.getText().toString().trim();
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("field", value);
                        jsonArray.put(jsonObject);
                    } else {
                        ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
                        return;
                    }
                }
                map.put("writeFieldValue", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The spinner starts only after all checks pass, so an early return never leaves it
        // showing.
        startLoading(false);
        map.put("realName", name);
        map.put("idCard", nunmber);
        // homeCity here carries the home row's displayed text, while homeAddress below carries the
        // picker's "address" extra.
        map.put("homeCity", j_dizhi);
        // The company address is optional: companyCity and companyAddress are sent only when
        // present. homeAddress is always sent: the home picker's result, or else the address that
        // came in with the Intent (j_dizhi).
        if (!TextUtils.isEmpty(g_dizhi)) {
            map.put("companyCity", g_dizhi);
        }
        if (!TextUtils.isEmpty(companyCity)) {
            map.put("companyAddress", companyCity);
        }
        map.put("homeAddress", TextUtils.isEmpty(homeCity) ? this.j_dizhi : homeCity);
        map.put("vipLogId", vipLoagid);
        // Reply type 2 routes the result to backData, which closes the dialog and the screen on
        // success.
        model.saveActiveInfo(2, map);
    }

    /**
     * 功能：获取网页中的所有图片链接
     */
    public static List<String> getImageSrc(String htmlCode) {
        // Collects the src values of img tags whose URL ends in one of the listed image
        // extensions, matched without regard to case.
        List<String> imageSrcList = new ArrayList<String>();
        Pattern p = Pattern
                .compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>",
                        Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(htmlCode);
        String quote = null;
        String src = null;
        while (m.find()) {
            quote = m.group(1);
            // A quoted src keeps its whole value, so src="a b.jpg" gives "a b.jpg"; an unquoted
            // one is cut at the first whitespace, so src=a b.png gives "a".
            src = (quote == null || quote.trim().length() == 0) ? m.group(2).split("\\s+")[0] : m.group(2);
            imageSrcList.add(src);
        }
        return imageSrcList;
    }

    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String src) {
            // Called once per img element on each finished page load, appending to imgList in
            // document order.
            imgList.add(src);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String src) {
            // The position becomes the first index of src in imgList; if src is absent it stays 0,
            // and the viewer opens at the first image. For example, the list [a, b, a] with src a
            // gives 0.
            int position = 0;
            for (String s : imgList) {
                if (s.equals(src)) {
                    position = imgList.indexOf(src);
                }
            }
            final int current = position;
            // Bridge calls arrive off the UI thread, so the viewer is created on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReViewImg(WebActivity.this, imgList).Show(current);
                }
            });
        }

    }

    /**
     * Injects a script through a javascript: URL that passes each img element's src to
     * readImageUrl and sets its onclick to call openImage with that src; it depends on the bridge
     * registered in initWebView.
     */
    private void addImageListner() {
        web_view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {window.imagelistner.readImageUrl(objs[i].src);   objs[i].onclick=function()   {   window.imagelistner.openImage(this.src);    }  }})()");

    }


    //正则表达式，校验数据是否合法
    public boolean VerifyText(String regex, String text) {
        // Compiles the given regex on every call and requires the entire text to match, not just a
        // substring.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

}
