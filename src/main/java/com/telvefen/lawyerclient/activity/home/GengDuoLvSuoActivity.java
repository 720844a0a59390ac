/*
 * Shows a paged, sortable list of offices, with team size, case count, rating and distance, around
 * a chosen point: the position passed in the intent, or the user's saved home or company address.
 * Tapping an item opens that office's detail screen. HomeModel sends each request with an index,
 * and the answer comes back to backData or backFail with the same index, which decides whether the
 * list is replaced, extended, or the saved addresses are stored. The radio groups,
 * pull-to-refresh, load-more, search and the address screen change the shared fields lat, lon,
 * polos and orderBy, then request again. Guests, known by an empty saved token, can only use the
 * current position.
 */
package com.telvefen.lawyerclient.activity.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AddresInfoEntity;
import com.telvefen.lawyerclient.activity.home.entity.GenDuoLvSuoEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.map.LocationActivity;
import com.telvefen.lawyerclient.activity.map.ShowMapActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.layout.controller.PermissionActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends PermissionActivity so the map button can ask for location and storage permissions first,
 * and listens for HomeModel answers as raw JSON strings tagged with the request index.
 */
public class GengDuoLvSuoActivity extends PermissionActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private MyRecyclerView recycler;
    private RelativeLayout re_back;
    private RelativeLayout title_bar;
    private TextView search;
    private HomeModel model;
    private RadioGroup rg_weizhi, rg_tiaojian;
    private RelativeLayout re_dingwei;
    private BaseRecyclerViewAdapter<GenDuoLvSuoEntity.DataBean.ListMapBean> adapter;
    /**
     * Storage and location permissions, checked together before the map screen is opened.
     */
    private String[] permis = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * lat, lon and polos are the active point used by the list requests, so sort changes, refresh,
     * load-more, search and the map reuse whichever location was picked last.
     */
    private String lat, lon, polos;//请求列表的经纬度，以及polis(这里默认是当前位置带来的)
    private String currentLat, currentLon, currentPolis;//当前的一些信息
    /**
     * homeLat and homeLon stay null until an address answer or the address screen fills them, and
     * null means "not set yet", which opens the set-address dialog.
     */
    private String homeLat, homeLon, homePolos;//家庭的经纬度与polis
    private String jobLat, jobLon, gongsiPolos;//公司的经纬度与polis
    private SmartRefreshLayout refresh;//刷新加载更多
    /**
     * Takes one of "synthesize", "distance" or "comment" from the sort radio group, and is sent
     * with every list request.
     */
    private String orderBy = "synthesize";//默认是综合排序
    /**
     * pageCount is totalPage from the last answer that replaced the list; indePage is the last
     * page asked for, starting at 1.
     */
    private int pageCount, indePage = 1;
    /**
     * Both flags are set only by answers 1 and 2. The loading view stops once both have arrived,
     * then both are cleared for the next pair.
     */
    private boolean isLoadData, isLoadAddres;
    /**
     * Starts true, meaning a guest, and becomes false only when a non-empty token is saved.
     */
    private boolean isYoutKe = true;


    @Override
    public int findViewByLayout() {
        return R.layout.activity_geng_duo_lv_suo;
    }

    @Override
    public void initView() {
        super.initView();

        // The intent extra for polis is named "polis", while this class stores it in polos and
        // sends it to search and the map as "polos".
        currentLat = getIntent().getStringExtra("lat");
        currentLon = getIntent().getStringExtra("lon");
        currentPolis = getIntent().getStringExtra("polis");
        lat = currentLat;
        lon = currentLon;
        polos = currentPolis;

        model = new HomeModel(this);
        title_bar = findViewById(R.id.title_bar);
        setStateColor(true);
        setImmerseLayout(title_bar);
        re_back = findViewById(R.id.re_back);
        re_dingwei = findViewById(R.id.re_dingwei);
        recycler = findViewById(R.id.recycler);
        // Starts with an empty list; the backData cases call setDatas to replace rows and addData
        // to append them.
        adapter = new BaseRecyclerViewAdapter<>(this, R.layout.gengduo_recycler_item, new ArrayList<GenDuoLvSuoEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        rg_weizhi = findViewById(R.id.rg_weizhi);
        rg_tiaojian = findViewById(R.id.rg_tiaojian);
        // These defaults match the starting state: the current position and "synthesize" ordering.
        rg_weizhi.check(R.id.rg_dangqian);
        rg_tiaojian.check(R.id.rb_zhonghe);
        search = findViewById(R.id.search);
        setRecyclerView();
        refresh = findViewById(R.id.refresh);

        // The token is read once here, so logging in from this screen does not change isYoutKe
        // until the activity is created again.
        if (!TextUtils.isEmpty((String) SharedUtils.getParam("token", ""))) {
            //表明是登陆的
            isYoutKe = false;
        }
    }

    private void setRecyclerView() {
        // Binds one ListMapBean per row, and each row gets its own click listener that captures
        // that bean.
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<GenDuoLvSuoEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, final GenDuoLvSuoEntity.DataBean.ListMapBean bean) {
                RectFImageView view = holder.getView(R.id.item_img);
                // The logo path from the answer is appended to a fixed server prefix, and ic_stub
                // is the placeholder image.
                ImageLoadUtils.showImageView(GengDuoLvSuoActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getLogo(), view);
                holder.setText(R.id.tv_lvsuoName, TextUtils.isEmpty(bean.getOfficeName()) ? "" : bean.getOfficeName());
                RatingBar bar = holder.getView(R.id.rating_num);
                // An empty score shows zero stars; any other value goes through Float.parseFloat,
                // so a non-numeric string would throw NumberFormatException.
                bar.setRating(TextUtils.isEmpty(bean.getAvgScores()) ? 0 : Float.parseFloat(bean.getAvgScores()));
                holder.setText(R.id.tv_juli, TextUtils.isEmpty(bean.getDistance()) ? "" : bean.getDistance());
                holder.setText(R.id.tv_content, "团队人数：" + bean.getAttorneyNum() + "人 | 案例：" + bean.getProjectNum() + "件");
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//点击进入详情

                        Bundle ltData = new Bundle();
                        ltData.putString("officeUserId", bean.getOfficeUserId());
                        // The "guwen" extra is added only when the user's saved officeUserId is
                        // non-empty and equals this office's id, so LvSuoInfoActivity can tell its
                        // own office from others.
                        String myOfficeUserId = (String) SharedUtils.getParam("officeUserId", "");
                        if (!TextUtils.isEmpty(myOfficeUserId) && myOfficeUserId.equals(bean.getOfficeUserId())) {//判断是否是当前用户的律所
                            ltData.putString("guwen", "guwen");
                        }
                        mystartActivity(LvSuoInfoActivity.class, ltData);


                    }
                });

            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        // Routes every HomeModel answer and failure to backData and backFail below.
        model.setBackDataLisener(this);
        re_back.setOnClickListener(this);
        re_dingwei.setOnClickListener(this);
        search.setOnClickListener(this);

        // Location choice. Home and company need a login, and need coordinates already loaded by
        // the address request or set through LocationActivity.
        rg_weizhi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gongsi://公司
                        if (isYoutKe) {
                            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                            // RadioGroup.check calls this listener again with rg_dangqian. For a
                            // guest tapping company, that reloads the list at the current position
                            // with index 3 before the login screen opens.
                            rg_weizhi.check(R.id.rg_dangqian);
                            mystartActivity(LoginActivity.class);
                            return;
                        }
                        // If the user cancels this dialog, the company button stays checked while
                        // lat, lon and polos keep the previous point.
                        if (jobLat == null || jobLon == null) {//如果现在选择的是公司，看一下有没有设置公司的位置，没有则跳去设置
                            QyDialog childdialog = new QyDialog(GengDuoLvSuoActivity.this, R.layout.confirm_dialog);
                            childdialog.Show(Gravity.CENTER);
                            childdialog.setText("你还没有设置公司地址是否现在设置", R.id.message_content);
                            childdialog.setOnclickLinsener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.cance:
                                            childdialog.CloseDialog();
                                            break;
                                        case R.id.confirm:
                                            childdialog.CloseDialog();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("type", "company");
                                            bundle.putString("pageType", "modify");
                                            // The same "currentLocation" key is written before
                                            // leaving for LocationActivity and whenever a location
                                            // is picked.
                                            SharedUtils.setParam("currentLocation", "company");
                                            // Request code 180 is handled in onActivityResult,
                                            // which stores the new coordinates and reloads page 1.
                                            mystartActivityForResult(LocationActivity.class, bundle, 180);
                                            break;
                                    }
                                }
                            }, R.id.confirm, R.id.cance);
                        } else {//存在公司经纬度，则去请求并且刷新
                            SharedUtils.setParam("currentLocation", "company");
                            lat = jobLat;
                            lon = jobLon;
                            polos = gongsiPolos;
                            // Index 3 replaces the list with page 1 but leaves the loading view
                            // and refresh animation alone.
                            model.getGengDuoLvSuo(3, lat, lon, orderBy, null, gongsiPolos, 1);
                        }
                        break;
                    case R.id.rg_dangqian://使用当前位置
                        SharedUtils.setParam("currentLocation", "location");
                        lat = currentLat;
                        lon = currentLon;
                        polos = currentPolis;
                        model.getGengDuoLvSuo(3, lat, lon, orderBy, null, currentPolis, 1);
                        break;
                    case R.id.rb_jiating://家庭地址
                        if (isYoutKe) {
                            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
                            mystartActivity(LoginActivity.class);
                            rg_weizhi.check(R.id.rg_dangqian);
                            return;
                        }
                        if (homeLat == null || homeLon == null) {//如果现在选择的是家庭，看一下有没有设置家庭的位置，没有则跳去设置
                            QyDialog childdialog = new QyDialog(GengDuoLvSuoActivity.this, R.layout.confirm_dialog);
                            childdialog.Show(Gravity.CENTER);
                            childdialog.setText("你还没有设置家庭地址是否现在设置", R.id.message_content);
                            childdialog.setOnclickLinsener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.cance:
                                            childdialog.CloseDialog();
                                            break;
                                        case R.id.confirm:
                                            childdialog.CloseDialog();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("type", "home");
                                            bundle.putString("pageType", "modify");
                                            SharedUtils.setParam("currentLocation", "home");
                                            mystartActivityForResult(LocationActivity.class, bundle, 180);
                                            break;
                                    }
                                }
                            }, R.id.confirm, R.id.cance);
                        } else {//存在家庭经纬度，则去请求并且刷新
                            SharedUtils.setParam("currentLocation", "home");
                            lat = homeLat;
                            lon = homeLon;
                            polos = homePolos;
                            model.getGengDuoLvSuo(3, lat, lon, orderBy, null, homePolos, 1);
                        }

                        break;
                }
            }
        });


        // Changing the sort keeps the active point and reloads page 1 with index 3. For example,
        // choosing distance sends orderBy "distance" with the same lat and lon.
        rg_tiaojian.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_zhonghe://综合
                        orderBy = "synthesize";
                        model.getGengDuoLvSuo(3, lat, lon, orderBy, null, polos, 1);
                        break;
                    case R.id.rb_yuan://距离
                        orderBy = "distance";
                        model.getGengDuoLvSuo(3, lat, lon, orderBy, null, polos, 1);
                        break;
                    case R.id.rb_jiage://评分
                        orderBy = "comment";
                        model.getGengDuoLvSuo(3, lat, lon, orderBy, null, polos, 1);
                        break;
                }
            }
        });


        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新当前筛选条件下的律所列表
                model.getGengDuoLvSuo(4, lat, lon, orderBy, null, polos, 1);
            }
        });

        // indePage is raised before the check. For example, with pageCount 3 and indePage 3, it
        // becomes 4, 4 > 3, and loading ends without a request. pageCount comes from totalPage in
        // the last case 1, 3 or 4 answer.
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                indePage++;
                if (indePage > pageCount) {
                    refresh.finishLoadMore(true);
                    return;
                }
                // Asks for the page just counted; a failure with index 5 lowers indePage again in
                // backFail.
                model.getGengDuoLvSuo(5, lat, lon, orderBy, null, polos, indePage);

            }
        });

    }


    @Override
    public void initData() {
        super.initData();
        //开始数据加载
        startLoading(false, true);
        // At this point polos still equals currentPolis from initView, so this is page 1 at the
        // current position with the default sort.
        model.getGengDuoLvSuo(1, lat, lon, orderBy, null, currentPolis, 1);
        if (!isYoutKe) {//如果是游客就不要请求地址了，因为没有地址
            // Guests send no address request, so case 1 in backData stops the loading view by
            // itself for them.
            model.getAddres(2);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.re_back:
                finish();
                break;
            case R.id.re_dingwei:
                //跳去地图定位
                CheckPermission(permis, "请打开定位权限");
                break;
            case R.id.search:
                Bundle bundle = new Bundle();
                bundle.putString("lat", lat);
                bundle.putString("lon", lon);
                bundle.putString("polos", polos);
                // Request code 112. Whatever the result code, onActivityResult reloads the list
                // and, for logged-in users, the addresses.
                mystartActivityForResult(SeacherGengDuoActivity.class, bundle, 112);
                break;


        }
    }


    @Override
    protected void PermissionSuccess() {

        // The map is started without a result, so nothing it does changes the list here.
        Bundle location = new Bundle();
        location.putString("lat", lat);
        location.putString("lon", lon);
        location.putString("polos", polos);
        mystartActivity(ShowMapActivity.class, location);

    }

    /**
     * Every list or address request reports back here, and its index tells what it was for: 1 is
     * the first load (also used after search or after an address is set), 2 is the saved home and
     * company addresses, 3 is a change of location or sort order, 4 is pull-to-refresh and 5 is
     * load-more. Cases 1, 3 and 4 replace the list with page 1 and reset indePage and pageCount;
     * case 5 appends.
     */
    @Override
    public void backData(String json, int index) {

        switch (index) {
            case 1://刷新当前位置
                // For a logged-in user the loading view waits for the address answer too; in
                // either order, the second of cases 1 and 2 calls stopLoading.
                if (!isYoutKe) {

                    isLoadData = true;
                    if (isLoadData && isLoadAddres) {
                        stopLoading();
                        isLoadData = false;
                        isLoadAddres = false;
                    }
                } else {
                    stopLoading();
                }
                GenDuoLvSuoEntity dataEntity = GsonUtil.BeanFormToJson(json, GenDuoLvSuoEntity.class);
                // resultState "1" means success; any other value shows the server's msg and keeps
                // the current rows.
                if (dataEntity.getResultState().equals("1")) {
                    // Resetting indePage to 1 makes the next load-more ask for page 2 of the new
                    // list.
                    indePage = 1;
                    pageCount = dataEntity.getData().getTotalPage();
                    adapter.setDatas(dataEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(dataEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;

            case 2://获取地址
                isLoadAddres = true;
                if (isLoadData && isLoadAddres) {
                    stopLoading();
                    isLoadData = false;
                    isLoadAddres = false;
                }
                AddresInfoEntity addresInfoEntity = GsonUtil.BeanFormToJson(json, AddresInfoEntity.class);
                if (addresInfoEntity.getResultState().equals("1")) {
                    // Each entry is matched by its type, "home" or "company"; entries of other
                    // types are ignored.
                    for (int i = 0; i < addresInfoEntity.getData().getListMap().size(); i++) {
                        if (addresInfoEntity.getData().getListMap().get(i).getType().equals("home")) {
                            // isSet 1 copies the coordinates, with an empty polis turned into "".
                            // Any other isSet value nulls lat and lon, so choosing that radio
                            // button opens the set-address dialog.
                            if (addresInfoEntity.getData().getListMap().get(i).getIsSet() == 1) {//表明家庭地址存在
                                homeLat = addresInfoEntity.getData().getListMap().get(i).getLat();
                                homeLon = addresInfoEntity.getData().getListMap().get(i).getLon();
                                homePolos = TextUtils.isEmpty(addresInfoEntity.getData().getListMap().get(i).getPolis()) ? "" : addresInfoEntity.getData().getListMap().get(i).getPolis();
                            } else {
                                homeLat = null;
                                homeLon = null;
                            }
                        } else if (addresInfoEntity.getData().getListMap().get(i).getType().equals("company")) {
                            if (addresInfoEntity.getData().getListMap().get(i).getIsSet() == 1) {//表明公司地址存在
                                jobLat = addresInfoEntity.getData().getListMap().get(i).getLat();
                                jobLon = addresInfoEntity.getData().getListMap().get(i).getLon();
                                gongsiPolos = TextUtils.isEmpty(addresInfoEntity.getData().getListMap().get(i).getPolis()) ? "" : addresInfoEntity.getData().getListMap().get(i).getPolis();
                            } else {
                                jobLat = null;
                                jobLon = null;
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(addresInfoEntity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            case 3://切换位置刷新
                GenDuoLvSuoEntity locationEntity = GsonUtil.BeanFormToJson(json, GenDuoLvSuoEntity.class);
                if (locationEntity.getResultState().equals("1")) {
                    indePage = 1;
                    pageCount = locationEntity.getData().getTotalPage();
                    adapter.setDatas(locationEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(locationEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // The refresh animation is ended before parsing, so it stops on a failed resultState
            // too.
            case 4:
                //下拉刷新
                refresh.finishRefresh(true);
                GenDuoLvSuoEntity refreshEntity = GsonUtil.BeanFormToJson(json, GenDuoLvSuoEntity.class);
                if (refreshEntity.getResultState().equals("1")) {
                    indePage = 1;
                    pageCount = refreshEntity.getData().getTotalPage();
                    adapter.setDatas(refreshEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(refreshEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // Appends rows and leaves pageCount and indePage as they are, and the load-more
            // animation ends before parsing.
            case 5://加载更多
                refresh.finishLoadMore(true);
                GenDuoLvSuoEntity moreEntity = GsonUtil.BeanFormToJson(json, GenDuoLvSuoEntity.class);
                if (moreEntity.getResultState().equals("1")) {
                    adapter.addData(moreEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(moreEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }

    }

    @Override
    public void backFail(IOException ex, int index) {

        // Every failure shows a toast. The first load (index 1) and the addresses (index 2) end the
        // loading view, refresh and load-more end their animation, and a failed page is asked again
        // by the next load-more.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Failures of index 3 only show the toast.
        if (index == 1 || index == 2) {
            stopLoading();
        } else if (index == 4) {
            refresh.finishRefresh(false);
        } else if (index == 5) {
            indePage--;
            refresh.finishLoadMore(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {//表明是搜索回来的
            // Reloads with index 1 at the active point, which also resets paging; because the
            // address request uses index 2, the loading-view flag pair is set again.
            model.getGengDuoLvSuo(1, lat, lon, orderBy, null, polos, 1);
            if (!isYoutKe) {//如果是游客就不要请求地址了，因为没有地址
                model.getAddres(2);
            }

        } else if (requestCode == 180) {
            // Result code 180 comes back only when an address was saved; any other result leaves
            // the list and coordinates unchanged.
            if (resultCode == 180) {//地址设置回来的，看修改的是哪个
                // Any type other than "home" is treated as the company. The longitude extra is
                // read under the key "lng", not "lon".
                if (data.getStringExtra("type").equals("home")) {//修改的家庭
                    homeLat = data.getStringExtra("lat");
                    homeLon = data.getStringExtra("lng");
                    homePolos = data.getStringExtra("polis");
                    lat = homeLat;
                    lon = homeLon;
                    polos = homePolos;
                    // Index 1 makes this reload replace the list and reset paging at the newly
                    // saved home point.
                    model.getGengDuoLvSuo(1, homeLat, homeLon, orderBy, null, homePolos, 1);
                } else {
                    jobLat = data.getStringExtra("lat");
                    jobLon = data.getStringExtra("lng");
                    gongsiPolos = data.getStringExtra("polis");
                    lat = jobLat;
                    lon = jobLon;
                    polos = gongsiPolos;
                    model.getGengDuoLvSuo(1, jobLat, jobLon, orderBy, null, gongsiPolos, 1);
                }
            }
        }
    }


}
