/*
 * Shows one article's detail screen. It fetches the article by the id from the launching intent,
 * renders its body in a WebView, and lists its comments with paged loading, likes, replies,
 * collecting and sharing. Every server call goes through FindModel with a numeric request code,
 * and backData switches on that code to parse the JSON and update the views, often chaining a
 * follow-up request (article 1 then comments 2; a posted comment 4 then a reload 8; a reply 7 or
 * reply like 6 then a reply reload 9). Fields such as indexPage, pageCount, curentCommentId and
 * DzCount carry state between click handlers and those callbacks. Font choices are persisted in
 * SharedUtils, and script injected after each page load reports image URLs back so a tapped image
 * opens in a viewer.
 */
package com.telvefen.lawyerclient.activity.find;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.ArticleInfoEntity;
import com.telvefen.lawyerclient.activity.find.entity.DianZhanEntity;
import com.telvefen.lawyerclient.activity.find.entity.PinLunEntity;
import com.telvefen.lawyerclient.activity.find.model.FindModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.quadevan.libary.view.ReViewImg;
import com.telvefen.lawyerclient.adapter.ArticleInfoBaseAdapter;
import com.telvefen.lawyerclient.adapter.MyPingLunBaseAdapter;
import com.telvefen.lawyerclient.util.ShareUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.HideInputUtil;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.tools.ScreenUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作用：文章详情
 */

public class ArticleInfoActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String>, HuiFuDialog.UploadDataLisener, ArticleInfoBaseAdapter.OnItemSatusLisener {
    /**
     * Matches any run from '<' to the next '>'; setViewData uses it to strip tags from the detail
     * before it becomes the share summary, so "<p>Hi <b>there</b></p>" becomes "Hi there".
     */
    private static final String REGEX_HTML = "<[^>]+>";
    private BaseTitleBar title_bar;
    /**
     * Share sheet opened by the title bar's right button; besides the share targets it holds the
     * font setting entry.
     */
    private QyDialog dialog;
    /**
     * Font size sheet, opened from the share sheet; its seek bar has four stops.
     */
    private QyDialog zdialog;
    private TextView article_name;
    private TextView et_input;
    private WebView web_view;
    private RelativeLayout re_fengxiang;
    private RelativeLayout re_pinglun;
    private RelativeLayout re_souchang;
    /**
     * WebView text zoom in percent: 80, 100, 120 or 150 once a stop is chosen, 100 by default,
     * persisted under the key fontSize.
     */
    private int fontSize = 100;
    /**
     * Seek bar progress paired with fontSize: 0, 25, 50 or 100 for stops 0 to 3; written back into
     * the bar each time the font sheet opens.
     */
    private float fontPosition = 25;
    private MyRecyclerView recycler;
    /**
     * Login token read once in initView; the like, collect, comment and reply handlers test this
     * cached copy, while the share handlers reread it from SharedUtils on every tap.
     */
    private String token;
    /**
     * Article id from the launching intent's extra; every article and comment request is keyed by
     * it.
     */
    private String id;
    private TextView tv_zuozhe;
    private TextView tv_yueduliang;
    private TextView tv_pinglun_count;
    private CheckBox ch_article_dianzhan;
    private ArticleInfoBaseAdapter adapter;
    private CheckBox ck_shouchang;
    private TextView tv_times;
    private FindModel model;
    private SmartRefreshLayout refresh;
    private String s_content, s_title, s_img, s_url;
    private NestedScrollView nest;
    private LinearLayout layout_content;
    /**
     * Measured height of layout_content, refreshed on every global layout; the comment button
     * scrolls to this offset, so it is 0 until the first layout pass.
     */
    private int contentHeight;
    private ImageView img_fengxiang;
    private LinearLayout re_food;
    private HuiFuDialog huiFuDialog;
    /**
     * Comment last opened by ItemContent; handed to the reply dialog when its replies arrive in
     * case 5.
     */
    private PinLunEntity.DataBean.ListMapBean currentPinglun;
    private RelativeLayout re_ping_list;
    /**
     * True only when the opened comment's author id equals the saved user id; decides whether the
     * reply dialog's input row is shown.
     */
    private boolean isShowInput;
    /**
     * Article like count kept locally: seeded from the server in setViewData, moved by one on each
     * like tap before the server answers, and displayed by case 3.
     */
    private int DzCount;
    /**
     * Total comment pages from the latest list response; load more stops requesting once indexPage
     * passes it.
     */
    private int pageCount;
    /**
     * Comment page loaded last. Starts at 1, is advanced before each load-more check, rolled back
     * when that page request fails, and reset to 1 when the list is reloaded with code 8.
     */
    private int indexPage = 1;
    /**
     * Trimmed draft kept between openings of the comment sheet; cleared only after a comment posts
     * successfully.
     */
    private String tempInfo;//记录未发送的文字
    /**
     * Image URLs reported by the page script in document order; openImage looks up the tapped
     * image's index here and passes the whole list to the viewer.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Comment id whose reply thread is open; reply likes and replies reload that thread with code
     * 9, so ItemContent must have set it first.
     */
    private String curentCommentId;

    @Override
    public void initView() {
        super.initView();
        title_bar = findViewById(R.id.title_bar);
        setImmerseLayout(title_bar.layout_title);
        model = new FindModel(this);
        token = (String) SharedUtils.getParam("token", "");
        id = getIntent().getStringExtra("id");
        article_name = findViewById(R.id.article_name);
        // Restores the last font choice; the defaults 25, 100 and 18 are the same values the seek
        // bar's second stop writes.
        fontPosition = (float) SharedUtils.getParam("fontPosition", 25f);
        fontSize = (int) SharedUtils.getParam("fontSize", 100);
        article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) SharedUtils.getParam("titleSize", 18));
        re_food = findViewById(R.id.re_food);

        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setRightLayoutVisibility(View.VISIBLE);
        re_fengxiang = findViewById(R.id.re_fengxiang);
        title_bar.setRightImageResource(R.drawable.menu_icon);
        // The title starts fully transparent and is faded in by the scroll listener set in
        // addListener.
        title_bar.getTitleView().setTextColor(Color.argb(0, 0, 0, 0));
        tv_times = findViewById(R.id.tv_times);
        recycler = findViewById(R.id.recycler);
        nest = findViewById(R.id.nest);
        // Starts empty; comment pages are put in by backData through setDatas or addDatas.
        adapter = new ArticleInfoBaseAdapter(this, new ArrayList<>());
        recycler.setAdapter(adapter);
        web_view = findViewById(R.id.web_view);

        // Both sheets are built once and reused; only the comment sheet and the share sheet behind
        // re_fengxiang are built anew on each use.
        dialog = new QyDialog(this, R.layout.fengxiang_dialog, R.style.dialog);
        zdialog = new QyDialog(this, R.layout.setings_ziti_dialog, R.style.dialog);

        re_pinglun = findViewById(R.id.re_pinglun);
        re_ping_list = findViewById(R.id.re_ping_list);
        re_souchang = findViewById(R.id.re_souchang);
        // Reply dialog built once; backData cases 5 and 9 fill it, and its actions come back
        // through the listener registered in addListener.
        huiFuDialog = new HuiFuDialog(this);
        layout_content = findViewById(R.id.layout_content);
        et_input = findViewById(R.id.et_input);
        img_fengxiang = findViewById(R.id.img_fengxiang);
        tv_zuozhe = findViewById(R.id.tv_zuozhe);
        tv_yueduliang = findViewById(R.id.tv_yueduliang);

        tv_pinglun_count = findViewById(R.id.tv_pinglun_count);
        ch_article_dianzhan = findViewById(R.id.ch_article_dianzhan);
        ck_shouchang = findViewById(R.id.ck_shouchang);
        refresh = findViewById(R.id.refresh);
        // Pull-to-refresh is off; only the bottom load-more gesture triggers requests, handled by
        // the listener set in addListener.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadMore(true);
    }

    @Override
    public void addListener() {
        super.addListener();
        // Routes the adapter's item callbacks, the reply dialog's callbacks and the model's
        // results to this activity, so every comment action and every server reply lands in the
        // methods below.
        adapter.setOnItemSatusLisener(this);
        huiFuDialog.setUploadDataLisener(this);
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        title_bar.setRightLayoutClickListener(this);
        re_pinglun.setOnClickListener(this);
        re_fengxiang.setOnClickListener(this);
        et_input.setOnClickListener(this);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate fails to
                // validate, so that content is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The image script is injected only after a load finishes, because the img
                // elements it walks must already exist in the document.
                super.onPageFinished(view, url);
                // html加载完成之后，添加监听图片的点击js函数
                addImageListner();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 返回false由WebView自行加载
                return false;
            }
        });
        nest.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fades the title in over the first 50dp of scroll: transparent at the top, opaque
                // past 50dp. If 50dp converts to 100px, scrollY 40 gives scale 0.4 and alpha 102.
                if (scrollY <= 0) {
                    title_bar.getTitleView().setTextColor(Color.argb(0, 0, 0, 0));
                } else if (scrollY > 0 && scrollY <= ScreenUtil.dip2px(ArticleInfoActivity.this, 50)) {
                    //滑动距离不超过50dp，线性改变透明度
                    float scale = (float) scrollY / ScreenUtil.dip2px(ArticleInfoActivity.this, 50);
                    float alpha = (255 * scale);
                    title_bar.getTitleView().setTextColor(Color.argb((int) alpha, 0, 0, 0));
                } else {
                    //超过50dp设置不透明
                    title_bar.getTitleView().setTextColor(Color.argb(255, 0, 0, 0));
                }
            }
        });
        ch_article_dianzhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    // The same request, code 3, is sent whether the tap adds or removes the like.
                    model.saveDianZhan(3, id, "article");
                    startLoading(false, true);
                    // A CheckBox toggles itself before onClick runs, so isChecked is already the
                    // new state: checked means one like was added, unchecked means one was
                    // removed.
                    if (ch_article_dianzhan.isChecked()) {
                        DzCount++;
                    } else {
                        DzCount--;
                    }
                }
            }
        });
        ck_shouchang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    // Checked after the tap means collect (code 11), unchecked means uncollect
                    // (code 12); each result shows its own toast in backData.
                    if (ck_shouchang.isChecked()) {
                        model.ShouChang(11, id);
                    } else {
                        model.ShouChang(12, id);
                    }
                    startLoading(false, true);
                }
            }
        });
        //加载更多
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is advanced before the check: with pageCount 3, two pulls request
                // pages 2 and 3, and the next pull only closes the footer because 4 exceeds 3.
                indexPage++;
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                } else {
                    // Code 13 appends the page in backData; a failed reply rolls indexPage back
                    // there or in backFail.
                    model.getPagePinLunList(13, id, "0", indexPage);
                }
            }
        });
    }

    /**
     * Registers a global layout listener that stores layout_content's measured height whenever
     * layout happens; the comment-count button uses that value as its scroll target.
     */
    private void MeauViewHeight() {
        // 获取根View的layout布局监听器
        ViewTreeObserver observer = layout_content.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取layout_content的高度
                contentHeight = layout_content.getMeasuredHeight();
            }
        });
    }


    private void initWebView(String html) {

        web_view.setScrollContainer(false);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //允许js代码
        web_view.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bridge name must match window.imagelistner in the script from addImageListner, or
        // the image callbacks never reach JavascriptInterface.
        web_view.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        //字体显示
        web_view.getSettings().setTextZoom(fontSize);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 将图片调整到适合webView的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        if (html.indexOf("http://") == 0) {
            web_view.loadUrl(html);
        } else {
            web_view.loadDataWithBaseURL("", getHtmlData(html), "text/html", "UTF-8", "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MeauViewHeight();
    }

    @Override
    public void initData() {
        super.initData();
        model.getArticleInfo(1, id);
        startLoading(false, true);
    }

    /**
     * Wraps a body fragment in a full page with a fixed device-width viewport and a style capping
     * images at the view's width, so wide images shrink instead of overflowing.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return head + "<body style=\"margin: 0; padding: 15" + "\">" + bodyHTML + "</body></html>";
    }

    /**
     * Bridge exposed to page script as imagelistner; only its annotated methods are callable from
     * the page. WebView calls them off the main thread, which is why openImage posts to
     * runOnUiThread before showing the viewer.
     */
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            // Called once for each img element by the injected script, in document order.
            imgList.add(url);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // Index defaults to 0, so a URL not in the list opens the viewer at the first image;
            // on a match indexOf gives that URL's first position, e.g. list [a, b, c] with a tap
            // on c gives 2.
            int index = 0;
            for (String imgUrl : imgList) {
                if (imgUrl.equals(img)) {
                    index = imgList.indexOf(img);
                }
            }
            final int current = index;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReViewImg(ArticleInfoActivity.this, imgList).Show(current);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar buttons, the comment input, the share button and the comment-count
        // button registered in addListener.
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                // The reused share sheet gets its listener set again on each opening, covering the
                // font entry, cancel and the four share targets.
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ll_wechat:
                                dialog.CloseDialog();
                                // The token is reread from SharedUtils here instead of the cached
                                // field, so a login made after this screen opened is seen.
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    // s_img stays null until setViewData finds images, and an
                                    // empty value is also sent as null.
                                    ShareUtil.ShareWechat(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_pengyou:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareWechatMoments(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_qq:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQQ(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_kongjian:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQZone(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.set_ziti:
                                dialog.CloseDialog();
                                zdialog.Show(Gravity.BOTTOM);
                                // The bar is set to fontPosition so it shows the current stop; the
                                // listener below maps each thumb position to a zoom, a title size
                                // and a progress value, applies them at once and persists all
                                // three.
                                IndicatorSeekBar bar_set = (IndicatorSeekBar) zdialog.getView(R.id.custom_section_bar);
                                bar_set.setIndicatorTextFormat("${TICK_TEXT}");
                                bar_set.setProgress(fontPosition);
                                web_view.getSettings().setTextZoom(fontSize);
                                bar_set.setOnSeekChangeListener(new OnSeekChangeListener() {
                                    @Override
                                    public void onSeeking(SeekParams seekParams) {
                                        // Stop 0 gives zoom 80 and title 16sp; stops 1, 2 and 3
                                        // give 100/18, 120/22 and 150/26. The keys written match
                                        // those initView reads.
                                        if (seekParams.thumbPosition == 0) {
                                            fontPosition = 0f;
                                            fontSize = 80;
                                            web_view.getSettings().setTextZoom(80);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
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
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                        } else if (seekParams.thumbPosition == 2) {
                                            fontPosition = 50f;
                                            fontSize = 120;
                                            SharedUtils.setParam("fontPosition", 50f);
                                            SharedUtils.setParam("fontSize", 120);
                                            SharedUtils.setParam("titleSize", 22);
                                            web_view.getSettings().setTextZoom(120);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                                        } else if (seekParams.thumbPosition == 3) {
                                            fontPosition = 100f;
                                            fontSize = 150;
                                            SharedUtils.setParam("fontPosition", 100f);
                                            SharedUtils.setParam("fontSize", 150);
                                            SharedUtils.setParam("titleSize", 26);
                                            web_view.getSettings().setTextZoom(150);
                                            article_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                                    }
                                });
                                // The font sheet's cancel only closes it; sizes are already
                                // applied and saved while seeking.
                                zdialog.setOnclickLinsener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zdialog.CloseDialog();
                                    }
                                }, R.id.quxiao);
                                break;
                            case R.id.quxiao:
                                dialog.CloseDialog();
                                break;
                        }
                    }
                }, R.id.set_ziti, R.id.quxiao, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);
                break;
            case R.id.et_input:
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    // The bottom bar is hidden while the comment sheet is open and shown again by
                    // the sheet's dismiss listener in sendMessags.
                    re_food.setVisibility(View.GONE);
                    sendMessags(new MyPingLunBaseAdapter.SendMessageLinsener() {
                        @Override
                        public void Send(String title, String parentId, String comment) {
                            // A top-level comment has a null parent; on success case 4 clears the
                            // draft and reloads the list with code 8.
                            model.savePingLun(4, id, null, comment);
                            startLoading(false, true);
                        }
                    });
                }
                break;
            case R.id.re_fengxiang:
                // A fresh share sheet is built on each tap with ll_parent hidden; only cancel and
                // the four share targets are wired.
                QyDialog fd = new QyDialog(this, R.layout.fengxiang_dialog, R.style.dialog);
                fd.Show(Gravity.BOTTOM, R.style.AnimBottom);
                fd.getView(R.id.ll_parent).setVisibility(View.GONE);
                fd.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ll_wechat:
                                fd.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareWechat(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_pengyou:
                                fd.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareWechatMoments(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_qq:
                                fd.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQQ(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.ll_kongjian:
                                fd.CloseDialog();
                                if (TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQZone(s_title, s_url, s_content, TextUtils.isEmpty(s_img) ? null : s_img);
                                }
                                break;
                            case R.id.quxiao:
                                fd.CloseDialog();
                                break;
                        }
                    }
                }, R.id.quxiao, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);
                break;
            case R.id.re_pinglun:
                // Scrolls to contentHeight, the measured height of layout_content; while it is
                // still 0 this scrolls to the top.
                nest.scrollTo(0, contentHeight);
                break;
        }
    }

    @Override
    public void backData(String json, int what) {
        switch (what) {
            case 1:
                ArticleInfoEntity entity = GsonUtil.BeanFormToJson(json, ArticleInfoEntity.class);
                // On success the comment request is sent before the views are filled and the
                // loader stays up until case 2; on failure the loader is stopped here since
                // nothing follows.
                if (entity.getResultState().equals("1")) {
                    model.getPinLunList(2, id, "0");
                    setViewData(entity.getData().getMap());
                } else {
                    stopLoading();
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                //评论列表
                stopLoading();
                PinLunEntity pinLunEntity = GsonUtil.BeanFormToJson(json, PinLunEntity.class);
                if (pinLunEntity.getResultState().equals("1")) {
                    pageCount = pinLunEntity.getData().getTotalPage();
                    // The badge caps the count: total 150 shows 99+, total 42 shows 42, and 0 or
                    // less hides it.
                    if (pinLunEntity.getData().getTotal() >= 100) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText("99+");
                    } else if (pinLunEntity.getData().getTotal() < 100 && pinLunEntity.getData().getTotal() > 0) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText(pinLunEntity.getData().getTotal() + "");
                    } else if (pinLunEntity.getData().getTotal() <= 0) {
                        tv_pinglun_count.setVisibility(View.GONE);
                    }
                    // setDatas replaces the whole list, unlike the addDatas used for later pages.
                    adapter.setDatas(pinLunEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(pinLunEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                stopLoading();
                DianZhanEntity dianZhanEntity = GsonUtil.BeanFormToJson(json, DianZhanEntity.class);
                if (dianZhanEntity.getResultState().equals("1")) {
                    // Shows DzCount, the count already moved in the tap handler, rather than a
                    // number from the reply.
                    ch_article_dianzhan.setText("点赞 " + DzCount);
                } else {
                    ToastUtils.showToast(dianZhanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 4:
                stopLoading();
                DianZhanEntity execPinLunEntity = GsonUtil.BeanFormToJson(json, DianZhanEntity.class);
                if (execPinLunEntity.getResultState().equals("1")) {
                    et_input.setText("");
                    tempInfo = "";
                    // Code 8 reloads the first page and resets indexPage to 1, so paging restarts
                    // after a new comment.
                    model.getPinLunList(8, id, "0");
                } else {
                    ToastUtils.showToast(execPinLunEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 5:
                stopLoading();
                PinLunEntity huifuEntity = GsonUtil.BeanFormToJson(json, PinLunEntity.class);
                if (huifuEntity.getResultState().equals("1")) {
                    // The dialog gets the reply total, the opened comment and its replies; its
                    // input row is visible only when isShowInput was set for the comment's own
                    // author.
                    huiFuDialog.Show(huifuEntity.getData().getTotal(), currentPinglun, huifuEntity.getData().getListMap());
                    if (isShowInput) {
                        huiFuDialog.getInputParent().setVisibility(View.VISIBLE);
                    } else {
                        huiFuDialog.getInputParent().setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToast(huifuEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 6:
                stopLoading();
                DianZhanEntity huifudianzhanEntity = GsonUtil.BeanFormToJson(json, DianZhanEntity.class);
                if (huifudianzhanEntity.getResultState().equals("1")) {
                    // Refreshes the open thread by curentCommentId with code 9, which updates the
                    // dialog in place through initData instead of reopening it.
                    model.getPinLunList(9, id, "1", curentCommentId);
                } else {
                    ToastUtils.showToast(huifudianzhanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 7:
                stopLoading();
                DianZhanEntity huifuPingLunEntity = GsonUtil.BeanFormToJson(json, DianZhanEntity.class);
                if (huifuPingLunEntity.getResultState().equals("1")) {
                    // The dialog input is cleared only after the server accepts the reply.
                    huiFuDialog.getContentInput().setText("");
                    model.getPinLunList(9, id, "1", curentCommentId);
                } else {
                    ToastUtils.showToast(huifuPingLunEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 8:
                PinLunEntity pinLunEntity2 = GsonUtil.BeanFormToJson(json, PinLunEntity.class);
                if (pinLunEntity2.getResultState().equals("1")) {
                    // Paging restarts at the first page because the list is replaced below.
                    indexPage = 1;
                    pageCount = pinLunEntity2.getData().getTotalPage();
                    if (pinLunEntity2.getData().getTotal() >= 100) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText("99+");
                    } else if (pinLunEntity2.getData().getTotal() < 100 && pinLunEntity2.getData().getTotal() > 0) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText(pinLunEntity2.getData().getTotal() + "");
                    } else if (pinLunEntity2.getData().getTotal() <= 0) {
                        tv_pinglun_count.setVisibility(View.GONE);
                    }
                    adapter.setDatas(pinLunEntity2.getData().getListMap());
                } else {
                    ToastUtils.showToast(pinLunEntity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 9:
                PinLunEntity huifuEntity2 = GsonUtil.BeanFormToJson(json, PinLunEntity.class);
                if (huifuEntity2.getResultState().equals("1")) {
                    huiFuDialog.initData(huifuEntity2.getData().getTotal(), huifuEntity2.getData().getListMap());
                } else {
                    ToastUtils.showToast(huifuEntity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 10:
                stopLoading();
                DianZhanEntity headdianzhanEntity = GsonUtil.BeanFormToJson(json, DianZhanEntity.class);
                if (headdianzhanEntity.getResultState().equals("1")) {
                    // A comment liked from the list reloads the whole first page with code 8.
                    model.getPinLunList(8, id, "0");
                } else {
                    ToastUtils.showToast(headdianzhanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 11:
                stopLoading();
                Entity shouChanEntity = GsonUtil.BeanFormToJson(json, Entity.class);
                if (shouChanEntity.getResultState().equals("1")) {
                    ToastUtils.showToast("收藏成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(shouChanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 12:
                stopLoading();
                Entity qxshouChanEntity = GsonUtil.BeanFormToJson(json, Entity.class);
                if (qxshouChanEntity.getResultState().equals("1")) {
                    ToastUtils.showToast("取消收藏", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(qxshouChanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 13:
                // The footer is closed before parsing, so the load-more gesture is released
                // whether or not the page comes back valid.
                refresh.finishLoadMore(true);
                PinLunEntity pinLunEntity3 = GsonUtil.BeanFormToJson(json, PinLunEntity.class);
                if (pinLunEntity3.getResultState().equals("1")) {
                    pageCount = pinLunEntity3.getData().getTotalPage();
                    if (pinLunEntity3.getData().getTotal() >= 100) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText("99+");
                    } else if (pinLunEntity3.getData().getTotal() < 100 && pinLunEntity3.getData().getTotal() > 0) {
                        tv_pinglun_count.setVisibility(View.VISIBLE);
                        tv_pinglun_count.setText(pinLunEntity3.getData().getTotal() + "");
                    } else if (pinLunEntity3.getData().getTotal() <= 0) {
                        tv_pinglun_count.setVisibility(View.GONE);
                    }
                    // addDatas appends this page below those already shown.
                    adapter.addDatas(pinLunEntity3.getData().getListMap());
                } else {
                    // Rolls the page back so the next pull requests the same page again.
                    indexPage--;
                    ToastUtils.showToast(pinLunEntity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int what) {
        if (what == 13) {
            indexPage--;
        }
        stopLoading();
        refresh.finishLoadMore(true);
    }

    /**
     * Fills the header, collect and like states, reading count and WebView from the article map,
     * then prepares s_content, s_title, s_img and s_url for both share sheets.
     */
    private void setViewData(ArticleInfoEntity.DataBean.MapBean mapBean) {
        title_bar.setTitle(TextUtils.isEmpty(mapBean.getOfficeName()) ? "" : mapBean.getOfficeName());
        article_name.setText(TextUtils.isEmpty(mapBean.getTitle()) ? "" : mapBean.getTitle());
        // With no office name the author reads as the platform and the publish time is shown; with
        // a name the time row is hidden.
        tv_zuozhe.setText(TextUtils.isEmpty(mapBean.getOfficeName()) ? "作者：平台" : "作者：" + mapBean.getOfficeName());
        if (TextUtils.isEmpty(mapBean.getOfficeName())) {
            tv_times.setVisibility(View.VISIBLE);
            tv_times.setText("发布时间：" + mapBean.getCreateTime());
        } else {
            tv_times.setVisibility(View.GONE);
        }
        // isCollect and isDoLike count as set only when 1; any other value leaves the box
        // unchecked.
        if (mapBean.getIsCollect() == 1) {
            ck_shouchang.setChecked(true);
        } else {
            ck_shouchang.setChecked(false);
        }
        initWebView(TextUtils.isEmpty(mapBean.getDetail()) ? "" : mapBean.getDetail());
        int browseNumOut = mapBean.getBrowseNumOut();
        int browseNumView = mapBean.getBrowseNumView();
        int browseNumInner = mapBean.getBrowseNumInner();
        if (mapBean.getIsDoLike() == 1) {
            ch_article_dianzhan.setChecked(true);
        } else {
            ch_article_dianzhan.setChecked(false);
        }
        // The reading count is the sum of three counters, e.g. 10, 5 and 2 show 17.
        tv_yueduliang.setText("阅读：" + (browseNumOut + browseNumView + browseNumInner));
        ch_article_dianzhan.setText("点赞：" + mapBean.getLikeDoNum());
        DzCount = mapBean.getLikeDoNum();

        // The share summary falls back to fixed text when the detail is empty, then has its tags
        // stripped with REGEX_HTML.
        s_content = TextUtils.isEmpty(mapBean.getDetail()) ? "这是一片不错的文章" : mapBean.getDetail();
        //去除Html标签
        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(s_content);
        s_content = m_html.replaceAll(""); // 过滤html标签

        s_title = TextUtils.isEmpty(mapBean.getTitle()) ? "" : mapBean.getTitle();
        // For a comma list only the first entry is used, e.g. "a.jpg,b.jpg" gives a.jpg; the
        // server path is prefixed either way. When imgs is empty s_img keeps its earlier value.
        if (!TextUtils.isEmpty(mapBean.getImgs())) {
            if (mapBean.getImgs().indexOf(",") >= 0) { //多图取第一张作为分享图标
                s_img = "http://203.0.113.10:8088/attorney/" + mapBean.getImgs().split(",")[0];
            } else {
                s_img = "http://203.0.113.10:8088/attorney/" + mapBean.getImgs();
            }
        }
        // The share link carries the article id plus the office user id and current user id from
        // SharedUtils; a missing value becomes an empty parameter.
        String officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        String currentUserId = (String) SharedUtils.getParam("id", "");
        s_url = "http://www.app-host.example:8088/attorney/lawShare/articleDetails.html" + "?id=" + mapBean.getId() + "&officeUserId=" + officeUserId + "&currentUserId=" + currentUserId;
    }

    //评论点赞
    @Override
    public void Dianzhan(int position, PinLunEntity.DataBean.ListMapBean mapBean) {
        // Likes a reply inside the dialog with code 6; on success the open thread is reloaded with
        // code 9.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
            mystartActivity(LoginActivity.class);
        } else {
            model.saveDianZhan(6, mapBean.getCommentId(), "comment");
            startLoading(false, true);
        }
    }

    //评论回复
    @Override
    public void HuiFuPingLun(String parentId, String content) {
        // Posts a reply under parentId for this article with code 7; on success the dialog input
        // is cleared and the thread reloaded.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
            mystartActivity(LoginActivity.class);
        } else {
            model.savePingLun(7, id, parentId, content);
            startLoading(false, true);
        }
    }

    @Override
    public void HeadDianZhan(PinLunEntity.DataBean.ListMapBean mapBean) {
        // Sends code 10, so the result reloads the first page of the comment list rather than a
        // reply thread.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
            mystartActivity(LoginActivity.class);
        } else {
            model.saveDianZhan(10, mapBean.getCommentId(), "comment");
            startLoading(false, true);
        }
    }

    @Override
    public void ItemDianZhan(int position, PinLunEntity.DataBean.ListMapBean mapBean) {
        // Same request and code as HeadDianZhan; the position is not used.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
            mystartActivity(LoginActivity.class);
        } else {
            model.saveDianZhan(10, mapBean.getCommentId(), "comment");
            startLoading(false, true);
        }
    }

    @Override
    public void ItemContent(int position, PinLunEntity.DataBean.ListMapBean mapBean) {
        // Stores the opened comment and its id before requesting replies, because case 5 and the
        // later codes 6, 7 and 9 read them. The reply request passes "1" and the comment id, where
        // the article's own list passes "0".
        currentPinglun = mapBean;
        curentCommentId = mapBean.getCommentId();
        String currentUserId = (String) SharedUtils.getParam("id", "");
        if (currentUserId.equals(mapBean.getCommentUserId())) {
            isShowInput = true;
        } else {
            isShowInput = false;
        }
        model.getPinLunList(5, id, "1", mapBean.getCommentId());
        startLoading(false, true);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_article_info;
    }

    /**
     * Injects a script that walks every img element, reports each src to readImageUrl and sets its
     * onclick to call openImage with that src; it must run after the page loads, which is why
     * onPageFinished calls it.
     */
    private void addImageListner() {
        web_view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src);   " +
                "objs[i].onclick=function()   " +
                "{   " +
                "window.imagelistner.openImage(this.src);    " +
                "}  " +
                "}" +
                "})()");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens a new bottom comment sheet, restores the unsent draft, keeps tempInfo in step with
     * typing and raises the keyboard. Send hands the trimmed text to the callback, with empty
     * title and parent id, only when it is not empty.
     */
    private void sendMessags(MyPingLunBaseAdapter.SendMessageLinsener linsener) {
        QyDialog dialog = new QyDialog(this, R.layout.pinlun_dialog, R.style.dialog_loading);
        dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
        // The draft is restored only when non-empty, so a cleared draft opens a blank field.
        if (!TextUtils.isEmpty(tempInfo))
        dialog.setText(tempInfo, R.id.et_content);
        EditText et_content = (EditText) dialog.getView(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tempInfo = s.toString().trim();
            }
        });
        // The keyboard request is delayed 100 ms on a timer thread, giving the sheet time to show
        // and the field time to attach.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) et_content.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et_content, 0);
            }
        }, 100);
        TextView tv_send = (TextView) dialog.getView(R.id.btn_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_content.getText().toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    // The sheet is closed before the callback, which fires its dismiss listener
                    // and brings the bottom bar back.
                    dialog.CloseDialog();
                    linsener.Send("", "", s);
                } else {
                    ToastUtils.showToast("内容不能为空", 100);
                }
            }
        });
        // However the sheet closes, the bottom bar hidden in onClick is shown again.
        dialog.setOnDismiss(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                re_food.setVisibility(View.VISIBLE);
            }
        });
    }
}
