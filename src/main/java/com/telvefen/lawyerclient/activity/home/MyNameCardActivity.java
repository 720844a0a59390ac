/*
 * Shows a user's profile card fetched by the "userId" Intent extra. initView wires the views and
 * adapters, and initData asks UserInfoModel for request 1 and shows a loader. backData parses the
 * JSON reply into UserCardEntity and hands it to setViewData, which fills the header, builds the
 * tab pages, loads the intro into the WebView and stores the share title, text, image and link.
 * Scrolling fades the title bar in over the header image's height, which MeauViewHeight measures
 * after layout. The share sheet checks for a saved login token before sharing, and its font sheet
 * saves a text zoom to SharedUtils. After each page load, injected JavaScript reports every img
 * source to JavascriptInterface so a tapped picture opens in the image viewer at its index.
 */
package com.telvefen.lawyerclient.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.ProjectEntity;
import com.telvefen.lawyerclient.activity.home.entity.UserCardEntity;
import com.telvefen.lawyerclient.activity.home.fragment.NameCardChengJiuFramgent;
import com.telvefen.lawyerclient.activity.home.fragment.NameCardJiangXiangFragment;
import com.telvefen.lawyerclient.activity.home.fragment.NameCardJiaoYuFragment;
import com.telvefen.lawyerclient.activity.home.fragment.NameCardLvLiFragment;
import com.telvefen.lawyerclient.activity.home.model.UserInfoModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.adapter.AnliRecyclerAdapter;
import com.telvefen.lawyerclient.adapter.MyCommonNavigatorAdapter;
import com.telvefen.lawyerclient.adapter.PagerAdapter;
import com.telvefen.lawyerclient.util.ShareUtil;
import com.quadevan.libary.base.activity.BaseFragmentActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.tools.ScreenUtil;
import com.quadevan.libary.view.MeasureHightViewPager;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.ReViewImg;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Acts as its own scroll listener, as the click listener for back, share and the head image, and
 * as the data callback for UserInfoModel, so all three roles share the fields below.
 */
public class MyNameCardActivity extends BaseFragmentActivity implements NestedScrollView.OnScrollChangeListener, View.OnClickListener, BaseModel.BackDataLisener<String> {
    /**
     * Matches any run from "<" to the next ">"; setViewData uses it to strip tags from the intro
     * before it becomes share text, so "<p>Hi</p>" becomes "Hi".
     */
    private static final String REGEX_HTML = "<[^>]+>";
    private WebView web_view;

    private AnliRecyclerAdapter adapter;
    /**
     * Read from the launching Intent's "userId" extra; it is sent with the card request and put
     * into the arguments of every tab fragment.
     */
    private String userId;
    private RelativeLayout back;
    private TextView title_text;
    private NestedScrollView nested;
    private RelativeLayout title_bar;
    private ImageView head_img;
    private RelativeLayout re_fenxiang;
    private QyDialog dialog;
    private UserInfoModel model;
    private ImageView im_back;
    private ImageView right_menu;
    private TextView user_name;
    private TextView user_job;
    /**
     * Full header image URL built in setViewData; the head_img click previews this single URL, and
     * it holds null until setViewData runs with a profile map.
     */
    private String headImag;
    private TextView tv_nianxian;
    private TextView tv_zhiyelvsuo;
    private TextView tv_zhiyebianhao;
    private TextView tv_lingyu;
    private LinearLayout ll_head_parent;
    private LinearLayout ll_jianxiang_parent;
    private LinearLayout ll_anli_parent;
    private TextView tv_yuedu;


    /**
     * Measured pixel height of head_img, written by MeauViewHeight's layout listener;
     * onScrollChange uses it as the scroll distance over which the title bar fades in, and it
     * stays 0 until a layout pass reports a height.
     */
    private int headHeight;
    private MyRecyclerView recycler;
    //tab选择之锚点

    private MagicIndicator indicator;

    /**
     * Pager for the optional tab pages; onPageSelected calls requestLayout on it after each page
     * change so it is measured again.
     */
    private MeasureHightViewPager view_page;

    /**
     * Both adapters start empty and get their lists together in setViewData; the title at index i
     * labels the fragment at index i because both lists are built in the same order.
     */
    private PagerAdapter pagerAdapter;
    private MyCommonNavigatorAdapter cnAdapter;

    @Override
    public void initView() {
        super.initView();
        userId = getIntent().getStringExtra("userId");
        // Restores the last font choice saved by the seek bar; the defaults 25f and 100 are the
        // same pair as seek tick 1, and fontSize later becomes the WebView text zoom in
        // initWebView.
        fontPosition = (float) SharedUtils.getParam("fontPosition", 25f);
        fontSize = (int) SharedUtils.getParam("fontSize", 100);
        //初始化头部
        title_bar = findViewById(R.id.title_bar);
        setStateColor(true);
        setImmerseLayout(title_bar);

        view_page = findViewById(R.id.view_page);

        im_back = findViewById(R.id.im_back);

        view_page.setScanScroll(false);

        ll_jianxiang_parent = findViewById(R.id.ll_jianxiang_parent);

        indicator = findViewById(R.id.indicator);

        right_menu = findViewById(R.id.right_menu);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), new ArrayList<Fragment>());
        cnAdapter = new MyCommonNavigatorAdapter(new ArrayList<String>(), view_page);
        cnAdapter.setBgColor("#ffffff");
        tv_yuedu = (TextView) findViewById(R.id.tv_yuedu);
        view_page.setAdapter(pagerAdapter);
        ll_anli_parent = findViewById(R.id.ll_anli_parent);
        // The navigator draws its tabs from cnAdapter and must be attached here, because the
        // page-change listener set in addListener forwards every pager event to indicator.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(cnAdapter);
        indicator.setNavigator(navigator);
        //填充个人简介
        web_view = findViewById(R.id.web_view);
        //填充我的案例
        recycler = findViewById(R.id.recycler);

        // Starts with an empty list that setViewData replaces with the card's projects; the item
        // click in addListener reads ids from adapter.getData(), so positions refer to that
        // current list.
        adapter = new AnliRecyclerAdapter(this, new ArrayList<ProjectEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        //加入分割线
        recycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        back = findViewById(R.id.back);

        title_text = findViewById(R.id.title_text);

        nested = findViewById(R.id.nested);

        head_img = findViewById(R.id.head_img);

        re_fenxiang = findViewById(R.id.re_fenxiang);

        // Two bottom sheets built once and reused: dialog is the share sheet and zdialog the
        // font-size sheet opened from it.
        dialog = new QyDialog(this, R.layout.fengxiang_dialog, R.style.dialog);
        zdialog = new QyDialog(this, R.layout.setings_ziti_dialog, R.style.dialog);
        //头部
        ll_head_parent = findViewById(R.id.ll_head_parent);
        //重新设置头high
        FrameLayout.LayoutParams headLp = (FrameLayout.LayoutParams) head_img.getLayoutParams();
        // The header image gets 70% of the screen dimension at index 1 and ll_head_parent starts
        // at 65% of it, so the panel overlaps the image; with a value of 2000 the image is 1400 px
        // tall and the top margin 1300 px, a 100 px overlap.
        headLp.height = (int) ((ScreenUtil.getScreenDisplay(this))[1] * 0.7);
        FrameLayout.LayoutParams tuoLp = (FrameLayout.LayoutParams) ll_head_parent.getLayoutParams();
        tuoLp.topMargin = (int) ((ScreenUtil.getScreenDisplay(this))[1] * 0.65);
        // Replies from this model reach backData only after addListener registers this activity
        // with setBackDataLisener.
        model = new UserInfoModel(this);

        user_name = findViewById(R.id.user_name);

        user_job = findViewById(R.id.user_job);

        tv_nianxian = findViewById(R.id.tv_nianxian);

        tv_zhiyelvsuo = findViewById(R.id.tv_zhiyelvsuo);

        tv_zhiyebianhao = findViewById(R.id.tv_zhiyebianhao);

        tv_lingyu = findViewById(R.id.tv_lingyu);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_my_name_card;
    }

    @Override
    public void initData() {
        super.initData();
        // Request code 1 is the only case backData handles; the loader shown next is stopped there
        // or in backFail.
        model.getUserCardInfo(1, userId);
        startLoading(false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers a fresh layout listener on each resume, so headHeight is measured again if the
        // layout changed while the activity was paused.
        MeauViewHeight();
    }

    //获取布局高度
    private void MeauViewHeight() {
        // The height is only known after a layout pass, so it is read inside a global layout
        // callback rather than right away.
        ViewTreeObserver vto = head_img.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取高度
                headHeight = head_img.getMeasuredHeight();

                // The listener removes itself only once it sees a non-zero height; while the image
                // still measures 0 it keeps firing on later layout passes.
                if (headHeight > 0) {
                    head_img
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    @Override
    public void addListener() {
        super.addListener();
        // Routes UserInfoModel replies to backData and its failures to backFail.
        model.setBackDataLisener(this);
        nested.setOnScrollChangeListener(this);
        back.setOnClickListener(this);
        re_fenxiang.setOnClickListener(this);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of proceeding with it.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The image hook is installed again after each finished page, because the injected
                // script only sees the img elements present at that moment.
                addImageListner();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView.
                return false;
            }
        });

        // Forwards all three pager events to the MagicIndicator so the tab highlight follows the
        // pager.
        view_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                // Requests a new measure pass after each page change, since pages can differ in
                // content height.
                view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });

        adapter.setItemOnClickListener(new AnliRecyclerAdapter.ItemOnClickListener() {
            @Override
            public void Onclick(int position) {
                Bundle bundle = new Bundle();
                // Passes the tapped project's id under the key "id" to AnLiInfoActivity; position
                // indexes the adapter's current list.
                bundle.putString("id", adapter.getData().get(position).getId());
                mystartActivity(AnLiInfoActivity.class, bundle);
            }
        });
        head_img.setOnClickListener(this);
    }

    private void initWebView(String data) {
        web_view.setScrollContainer(false);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        web_view.getSettings().setJavaScriptEnabled(true);
        // 添加一个对外的接口方便JS操作Android里的代码
        web_view.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

        WebSettings webSettings = web_view.getSettings();
        // Applies the saved text zoom percentage; 120, for instance, renders text at 120% of
        // normal size.
        web_view.getSettings().setTextZoom(fontSize);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Wide viewport, overview mode and single-column layout together fit the content to the
        // screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不支持缩放  隐藏缩放工具
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        if (data.indexOf("http://") == 0) {
            web_view.loadUrl(data);
        } else {
            web_view.loadDataWithBaseURL("", getHtmlData(data), "text/html", "UTF-8", "");
        }
    }

    /**
     * Wraps an HTML fragment in a page whose viewport is the device width with zooming off, and
     * whose CSS caps every image at the container width so wide pictures shrink instead of
     * overflowing; "<p>x</p>" ends up between the head and the closing body and html tags.
     */
    private String getHtmlData(String text) {
        String head = "<html>" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>" +
                "<body style=\"margin: 0; padding: 15\">";
        String foot = "</body>"
                + "</html>";
        return head + text + foot;
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Three bands by scroll offset: at the top the bar is transparent with white icons on
        // menu_bg backgrounds, within headHeight the bar and title fade in, and beyond it the bar
        // is opaque white with black icons.
        if (scrollY <= 0) {   //设置标题的背景颜色
            title_bar.setBackgroundColor(Color.argb(0, 0, 0, 0));
            title_text.setTextColor(Color.argb(0, 0, 0, 0));
            back.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            im_back.setColorFilter(Color.argb(255, 255, 255, 255));
            re_fenxiang.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            right_menu.setColorFilter(Color.argb(255, 255, 255, 255));
        } else if (scrollY > 0 && scrollY <= headHeight) { //滑动中...

            // Fraction of the header scrolled past; headHeight 1000 and scrollY 250 give scale
            // 0.25 and alpha 63.75, cast to 63 for the bar and title. While headHeight is still 0,
            // every positive scroll goes to the opaque branch, so this division never sees zero.
            float scale = (float) scrollY / headHeight;
            float alpha = (255 * scale);
            // 只是layout背景透明
            title_bar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            title_text.setTextColor(Color.argb((int) alpha, 0, 0, 0));
            back.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            im_back.setColorFilter(Color.argb(255, 255, 255, 255));
            re_fenxiang.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            right_menu.setColorFilter(Color.argb(255, 255, 255, 255));
        } else {
            // Past the header the icon tints switch to black and their round backgrounds become
            // plain white to match the bar.
            title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            title_text.setTextColor(Color.argb(255, 0, 0, 0));
            im_back.setColorFilter(Color.argb(255, 0, 0, 0));
            back.setBackground(new ColorDrawable(Color.argb(255, 255, 255, 255)));
            re_fenxiang.setBackground(new ColorDrawable(Color.argb(255, 255, 255, 255)));
            right_menu.setColorFilter(Color.argb(255, 0, 0, 0));
        }
    }

    /**
     * Share payload set at the end of setViewData; with no profile map these stay as they were,
     * and every share button passes them on unchanged.
     */
    private String s_title;
    private String s_content;
    private String s_img;
    private String s_url;
    private QyDialog zdialog;
    /**
     * fontSize is a WebView text zoom percentage and fontPosition the matching seek bar progress;
     * the pairs used are 0/80, 25/100, 50/120 and 100/150, and initView overwrites these defaults
     * from SharedUtils.
     */
    private int fontSize = 100;
    private float fontPosition = 25f;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.re_fenxiang:
                // The share sheet's button listener is set again each time it opens; it covers the
                // four share targets, cancel and the font-size entry.
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.ll_kongjian:
                                dialog.CloseDialog();
                                // An empty token (the lookup defaults to "") means not logged in:
                                // the sheet closes, a toast shows and LoginActivity opens instead
                                // of sharing.
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareQZone(s_title, s_url, s_content, s_img);
                                break;
                            case R.id.ll_pengyou:
                                dialog.CloseDialog();
                                // Same login check as the first share target, repeated for this
                                // one.
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareWechatMoments(s_title, s_url, s_content, s_img);
                                break;
                            case R.id.ll_qq:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareQQ(s_title, s_url, s_content, s_img);
                                break;
                            case R.id.ll_wechat:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                ShareUtil.ShareWechat(s_title, s_url, s_content, s_img);
                                break;
                            case R.id.quxiao:
                                dialog.CloseDialog();
                                break;
                            // Opens the font sheet, positions the seek bar from fontPosition and
                            // reapplies the current zoom before listening for changes.
                            case R.id.set_ziti:
                                dialog.CloseDialog();
                                zdialog.Show(Gravity.BOTTOM);
                                IndicatorSeekBar seekBar = (IndicatorSeekBar) zdialog.getView(R.id.custom_section_bar);
                                seekBar.setIndicatorTextFormat("${TICK_TEXT}");
                                seekBar.setProgress(fontPosition);
                                web_view.getSettings().setTextZoom(fontSize);
                                seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                                    @Override
                                    public void onSeeking(SeekParams seekParams) {
                                        // thumbPosition is a tick index from 0 to 3; each tick
                                        // sets both fields, saves fontPosition, fontSize and a
                                        // titleSize value not read in this class, and applies the
                                        // zoom at once. Tick 2 stores 50f, 120 and 22 and renders
                                        // at 120%.
                                        if (seekParams.thumbPosition == 0) {
                                            fontPosition = 0;
                                            fontSize = 80;
                                            web_view.getSettings().setTextZoom(80);
                                            SharedUtils.setParam("fontPosition", 0f);
                                            SharedUtils.setParam("fontSize", 80);
                                            SharedUtils.setParam("titleSize", 16);
                                        } else if (seekParams.thumbPosition == 1) {
                                            fontPosition = 25f;
                                            fontSize = 100;
                                            SharedUtils.setParam("fontPosition", 25f);
                                            SharedUtils.setParam("fontSize", 100);
                                            SharedUtils.setParam("titleSize", 18);
                                            web_view.getSettings().setTextZoom(100);
                                        } else if (seekParams.thumbPosition == 2) {
                                            fontPosition = 50f;
                                            fontSize = 120;
                                            SharedUtils.setParam("fontPosition", 50f);
                                            SharedUtils.setParam("fontSize", 120);
                                            SharedUtils.setParam("titleSize", 22);
                                            web_view.getSettings().setTextZoom(120);
                                        } else if (seekParams.thumbPosition == 3) {
                                            fontPosition = 100f;
                                            fontSize = 150;
                                            SharedUtils.setParam("fontPosition", 100f);
                                            SharedUtils.setParam("fontSize", 150);
                                            SharedUtils.setParam("titleSize", 26);
                                            web_view.getSettings().setTextZoom(150);
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                                    }
                                });
                                // The font sheet's cancel button only closes it; the chosen size
                                // is already saved while seeking.
                                zdialog.setOnclickLinsener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        zdialog.CloseDialog();
                                    }
                                }, R.id.quxiao);
                                break;
                        }
                    }
                }, R.id.set_ziti, R.id.quxiao, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);


                break;
            case R.id.head_img:
                // The viewer gets a one-item list holding headImag, opens at index 0 and has
                // download enabled through setDownload.
                List<String> datas = new ArrayList<>();
                datas.add(headImag);
                ReViewImg img = new ReViewImg(this, datas);
                img.Show(0);
                img.setDownload(this);
                break;
        }
    }

    @Override
    public void backData(String backData, int whichData) {
        switch (whichData) {
            case 1:
                stopLoading();
                UserCardEntity entity = GsonUtil.BeanFormToJson(backData, UserCardEntity.class);
                if (entity.getResultState().equals("1")) {
                    setViewData(entity);
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void backFail(IOException e, int whichData) {
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    /**
     * Fills the screen from a successful card reply. Everything that reads the profile map,
     * including the tabs and the intro, runs only when the map is present. The project list is
     * shown or hidden either way, and the share fields are set only when a map exists.
     */
    private void setViewData(UserCardEntity entity) {
        // The title falls back to "" when the map or the nickname is missing.
        title_text.setText(entity.getData().getMap() == null || TextUtils.isEmpty(entity.getData().getMap().getNickname()) ? "" : entity.getData().getMap().getNickname());
        //填充个人信息
        if (entity.getData().getMap() != null) {
            // The header URL is a fixed server prefix plus headImg, or the bare prefix when
            // headImg is empty; ic_stub is passed as the placeholder image.
            if (TextUtils.isEmpty(entity.getData().getMap().getHeadImg())) {
                headImag = "http://203.0.113.10:8088/attorney/";
            } else {
                headImag = "http://203.0.113.10:8088/attorney/" + entity.getData().getMap().getHeadImg();
            }
            ImageLoadUtils.showImageView(this, R.drawable.ic_stub, headImag, head_img);
            user_name.setText(TextUtils.isEmpty(entity.getData().getMap().getRealName()) ? "" : entity.getData().getMap().getRealName());
            if (TextUtils.isEmpty(entity.getData().getMap().getPosition())) {
                user_job.setVisibility(View.GONE);
            } else {
                user_job.setVisibility(View.VISIBLE);
                user_job.setText(entity.getData().getMap().getPosition());
            }
            // Each detail row is hidden when its field is empty, and otherwise shows a label, a
            // spaced bar and the value. goodSkill has its commas replaced by the enumeration
            // comma, so "a,b" shows as "a、b".
            tv_nianxian.setVisibility(TextUtils.isEmpty(entity.getData().getMap().getWorkAge()) ? View.GONE : View.VISIBLE);
            tv_nianxian.setText(TextUtils.isEmpty(entity.getData().getMap().getWorkAge()) ? "" : "执业年限" + "   |   " + "执业" + entity.getData().getMap().getWorkAge() + "年");
            tv_zhiyelvsuo.setVisibility(TextUtils.isEmpty(entity.getData().getMap().getOfficeName()) ? View.GONE : View.VISIBLE);
            tv_zhiyelvsuo.setText(TextUtils.isEmpty(entity.getData().getMap().getOfficeName()) ? "" : "执业律所" + "   |   " + entity.getData().getMap().getOfficeName());
            tv_zhiyebianhao.setVisibility(TextUtils.isEmpty(entity.getData().getMap().getWorkNum()) ? View.GONE : View.VISIBLE);
            tv_zhiyebianhao.setText(TextUtils.isEmpty(entity.getData().getMap().getWorkNum()) ? "" : "执业证号" + "   |   " + entity.getData().getMap().getWorkNum());
            tv_lingyu.setVisibility(TextUtils.isEmpty(entity.getData().getMap().getGoodSkill()) ? View.GONE : View.VISIBLE);
            tv_lingyu.setText(TextUtils.isEmpty(entity.getData().getMap().getGoodSkill()) ? "" : "擅长领域" + "   |   " + entity.getData().getMap().getGoodSkill().replace(",", "、"));
            List<Fragment> fragments = new ArrayList<>();
            // browseNum is concatenated with "" so the value is shown as text.
            tv_yuedu.setText(entity.getData().getMap().getBrowseNum() + "");
            List<String> navigatorTitle = new ArrayList<>();
            // Each flag equal to 1 adds one title and one fragment in the same order, so tab i
            // matches page i. With isAwards 1, isSuccess 0, isRecord 1 and isEducation 0 there are
            // two tabs: awards, then record.
            int  isAwards= entity.getData().getIsAwards();
            int isEducation = entity.getData().getIsEducation();
            int isRecord = entity.getData().getIsRecord();
            int  isSuccess= entity.getData().getIsSuccess();
            if (isAwards == 1) {
                navigatorTitle.add("奖项证书");
                NameCardJiangXiangFragment fragment = new NameCardJiangXiangFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                fragment.setArguments(bundle);
                // Only the awards fragment is given its list directly; the other three receive
                // just userId in their arguments.
                fragment.setData(entity.getData().getAttorneyAwards());
                fragments.add(fragment);
            }
            if (isSuccess == 1) {
                navigatorTitle.add("个人成就");
                NameCardChengJiuFramgent framgent = new NameCardChengJiuFramgent();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                framgent.setArguments(bundle);
                fragments.add(framgent);
            }
            if (isRecord == 1) {
                navigatorTitle.add("工作履历");
                NameCardLvLiFragment fragment = new NameCardLvLiFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            if (isEducation == 1) {
                navigatorTitle.add("教育经历");
                NameCardJiaoYuFragment fragment = new NameCardJiaoYuFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            // The tab section is hidden only when all four flags are 0.
            if (isAwards == 0 && isEducation == 0 && isRecord == 0 && isSuccess == 0) {
                ll_jianxiang_parent.setVisibility(View.GONE);
            } else {
                ll_jianxiang_parent.setVisibility(View.VISIBLE);
            }

            // The adapters are replaced only when at least one tab exists, so a card with no tabs
            // leaves whatever they held before. With more than two tabs the pager is also
            // invalidated.
            if (navigatorTitle.size() > 0 && fragments.size() > 0) {
                if (navigatorTitle.size() > 2) {
                    pagerAdapter.setDatas(fragments);
                    cnAdapter.setData(navigatorTitle);
                    view_page.invalidate();
                } else {
                    pagerAdapter.setDatas(fragments);
                    cnAdapter.setData(navigatorTitle);
                }
            }
            //加载个人简介
            initWebView((TextUtils.isEmpty(entity.getData().getMap().getIntro()) ? "" : entity.getData().getMap().getIntro()));
        }
        //填充个人案例
        if ((entity.getData().getAttorneyProjects() != null) && entity.getData().getAttorneyProjects().size() > 0) {
            ll_anli_parent.setVisibility(View.VISIBLE);
            adapter.setDatas(entity.getData().getAttorneyProjects());
        } else {
            ll_anli_parent.setVisibility(View.GONE);
        }
        // Without a map there is nothing to build the share payload from, so the share fields keep
        // their earlier values.
        if (entity.getData().getMap() == null) {
            return;
        }

        // Share text is the intro, or a default sentence when the intro is empty, with HTML tags
        // removed by REGEX_HTML; "<b>Tax</b> law" becomes "Tax law".
        s_content = TextUtils.isEmpty(entity.getData().getMap().getIntro()) ? "这是一个不错的律师" : entity.getData().getMap().getIntro();
        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(s_content);
        s_content = m_html.replaceAll(""); // 过滤html标签

        // Share title is the nickname followed by the position in square brackets, each part left
        // out when empty; nickname "Nick" and position "Partner" give "Nick[Partner]".
        s_title = (TextUtils.isEmpty(entity.getData().getMap().getNickname()) ? "" : entity.getData().getMap().getNickname()) + (TextUtils.isEmpty(entity.getData().getMap().getPosition()) ? "" : "[" + entity.getData().getMap().getPosition() + "]");
        s_img = "http://203.0.113.10:8088/attorney/" + entity.getData().getMap().getHeadImg();
        String officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        String currentUserId = (String) SharedUtils.getParam("id", "");
        // The share link carries the card's userId and the officeUserId and id saved in
        // SharedUtils, with "" for either that is not saved.
        s_url = "http://www.share.example:8088/attorney/lawShare/mingpian.html?userId=" + entity.getData().getMap().getUserId() + "&officeUserId=" + officeUserId + "&currentUserId=" + currentUserId;

    }

    /**
     * js通信接口
     */
    private List<String> imgList = new ArrayList<>();

    /**
     * Bridge exposed to the intro page as window.imagelistner. Its methods are called from the
     * script injected by addImageListner on a WebView thread rather than the main thread, so UI
     * work is posted with runOnUiThread.
     */
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String imageUrl) {
            // Called once for each img element every time the injected script runs, appending that
            // element's source.
            imgList.add(imageUrl);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String imageUrl) {
            // Finds the tapped URL's index, or 0 when it is absent. indexOf returns the first
            // match, so a repeated URL opens at its first occurrence; with the list [a, b, a],
            // tapping b gives 1.
            int position = 0;
            for (String url : imgList) {
                if (url.equals(imageUrl)) {
                    position = imgList.indexOf(imageUrl);
                }
            }
            final int current = position;
            // The image viewer is a UI component, so it is built on the main thread; current is
            // final so the Runnable can capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReViewImg(MyNameCardActivity.this, imgList).Show(current);
                }
            });
        }
    }

    /***
     * 获取webview中的所有图片
     */
    private void addImageListner() {
        //动态添加js图片点击处理
        web_view
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  {"
                        + "window.imagelistner.readImageUrl(objs[i].src);"
                        + "   objs[i].onclick=function()  "
                        + "   {  "
                        + "   window.imagelistner.openImage(this.src);  "
                        + "   }"
                        + "  }" + "})()");
    }


}
