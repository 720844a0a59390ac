/*
 * Runs the membership screen: the header shows the user's membership (avatar, level name, expiry)
 * and two tabs below it hold the membership-card page and the purchase-record page. MyModel loads
 * the membership info with request code 1 on start (under the loading overlay) and code 2 on
 * pull-to-refresh, and backData fills the header from either. Pull-to-refresh and load-more are
 * handed to the fragment of the tab in currentPage. headHeight is measured in onResume and drives
 * the title bar fade as the app bar collapses. findViewByLayout creates model, and addListener
 * needs it to exist already.
 */
package com.telvefen.lawyerclient.activity.my;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.entity.HuiYuanEntity;
import com.telvefen.lawyerclient.activity.my.fragment.GouMaiJiLuFragment;
import com.telvefen.lawyerclient.activity.my.fragment.HuiYuanCardFragment;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.adapter.MyCommonNavigatorAdapter;
import com.telvefen.lawyerclient.adapter.PagerAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseFragmentActivity;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.CircularImagView;
import com.quadevan.libary.view.MeasureHightViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 会员管理界面
 */
public class HuiYuanGuanLiActivity extends BaseFragmentActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private MagicIndicator indicator;
    private MyCommonNavigatorAdapter cnAdapter;
    /**
     * Tab pages, kept in the same order as the titles in tList: index 0 is the card page and index
     * 1 the purchase records, which is what the currentPage checks in the refresh listeners
     * assume.
     */
    private List<Fragment> mList = new ArrayList<>();
    private List<String> tList = new ArrayList<>();
    private MeasureHightViewPager view_page;
    private PagerAdapter pagerAdapter;
    private HuiYuanCardFragment huiYuanCardFragment;//会员卡
    private GouMaiJiLuFragment gouMaiJiLuFragment;//购买记录
    private ImageView img_back;
    private RelativeLayout re_back;
    /**
     * Index of the selected tab, updated in onPageSelected; it decides which fragment gets refresh
     * and load-more.
     */
    private int currentPage = 0;
    private Window window;
    private TextView titleText;
    private RelativeLayout title_bar;
    private RelativeLayout head_view;
    private AppBarLayout app_bar;
    /**
     * Measured height of head_view; it stays 0 until the first layout pass gives a positive
     * height.
     */
    private int headHeight;
    private TextView tv_vipName;
    private CoordinatorLayout coordinator;
    private LinearLayout ll_fuwu;
    private MyModel model;
    private CircularImagView user_head;
    private TextView tv_time;
    private SmartRefreshLayout refresh;
    /**
     * True when the last loaded membership had a non-empty level name; it decides what the service
     * entry does on click.
     */
    private static boolean isHuiYuan;
    /**
     * Service content from the last membership response, handed to WebActivity.
     */
    private String content;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int findViewByLayout() {
        window = getWindow();
        model = new MyModel(this);
        // Clearing the translucent flags and asking for a stable fullscreen layout lets the
        // content draw under the status bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This is the same colour as argb(255, 45, 75, 129), which the offset listener restores
        // when the app bar is fully expanded.
        window.setStatusBarColor(Color.parseColor("#FF2D4B81"));
        return R.layout.activity_hui_yuan_guan_li;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initView() {
        super.initView();
        title_bar = findViewById(R.id.title_bar);
        indicator = findViewById(R.id.indicator);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), mList);
        view_page = findViewById(R.id.view_page);
        tList.add("会员卡");
        tList.add("购买记录");
        huiYuanCardFragment = new HuiYuanCardFragment();
        gouMaiJiLuFragment = new GouMaiJiLuFragment();
        mList.add(huiYuanCardFragment);
        mList.add(gouMaiJiLuFragment);
        // The navigator adapter gets the pager so it can switch pages, and ViewPagerHelper.bind
        // below keeps the indicator in step with swipes.
        cnAdapter = new MyCommonNavigatorAdapter(tList, view_page);
        cnAdapter.setBgColor("#ffffff");
        view_page.setAdapter(pagerAdapter);
        img_back = findViewById(R.id.img_back);
        tv_vipName = findViewById(R.id.tv_vipName);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(cnAdapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, view_page);
        head_view = findViewById(R.id.head_view);
        titleText = findViewById(R.id.titleText);
        re_back = findViewById(R.id.re_back);
        ll_fuwu = findViewById(R.id.ll_fuwu);
        app_bar = findViewById(R.id.app_bar);
        coordinator = findViewById(R.id.coordinator);
        user_head = findViewById(R.id.user_head);
        tv_time = findViewById(R.id.tv_time);
        refresh = findViewById(R.id.refresh);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        re_back.setOnClickListener(this);
        ll_fuwu.setOnClickListener(this);
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and goes negative as it
                // collapses. When expanded, the title bar and title are fully transparent and the
                // back icon is white over the header.
                if (Math.abs(verticalOffset) == 0) {
                    title_bar.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    titleText.setTextColor(Color.argb(0, 0, 0, 0));
                    img_back.setColorFilter(Color.argb(255, 255, 255, 255));
                    window.setStatusBarColor(Color.argb(255, 45, 75, 129));
                } else {
                    // The fraction collapsed sets both the fade-in and the icon tint. Example:
                    // headHeight 400 and offset -100 give f 0.25, alpha 63 and grey 191, so the
                    // bar is a faint white and the icon light grey. At f 1 the bar is opaque white
                    // and the icon black.
                    float f = (float) Math.abs(verticalOffset) / headHeight;
                    int alpha = (int) (f * 255);
                    int grey = (int) ((1 - f) * 255);
                    title_bar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    titleText.setTextColor(Color.argb(alpha, 0, 0, 0));
                    img_back.setColorFilter(Color.argb(255, grey, grey, grey));
                    window.setStatusBarColor(Color.parseColor("#33000000"));
                }
            }
        });
        view_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // A new layout makes the pager measure again for the page now shown.
                view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Code 2 reloads the header without the loading overlay, while the fragment on the
                // current tab reloads its own list.
                model.getUserHuiYuan(2);
                if (currentPage == 0) {
                    huiYuanCardFragment.RefreshData();
                } else if (currentPage == 1) {
                    gouMaiJiLuFragment.RefreshData();
                }

            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more only pages the current tab's list; the header is not requested again.
                if (currentPage == 0) {
                    huiYuanCardFragment.LoadData();
                } else if (currentPage == 1) {
                    gouMaiJiLuFragment.LoadData();
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more animation, whichever is running, in one call.
     */
    public void FinshRefresh() {
        refresh.finishRefresh(true);
        refresh.finishLoadMore(true);
    }

    @Override
    public void initData() {
        super.initData();
        // The overlay started here is closed by backData or backFail for code 1.
        startLoading(false, true);
        model.getUserHuiYuan(1);
    }

    private void MeauViewHeight() {
        ViewTreeObserver vt = head_view.getViewTreeObserver();
        // The listener runs on each layout pass until head_view has a positive height, then
        // removes itself so it stops firing. onResume calls this, so each resume adds one more
        // listener.
        vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headHeight = head_view.getMeasuredHeight();
                if (headHeight > 0) {
                    head_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Reloads with code 1 but starts no overlay; the stopLoading in backData is then harmless.
     */
    public void RefreshData() {
        model.getUserHuiYuan(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeauViewHeight();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_back:
                finish();
                break;
            case R.id.ll_fuwu:
                // A member opens the web page with the stored service content. Anyone else gets a
                // centred confirm dialog about buying a membership, and both of its buttons close
                // it.
                if (isHuiYuan) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pageType", "查看服务内容");
                    bundle.putString("content", content);
                    mystartActivity(WebActivity.class, bundle);

                } else {
                    QyDialog dialog = new QyDialog(this, R.layout.confirm_dialog);
                    dialog.Show(Gravity.CENTER);
                    dialog.setText("你还没有购买会员，是否现在购买", R.id.message_content);
                    dialog.setOnclickLinsener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.cance:
                                    dialog.CloseDialog();
                                    break;
                                case R.id.confirm:
                                    dialog.CloseDialog();
                                    break;

                            }
                        }
                    }, R.id.confirm, R.id.cance);
                }
                break;


        }
    }

    @Override
    public void backData(String data, int whichData) {
        // Codes 1 and 2 are handled the same way. resultState "1" counts as success, any other
        // value shows the server message, and a null map leaves the header unchanged. Other codes
        // are ignored.
        switch (whichData) {
            case 1:
                stopLoading();
                HuiYuanEntity huiYuanEntity = GsonUtil.BeanFormToJson(data, HuiYuanEntity.class);
                if (huiYuanEntity.getResultState().equals("1")) {
                    if (huiYuanEntity.getData().getMap() != null)
                        setViewData(huiYuanEntity.getData().getMap());
                } else {
                    ToastUtils.showToast(huiYuanEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                HuiYuanEntity huiYuanEntity1 = GsonUtil.BeanFormToJson(data, HuiYuanEntity.class);
                if (huiYuanEntity1.getResultState().equals("1")) {
                    if (huiYuanEntity1.getData().getMap() != null)
                        setViewData(huiYuanEntity1.getData().getMap());
                } else {
                    ToastUtils.showToast(huiYuanEntity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int whichData) {
        // Code 2 runs without the overlay, so only code 1 has an overlay to stop.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (whichData == 1)
            stopLoading();
    }


    private void setViewData(HuiYuanEntity.DataBean.MapBean map) {
        // The avatar URL is a fixed server prefix plus the path the response gives, with ic_stub
        // shown as a placeholder.
        ImageLoadUtils.showImageView(this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + map.getHeadImg(), user_head);
        tv_vipName.setText(TextUtils.isEmpty(map.getVipName()) ? "会员：暂无" : map.getVipName());
        tv_time.setText(TextUtils.isEmpty(map.getEndTime()) ? "到期时间：暂无" : map.getEndTime());
        content = map.getContent();
        // A membership is taken to exist only when the level name is non-empty, whatever the
        // expiry time says.
        if (!TextUtils.isEmpty(map.getVipName())) {
            isHuiYuan = true;
        } else {
            isHuiYuan = false;
        }
    }
}
