/*
 * Runs the home screen. It gets the device position from the AMap location client, asks HomeModel
 * for the page data of the chosen law office, and fills the office card, the ad pager, the team
 * list, the consultation list and the case list from the reply. Every network call goes through
 * the shared model, and each reply comes back to backData with an integer request code that
 * decides how it is parsed and what happens next. The static perType records which action led to a
 * permission request or a location request, so PermissionSuccess and onLocationChanged know how to
 * carry on. The stored key currentLocation (location, home or company) decides which saved office
 * ids a load sends. A profile dialog collects a name, an ID number, addresses and extra fields,
 * and saves them with request code 7.
 */
package com.telvefen.lawyerclient.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hyphenate.chat.EMClient;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.AnLiInfoActivity;
import com.telvefen.lawyerclient.activity.home.GengDuoLvSuoActivity;
import com.telvefen.lawyerclient.activity.home.LvSuoInfoActivity;
import com.telvefen.lawyerclient.activity.home.LvsuoAnLiActivity;
import com.telvefen.lawyerclient.activity.home.MyNameCardActivity;
import com.telvefen.lawyerclient.activity.home.TuanDuiChengYuanActivity;
import com.telvefen.lawyerclient.activity.home.ZhiXunListActivity;
import com.telvefen.lawyerclient.activity.home.ZhiXunPingJiaActivity;
import com.telvefen.lawyerclient.activity.home.entity.AddresInfoEntity;
import com.telvefen.lawyerclient.activity.home.entity.GuWenEntity;
import com.telvefen.lawyerclient.activity.home.entity.HomeEntity;
import com.telvefen.lawyerclient.activity.home.entity.JieDaiEntity;
import com.telvefen.lawyerclient.activity.home.entity.TuuiJianEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.map.NavigationActivity;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.entity.HuiYuanKaEntity;
import com.telvefen.lawyerclient.activity.my.entity.UserInfoActiveEntity;
import com.telvefen.lawyerclient.activity.session.SessionActivity;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.telvefen.lawyerclient.adapter.FindRecyclerAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.NotificationsUtils;
import com.quadevan.libary.util.app.StatuUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.app.ViewPagerUtil;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.util.permissions.PermissionListener;
import com.quadevan.libary.util.permissions.PermissionsUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.CircularImagView;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFramgent extends BaseFrament implements View.OnClickListener, PermissionListener, AMapLocationListener, BaseModel.BackDataLisener<String> {
    private NestedScrollView nest;
    private BaseTitleBar title_bar;
    private RectFImageView head_img;
    private TextView tv_offer_name, tv_addr, tv_juli, tv_offers_content, tv_offers_loupan, tv_zixun_gengduo, tv_chengyuan, tv_lvsuo_anli;
    private RelativeLayout re_ad_parent, re_gengduo, re_lvsuoinfo;
    /**
     * Location and external-storage permissions are checked and requested as one group everywhere
     * in this class. A granted request goes on to PermissionSuccess, and a denied one goes to
     * permissionDenied.
     */
    private String[] permis = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public AMapLocationClient mlocationClient;//初始化定位
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Device coordinates as text, set by onLocationChanged and cleared to empty strings when a
     * reading fails or permission is denied. They stay null until the first callback, so the
     * checks in the refresh listener and the more-offices click accept either null or empty as
     * having no position.
     */
    private String lat, lon;
    private ViewPager view_page;
    private LinearLayout point_parent, ll_jilu_parent, ll_anli;
    private ViewPagerUtil pagerUtil;
    private MyRecyclerView tuandui_recycer, zhixun_recycer, anli_recycer;
    /**
     * Team members of the current office, replaced as a whole by setViewData on each successful
     * page load.
     */
    private BaseRecyclerViewAdapter<HomeEntity.DataBean.OfficeAttorneysBean> tuanduiAdapter;
    private BaseRecyclerViewAdapter<HomeEntity.DataBean.ConsultLogsBean> zhixunAdapter;
    /**
     * The field is static, so the value is shared by all instances of this fragment and survives a
     * new instance being created.
     */
    private static int perType = 0; //0代表律所导航 1代表家庭地址 2代表公司地址 3代表定位 10代表更多律所
    private LinearLayout re_dingwei, ll_hunying, ll_jiaotong, ll_fangcan, ll_zaiwu, ll_xingshi, ll_hetong, ll_yiliao,
            ll_laodong, ll_gongshi, ll_zhishi, ll_zhengdi, ll_qita;
    private SmartRefreshLayout refresh;
    private FindRecyclerAdapter anliadapter;
    private QyDialog dialog;
    /**
     * token is read once in initView, so a login made later is not seen here until the view is
     * built again. consultType is set just before each code 5 request and read back when that
     * reply arrives.
     */
    private String token, officeUserId, consultType, officeId;
    private HomeModel model;
    /**
     * Created fresh by ShowInfo each time the profile dialog opens. The code 7 reply closes it,
     * and the address-picking result in onActivityResult writes into it.
     */
    private QyDialog infoDialog;
    
    /**
     * cityName, addres, lvsuolat, lvsuolon and lvsuoweizhi come from the office map in setViewData
     * and feed the navigation screen. homeCity and companyCity come from the address picker and go
     * into the profile save request.
     */
    private String cityName, addres, homeCity, companyCity, lvsuolon, lvsuolat, lvsuoweizhi;

    /**
     * Pattern the profile dialog's ID number must match in full: a leading 1–9, five digits, a
     * century part of 18, 19 or 20–39, two more year digits, a month from 01 to 12, a day from the
     * listed forms, three digits and a final digit or X/x. That is 1+5+2+2+2+2+3+1 = 18
     * characters.
     */
    private String SENGFENGZHEG = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    /**
     * Static. Set by the two address labels in the profile dialog, and read in onActivityResult to
     * decide whether a picked address fills the home label or the company label.
     */
    private static int modifyType = 1;//1代表家庭地址  2代表公司地址
    /**
     * True only while the address picker was opened from the profile dialog. onActivityResult
     * checks it to tell that case from the set-address-now prompt, then resets it.
     */
    private boolean isModify;//是否是修改地址
    /**
     * User id of the last recommended office a prompt was shown for. The code 8 reply compares
     * against it, so the same recommendation is not offered twice, and the first recommendation
     * always differs from the starting value.
     */
    private String tuijianId = "--";
    /**
     * Lets onHiddenChanged skip its first call. The first load comes from the location flow
     * started in initMap, not from becoming visible.
     */
    private boolean isInit = true;
    /**
     * City name from the last location reading, passed to the more-offices screen together with
     * the coordinates.
     */
    private String polis = "";



    @Override
    public int findViewByLayout() {
        return R.layout.fragment_home;
    }

    /**
     * Binds the views, reads the stored token and office ids, and builds the model and the three
     * list adapters. initMap is called last because it may start a location request whose callback
     * loads data into these adapters through the model.
     */
    @Override
    public void initView() {
        super.initView();
        title_bar = getView().findViewById(R.id.title_bar);
        setImmerseLayout(title_bar.layout_title);
        token = (String) SharedUtils.getParam("token", "");
        officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        officeId = (String) SharedUtils.getParam("officeId", "");
        model = new HomeModel(getActivity());
        nest = getView().findViewById(R.id.nest);
        nest.scrollTo(0, 0);
        title_bar.setTitle("顾问");
        head_img = getView().findViewById(R.id.head_img);
        tv_offer_name = getView().findViewById(R.id.tv_offer_name);
        ll_jilu_parent = getView().findViewById(R.id.ll_jilu_parent);
        title_bar.setTitleColor(Color.parseColor("#FF333333"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        tv_addr = getView().findViewById(R.id.tv_addr);
        title_bar.setLeftImageResource(R.drawable.honm_dingwei);
        tv_juli = getView().findViewById(R.id.tv_juli);
        ll_anli = getView().findViewById(R.id.ll_anli);
        re_ad_parent = getView().findViewById(R.id.re_ad_parent);
        tv_offers_content = getView().findViewById(R.id.tv_offers_content);
        refresh = getView().findViewById(R.id.refresh);
        view_page = getView().findViewById(R.id.view_page);
        point_parent = getView().findViewById(R.id.point_parent);
        // The ad pager draws its indicator dots into point_parent, using the red selected-dot
        // drawable for the current page.
        pagerUtil = new ViewPagerUtil(getActivity(), view_page, point_parent, R.drawable.pager_point_select_red);
        zhixun_recycer = getView().findViewById(R.id.zhixun_recycer);
        zhixunAdapter = new BaseRecyclerViewAdapter<>(getActivity(), R.layout.home_zhixun_recycler_item, new ArrayList<>());
        zhixun_recycer.setAdapter(zhixunAdapter);
        zhixun_recycer.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        tuandui_recycer = getView().findViewById(R.id.tuandui_recycer);
        tuanduiAdapter = new BaseRecyclerViewAdapter<>(getActivity(), R.layout.home_chengyuan_recycler_item, new ArrayList<>());
        tuandui_recycer.setAdapter(tuanduiAdapter);
        anli_recycer = getView().findViewById(R.id.anli_recycer);
        anliadapter = new FindRecyclerAdapter(getActivity(), new ArrayList<>());
        anli_recycer.setAdapter(anliadapter);
        anli_recycer.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        dialog = new QyDialog(getActivity(), R.layout.home_location_dialog);
        re_lvsuoinfo = getView().findViewById(R.id.re_lvsuoinfo);
        tv_zixun_gengduo = getView().findViewById(R.id.tv_zixun_gengduo);
        tv_chengyuan = getView().findViewById(R.id.tv_chengyuan);
        tv_offers_loupan = getView().findViewById(R.id.tv_offers_loupan);
        // Must come after the three adapters and the refresh layout exist, because it attaches
        // item binders and the refresh listener to them.
        setRecyclerView();
        tv_lvsuo_anli = getView().findViewById(R.id.tv_lvsuo_anli);
        re_gengduo = getView().findViewById(R.id.re_gengduo);
        re_dingwei = getView().findViewById(R.id.re_dingwei);
        ll_hunying = getView().findViewById(R.id.ll_hunying);
        ll_jiaotong = getView().findViewById(R.id.ll_jiaotong);
        ll_fangcan = getView().findViewById(R.id.ll_fangcan);
        ll_zaiwu = getView().findViewById(R.id.ll_zaiwu);
        ll_xingshi = getView().findViewById(R.id.ll_xingshi);
        ll_hetong = getView().findViewById(R.id.ll_hetong);
        ll_yiliao = getView().findViewById(R.id.ll_yiliao);
        ll_laodong = getView().findViewById(R.id.ll_laodong);
        ll_gongshi = getView().findViewById(R.id.ll_gongshi);
        ll_zhishi = getView().findViewById(R.id.ll_zhishi);
        ll_zhengdi = getView().findViewById(R.id.ll_zhengdi);
        ll_qita = getView().findViewById(R.id.ll_qita);
        initMap();
        // Only pull-to-refresh is used. The lists arrive whole in each page reply, so there is
        // nothing to load in further pages.
        refresh.setEnableLoadMore(false);
    }

    /**
     * Sets up a single high-accuracy location request. If all permissions are held it starts at
     * once; otherwise it requests them with perType 3, and a grant returns through
     * PermissionSuccess to start the same request. Either way the result reaches
     * onLocationChanged, which loads the page.
     */
    private void initMap(){
        mlocationClient = new AMapLocationClient(getActivity());
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // In single-request mode each startLocation produces one onLocationChanged call. That is
        // why every place in this class that needs a fresh position calls startLocation again
        // rather than waiting for updates.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //设置是否优先返回GPS定位结果
        mLocationOption.setGpsFirst(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2*1000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // Set before the permission check so that a grant or a denial arriving later is handled as
        // the start-up case.
        perType = 3;
        if (PermissionsUtil.hasPermission(getActivity(), permis)) {
            mlocationClient.startLocation();
            // The folder on external storage is created only in this branch and in the matching
            // PermissionSuccess branches, that is, only once the storage permissions are known to
            // be held.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scys";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            PermissionsUtil.requestPermission(getActivity(), this, permis);
        }
    }


    /**
     * Attaches the item binders for the team and consultation lists, the click handler for the
     * case list, and the pull-to-refresh handler. Each binder runs once per visible row and sets
     * both visible and hidden states, because the views of recycled rows keep their old settings.
     */
    private void setRecyclerView() {
        tuanduiAdapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<HomeEntity.DataBean.OfficeAttorneysBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, HomeEntity.DataBean.OfficeAttorneysBean bean) {
                RectFImageView user_icon = holder.getView(R.id.user_icon);
                // The server returns only a relative image path, which is joined to the fixed
                // server base. The stub drawable shows while the image loads.
                ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getHeadImg(), user_icon);
                // A missing name or position shows as blank text, not as the literal null.
                holder.setText(R.id.tv_user_name, (TextUtils.isEmpty(bean.getAttorneyName()) ? "" : bean.getAttorneyName()));
                holder.setText(R.id.tv_hehuouqrn, (TextUtils.isEmpty(bean.getPosition()) ? "" : bean.getPosition()));
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // A tap opens the member's name card, identified by userId.
                        bundle.putString("userId", bean.getUserId());
                        mystartActivity(MyNameCardActivity.class, bundle);
                    }
                });
            }
        });
        zhixunAdapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<HomeEntity.DataBean.ConsultLogsBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, HomeEntity.DataBean.ConsultLogsBean bean) {
                CircularImagView user_imag = holder.getView(R.id.user_imag);
                ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getAttorneyHeadImg(), user_imag);
                TextView tv_user_job = holder.getView(R.id.tv_user_job);
                TextView item_content = holder.getView(R.id.item_content);
                // Optional fields are hidden when empty so the row shrinks. When shown, the text
                // is set again because the row may be a recycled one.
                if (TextUtils.isEmpty(bean.getConsultType())) {
                    tv_user_job.setVisibility(View.GONE);
                } else {
                    tv_user_job.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_user_job, (TextUtils.isEmpty(bean.getConsultType()) ? "" : bean.getConsultType()));
                }
                if (TextUtils.isEmpty(bean.getOffer())) {
                    item_content.setVisibility(View.GONE);
                } else {
                    item_content.setVisibility(View.VISIBLE);
                    // The advice text is shown behind a fixed platform-advice label.
                    holder.setText(R.id.item_content, (TextUtils.isEmpty(bean.getOffer()) ? "" : "【平台建议】：" + bean.getOffer()));
                }
                holder.setText(R.id.tv_user_name, (TextUtils.isEmpty(bean.getAttorneyName()) ? "" : bean.getAttorneyName()));
                holder.setText(R.id.tv_time, (TextUtils.isEmpty(bean.getCreateTime()) ? "" : bean.getCreateTime()));
                TextView tv_jianyi = holder.getView(R.id.tv_jianyi);
                if (TextUtils.isEmpty(bean.getSysOffer())) {
                    tv_jianyi.setVisibility(View.GONE);
                } else {
                    tv_jianyi.setVisibility(View.VISIBLE);
                    tv_jianyi.setText((TextUtils.isEmpty(bean.getSysOffer()) ? "" : bean.getSysOffer()));
                }
                LinearLayout huifu_parent = holder.getView(R.id.huifu_parent);
                // The evaluation block, with its rating, time and text, appears only when the
                // entry has an evaluation time. Rows without one hide it.
                if (TextUtils.isEmpty(bean.getEvaluateTime())) {
                    huifu_parent.setVisibility(View.GONE);
                } else {
                    huifu_parent.setVisibility(View.VISIBLE);
                    RatingBar rating_num = holder.getView(R.id.rating_num);
                    rating_num.setRating(bean.getScores());
                    holder.setText(R.id.tv_pinglun_time, (TextUtils.isEmpty(bean.getEvaluateTime()) ? "" : bean.getEvaluateTime()));
                    holder.setText(R.id.tv_pingjia_content, (TextUtils.isEmpty(bean.getEvaluateContent()) ? "" : "用户评价：" + bean.getEvaluateContent()));
                }
                // The state sets the status views. 0 shows the not-yet-contacted tag, 1 hides both
                // views, 2 shows the view-opinion link, and 3 shows the evaluated tag. Other
                // values change neither view.
                int state = bean.getState();
                TextView tv_pingjia = holder.getView(R.id.tv_pingjia);
                TextView tv_pingjia_tag = holder.getView(R.id.tv_pingjia_tag);
                if (state == 0) {
                    tv_pingjia.setVisibility(View.GONE);
                    tv_pingjia_tag.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_pingjia_tag, "未沟通");
                } else if (state == 1) {
                    tv_pingjia.setVisibility(View.GONE);
                    tv_pingjia_tag.setVisibility(View.VISIBLE);
                    tv_pingjia_tag.setVisibility(View.GONE);
                } else if (state == 2) {
                    tv_pingjia.setVisibility(View.VISIBLE);
                    tv_pingjia_tag.setVisibility(View.GONE);
                    holder.setText(R.id.tv_pingjia, "查看意见");
                } else if (state == 3) {
                    tv_pingjia.setVisibility(View.GONE);
                    tv_pingjia_tag.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_pingjia_tag, "已评价");
                }
                holder.setOnClickListener(R.id.item_parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getConsultLogId());
                        // Only state 3 opens the detail page in evaluated mode; every other state
                        // opens it as not evaluated. It is started with request code 102, and a
                        // matching result triggers the code 10 reload in onActivityResult.
                        if (state != 3) {
                            bundle.putString("pageType", "未评价");
                        } else {
                            bundle.putString("pageType", "已评价");
                        }
                        mystartActivityForResult(ZhiXunPingJiaActivity.class, bundle, 102);
                    }
                });
            }
        });
        anliadapter.setItemOnClickListener(new FindRecyclerAdapter.ItemOnClickListener() {
            @Override
            public void Onclick(int position) {
                // The case id is read from the adapter's current list at the tapped position, so
                // it always matches the data last passed to setDatas.
                String id = anliadapter.getDatas().get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                mystartActivity(AnLiInfoActivity.class, bundle);
            }
        });
        // Without a position the refresh asks for permission again in start-up mode, and the code 1
        // load that follows ends it. With one, it reloads under code 2 using the stored adviser id.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lon)) {
                    perType = 3;
                    PermissionsUtil.requestPermission(getActivity(), HomeFramgent.this, permis);
                } else {
                    // The adviser id is read again from storage rather than taken from the field,
                    // so a change saved by setViewData or the code 9 reply is used.
                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                    officeUserId = (String) SharedUtils.getParam("officeUserId", "");
                    model.getHomePageData(2, lat, lon, officeUserId, currentLocation);
                }
            }
        });
    }

    /**
     * Makes this fragment the click handler for the title's left button, the office card, the more
     * links and the twelve case-category tiles. It also registers as the model's reply listener,
     * so every request's result reaches backData.
     */
    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        re_lvsuoinfo.setOnClickListener(this);
        tv_zixun_gengduo.setOnClickListener(this);
        tv_chengyuan.setOnClickListener(this);
        tv_lvsuo_anli.setOnClickListener(this);
        re_gengduo.setOnClickListener(this);
        re_dingwei.setOnClickListener(this);
        ll_hunying.setOnClickListener(this);
        ll_jiaotong.setOnClickListener(this);
        ll_fangcan.setOnClickListener(this);
        ll_zaiwu.setOnClickListener(this);
        ll_xingshi.setOnClickListener(this);
        ll_hetong.setOnClickListener(this);
        ll_yiliao.setOnClickListener(this);
        ll_laodong.setOnClickListener(this);
        ll_gongshi.setOnClickListener(this);
        ll_zhishi.setOnClickListener(this);
        ll_zhengdi.setOnClickListener(this);
        ll_qita.setOnClickListener(this);
        model.setBackDataLisener(this);
        pagerUtil.setOnItemClickLisener(new ViewPagerUtil.OnItemClickLisener() {
            @Override
            public void OnClick(ViewPagerUtil.LoopBean loopBean, int pos) {
                HomeEntity.DataBean.AdvertisBean advertisBean = (HomeEntity.DataBean.AdvertisBean) loopBean.getT();
                // Both imgText and outLink ads open the web page in image-text mode with the ad's
                // content. vip opens member management.
                if (advertisBean.getType().equals("imgText")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pageType", "图文详情");
                    bundle.putString("content", advertisBean.getContent());
                    mystartActivity(WebActivity.class, bundle);
                } else if (advertisBean.getType().equals("outLink")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pageType", "图文详情");
                    bundle.putString("content", advertisBean.getContent());
                    mystartActivity(WebActivity.class, bundle);
                } else if (advertisBean.getType().equals("vip")) {
                    mystartActivity(HuiYuanGuanLiActivity.class);
                } else if (advertisBean.getType().equals("distribution")) {

                }
            }
        });
    }

    /**
     * Stops any location request still running, so onLocationChanged does not reload data into a
     * fragment that is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 当页面销毁时，需要退出定位
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * Shows the loading indicator only. The first page request comes later, from onLocationChanged
     * or permissionDenied, and its code 1 reply calls stopLoading.
     */
    @Override
    public void initData() {
        super.initData();
        startLoading(false, true);
        // Logs whether the chat client already has a login from an earlier session.
        Log.v("map", "环信登陆状态=" + EMClient.getInstance().isLoggedInBefore());
    }

    /**
     * Each time the fragment is shown again the status bar is switched to dark text and the page
     * is reloaded. isInit swallows the first show, because start-up already loads through the
     * location flow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//可见
            StatuUtils.setStatusBarDarkFont(getActivity(), true);
            if (!isInit) {
                updoadData();
            } else {
                isInit = false;
            }
        }
    }

    /**
     * Chooses the office ids to send from currentLocation. An empty value sends a null
     * officeUserId. location uses the plain keys, company and home use their own keys, and any
     * other value keeps the current fields. It then requests the page with code 1, whose reply
     * ends both the loading indicator and any pending refresh.
     */
    public void updoadData() {
        String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
        if (TextUtils.isEmpty(currentLocation)) {
            officeUserId = null;
        } else {
            if (currentLocation.equals("location")) {//从定位或者搜索列表中进行选择
                officeUserId = (String) SharedUtils.getParam("officeUserId", "");
                officeId = (String) SharedUtils.getParam("officeId", "");
            } else if ("company".equals(currentLocation)) {//公司地址
                officeUserId = (String) SharedUtils.getParam("gongsi_officeUserId", "");
                officeId = (String) SharedUtils.getParam("gongsi_officeId", "");
            } else if ("home".equals(currentLocation)) {//家庭地址
                officeUserId = (String) SharedUtils.getParam("home_officeUserId", "");
                officeId = (String) SharedUtils.getParam("home_officeId", "");
            }
        }
        model.getHomePageData(1, lat, lon, officeUserId, currentLocation);

    }

    /**
     * Handles every click registered in addListener. Actions that need a permission first set
     * perType, then either run PermissionSuccess directly or request permissions, so the grant
     * callback carries on with the same action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_title_left:
                // The address chooser needs a login. Without a token the user is sent to the login
                // screen.
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                    dialog.setOnclickLinsener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.jiating:
                                    // currentLocation is stored before the permission check, so
                                    // the choice is kept even if permission is then denied.
                                    // Cancelling the later set-address prompt resets it to
                                    // location.
                                    SharedUtils.setParam("currentLocation", "home");
                                    dialog.CloseDialog();
                                    perType = 1;
                                    if (PermissionsUtil.hasPermission(getActivity(), permis)) {
                                        PermissionSuccess();
                                    } else {
                                        PermissionsUtil.requestPermission(getActivity(), HomeFramgent.this, permis);
                                    }
                                    break;
                                case R.id.gongsi:
                                    SharedUtils.setParam("currentLocation", "company");
                                    dialog.CloseDialog();
                                    perType = 2;
                                    if (PermissionsUtil.hasPermission(getActivity(), permis)) {
                                        PermissionSuccess();
                                    } else {
                                        PermissionsUtil.requestPermission(getActivity(), HomeFramgent.this, permis);
                                    }
                                    break;
                                case R.id.quxiao:
                                    dialog.CloseDialog();
                                    break;
                            }
                        }
                    }, R.id.jiating, R.id.gongsi, R.id.quxiao);
                }

                break;
            case R.id.re_lvsuoinfo:
                Bundle bundle = new Bundle();
                // Passes the current office's user id, plus a flag telling the detail screen it
                // was opened from this page.
                bundle.putString("officeUserId", officeUserId);
                bundle.putString("guwen","guwen");
                mystartActivity(LvSuoInfoActivity.class, bundle);
                break;
            case R.id.tv_zixun_gengduo:
                mystartActivity(ZhiXunListActivity.class);
                break;
            case R.id.tv_chengyuan:
                Bundle bundle1 = new Bundle();
                bundle1.putString("officeUserId", officeUserId);
                mystartActivity(TuanDuiChengYuanActivity.class, bundle1);
                break;
            case R.id.tv_lvsuo_anli:
                mystartActivity(LvsuoAnLiActivity.class);
                break;
            case R.id.re_gengduo:
                // With a known position the more-offices screen opens at once. Without one, a
                // location request starts, and onLocationChanged opens the screen in mode 10 once
                // the result arrives.
                perType = 10;
                if (PermissionsUtil.hasPermission(getActivity(), permis)) {
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        mlocationClient.startLocation();
                    } else {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("lat", lat);
                        bundle2.putString("lon", lon);
                        bundle2.putString("polis", polis);
                        mystartActivity(GengDuoLvSuoActivity.class, bundle2);
                    }
                } else {
                    PermissionsUtil.requestPermission(getActivity(), HomeFramgent.this, permis);
                }

                break;
            case R.id.re_dingwei:
                // Mode 0 opens navigation to the current office after the permission check.
                perType = 0;
                if (PermissionsUtil.hasPermission(getActivity(), permis)) {
                    PermissionSuccess();
                } else {
                    PermissionsUtil.requestPermission(getActivity(), HomeFramgent.this, permis);
                }
                break;
            // Each category tile needs a login. It records the category name in consultType and
            // asks for a receiving attorney in the current office with request code 5. The reply
            // opens the chat, and consultType goes into the consultation record.
            case R.id.ll_hunying://婚姻家庭
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "婚姻家庭";
                    model.getJieDai(5, officeId, "婚姻家庭");
                }
                break;
            case R.id.ll_jiaotong://交通事故
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "交通事故";
                    model.getJieDai(5, officeId, "交通事故");
                }
                break;
            case R.id.ll_fangcan://房产纠纷
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "房产纠纷";
                    model.getJieDai(5, officeId, "房产纠纷");
                }
                break;
            case R.id.ll_zaiwu://债权债务
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "债权债务";
                    model.getJieDai(5, officeId, "债权债务");
                }
                break;
            case R.id.ll_xingshi://刑事案件
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "刑事案件";
                    model.getJieDai(5, officeId, "刑事案件");
                }
                break;
            case R.id.ll_hetong://合同纠纷
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "合同纠纷";
                    model.getJieDai(5, officeId, "合同纠纷");
                }
                break;
            case R.id.ll_yiliao://医疗纠纷
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "医疗纠纷";
                    model.getJieDai(5, officeId, "医疗纠纷");
                }
                break;
            case R.id.ll_laodong://劳动纠纷
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "劳动纠纷";
                    model.getJieDai(5, officeId, "劳动纠纷");
                }
                break;
            case R.id.ll_gongshi://公司法
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "公司法";
                    model.getJieDai(5, officeId, "公司法");
                }
                break;
            case R.id.ll_zhishi://知识产权
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "知识产权";
                    model.getJieDai(5, officeId, "知识产权");
                }
                break;
            case R.id.ll_zhengdi://征地拆迁
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "征地拆迁";
                    model.getJieDai(5, officeId, "征地拆迁");
                }
                break;
            case R.id.ll_qita://其他纠纷
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                } else {
                    startLoading(false);
                    consultType = "其他纠纷";
                    model.getJieDai(5, officeId, "其他纠纷");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Carries on with the action recorded in perType once permissions are held. Mode 0 navigates,
     * modes 1 and 2 load the saved addresses, and modes 3 and 10 start a location request. Any
     * other value does nothing.
     */
    private void PermissionSuccess() {
        if (perType == 0) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("cityName", cityName);
            bundle2.putString("addres", addres);
            // The office coordinates exist only after setViewData has seen an office map. Until
            // then, navigation is refused with a toast and nothing opens.
            if (TextUtils.isEmpty(lvsuolat)) {
                ToastUtils.showToast("请设置手机系统的定位方式",Toast.LENGTH_LONG);
                return;
            }
            bundle2.putString("lvsuoweizhi", lvsuoweizhi);
            bundle2.putString("lat", lvsuolat);
            bundle2.putString("lon", lvsuolon);
            mystartActivity(NavigationActivity.class, bundle2);
        } else if (perType == 1 || perType == 2) {
            if (perType == 1) {
                startLoading(false);
                model.getAddres(3);
            } else if (perType == 2) {
                startLoading(false);
                model.getAddres(3);
            }
        } else if (perType == 3) {
            // Modes 3 and 10 both only start a location request. onLocationChanged then branches
            // on perType to either reload the page or open the more-offices screen.
            mlocationClient.startLocation();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scys";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (perType == 10) {
            mlocationClient.startLocation();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scys";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Called by the permission utility once every requested permission is granted. It continues
     * the pending action.
     */
    @Override
    public void permissionGranted(@NonNull String[] permission) {
        PermissionSuccess();
    }

    /**
     * Only the start-up mode carries on after a denial. It clears the position and loads the page
     * without coordinates, so the screen still fills. Denials in other modes end with the toast.
     */
    @Override
    public void permissionDenied(@NonNull String[] permission) {
        ToastUtils.showToast("没有该权限无法继续执行后续操作", Toast.LENGTH_LONG);
        if (perType == 3) {
            lat = "";
            lon = "";
            polis = "";
            updoadData();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix (error code not 0) carries zero coordinates, so it leaves no position, as a
        // denied permission does.
        boolean located = aMapLocation.getErrorCode() == 0;
        // For example, a reading with error code 0 at latitude 31.2 sets lat to "31.2", while any
        // non-zero code sets lat, lon and the city all to empty strings.
        lat = located ? String.valueOf(aMapLocation.getLatitude()) : "";
        lon = located ? String.valueOf(aMapLocation.getLongitude()) : "";
        polis = located ? aMapLocation.getCity() : "";
        // Every mode except 10 reloads the page with the new position. Mode 10 opens the
        // more-offices screen with whatever the reading gave, empty strings included.
        if (perType != 10) {
            updoadData();
        } else {
            Bundle bundle2 = new Bundle();
            bundle2.putString("lat", lat);
            bundle2.putString("lon", lon);
            bundle2.putString("polis", polis);
            mystartActivity(GengDuoLvSuoActivity.class, bundle2);
        }
    }

    /**
     * Receives every model reply, keyed by the request code given at the call: 1 start-up or
     * re-show load, 2 refresh or reload after a change, 3 saved addresses, 4 load for a chosen
     * home or company, 5 receiving attorney, 6 profile fields, 7 profile save, 8 nearby
     * recommendation, 9 set adviser, 10 reload after an evaluation. Each case parses the JSON into
     * its entity and treats a result state of "1" as success; other states show the server
     * message.
     */
    @Override
    public void backData(String backData, int requestType) {
        switch (requestType) {
            // The full load ends the loading indicator and the refresh together. On success it may
            // open the notification settings, fills the page, and then checks for a
            // recommendation.
            case 1:
                stopLoading();
                refresh.finishRefresh(true);
                HomeEntity homeEntity = GsonUtil.BeanFormToJson(backData, HomeEntity.class);
                if (homeEntity.getResultState().equals("1")) {
                    boolean notificationEnabled = NotificationsUtils.isNotificationEnabled(getActivity());
                    if (!notificationEnabled) {
                        NotificationsUtils.OpenNotifi(getActivity());
                    }
                    setViewData(homeEntity.getData());
                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                    // A recommendation (code 8) is requested only in home or company mode, and
                    // only when both coordinates are known. In location mode, or with no position,
                    // the chain stops here.
                    if (!TextUtils.isEmpty(currentLocation) && !currentLocation.equals("location")) {
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)){
                            model.getTuiJian(8,lat,lon,currentLocation);
                        }
                    }
                } else {
                    ToastUtils.showToast(homeEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Same as code 1, except that no loading indicator is stopped and notification
            // settings are not checked. This code comes from pull-to-refresh and from the code 9
            // reply, which has already stopped its own indicator.
            case 2:
                refresh.finishRefresh(true);
                HomeEntity homeEntity2 = GsonUtil.BeanFormToJson(backData, HomeEntity.class);
                if (homeEntity2.getResultState().equals("1")) {
                    setViewData(homeEntity2.getData());
                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                    if (!TextUtils.isEmpty(currentLocation) && !currentLocation.equals("location")) {
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)){
                            model.getTuiJian(8,lat,lon,currentLocation);
                        }
                    }
                } else {
                    ToastUtils.showToast(homeEntity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Finds the saved address entry whose type matches the chosen mode, home for perType 1
            // and company for perType 2, and stops at the first match. If it is set, the page
            // loads with that address's stored office ids under code 4; otherwise the user is
            // asked to set one. A list without a matching entry does nothing.
            case 3:
                stopLoading();
                AddresInfoEntity addresInfoEntity = GsonUtil.BeanFormToJson(backData, AddresInfoEntity.class);
                if (addresInfoEntity.getResultState().equals("1")) {
                    if (perType == 1) {
                        for (int i = 0; i < addresInfoEntity.getData().getListMap().size(); i++) {
                            if (addresInfoEntity.getData().getListMap().get(i).getType().equals("home")) {
                                if (addresInfoEntity.getData().getListMap().get(i).getIsSet() == 1) {//1 进行下一步跳转
                                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                                    officeUserId = (String) SharedUtils.getParam("home_officeUserId", "");
                                    officeId = (String) SharedUtils.getParam("home_officeId", "");
                                    model.getHomePageData(4, lat, lon, officeUserId, currentLocation);
                                } else {
                                    QyDialog confirmDialog = new QyDialog(getActivity(), R.layout.confirm_dialog);
                                    confirmDialog.Show(Gravity.CENTER);
                                    confirmDialog.setText("你还没有设置家庭地址是否现在设置", R.id.message_content);
                                    confirmDialog.setOnclickLinsener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.confirm:
                                                    confirmDialog.CloseDialog();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("type", "home");
                                                    bundle.putString("pageType","modify");
                                                    // The address picker opens with request code 180.
                                                    // Because isModify is false here, its result makes
                                                    // onActivityResult reload the page with code 4.
                                                    mystartActivityForResult(LocationActivity.class, bundle, 180);
                                                    break;
                                                case R.id.cance:
                                                    confirmDialog.CloseDialog();
                                                    // Declining puts currentLocation back to location,
                                                    // which undoes the home or company choice stored
                                                    // when the chooser was tapped.
                                                    SharedUtils.setParam("currentLocation", "location");
                                                    break;
                                            }
                                        }
                                    }, R.id.confirm, R.id.cance);

                                }
                                break;
                            }
                        }
                    } else if (perType == 2) {
                        for (int i = 0; i < addresInfoEntity.getData().getListMap().size(); i++) {
                            if (addresInfoEntity.getData().getListMap().get(i).getType().equals("company")) {
                                if (addresInfoEntity.getData().getListMap().get(i).getIsSet() == 1) {//1 进行下一步跳转
                                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                                    officeUserId = (String) SharedUtils.getParam("gongsi_officeUserId", "");
                                    officeId = (String) SharedUtils.getParam("gongsi_officeId", "");
                                    model.getHomePageData(4, lat, lon, officeUserId, currentLocation);
                                } else {
                                    QyDialog confirmDialog = new QyDialog(getActivity(), R.layout.confirm_dialog);
                                    confirmDialog.Show(Gravity.CENTER);
                                    confirmDialog.setText("你还没有设置公司地址是否现在设置", R.id.message_content);
                                    confirmDialog.setOnclickLinsener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.confirm:
                                                    confirmDialog.CloseDialog();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("type", "company");
                                                    bundle.putString("pageType","modify");
                                                    mystartActivityForResult(LocationActivity.class, bundle, 180);
                                                    break;
                                                case R.id.cance:
                                                    confirmDialog.CloseDialog();
                                                    SharedUtils.setParam("currentLocation", "location");
                                                    break;
                                            }
                                        }
                                    }, R.id.confirm, R.id.cance);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(addresInfoEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Fills the page only. The loading indicator shown for the address lookup was already
            // stopped by the code 3 reply.
            case 4:
                HomeEntity homeEntity3 = GsonUtil.BeanFormToJson(backData, HomeEntity.class);
                if (homeEntity3.getResultState().equals("1")) {
                    setViewData(homeEntity3.getData());
                } else {
                    ToastUtils.showToast(homeEntity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Goes on only when the server named a receiving attorney. It sends a friend request
            // (code 21), saves an online consultation record (code 20), stores both avatar URLs
            // for the chat screen, and opens the chat. An empty attorney id ends quietly after the
            // loading indicator stops.
            case 5:
                stopLoading();
                JieDaiEntity jieDaiEntity = GsonUtil.BeanFormToJson(backData, JieDaiEntity.class);
                if (jieDaiEntity.getResultState().equals("1")) {
                    if (!TextUtils.isEmpty(jieDaiEntity.getData().getReceiveAttorneyId())) {
                        // The friend request carries the user's nickname, or the account name when
                        // no nickname is stored.
                        String nickname = (String) SharedUtils.getParam("nickname", "");
                        String account = (String) SharedUtils.getParam("account", "");
                        //添加好友
                        model.addHaoYou(21, jieDaiEntity.getData().getAttorneyUserId(), TextUtils.isEmpty(nickname) ? account : nickname);
                        model.saveJiLu(20, jieDaiEntity.getData().getAccount(), consultType, "online");
                        Bundle bundle = new Bundle();
                        bundle.putString("username", jieDaiEntity.getData().getAccount());
                        // The chat title uses the remark if there is one, otherwise the nickname,
                        // otherwise the account. For example, an empty remark and the nickname "A"
                        // give "A".
                        bundle.putString("remarks", (TextUtils.isEmpty(jieDaiEntity.getData().getRemarks()) ? (TextUtils.isEmpty(jieDaiEntity.getData().getNickname()) ? jieDaiEntity.getData().getAccount() : jieDaiEntity.getData().getNickname()) : jieDaiEntity.getData().getRemarks()));
                        // A missing membership name is shown as the fixed non-member label.
                        bundle.putString("vipname", (TextUtils.isEmpty(jieDaiEntity.getData().getVipName()) ? "非会员" : jieDaiEntity.getData().getVipName()));
                        bundle.putString("consultType", consultType);
                        SharedUtils.setParam("formUserhead", "http://203.0.113.10:8088/attorney/" + ((String) SharedUtils.getParam("headImg", "")));
                        SharedUtils.setParam("toUserhead", "http://203.0.113.10:8088/attorney/" + jieDaiEntity.getData().getHeadImg());
                        mystartActivity(SessionActivity.class, bundle);
                    }
                } else {
                    ToastUtils.showToast(jieDaiEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Reply to the profile fetch that setViewData starts when the page says the profile is
            // incomplete. It opens the profile dialog pre-filled with the returned name, ID number
            // and extra-field list.
            case 6:
                Log.v("map", "动态信息=" + backData);
                UserInfoActiveEntity infoActiveEntity = GsonUtil.BeanFormToJson(backData, UserInfoActiveEntity.class);
                if (infoActiveEntity.getResultState().equals("1")) {
                    ShowInfo(infoActiveEntity.getData().getRealName(), infoActiveEntity.getData().getIdCard(), infoActiveEntity.getData().getWriteField(), infoActiveEntity.getData().getVipLogId());
                } else {
                    ToastUtils.showToast(infoActiveEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // On a successful save the profile dialog closes. On failure it stays open, so the
            // user can correct the input and submit again.
            case 7:
                stopLoading();
                Entity entity = GsonUtil.BeanFormToJson(backData, Entity.class);
                if (entity.getResultState().equals("1")) {
                    ToastUtils.showToast("信息保存成功", Toast.LENGTH_LONG);
                    infoDialog.CloseDialog();
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;

            // A prompt appears only outside location mode, when the reply carries an office map,
            // and when its user id differs from tuijianId. tuijianId is updated before the user
            // answers, so declining also hides the same recommendation on later loads. Confirming
            // sends code 9 with the recommended id.
            case 8://推荐律所结果
                String currentLocation1 = (String) SharedUtils.getParam("currentLocation", "");
                TuuiJianEntity tuuiJianEntity = GsonUtil.BeanFormToJson(backData, TuuiJianEntity.class);
                if (tuuiJianEntity.getResultState().equals("1")) {
                    if (!currentLocation1.equals("location")){
                        if (tuuiJianEntity.getData().getMap()!=null){
                            if (!tuijianId.equals(tuuiJianEntity.getData().getMap().getUserId())){
                                tuijianId = tuuiJianEntity.getData().getMap().getUserId();
                                QyDialog dialogs = new QyDialog(getActivity(),R.layout.confirm_dialog);
                                dialogs.Show(Gravity.CENTER);
                                dialogs.setCanceMethed(false,false);
                                // The distance text is inserted into the prompt exactly as the
                                // server sent it.
                                dialogs.setText("距离你"+tuuiJianEntity.getData().getMap().getDistance()+"有新律所出现，是否设置为顾问",R.id.message_content);
                                dialogs.setOnclickLinsener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()){
                                            case R.id.cance:
                                                dialogs.CloseDialog();
                                                break;
                                            case R.id.confirm:
                                                dialogs.CloseDialog();
                                                startLoading(false);
                                                model.GuWen(9,currentLocation1,tuuiJianEntity.getData().getMap().getUserId());
                                                break;
                                        }
                                    }
                                },R.id.confirm,R.id.cance);
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(tuuiJianEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // On success the new office ids replace the fields and the plain stored keys. In home
            // or company mode they are also saved under that mode's keys, so a later updoadData in
            // the same mode loads the new office. The page then reloads with code 2.
            case 9:
                stopLoading();
                GuWenEntity guWenEntity = GsonUtil.BeanFormToJson(backData,GuWenEntity.class);
                if (guWenEntity.getResultState().equals("1")){
                    ToastUtils.showToast("设置成功",Toast.LENGTH_LONG);
                    String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                    officeId = guWenEntity.getData().getOfficeId();
                    officeUserId = guWenEntity.getData().getOfficeUserId();
                    SharedUtils.setParam("officeUserId", officeUserId);
                    SharedUtils.setParam("officeId", guWenEntity.getData().getOfficeId());
                    String currentLocation2 = (String) SharedUtils.getParam("currentLocation", "");
                    if (currentLocation2.equals("home")) {
                        SharedUtils.setParam("home_officeUserId", TextUtils.isEmpty(officeUserId )? "" : officeUserId);
                        SharedUtils.setParam("home_officeId", TextUtils.isEmpty(guWenEntity.getData().getOfficeId()) ? "" : guWenEntity.getData().getOfficeId());
                    } else if (currentLocation2.equals("company")) {
                        SharedUtils.setParam("gongsi_officeUserId", TextUtils.isEmpty(officeUserId )?"" : officeUserId);
                        SharedUtils.setParam("gongsi_officeId", TextUtils.isEmpty(guWenEntity.getData().getOfficeId()) ? "" : guWenEntity.getData().getOfficeId());
                    }
                    model.getHomePageData(2, lat, lon, officeUserId, currentLocation);
                }else {
                    ToastUtils.showToast(guWenEntity.getMsg(),Toast.LENGTH_LONG);
                }
                break;
            case 10:
                HomeEntity homeEntity4 = GsonUtil.BeanFormToJson(backData, HomeEntity.class);
                if (homeEntity4.getResultState().equals("1")) {
                    if (homeEntity4.getData().getConsultLogs().size() > 0) {
                        ll_jilu_parent.setVisibility(View.GONE);
                    } else {
                        ll_jilu_parent.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Shows a network-error toast, then clears the waiting state that the failed request started.
     * Code 1 clears both the loading indicator and the refresh, code 2 clears the refresh, and
     * codes 3, 5, 7 and 9 clear the indicator. Other codes only show the toast.
     */
    @Override
    public void backFail(IOException error, int requestType) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (requestType == 1) {
            stopLoading();
            refresh.finishRefresh(false);
        } else if (requestType == 2) {
            refresh.finishRefresh(false);
        } else if (requestType == 3) {
            stopLoading();
        } else if (requestType == 5 || requestType == 7 || requestType == 9) {
            stopLoading();
        }
    }

    /**
     * Fills the page from one data bean. An isPerfect value of "1" also starts the code 6 profile
     * fetch. The list fields are read without null checks, so the bean must carry the
     * consultation, ad, team and case lists.
     */
    private void setViewData(HomeEntity.DataBean dataBean) {
        if (dataBean.getIsPerfect() != null) {//是否需要完善资料
            if (dataBean.getIsPerfect().equals("1")) {
                model.userInfoActive(6);
            }
        }
        if (dataBean.getConsultLogs().size() > 0) {
            ll_jilu_parent.setVisibility(View.GONE);
        } else {
            ll_jilu_parent.setVisibility(View.GONE);
        }
        // Without an office map the card and the stored ids keep their previous values, and
        // navigation stays refused until a later load supplies coordinates.
        if (dataBean.getOfficeMap() != null) {
            lvsuoweizhi = TextUtils.isEmpty(dataBean.getOfficeMap().getDistance()) ? "" : dataBean.getOfficeMap().getDistance();
            cityName = dataBean.getOfficeMap().getOfficeName();
            addres = dataBean.getOfficeMap().getAddress();
            lvsuolat = dataBean.getOfficeMap().getLat();
            lvsuolon = dataBean.getOfficeMap().getLon();
            officeUserId = dataBean.getOfficeMap().getOfficeUserId();
            officeId = dataBean.getOfficeMap().getOfficeId();
            // Null ids are stored as empty strings. updoadData and the refresh listener read these
            // keys back.
            SharedUtils.setParam("officeId", TextUtils.isEmpty(officeId) ? "" : officeId);
            SharedUtils.setParam("officeUserId", TextUtils.isEmpty(officeUserId) ? "" : officeUserId);
            ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + dataBean.getOfficeMap().getLogo(), head_img);
            tv_offer_name.setText(TextUtils.isEmpty(dataBean.getOfficeMap().getOfficeName()) ? "" : dataBean.getOfficeMap().getOfficeName());
            tv_offers_content.setText(TextUtils.isEmpty(dataBean.getOfficeMap().getBusiness()) ? "" : dataBean.getOfficeMap().getBusiness());
            tv_offers_loupan.setText(TextUtils.isEmpty(dataBean.getOfficeMap().getCityAddress()) ? "" : dataBean.getOfficeMap().getCityAddress());
            tv_addr.setText(TextUtils.isEmpty(dataBean.getOfficeMap().getAddress()) ? "" : dataBean.getOfficeMap().getAddress());
            tv_juli.setText(TextUtils.isEmpty(dataBean.getOfficeMap().getDistance()) ? "" : dataBean.getOfficeMap().getDistance());
        }
        // The ad pager is shown only when the show flag is "1" and at least one ad exists.
        // Otherwise the whole ad block is hidden and the pager keeps its old pages.
        if (dataBean.getIsShowAdvertis().equals("1")) {
            if (dataBean.getAdvertis().size() > 0) {
                re_ad_parent.setVisibility(View.VISIBLE);
                List<ViewPagerUtil.LoopBean> dataSource = new ArrayList<>();
                for (int i = 0; i < dataBean.getAdvertis().size(); i++) {
                    ViewPagerUtil.LoopBean<HomeEntity.DataBean.AdvertisBean> loopBean = new ViewPagerUtil.LoopBean<>();
                    // Each ad keeps its bean alongside the image URL, so the pager click handler
                    // can read its type and content.
                    loopBean.setResurl("http://203.0.113.10:8088/attorney/" + dataBean.getAdvertis().get(i).getImg());
                    loopBean.setT(dataBean.getAdvertis().get(i));
                    dataSource.add(loopBean);
                }
                if (dataSource.size() > 0) {
                    pagerUtil.setData(dataSource);
                }
            } else {
                re_ad_parent.setVisibility(View.GONE);
            }
        } else {
            re_ad_parent.setVisibility(View.GONE);
        }
        // The team list is replaced on every load. The case block is hidden when the list is
        // empty, and in that case the case adapter is not updated.
        tuanduiAdapter.setDatas(dataBean.getOfficeAttorneys());
        if (dataBean.getOfficeProjects().size() <= 0) {
            ll_anli.setVisibility(View.GONE);
        } else {
            ll_anli.setVisibility(View.VISIBLE);
            anliadapter.setDatas(dataBean.getOfficeProjects());
        }
    }

    /**
     * Request code 102 with result 102 reloads with code 10 before the null-data check, so a
     * result sent without an intent still triggers it. Code 180 results need an intent: from the
     * set-address prompt they reload the page with code 4, and from the profile dialog they fill
     * the address label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == 102) {
            String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
            officeUserId = (String) SharedUtils.getParam("officeUserId", "");
            model.getHomePageData(10, lat, lon, officeUserId, currentLocation);
        }
        if (data == null) {
            return;
        }
        if (requestCode == 180 && resultCode == 180) {
            if (!isModify) {
                String currentLocation = (String) SharedUtils.getParam("currentLocation", "");
                model.getHomePageData(4, lat, lon, officeUserId, currentLocation);
            } else {
                isModify = false;
                // The building text goes into the dialog label, and the address is kept for the
                // save request. For example, modifyType 2 sets companyCity and the company label.
                String collocation = data.getStringExtra("building");
                if (modifyType == 1) {
                    homeCity = data.getStringExtra("address");
                    infoDialog.setText(collocation, R.id.tv_jiating_dizhi);
                } else {
                    companyCity = data.getStringExtra("address");
                    infoDialog.setText(collocation, R.id.tv_gongsi_dizhi);
                }
            }
        }
    }

    /**
     * Builds and shows the profile dialog. writeField is a JSON list of field names; each name
     * becomes an inflated row, and the rows are kept in views in the same order so submit can read
     * them back. The city labels come from stored values, and the name and ID number come from the
     * server.
     */
    private void ShowInfo(String realName, String idCard, String writeField, String vipLogId) {
        List<HuiYuanKaEntity.Child> child = GsonUtil.gsonToList(writeField, HuiYuanKaEntity.Child.class);
        infoDialog = new QyDialog(getActivity(), R.layout.wanshan_xinxi_dialog);
        infoDialog.Show(Gravity.BOTTOM, R.style.AnimBottom,0.8f);
        String jiatinggdizhi = (String) SharedUtils.getParam("home_addres", "");
        String gongsigdizhi = (String) SharedUtils.getParam("gongsi_addres", "");
        String j_id = (String) SharedUtils.getParam("home_addresId", "");
        String g_id = (String) SharedUtils.getParam("gongsi_addresId", "");
        String j_lat = (String) SharedUtils.getParam("home_lat", "");
        String j_lon = (String) SharedUtils.getParam("home_lon", "");
        String g_lat = (String) SharedUtils.getParam("gongsi_lat", "");
        String g_lon = (String) SharedUtils.getParam("gongsi_lon", "");
        String home_city = (String) SharedUtils.getParam("home_city", "");
        String gongsi_city = (String) SharedUtils.getParam("gongsi_city", "");
        infoDialog.setText((TextUtils.isEmpty(home_city) ? "" : home_city), R.id.tv_jiating_dizhi);
        infoDialog.setText((TextUtils.isEmpty(gongsi_city) ? "" : gongsi_city), R.id.tv_gongsi_dizhi);
        infoDialog.setText((TextUtils.isEmpty(realName) ? "" : realName), R.id.et_name);
        infoDialog.setText((TextUtils.isEmpty(idCard) ? "" : idCard), R.id.et_number);
        LinearLayout ll_dongtai_parent = (LinearLayout) infoDialog.getView(R.id.ll_dongtai_parent);
        List<View> views = new ArrayList<>();
        // A null or empty field list hides the extra section and leaves views empty, so the save
        // request carries no writeFieldValue.
        if (child != null && child.size() > 0) {
            ll_dongtai_parent.setVisibility(View.VISIBLE);
            for (int j = 0; j < child.size(); j++) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.wabshanxinxi_child_view, ll_dongtai_parent, false);
                TextView tv_names = view.findViewById(R.id.tv_names);
                tv_names.setText(child.get(j).getField());
                views.add(view);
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
                    case R.id.tv_jiating_dizhi:
                        isModify = true;
                        modifyType = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "home");
                        bundle.putString("pageType","modify");
                        // The stored address id and coordinates are passed only when an id exists.
                        // Without one, the picker opens with just the type and the modify flag.
                        if (!TextUtils.isEmpty(j_id)) {
                            bundle.putString("id", j_id);
                            bundle.putString("lat", j_lat);
                            bundle.putString("lon", j_lon);
                        }
                        mystartActivityForResult(LocationActivity.class, bundle, 180);
                        break;
                    case R.id.tv_gongsi_dizhi:
                        isModify = true;
                        modifyType = 2;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "company");
                        bundle1.putString("pageType","modify");
                        if (!TextUtils.isEmpty(g_id)) {
                            bundle1.putString("id", g_id);
                            bundle1.putString("lat", g_lat);
                            bundle1.putString("lon", g_lon);
                        }
                        mystartActivityForResult(LocationActivity.class, bundle1, 180);
                        break;
                    case R.id.submit:
                        getDialogInputValue(infoDialog, views, vipLogId);
                        break;

                }
            }
        }, R.id.submit, R.id.tv_jiating_dizhi, R.id.tv_gongsi_dizhi);

    }

    /**
     * Checks the input in a fixed order: home address label, name, ID number, then the ID pattern.
     * The company address may be empty. Each failure shows a toast and returns before any request
     * or loading indicator starts.
     */
    private void getDialogInputValue(QyDialog dialog, List<View> views, String vipLogId) {
        TextView tv_jiating_dizhi = (TextView) dialog.getView(R.id.tv_jiating_dizhi);
        TextView tv_gongsi_dizhi = (TextView) dialog.getView(R.id.tv_gongsi_dizhi);
        EditText et_name = (EditText) dialog.getView(R.id.et_name);
        EditText et_number = (EditText) dialog.getView(R.id.et_number);
        String jiting = tv_jiating_dizhi.getText().toString().trim();
        String gongsi = tv_gongsi_dizhi.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String number = et_number.getText().toString().trim();
        if (TextUtils.isEmpty(jiting)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
            return;
        }
        if (!VerifyText(SENGFENGZHEG, number)) {
            ToastUtils.showToast("身份证号不合法", Toast.LENGTH_LONG);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (views.size() > 0) {
            JSONObject jsonObject;
            JSONArray jsonArray = new JSONArray();
            try {
                // Every extra field must be filled; the first empty one aborts the whole submit.
                // Values are collected in row order, so two rows holding "A" and "B" give
                // [{"field":"A"},{"field":"B"}].
                for (int i = 0; i < views.size(); i++) {
                    TextView viewById = views.get(i).findViewById(R.id.et_parment);
                    String et_canshu = viewById.getText().toString().trim();
                    if (TextUtils.isEmpty(et_canshu)) {
                        ToastUtils.showToast("参数不能为空", Toast.LENGTH_LONG);
                        return;
                    }
                    jsonObject = new JSONObject();
                    jsonObject.put("field", et_canshu);
                    jsonArray.put(jsonObject);
                }
                map.put("writeFieldValue", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The loading indicator starts only after all checks pass. The code 7 reply or a failure
        // callback stops it.
        startLoading(false);
        map.put("realName",  name);
        map.put("idCard",  number);
        map.put("vipLogId",  vipLogId);
        // homeCity gets the label text and homeAddress gets the address returned by the picker.
        // The company values are added only when non-empty.
        map.put("homeCity",  jiting);
        if (!TextUtils.isEmpty(gongsi)) {
            map.put("companyCity",  gongsi);
        }
        if (!TextUtils.isEmpty(companyCity)) {
            map.put("companyAddress",  companyCity);
        }
        // homeCity is set only by a home pick in onActivityResult, so homeAddress is null when no
        // home address was picked while this fragment existed.
        map.put("homeAddress",  homeCity);
        model.saveActiveInfo(7, map);
    }

    /**
     * Compiles the pattern on each call and requires the whole text to match, not just part of it.
     * With the ID pattern, a 17-character number fails because the final check character is
     * missing.
     */
    public boolean VerifyText(String formatStr, String text) {
        Pattern regex = Pattern.compile(formatStr);
        return regex.matcher(text).matches();
    }
}
