/*
 * Shows one record chosen by the "officeUserId" intent extra: initData asks LvSuoModel for it
 * under tag 1, and the model answers through backData or backFail on this activity. setViewData
 * then fills the banner pager, the tag flow, the two recycler lists, the WebView body and the
 * share fields from the parsed entity. The head height is measured after layout in onResume, and
 * onScrollChange uses it to fade the title bar in as the page scrolls. The share dialog can share,
 * send a tag 2 GuWen request whose success writes ids into SharedUtils, or open a font dialog that
 * sets and stores the WebView text zoom. After each page load, injected script reports every img
 * source to a JavaScript bridge so a tapped picture opens in the image viewer.
 */
package com.telvefen.lawyerclient.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.home.entity.GuWenEntity;
import com.telvefen.lawyerclient.activity.home.entity.LvSuoInfoEntity;
import com.telvefen.lawyerclient.activity.home.model.LvSuoModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.util.ShareUtil;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.app.ViewPagerUtil;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.ReViewImg;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own scroll listener, click listener and model callback, so addListener only
 * passes this to each source.
 */
public class LvSuoInfoActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener, View.OnClickListener, BaseModel.BackDataLisener<String> {
    private NestedScrollView nest;
    private RelativeLayout title_bar;
    private TextView title_text;
    private RelativeLayout re_head_parent;
    private WebView web_view;
    private LvSuoModel model;
    private TagFlowLayout tag_layout;
    /**
     * headHeight stays 0 until the global layout listener from onResume sees a positive height;
     * fontSize is a WebView text zoom percent, where 100 means normal size.
     */
    private int headHeight, fontSize = 100;
    private ViewPagerUtil pagerUtil;
    private ViewPager view_page;
    private LinearLayout point_parent;
    private TextView tv_name;
    private MyRecyclerView rongyu_recycler, hezuo_recycler;
    private BaseRecyclerViewAdapter<LvSuoInfoEntity.DataBean.ListMapBean> rongyuAdapter;
    private BaseRecyclerViewAdapter<String> hezuoAdapter;
    private LinearLayout ll_hezhuo, ll_jiangxiang;
    /**
     * currentType comes from the "currentLocation" key with the default "location"; backData only
     * writes the scoped keys for "home" or "company", so the default value writes just the shared
     * keys.
     */
    private String officeUserId, token, currentType;
    private RelativeLayout re_fenxiang,back;
    private ImageView right_menu, im_back;
    private QyDialog dialog, zdialog;
    /**
     * fontPosition is the font seek bar's progress; the seek listener pairs progress 0, 25, 50 and
     * 100 with zoom 80, 100, 120 and 150.
     */
    private float fontPosition = 25;//默认是100%大小
    /**
     * All four share strings are set in setViewData; s_img stays null when the record has no
     * environment image. isShowGuwen is the "guwen" extra, and only an empty or absent value shows
     * the ll_guwen row.
     */
    private String s_content, s_title, s_img, s_url,isShowGuwen;
    /**
     * Full banner picture URLs in the same order as the pager's loop beans, so an index means the
     * same picture in both; the pager click viewer and s_img read from it.
     */
    private List<String> headImagList = new ArrayList<>();
    /**
     * Matches any run from '<' to the next '>', so replacing the matches with nothing strips HTML
     * tags from the share text.
     */
    private static final String REGEX_HTML = "<[^>]+>";


    /**
     * Reads stored settings and intent extras, then finds views and builds adapters, dialogs and
     * the pager helper. The base class is expected to call addListener after this, because that
     * method uses the fields set here.
     */
    @Override
    public void initView() {
        super.initView();
        token = (String) SharedUtils.getParam("token", "");
        currentType= (String) SharedUtils.getParam("currentLocation", "location");
        officeUserId = getIntent().getStringExtra("officeUserId");
        isShowGuwen=getIntent().getStringExtra("guwen");


        title_text = (TextView) findViewById(R.id.title_text);
        model = new LvSuoModel(this);
        im_back = (ImageView) findViewById(R.id.im_back);
        right_menu = (ImageView) findViewById(R.id.right_menu);
        // The casts depend on the stored types: the seek listener saves fontPosition as a float
        // and fontSize as an int, and these defaults have the same types.
        fontPosition = (float) SharedUtils.getParam("fontPosition", 25.0F);
        fontSize = (int) SharedUtils.getParam("fontSize", 100);
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        // The bar starts fully transparent so the banner shows under it; onScrollChange repaints
        // it once the page scrolls.
        title_bar.setBackgroundColor(Color.parseColor("#00ffffff"));//设置为全透明
        back = (RelativeLayout) findViewById(R.id.back);
        setStateColor(true);
        ll_hezhuo = (LinearLayout) findViewById(R.id.ll_hezhuo);
        ll_jiangxiang = (LinearLayout) findViewById(R.id.ll_jiangxiang);
        re_fenxiang = (RelativeLayout) findViewById(R.id.re_fenxiang);
        setImmerseLayout(title_bar);
        //融语
        rongyu_recycler = (MyRecyclerView) findViewById(R.id.rongyu_recycler);
        // Both adapters start with empty lists; setViewData passes the real rows to setDatas once
        // the response arrives.
        rongyuAdapter = new BaseRecyclerViewAdapter<>(this, R.layout.lvsuo_info_rongyu_recycler_item, new ArrayList());
        rongyu_recycler.setAdapter(rongyuAdapter);
        //合作列表
        hezuo_recycler = (MyRecyclerView) findViewById(R.id.hezuo_recycler);
        hezuoAdapter = new BaseRecyclerViewAdapter<>(this, R.layout.lvsuo_hezuo_recycler_item, new ArrayList());
        hezuo_recycler.setAdapter(hezuoAdapter);
        // Must run after both adapters are created, because it attaches the item binders to them.
        setRecyclerView();
        web_view = (WebView) findViewById(R.id.web_view);
        nest = (NestedScrollView) findViewById(R.id.nest);
        re_head_parent = (RelativeLayout) findViewById(R.id.re_head_parent);
        tag_layout = (TagFlowLayout) findViewById(R.id.tag_layout);
        dialog = new QyDialog(this, R.layout.fengxiang_dialog, R.style.dialog);
        zdialog = new QyDialog(this, R.layout.setings_ziti_dialog, R.style.dialog);
        view_page = (ViewPager) findViewById(R.id.view_page);
        point_parent = (LinearLayout) findViewById(R.id.point_parent);
        // The helper gets the pager, the dot container and the drawable for the selected dot; its
        // pictures arrive later through setData.
        pagerUtil = new ViewPagerUtil(this, view_page, point_parent, R.drawable.pager_point_select_red);
        tv_name = (TextView) findViewById(R.id.tv_name);
    }


    /**
     * Each call sets a new TagAdapter, which replaces any tags shown before; each tag is one
     * inflated TextView holding the text.
     */
    private void initTagLayout(String[] strings) {
        tag_layout.setAdapter(new TagAdapter<String>(strings) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.jilu_flowlayout_tv, null);
                tv.setText(tag);
                return tv;
            }
        });
    }

    /**
     * Attaches row binders to both lists: rongyu rows each get a nested picture list, and hezuo
     * rows show a single picture.
     */
    private void setRecyclerView() {
        //融语适配器
        rongyuAdapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<LvSuoInfoEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, LvSuoInfoEntity.DataBean.ListMapBean t) {
                holder.setText(R.id.tv_time, t.getDoTime());
                holder.setText(R.id.tv_name, t.getName());
                MyRecyclerView recyclerView = (MyRecyclerView) holder.getView(R.id.recycler);
                // A new inner adapter is made on every bind, so a recycled row never keeps the
                // pictures of the row it showed before, even when the early return below skips the
                // pictures.
                BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<>(LvSuoInfoActivity.this, R.layout.lvsuo_rongyu_child_recycler_item, new ArrayList());
                recyclerView.setAdapter(adapter);
                String[] paths;
                String imgs = t.getImgs();
                // An honour without pictures keeps the fresh, empty picture list.
                if (TextUtils.isEmpty(imgs)) return;
                // Comma lists are split and a single path is wrapped in an array; for example
                // "a.jpg,b.jpg" gives two paths and "a.jpg" gives one. The empty strings that
                // split leaves at the end are dropped, so "a.jpg," also gives one path.
                if (imgs.indexOf(",") >= 0) {
                    paths = imgs.split(",");
                } else {
                    paths = new String[]{imgs};
                }
                final List<String> mDatas = new ArrayList<>();
                for (String url : paths) {
                    // Each path from the server is relative and gets the fixed server prefix used
                    // everywhere in this class.
                    mDatas.add("http://203.0.113.10:8088/attorney/" + url);
                }
                adapter.setDatas(mDatas);
                adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<String>() {
                    @Override
                    public void setItemData(BaseViewHolder holder, String s) {
                        ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                        ImageLoadUtils.showImageView(LvSuoInfoActivity.this, R.drawable.ic_stub, s, imageView);
                        //设置点击事件
                        holder.setItemOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The viewer gets all pictures of this row and opens at the tapped
                                // position, so swiping moves through the same row's pictures.
                                ReViewImg reViewImg = new ReViewImg(LvSuoInfoActivity.this, mDatas);
                                reViewImg.Show(holder.getLayoutPosition());
                                reViewImg.setDownload(LvSuoInfoActivity.this);
                            }
                        });
                    }
                });

            }
        });
        //合作列表
        hezuoAdapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<String>() {
            @Override
            public void setItemData(BaseViewHolder holder, String s) {
                ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                // Each hezuo item is a relative path; the same server prefix turns it into a
                // loadable URL.
                ImageLoadUtils.showImageView(LvSuoInfoActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + s, imageView);
            }
        });
    }

    /**
     * The head height is measured here rather than in initView because the view has no measured
     * size until layout has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MeauViewHeight();
    }


    /**
     * Every resume adds another listener. Each one keeps running while the measured height is 0
     * and removes itself after the first pass that sees a positive height.
     */
    private void MeauViewHeight() {
        re_head_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headHeight = re_head_parent.getMeasuredHeight();
                // onScrollChange divides by headHeight, so keeping the listener until the height
                // is positive avoids keeping a zero from a pass before layout.
                if (headHeight > 0) {
                    re_head_parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


    /**
     * Wires the scroll, click and model callbacks to this activity and sets up the WebView client
     * and the banner click handler.
     */
    @Override
    public void addListener() {
        super.addListener();
        nest.setOnScrollChangeListener(this);
        model.setBackDataLisener(this);
        re_fenxiang.setOnClickListener(this);
        back.setOnClickListener(this);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load, so a page with a certificate error is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //js监听点击事件
                addImageListner();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself instead of passing it
                // to another app.
                return false;
            }
        });

        pagerUtil.setOnItemClickLisener(new ViewPagerUtil.OnItemClickLisener() {
            @Override
            public void OnClick(ViewPagerUtil.LoopBean loopBean, int position) {
                ReViewImg reViewImg = new ReViewImg(LvSuoInfoActivity.this, headImagList);
                // The code treats the pager's reported position as one above the index into
                // headImagList: position 1 opens picture 0, and position 0 is clamped to 0 as
                // well.
                reViewImg.Show(position - 1 < 0 ? 0 : (position - 1));
                reViewImg.setDownload(LvSuoInfoActivity.this);

            }
        });


    }

    /**
     * Filled by the bridge's readImageUrl and read by openImage. Bridge methods run on a WebView
     * thread rather than the UI thread.
     */
    private List<String> imgList = new ArrayList<>();

    /**
     * Registered under the name "imagelistner", which is the name the script injected by
     * addImageListner calls through window.
     */
    class JavascriptInterface  {
        private Context context;
        public JavascriptInterface(Context context) {
            this.context = context;
        }
        // 提供给JavaScript获取图片
        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            imgList.add(url);
        }
        // 提供给JavaScript使用，打开指定url对应图片
        @android.webkit.JavascriptInterface
        public void openImage(String img) {

            // When the source is not in the list, index stays 0 and the first picture opens. For
            // duplicates, indexOf gives the first match; with [a, b, a], tapping either a opens
            // index 0.
            int index = 0;
            for (String temp : imgList) {
                if (temp.equals(img)) {
                    index = imgList.indexOf(img);
                }
            }
            final int current = index;
            // The viewer is a UI object, so it is built on the UI thread instead of the bridge
            // thread that called this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ReViewImg(LvSuoInfoActivity.this, imgList).Show(current);
                }
            });
        }
    }

    private void initWebView(String url) {
        web_view.setScrollContainer(false);
        web_view.setScrollbarFadingEnabled(false);
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条在WebView内侧显示
        // The bridge is added before any load, so the script run in onPageFinished can find
        // window.imagelistner.
        web_view.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        WebSettings settings = web_view.getSettings();  //得到webview的设置
        // JavaScript must be on, or neither the injected image script nor the bridge calls would
        // run.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        //修改界面字体大小
        web_view.getSettings().setTextZoom(fontSize);
        // The wide viewport together with overview mode fits the page to the screen width, and
        // single column layout also fits the text to that width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false); //不支持缩放
        if (url.indexOf("http://") == 0) {
            web_view.loadUrl(url);
        } else {
            // The base and history URLs are empty, so the content has no page origin; the markup
            // is the detail wrapped in a full document.
            web_view.loadDataWithBaseURL("", getHtmlData(url), "text/html", "UTF-8", "");
        }

    }

    /**
     * Wraps a body fragment in a document whose viewport meta sets the device width and turns off
     * user scaling, and whose style caps img width at 100 percent so large pictures shrink to fit.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body style=\"margin: 0; padding: 15\">";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }


    @Override
    public void initData() {
        super.initData();
        // Tag 1 marks this request; backData case 1 stops the loading indicator started on the
        // next line.
        model.getLvSuoInfo(1, officeUserId);
        startLoading(false, true);
    }

    /**
     * Three scroll bands. At the top the bar is clear. Inside the head the bar fades in, for
     * example headHeight 400 and scrollY 100 give scale 0.25 and alpha 63, since 63.75 is
     * truncated. Past the head the bar is solid white. If headHeight is still 0, any positive
     * scroll goes straight to the solid band.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY <= 0) {   //设置标题的背景颜色
            title_bar.setBackgroundColor(Color.argb(0, 0, 0, 0));
            title_text.setTextColor(Color.argb(0, 0, 0, 0));
            // In the top two bands the buttons keep their menu_bg backgrounds and white icons;
            // only the last band gives them white fills and black icons.
            back.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            im_back.setColorFilter(Color.argb(255, 255, 255, 255));
            re_fenxiang.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            right_menu.setColorFilter(Color.argb(255, 255, 255, 255));
        } else if (scrollY > 0 && scrollY <= headHeight) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
            float scale = (float) scrollY / headHeight;
            float alpha = (255 * scale);
            title_bar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            title_text.setTextColor(Color.argb((int) alpha, 0, 0, 0));//设置标题文字的渐变
            back.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            im_back.setColorFilter(Color.argb(255, 255, 255, 255));
            re_fenxiang.setBackground(getResources().getDrawable(R.drawable.menu_bg));
            right_menu.setColorFilter(Color.argb(255, 255, 255, 255));
        } else { //滑动到banner下面设置普通颜色
            title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            title_text.setTextColor(Color.argb(255, 0, 0, 0));
            im_back.setColorFilter(Color.argb(255, 0, 0, 0));
            back.setBackground(new ColorDrawable(Color.argb(255, 255, 255, 255)));
            re_fenxiang.setBackground(new ColorDrawable(Color.argb(255, 255, 255, 255)));
            right_menu.setColorFilter(Color.argb(255, 0, 0, 0));
        }
    }

    /**
     * Handles the back and share buttons; every other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.re_fenxiang:
                // The dialog is shown before its rows are set up, and the row visibility and click
                // listener are set again on every open.
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                // The ll_guwen row is shown only when the activity was started without a "guwen"
                // extra.
                if(TextUtils.isEmpty(isShowGuwen)){
                    dialog.getView(R.id.ll_guwen).setVisibility(View.VISIBLE);
                }else{
                    dialog.getView(R.id.ll_guwen).setVisibility(View.GONE);
                }
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.ll_guwen:
                                dialog.CloseDialog();
                                // The token is read again at tap time instead of using the field
                                // from initView, so a login made after this screen opened is seen.
                                if (TextUtils.isEmpty(((String) SharedUtils.getParam("token", "")))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    startLoading(false);
                                    // Tag 2 sends currentType and the shown officeUserId; backData
                                    // case 2 handles the reply and stops loading.
                                    model.GuWen(2, currentType, officeUserId);
                                }
                                break;
                            case R.id.ll_wechat:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(((String) SharedUtils.getParam("token", "")))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    // The share strings come from setViewData; before the record
                                    // arrives they are still null.
                                    ShareUtil.ShareWechat(s_title, s_url, s_content, s_img);
                                }
                                break;
                            case R.id.ll_pengyou:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(((String) SharedUtils.getParam("token", "")))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareWechatMoments(s_title, s_url, s_content, s_img);
                                }
                                break;
                            case R.id.ll_qq:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(((String) SharedUtils.getParam("token", "")))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQQ(s_title, s_url, s_content, s_img);
                                }
                                break;
                            case R.id.ll_kongjian:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(((String) SharedUtils.getParam("token", "")))) {
                                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                } else {
                                    ShareUtil.ShareQZone(s_title, s_url, s_content, s_img);
                                }
                                break;
                            case R.id.quxiao:
                                dialog.CloseDialog();
                                break;
                            case R.id.set_ziti:
                            	 // Closes the share dialog, then shows the font dialog with its
                            	 // seek bar set to the stored fontPosition and the current zoom
                            	 // applied again.
                            	 dialog.CloseDialog();
                      		   //显示设置字体的dialog
                              	//设置自定义字体大小
                                 zdialog.Show(Gravity.BOTTOM);
                                 IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) zdialog.getView( R.id.custom_section_bar);
                                 indicatorSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
                                 indicatorSeekBar.setProgress(fontPosition);
                                 web_view.getSettings().setTextZoom(fontSize);
                                 indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

									@Override
									public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
									}
									
									@Override
									public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                                    }

                                    @Override
                                    public void onSeeking(SeekParams seekParams) {
                                        // Each of the four thumb positions sets the field values,
                                        // the live zoom and three stored keys at once: 0 gives 0,
                                        // 80 and title 16; 1 gives 25, 100 and 18; 2 gives 50, 120
                                        // and 22; 3 gives 100, 150 and 26. Any other position
                                        // changes nothing.
                                        if(seekParams.thumbPosition==0){
                                       	 fontPosition=0;
                                       	 fontSize=80;
                                       	 web_view.getSettings().setTextZoom(80);
                                       	 // The float cast matters because initView reads this key
                                       	 // with a float default and casts the result to float.
                                       	 SharedUtils.setParam("fontPosition", (float)0);
                                       	 SharedUtils.setParam("fontSize", 80);
                                       	 SharedUtils.setParam("titleSize", 16);
                                       }else if(seekParams.thumbPosition==1){
                                       	 fontPosition=25;
                                    	 fontSize=100;
                                       	 SharedUtils.setParam("fontPosition", (float)25);
                                       	 SharedUtils.setParam("fontSize", 100);
                                       	 SharedUtils.setParam("titleSize", 18);
                                    	 web_view.getSettings().setTextZoom(100);
                                       }else if(seekParams.thumbPosition==2){
                                      	 fontPosition=50;
                                    	 fontSize=120;
                                       	 SharedUtils.setParam("fontPosition", (float)50);
                                       	 SharedUtils.setParam("fontSize", 120);
                                       	 SharedUtils.setParam("titleSize", 22);
                                    	 web_view.getSettings().setTextZoom(120);
                                       }else if(seekParams.thumbPosition==3){
                                     	 fontPosition=100;
                                   	     fontSize=150;
                                     	 SharedUtils.setParam("fontPosition", (float)100);
                                      	 SharedUtils.setParam("fontSize", 150);
                                      	 SharedUtils.setParam("titleSize", 26);
                                   	     web_view.getSettings().setTextZoom(150);
                                      }
                                    	
                                    	 
                                    }
                                 });
                                // Only quxiao closes the font dialog; the zoom has already been
                                // applied and saved while seeking.
                                zdialog.setOnclickLinsener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										zdialog.CloseDialog();
									}
								}, R.id.quxiao);
                                break;
                        }
                    }
                }, R.id.set_ziti, R.id.quxiao, R.id.ll_guwen, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);

                break;
            default:
                break;
        }
    }

    /**
     * Tag 1 carries the record and tag 2 the GuWen result. Each reply is parsed with GsonUtil, and
     * a resultState of "1" means success; any other value shows the server's msg.
     */
    @Override
    public void backData(String t, int tag) {
        switch (tag) {
            case 1:
                stopLoading();
                LvSuoInfoEntity entity1 = GsonUtil.BeanFormToJson(t, LvSuoInfoEntity.class);
                if (entity1.getResultState().equals("1")) {
                    setViewData(entity1.getData());
                } else {
                    ToastUtils.showToast(entity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                GuWenEntity guWenEntity = GsonUtil.BeanFormToJson(t, GuWenEntity.class);
                if (guWenEntity.getResultState().equals("1")) {
                    // The shared keys are always written; the scoped keys are written only for
                    // "home" or "company", and null or empty ids are stored as "".
                    SharedUtils.setParam("officeUserId", officeUserId);
                    SharedUtils.setParam("officeId", guWenEntity.getData().getOfficeId());
                    if(currentType.equals("home")){
                        SharedUtils.setParam("home_officeUserId", TextUtils.isEmpty(officeUserId)?"":officeUserId);
                        SharedUtils.setParam("home_officeId", TextUtils.isEmpty(guWenEntity.getData().getOfficeId())?"":guWenEntity.getData().getOfficeId());
                    }else if(currentType.equals("company")){
                        SharedUtils.setParam("gongsi_officeUserId", TextUtils.isEmpty(officeUserId)?"":officeUserId);
                        SharedUtils.setParam("gongsi_officeId", TextUtils.isEmpty(guWenEntity.getData().getOfficeId())?"":guWenEntity.getData().getOfficeId());
                    }
                    // A new confirm dialog is built for each success: confirm opens MainActivity,
                    // and cance only closes it.
                    final QyDialog qyDialog = new QyDialog(LvSuoInfoActivity.this, R.layout.confirm_dialog);
                    qyDialog.Show(Gravity.CENTER);
                    qyDialog.setText("顾问设置成功！", R.id.message_content);
                    qyDialog.setOnclickLinsener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cance:
                                    qyDialog.CloseDialog();
                                    break;
                                case R.id.confirm:
                                    qyDialog.CloseDialog();
                                    mystartActivity(MainActivity.class);
                                    break;
                            }
                        }
                    }, R.id.confirm, R.id.cance);
                } else {
                    ToastUtils.showToast(guWenEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int tag) {
        // Used for both tags, so a failed request still stops the loading indicator that either
        // request started.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    /**
     * Fills every section from the parsed record. Sections without data are hidden, except the
     * pager and tags, which keep whatever they showed before.
     */
    private void setViewData(LvSuoInfoEntity.DataBean data) {
        title_text.setText(data.getMap().getOfficeName());
        List<ViewPagerUtil.LoopBean> loopBeanList = new ArrayList<>();
        String environmentImg = data.getMap().getEnvironmentImg();
        // Clearing first keeps a second response from adding to the old URLs, so the list stays in
        // step with the new loop beans.
        headImagList.clear();
        if (!TextUtils.isEmpty(environmentImg)) {
            String[] envs;
            if (environmentImg.indexOf(",") >= 0) {
                envs = environmentImg.split(",");
            } else {
                envs = new String[]{environmentImg};
            }
            for (int i = 0; i < envs.length; i++) {
                ViewPagerUtil.LoopBean loopBean = new ViewPagerUtil.LoopBean();
                // The loop bean and headImagList get the same URL at the same index i.
                loopBean.setResurl("http://203.0.113.10:8088/attorney/" + envs[i]);
                loopBeanList.add(loopBean);
                headImagList.add("http://203.0.113.10:8088/attorney/" + envs[i]);
            }
            pagerUtil.setData(loopBeanList);
        }
        tv_name.setText(TextUtils.isEmpty(data.getMap().getOfficeName()) ? "" : data.getMap().getOfficeName());
        //主営业务
        String business = data.getMap().getBusiness();
        if (!TextUtils.isEmpty(business)) {
            String[] tags;
            // Same split rule as the picture paths: "civil,labor" gives two tags, and a value
            // without a comma gives one.
            if (business.indexOf(",") >= 0) {
                tags = business.split(",");
            } else {
                tags = new String[]{business};
            }
            initTagLayout(tags);
        }
        //融语
        if (data.getListMap().size() > 0) {
            ll_jiangxiang.setVisibility(View.VISIBLE);
            rongyuAdapter.setDatas(data.getListMap());
        } else {
            ll_jiangxiang.setVisibility(View.GONE);
        }

        // The detail is either a page URL or an HTML fragment; initWebView decides which.
        if (!TextUtils.isEmpty(data.getMap().getDetail())) {
            initWebView(data.getMap().getDetail());
        }

        //合作
        if (!TextUtils.isEmpty(data.getMap().getHeadImgs())) {
            String[] urls;
            if (data.getMap().getHeadImgs().indexOf(",") >= 0) {
                urls = data.getMap().getHeadImgs().split(",");
            } else {
                urls = new String[]{data.getMap().getHeadImgs()};
            }
            // An input of only commas, such as ",", splits to an empty array, which is why the
            // size check below is needed.
            List<String> datas = Arrays.asList(urls);

            if (datas.size() > 0) {
                ll_hezhuo.setVisibility(View.VISIBLE);
                hezuoAdapter.setDatas(datas);
            } else {
                ll_hezhuo.setVisibility(View.GONE);
            }
        } else {
            ll_hezhuo.setVisibility(View.GONE);
        }
        //分享数据
        s_content = TextUtils.isEmpty(data.getMap().getDetail()) ? "这是一家不错的律所" : data.getMap().getDetail();
        Pattern pattern = Pattern.compile(REGEX_HTML,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s_content);
        s_content = matcher.replaceAll("");
        s_title = TextUtils.isEmpty(data.getMap().getOfficeName()) ? "" : data.getMap().getOfficeName();
        // The first banner picture is used as the share image.
        if (headImagList.size() > 0) {
            s_img = headImagList.get(0);
        }
        // The share link combines this page's officeUserId, the stored officeUserId that a tag 2
        // success writes, and the stored "id".
        String myId= (String) SharedUtils.getParam("officeUserId", "");
        String currentId= (String) SharedUtils.getParam("id", "");
        s_url = "http://www.app.example:8088/attorney/lawShare/lawDetails.html?userId="+officeUserId+"&officeUserId="+myId+"&currentUserId="+currentId;
    }


    /**
     * Runs a javascript: URL that, for each img element, reports its src through readImageUrl and
     * sets a click handler that passes this.src to openImage.
     */
    private void addImageListner() {


        web_view.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++) " + " {"
                + "window.imagelistner.readImageUrl(objs[i].src);  "
                + " objs[i].onclick=function() " + "  {  "
                + " window.imagelistner.openImage(this.src);" + "    }" + "  }"
                + "})()");
    }

    /**
     * Layout resource for this screen, supplied to the base activity.
     */
    @Override
    public int findViewByLayout() {
        return R.layout.activity_lu_suo_info;
    }

}
