/*
 * Shows the detail of one case. initData asks HomeModel for request code 1 with the intent's "id",
 * and backData parses the JSON reply into AnLiInfoEntity. setViewData then fills the header text
 * views, the lawyer-name list, the WebView body and the share fields. After each page load,
 * injected JavaScript reports every img src to a bridge object, which fills imgList and opens an
 * image viewer on tap. A scroll listener fades the title in over the measured head_view height,
 * and the share dialog offers four share targets (each needs a stored token) or a font dialog
 * whose four steps are saved through SharedUtils.
 */
package com.telvefen.lawyerclient.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AnLiInfoEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.quadevan.libary.view.ReViewImg;
import com.telvefen.lawyerclient.util.ShareUtil;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 案例详情
 */
public class AnLiInfoActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {


    private HomeModel model;
    private String id;
    private RelativeLayout title_bar;
    private TextView title_tv;
    private TextView article_name;
    private TextView tv_time, tv_yuedu, tv_biaoti, tv_type;
    private RelativeLayout re_fengxiang;
    private RelativeLayout re_name_parent;
    private MyRecyclerView recycler;
    private RelativeLayout re_fanhui;
    private NestedScrollView nest;
    /**
     * Height of head_view, set by MeauViewHeight. It stays 0 until the first layout with a
     * positive height, and the scroll listener uses it as the fade distance.
     */
    private int viewHeight;//这个是高
    private WebView web_view;
    private BaseRecyclerViewAdapter<String> adapter;


    /**
     * Matches any run from '<' to the next '>'. setViewData uses it to strip markup from the share
     * text.
     */
    private static final String REGEX_HTML = "<[^>]+>";
    private QyDialog dialog;

    /**
     * The s_ share fields are filled by setViewData. They stay null until the detail reply
     * arrives, so sharing earlier passes nulls to ShareUtil.
     */
    private String s_url;
    private String s_img;
    private String s_title;
    private String s_content;
    private QyDialog zdialog;
    private LinearLayout head_view;


    /**
     * WebView text zoom in percent. The font dialog pairs zoom 80/100/120/150 with slider progress
     * 0/25/50/100 in fontPosition; initView replaces both defaults with the saved values.
     */
    private int fontSize = 100;
    private float fontPosition = 25;
    /**
     * Image sources reported by the page script, in document order. ReViewImg receives this list
     * and openImage looks up positions in it.
     */
    private List<String> imgList = new ArrayList<>();

    @Override
    public int findViewByLayout() {
        return R.layout.activity_an_li_info;
    }

    @Override
    public void initView() {
        super.initView();
        // Case id sent with request code 1 in initData.
        id = getIntent().getStringExtra("id");
        model = new HomeModel(this);
        article_name = (TextView) findViewById(R.id.article_name);
        // Restores the settings written by the slider listener. The default is a Float, so the
        // stored value is read back as a float.
        fontPosition = (float) SharedUtils.getParam("fontPosition", Float.valueOf(25));
        fontSize = (int) SharedUtils.getParam("fontSize", 100);
        // Title size in sp; the default of 18 matches the slider's second step.
        article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) SharedUtils.getParam("titleSize", 18));
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        setStateColor(true);
        setImmerseLayout(title_bar);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_yuedu = (TextView) findViewById(R.id.tv_yuedu);
        tv_biaoti = (TextView) findViewById(R.id.tv_biaoti);
        tv_type = (TextView) findViewById(R.id.tv_type);
        re_name_parent = (RelativeLayout) findViewById(R.id.re_name_parent);
        recycler = (MyRecyclerView) findViewById(R.id.recycler);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // The title text starts fully transparent, and the scroll listener raises its alpha.
        title_tv.setTextColor(Color.argb(0, 0, 0, 0));
        // Starts with an empty list; setViewData replaces the items once the lawyer names are
        // known.
        adapter = new BaseRecyclerViewAdapter<>(this, R.layout.anliinfo_recycler_item, new ArrayList());
        recycler.setAdapter(adapter);
        nest = (NestedScrollView) findViewById(R.id.nest);
        web_view = (WebView) findViewById(R.id.web_view);
        head_view = (LinearLayout) findViewById(R.id.head_view);
        re_fengxiang = (RelativeLayout) findViewById(R.id.re_fengxiang);
        re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);

        // Both dialogs are built once here and reused on every click.
        dialog = new QyDialog(this, R.layout.fengxiang_dialog, R.style.dialog);
        zdialog = new QyDialog(this, R.layout.setings_ziti_dialog, R.style.dialog);
        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<String>() {
            @Override
            public void setItemData(BaseViewHolder holder, String item) {
                // Each item is a ready-made label string bound straight to item_name.
                holder.setText(R.id.item_name, item);
            }
        });
    }

    /**
     * 设置高度
     */
    private void MeauViewHeight() {
        // Measures head_view after layout. The listener is removed only when the height is
        // positive, so a zero measurement is retried on the next layout pass.
        ViewTreeObserver vto = head_view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = head_view.getMeasuredHeight();
                if (viewHeight > 0) {
                    // Removal uses a fresh observer, because the one captured above may no longer
                    // be alive.
                    head_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Request code 1 must match the cases in backData and backFail, which stop this loading
        // indicator.
        startLoading(false, true);
        model.getAnLiInfo(1, id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each resume registers another layout listener until one sees a
        // positive height.
        MeauViewHeight();
    }

    @Override
    public void addListener() {
        super.addListener();
        // The model's replies arrive in backData and backFail through this registration.
        model.setBackDataLisener(this);
        re_fanhui.setOnClickListener(this);
        re_fengxiang.setOnClickListener(this);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The image script runs again after each finished page, so images in the new
                // document get click handlers.
                addImageListner();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });


        nest.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY <= 0) {   //标题文字完全透明
                    title_tv.setTextColor(Color.argb(0, 0, 0, 0));
                } else if (scrollY > 0 && scrollY <= viewHeight) { //滑动距离小于头部高度时，标题文字透明度渐变
                    // Worked example: with viewHeight 200 and scrollY 50, scale is 0.25 and alpha
                    // is 63.75, truncated to 63.
                    float scale = (float) scrollY / viewHeight;
                    float alpha = (255 * scale);
                    title_tv.setTextColor(Color.argb((int) alpha, 0, 0, 0));
                } else {    //滑过头部后标题文字不透明
                    // Also reached while viewHeight is still 0 and scrollY is positive, so the
                    // title shows opaque before measuring and no division by zero occurs.
                    title_tv.setTextColor(Color.argb(255, 0, 0, 0));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_fanhui:
                finish();
                break;
            case R.id.re_fengxiang:
                // The click listener is set again on each open. It covers only the view ids listed
                // after it.
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.quxiao:
                                dialog.CloseDialog();
                                break;

                            case R.id.ll_wechat:
                                dialog.CloseDialog();
                                // Each share target first checks for a saved token. Without one
                                // the user sees a login toast and LoginActivity, and return skips
                                // the share.
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                // An empty image address is passed as null, so the share carries
                                // no picture.
                                ShareUtil.ShareWechat(s_title, s_url, s_content, !TextUtils.isEmpty(s_img)?s_img:null);
                                break;
                            case R.id.ll_pengyou:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareWechatMoments(s_title, s_url, s_content, !TextUtils.isEmpty(s_img)?s_img:null);
                                break;
                            case R.id.ll_qq:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareQQ(s_title, s_url, s_content, !TextUtils.isEmpty(s_img)?s_img:null);
                                break;
                            case R.id.ll_kongjian:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareQZone(s_title, s_url, s_content, !TextUtils.isEmpty(s_img)?s_img:null);
                                break;
                            case R.id.set_ziti:
                                dialog.CloseDialog();
                                // The font dialog opens as the share dialog closes.
                                zdialog.Show(Gravity.BOTTOM);
                                IndicatorSeekBar custom_section_bar = (IndicatorSeekBar) zdialog.getView(R.id.custom_section_bar);

                                custom_section_bar.setIndicatorTextFormat("${TICK_TEXT}");
                                // Puts the slider back at the last saved step, so reopening shows
                                // the current choice.
                                custom_section_bar.setProgress(fontPosition);

                                // Reapplies the current zoom before any slider movement.
                                web_view.getSettings().setTextZoom(fontSize);


                                custom_section_bar.setOnSeekChangeListener(new OnSeekChangeListener() {
                                    @Override
                                    public void onSeeking(SeekParams seekParams) {
                                        // Four thumb positions map to WebView zoom and title size:
                                        // 0 → 80% and 16 sp, 1 → 100% and 18 sp, 2 → 120% and 22
                                        // sp, 3 → 150% and 26 sp. Each applies both and saves
                                        // fontPosition, fontSize and titleSize; any other position
                                        // changes nothing.
                                        if (seekParams.thumbPosition == 0) {
                                            fontPosition = 0;
                                            fontSize = 80;
                                            web_view.getSettings().setTextZoom(80);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                            SharedUtils.setParam("fontPosition", Float.valueOf(0));
                                            SharedUtils.setParam("fontSize", 80);
                                            SharedUtils.setParam("titleSize", 16);

                                        } else if (seekParams.thumbPosition == 1) {
                                            fontPosition = 25;
                                            fontSize = 100;
                                            SharedUtils.setParam("fontPosition", Float.valueOf(25));
                                            SharedUtils.setParam("fontSize", 100);
                                            SharedUtils.setParam("titleSize", 18);
                                            web_view.getSettings().setTextZoom(100);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                        } else if (seekParams.thumbPosition == 2) {
                                            fontPosition = 50;
                                            fontSize = 120;
                                            SharedUtils.setParam("fontPosition", Float.valueOf(50));
                                            SharedUtils.setParam("fontSize", 120);
                                            SharedUtils.setParam("titleSize", 22);
                                            web_view.getSettings().setTextZoom(120);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                                        } else if (seekParams.thumbPosition == 3) {
                                            fontPosition = 100;
                                            fontSize = 150;
                                            SharedUtils.setParam("fontPosition", Float.valueOf(100));
                                            SharedUtils.setParam("fontSize", 150);
                                            SharedUtils.setParam("titleSize", 26);
                                            web_view.getSettings().setTextZoom(150);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                                    }
                                });
                                // Only the cancel view is wired, and it just closes the font
                                // dialog; the chosen size was already saved while seeking.
                                zdialog.setOnclickLinsener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zdialog.CloseDialog();
                                    }
                                }, R.id.quxiao);
                                break;
                        }
                    }
                }, R.id.set_ziti, R.id.quxiao, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);
                break;
        }
    }


    private void initWebView(String detail) {


        WebSettings set = web_view.getSettings();
        web_view.setScrollContainer(false);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web_view.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = web_view.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Applies the saved zoom before the content loads, so the first render already uses it.
        web_view.getSettings().setTextZoom(fontSize);
        // Registered before any load, so the page script can reach it once onPageFinished runs.
        web_view.addJavascriptInterface(new AnLiInfoActivity.JavascriptInterface(this), "imagelistner");

        //设置WebView属性，能够执行Javascript脚本
        set.setJavaScriptEnabled(true);

        //关闭内置缩放控件
        set.setBuiltInZoomControls(false);

        //使用屏幕自适应：
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        // Single-column layout reflows text to the screen width; zoom is disabled, so the viewport
        // meta in getHtmlData fixes the scale.
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        set.setSupportZoom(false);
        if (detail.indexOf("http://") == 0) {
            web_view.loadUrl(detail);

        } else {
            // The wrapped body is loaded as UTF-8 text/html with an empty base URL.
            web_view.loadDataWithBaseURL("", getHtmlData(detail), "text/html", "UTF-8", "");
        }
    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta fixes the width to the device, and the img rule caps images at the
        // body width with their aspect ratio kept.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body style=\"margin: 0; padding: 15\">";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }


    /**
     * Its annotated methods are called from page JavaScript on a WebView thread, not the UI
     * thread.
     */
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            // Appends every reported src, duplicates included, in the order the script visits the
            // img tags.
            imgList.add(url);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String url) {
            // index stays 0 when no entry matches. A match sets it to indexOf, the first
            // occurrence: for [a, b, a], url a gives 0 and url b gives 1.
            int index = 0;
            for (String ul : imgList) {
                if (ul.equals(url)) {
                    index = imgList.indexOf(url);
                }
            }
            final int current = index;
            // The viewer is a UI component, so it is created on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReViewImg(AnLiInfoActivity.this, imgList).Show(current);
                }
            });
        }
    }

    @Override
    public void backData(String json, int requestCode) {
        switch (requestCode) {
            case 1:
                stopLoading();
                AnLiInfoEntity entity = GsonUtil.BeanFormToJson(json, AnLiInfoEntity.class);
                if (entity.getResultState().equals("1")) {
                    setViewData(entity.getData().getMap());

                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // The network-error toast shows for any failed request, but only code 1 stops the loading
        // indicator.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        switch (requestCode) {
            case 1:
                stopLoading();
                break;
        }
    }

    /**
     * Builds the lawyer list and the title text from the two lawyer names. With yi "A" and er
     * empty, the list holds one label with "A" and the title is "A"; with both set, the title is
     * "A\nB"; with both empty, re_name_parent is hidden and the title is "".
     */
    private void setViewData(AnLiInfoEntity.DataBean.MapBean map) {
        String yi = map.getAttorneyOneName();
        String er = map.getAttorneyTwoName();

        List<String> list = new ArrayList<>();
        String ly = null;
        if (TextUtils.isEmpty(yi) && TextUtils.isEmpty(er)) {
            ly = "";
            re_name_parent.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(yi) && TextUtils.isEmpty(er)) {
            ly = yi;
            list.add("律师一：" + yi);
            adapter.setDatas(list);

        } else if (TextUtils.isEmpty(yi) && !TextUtils.isEmpty(er)) {
            ly = er;
            list.add("律师一：" + er);
            adapter.setDatas(list);

        } else if (!TextUtils.isEmpty(yi) && !TextUtils.isEmpty(er)) {
            ly = yi + "\n" + er;
            list.add("律师一：" + yi);
            list.add("律师二：" + er);
            adapter.setDatas(list);
        }
        // title_tv, the text faded in by scrolling, shows the lawyer names rather than the case
        // title.
        title_tv.setText(ly);

        article_name.setText(TextUtils.isEmpty(map.getTitle()) ? "" : map.getTitle());
        tv_type.setText("类型：" + (TextUtils.isEmpty(map.getType()) ? "" : map.getType()));
        tv_time.setText("裁判时间：" + (TextUtils.isEmpty(map.getStartTime()) ? "" : map.getStartTime()));
        tv_biaoti.setText("法院名称：" + (TextUtils.isEmpty(map.getName()) ? "" : map.getName()));
        // An empty detail gives an empty wrapped page.
        initWebView(TextUtils.isEmpty(map.getDetail()) ? "" : map.getDetail());
        tv_yuedu.setText("" + map.getBrowseNum());
        // Share text falls back to a fixed phrase when detail is empty. Tags are stripped next, so
        // "<p>Text</p>" becomes "Text".
        s_content = TextUtils.isEmpty(map.getDetail())?"这是一个经典的案例":map.getDetail();

        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(s_content);
        s_content = m_html.replaceAll(""); // 过滤html标签

        s_title = TextUtils.isEmpty(map.getTitle())?"":map.getTitle();

        // Only the first entry of a comma-separated image list is used: for "a.jpg,b.jpg", s_img
        // becomes the fixed server path plus "a.jpg". With no images, s_img keeps its previous
        // value.
        if (!TextUtils.isEmpty(map.getImgs())){
            if (map.getImgs().indexOf(",")>=0){
                s_img = "http://203.0.113.10:8088/attorney/"+map.getImgs().split(",")[0];
            }else {
                s_img = "http://203.0.113.10:8088/attorney/"+map.getImgs();
            }
        }
        // Both ids come from SharedUtils and default to empty strings, which still appear as empty
        // parameters in s_url.
        String officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        String currentUserId = (String) SharedUtils.getParam("id", "");
        s_url = "http://www.lawshare.example:8088/attorney/lawShare/caseDetails.html?id="+map.getId()+"&officeUserId="+officeUserId+"&currentUserId="+currentUserId;
    }

    /**
     * Runs a javascript: URL that walks every img element. For each one it reports the src through
     * readImageUrl and sets an onclick that calls openImage with that image's src.
     */
    private void addImageListner() {
        web_view.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src);" +
                "  objs[i].onclick=function()  " +
                "  {  " +
                "window.imagelistner.openImage(this.src);" +
                "    }  " +
                "}" +
                "})()");
    }

}
