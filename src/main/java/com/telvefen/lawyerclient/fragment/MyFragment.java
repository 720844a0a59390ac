/*
 * Shows the signed-in user's profile page: a banner pager, a header with avatar, name and
 * membership label, an unread-comment badge, an update marker, and entries that open other
 * screens. initView binds the views and creates the MyModel. initData, onHiddenChanged and
 * onResume ask that model for profile data and an update check, each request tagged with an
 * integer id. backData routes each answer by that id into setViewData or the update marker. Every
 * entry and share action first checks the token field and sends a user without one to
 * LoginActivity.
 */
package com.telvefen.lawyerclient.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.SystemParmentEntity;
import com.telvefen.lawyerclient.activity.login.LoginActivity;
import com.telvefen.lawyerclient.activity.my.DiZhiGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.HuiYuanGuanLiActivity;
import com.telvefen.lawyerclient.activity.my.MypingLunActivity;
import com.telvefen.lawyerclient.activity.my.SetingsActivity;
import com.telvefen.lawyerclient.activity.my.SouCangActivity;
import com.telvefen.lawyerclient.activity.my.ThreeBindActivity;
import com.telvefen.lawyerclient.activity.my.UserInfoActivity;
import com.telvefen.lawyerclient.activity.my.YiJianFanKuiActivity;
import com.telvefen.lawyerclient.activity.my.entity.MyInfoEntity;
import com.telvefen.lawyerclient.activity.my.entity.UpDataAppEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.util.ShareUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.dialog.QyDialog;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.StatuUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.app.ViewPagerUtil;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.CircularImagView;
import com.yancy.gallerypick.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own entries and as MyModel's callback target, so every
 * network answer arrives in backData or backFail keyed by the id passed to the request: 1 for a
 * normal profile load, 3 for pull-to-refresh, 10 for the update check.
 */
public class MyFragment extends BaseFrament implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private ViewPager view_page;
    private LinearLayout point_parent;
    private ViewPagerUtil pagerUtil;
    private LinearLayout user_info;
    private RelativeLayout re_bangding;
    private RelativeLayout re_fankui;
    private RelativeLayout re_shezhi;
    private SmartRefreshLayout refresh;
    private LinearLayout ll_pinglun;
    private LinearLayout ll_souchang;
    private RelativeLayout re_loop_parent;
    /**
     * Issues every request of this screen; answers reach backData and backFail because addListener
     * registers this fragment as the model's listener.
     */
    private MyModel model;
    private RelativeLayout title_bar;
    private TextView tag_count1;
    private LinearLayout ll_dizhi;
    private RelativeLayout re_huiyuan;
    private RelativeLayout re_user_head;
    private LinearLayout huiyuan_parent;
    private TextView user_name;
    /**
     * Bottom share sheet inflated from its own layout; created once in initView and reused on
     * every banner tap.
     */
    private QyDialog dialog;
    private CircularImagView user_head_img;
    private TextView tv_job;

    /*是否是第一次加载*/
    private boolean isInit = true;

    /**
     * Login state as this screen sees it; an empty string counts as logged out for every check in
     * the class.
     */
    private String token;
    /**
     * Marker that backData case 10 shows only when the update check answers exactly "Yes".
     */
    private View main_session_tag;

    @Override
    public void initView() {
        super.initView();
        // Read here and again in onResume, so a login made on another screen counts on return.
        // The login checks in this class use this copy.
        token = (String) SharedUtils.getParam("token", "");
        model = new MyModel(getActivity());
        title_bar = (RelativeLayout) getView().findViewById(R.id.title_bar);
        setImmerseLayout(title_bar, false);
        view_page = (ViewPager) getView().findViewById(R.id.view_page);
        point_parent = (LinearLayout) getView().findViewById(R.id.point_parent);
        pagerUtil = new ViewPagerUtil(getActivity(), view_page, point_parent, R.drawable.pager_point_select_red);
        user_info = (LinearLayout) getView().findViewById(R.id.user_info);
        re_bangding = (RelativeLayout) getView().findViewById(R.id.re_bangding);
        re_fankui = (RelativeLayout) getView().findViewById(R.id.re_fankui);
        re_shezhi = (RelativeLayout) getView().findViewById(R.id.re_shezhi);
        refresh = (SmartRefreshLayout) getView().findViewById(R.id.refresh);
        ll_pinglun = (LinearLayout) getView().findViewById(R.id.ll_pinglun);
        huiyuan_parent = (LinearLayout) getView().findViewById(R.id.huiyuan_parent);
        ll_souchang = (LinearLayout) getView().findViewById(R.id.ll_souchang);
        re_loop_parent = (RelativeLayout) getView().findViewById(R.id.re_loop_parent);
        tag_count1 = (TextView) getView().findViewById(R.id.tag_count1);
        ll_dizhi = (LinearLayout) getView().findViewById(R.id.ll_dizhi);
        re_huiyuan = (RelativeLayout) getView().findViewById(R.id.re_huiyuan);
        re_user_head = (RelativeLayout) getView().findViewById(R.id.re_user_head);
        user_name = (TextView) getView().findViewById(R.id.user_name);
        dialog = new QyDialog(getActivity(), R.layout.fengxiang_dialog, R.style.dialog);
        user_head_img = (CircularImagView) getView().findViewById(R.id.user_head_img);
        tv_job = (TextView) getView().findViewById(R.id.tv_job);
        // Load-more is turned off; the only gesture wired in addListener is pull-down refresh,
        // which sends request id 3.
        refresh.setEnableLoadMore(false);
        main_session_tag = getView().findViewById(R.id.main_session_tag);

    }

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_my;
    }

    @Override
    public void initData() {
        super.initData();
        // The banner first gets one local image so the pager is not empty before profile data
        // arrives; setViewData later replaces this list with the server image.
        re_loop_parent.setVisibility(View.VISIBLE);
        List<ViewPagerUtil.LoopBean> bean = new ArrayList<>();
        ViewPagerUtil.LoopBean loopbean = new ViewPagerUtil.LoopBean();
        loopbean.setResId(R.drawable.banner_my);
        loopbean.setT("分享");
        bean.add(loopbean);
        pagerUtil.setData(bean);
        // With a token, the spinner, profile load (id 1) and update check (id 10) start together;
        // without one, the header and refresh are turned off and the user is sent to login.
        if (!TextUtils.isEmpty(token)) {
            // Paired with stopLoading in backData case 1 and in backFail for id 1; ids 3 and 10
            // never touch the spinner.
            startLoading(false, true);
            model.getMyInfo(1);
            // Sends the installed version name so the server can decide whether an update exists;
            // the answer only toggles main_session_tag.
            model.updataApp(10, AppUtils.getVersionName(getActivity()), "user");
            refresh.setEnableRefresh(true);
            re_user_head.setVisibility(View.VISIBLE);
        } else {
            re_user_head.setVisibility(View.GONE);
            refresh.setEnableRefresh(false);
            ToastUtils.showToast("请登陆", Toast.LENGTH_LONG);
            mystartActivity(LoginActivity.class);
        }

    }

    /*hidden false可见 true 不可见*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible matters here; the dark-font flag is reset each time the page
        // shows.
        if (!hidden) {
            StatuUtils.setStatusBarDarkFont(getActivity(), false);
            // The first call after creation only clears isInit, because initData has already
            // loaded the data; after that, each reshow with a token reloads profile and update
            // state.
            if (!isInit && !TextUtils.isEmpty(token)) {
                model.getMyInfo(1);
                model.updataApp(10, AppUtils.getVersionName(getActivity()), "user");
            } else {
                // Also reached when logged out, so isInit is false from then on and later calls
                // fetch as soon as a token exists.
                isInit = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as onHiddenChanged, because returning from another activity goes through
        // onResume instead. The token is read again, and a user who has logged in meanwhile gets
        // the header and pull-to-refresh that initData turned off.
        token = (String) SharedUtils.getParam("token", "");
        if (!isInit && !TextUtils.isEmpty(token)) {
            re_user_head.setVisibility(View.VISIBLE);
            refresh.setEnableRefresh(true);
            model.getMyInfo(1);
            model.updataApp(10, AppUtils.getVersionName(getActivity()), "user");
        } else {
            // Also reached when no token is stored, which keeps isInit false; the header stays
            // hidden until a resume finds a token.
            isInit = false;
        }
    }


    @Override
    public void addListener() {
        super.addListener();
        re_bangding.setOnClickListener(this);
        re_fankui.setOnClickListener(this);
        re_shezhi.setOnClickListener(this);
        ll_pinglun.setOnClickListener(this);
        ll_souchang.setOnClickListener(this);
        ll_dizhi.setOnClickListener(this);
        re_huiyuan.setOnClickListener(this);
        model.setBackDataLisener(this);
        re_user_head.setOnClickListener(this);

        // Every banner page opens the same share sheet; the tapped bean and its position are not
        // used.
        pagerUtil.setOnItemClickLisener(new ViewPagerUtil.OnItemClickLisener() {
            @Override
            public void OnClick(ViewPagerUtil.LoopBean bean, int pos) {
                dialog.Show(Gravity.BOTTOM, R.style.AnimBottom);
                // The sheet layout also holds two entries this screen does not use; they are
                // hidden again on each open.
                dialog.getView(R.id.ll_guwen).setVisibility(View.GONE);
                dialog.getView(R.id.set_ziti).setVisibility(View.GONE);
                // The listener is set on each open and covers only the five ids listed after it;
                // other views in the sheet are not routed here.
                dialog.setOnclickLinsener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.quxiao:
                                dialog.CloseDialog();
                                break;
                            case R.id.ll_wechat:
                                dialog.CloseDialog();
                                // The sheet is closed before the token check, so a logged-out user
                                // reaches LoginActivity with the sheet already gone.
                                if (TextUtils.isEmpty(token)){
                                    ToastUtils.showToast("请登陆",Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                // The share link carries the stored officeUserId and the current
                                // user id as query parameters; either becomes an empty string if
                                // nothing was saved under its key.
                                String id = (String) SharedUtils.getParam("id", "");
                                String officeId = (String) SharedUtils.getParam("officeUserId", "");

                                ShareUtil.ShareWechat("律保保", "http://share.example:8088/attorney/lawShare/index.html?officeUserId=" + officeId + "&currentUserId=" + id, "这里的律师专业、免费、离家近。", "http://203.0.113.10:8088/attorney/logo/attorneyUser.png");

                                break;
                            // Same steps as the WeChat case, sent to WeChat Moments.
                            case R.id.ll_pengyou:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(token)){
                                    ToastUtils.showToast("请登陆",Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                String id2 = (String) SharedUtils.getParam("id", "");
                                String officeId2 = (String) SharedUtils.getParam("officeUserId", "");

                                ShareUtil.ShareWechatMoments("律保保", "http://share.example:8088/attorney/lawShare/index.html?officeUserId=" + officeId2 + "&currentUserId=" + id2, "这里的律师专业、免费、离家近。", "http://203.0.113.10:8088/attorney/logo/attorneyUser.png");

                                break;
                            // Same steps again, sent to QQ.
                            case R.id.ll_qq:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(token)){
                                    ToastUtils.showToast("请登陆",Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                String id3 = (String) SharedUtils.getParam("id", "");
                                String officeId3 = (String) SharedUtils.getParam("officeUserId", "");

                                ShareUtil.ShareQQ("律保保", "http://share.example:8088/attorney/lawShare/index.html?officeUserId=" + officeId3 + "&currentUserId=" + id3, "这里的律师专业、免费、离家近。", "http://203.0.113.10:8088/attorney/logo/attorneyUser.png");

                                break;
                            // Same steps, sent to QZone.
                            case R.id.ll_kongjian:
                                dialog.CloseDialog();
                                if (TextUtils.isEmpty(token)){
                                    ToastUtils.showToast("请登陆",Toast.LENGTH_LONG);
                                    mystartActivity(LoginActivity.class);
                                    return;
                                }
                                String id4 = (String) SharedUtils.getParam("id", "");
                                String officeId4 = (String) SharedUtils.getParam("officeUserId", "");

                                ShareUtil.ShareQZone("律保保", "http://share.example:8088/attorney/lawShare/index.html?officeUserId=" + officeId4 + "&currentUserId=" + id4, "这里的律师专业、免费、离家近。", "http://203.0.113.10:8088/attorney/logo/attorneyUser.png");
                                break;
                        }
                    }
                }, R.id.quxiao, R.id.ll_wechat, R.id.ll_pengyou, R.id.ll_qq, R.id.ll_kongjian);

            }
        });

        // Pull-to-refresh uses id 3, so backData ends the refresh animation instead of the loading
        // spinner that id 1 stops.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                model.getMyInfo(3);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each entry follows one rule: with a token, open its screen; without one, show a login
        // toast and open LoginActivity.
        switch (view.getId()) {
            case R.id.re_user_head:
                if (!TextUtils.isEmpty(token)) {
                    // Started for a result with code 130; onActivityResult then reloads the
                    // profile whatever comes back.
                    mystartActivityForResult(UserInfoActivity.class, 130);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_dizhi:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(DiZhiGuanLiActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_pinglun:
                if (!TextUtils.isEmpty(token)) {
                    // The badge is hidden on entry; the next profile load sets it again from
                    // unReadNum.
                    tag_count1.setVisibility(View.GONE);
                    mystartActivity(MypingLunActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_souchang:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(SouCangActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.re_bangding:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(ThreeBindActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.re_fankui:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(YiJianFanKuiActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.re_huiyuan:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(HuiYuanGuanLiActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;
            case R.id.re_shezhi:
                if (!TextUtils.isEmpty(token)) {
                    mystartActivity(SetingsActivity.class);
                } else {
                    ToastUtils.showToast("请登录", Toast.LENGTH_LONG);
                    mystartActivity(LoginActivity.class);
                }
                break;

        }
    }

    @Override
    public void backData(String json, int requestId) {
        // Ids 1 and 3 parse the same profile entity and differ only in which loading indicator
        // they end.
        switch (requestId) {
            case 1:
                stopLoading();
                MyInfoEntity myInfoEntity = GsonUtil.BeanFormToJson(json, MyInfoEntity.class);
                // "1" is the only resultState treated as success; any other value shows the
                // server's message and leaves the views as they were.
                if (myInfoEntity.getResultState().equals("1")) {
                    setViewData(myInfoEntity.getData());
                } else {
                    ToastUtils.showToast(myInfoEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                // The refresh animation is ended as a success before parsing, even when
                // resultState then reports a failure.
                refresh.finishRefresh(true);
                MyInfoEntity myInfoEntity1 = GsonUtil.BeanFormToJson(json, MyInfoEntity.class);
                if (myInfoEntity1.getResultState().equals("1")) {
                    setViewData(myInfoEntity1.getData());
                } else {
                    ToastUtils.showToast(myInfoEntity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                SystemParmentEntity systemParmentEntity = GsonUtil.BeanFormToJson(json, SystemParmentEntity.class);
                if (systemParmentEntity.getResultState().equals("1")) {
                    List<SystemParmentEntity.DataBean.CommentsBean> comments = systemParmentEntity.getData().getComments();
                    // Names are joined with a trailing comma, which is then cut: names A and B
                    // give "A,B," and then "A,B". The size check keeps lastIndexOf from returning
                    // -1 on an empty list, which would make substring throw.
                    if (comments.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < comments.size(); i++) {
                            buffer.append(comments.get(i).getName() + ",");
                        }
                        String joined = buffer.toString();
                        String substring = joined.substring(0, joined.lastIndexOf(","));

                    }

                } else {
                    ToastUtils.showToast(systemParmentEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;

            case 10:
                UpDataAppEntity bean = GsonUtil.BeanFormToJson(json, UpDataAppEntity.class);
                // Only the exact string "Yes" shows the marker; null, an empty string or any other
                // value hides it.
                if (!TextUtils.isEmpty(bean.getUpdate()) && bean.getUpdate().equals("Yes")) {
                    main_session_tag.setVisibility(View.VISIBLE);
                } else {
                    main_session_tag.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    public void backFail(IOException e, int requestId) {
        // Ends the refresh animation for every failed request, including ids 1 and 10, which
        // pull-down did not start.
        refresh.finishRefresh(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        // Only id 1 is paired with startLoading, so only its failure stops the spinner.
        if (requestId == 1) {
            stopLoading();
        }
    }

    /**
     * Fills the header, badge and banner from one profile answer; called by backData for ids 1 and
     * 3 only after resultState is "1".
     */
    private void setViewData(MyInfoEntity.DataBean data) {
        // The membership area shows only when isHideVip is exactly "0"; empty or any other value
        // hides it.
        if (!TextUtils.isEmpty(data.getIsHideVip()) && data.getIsHideVip().equals("0")) {
            huiyuan_parent.setVisibility(View.VISIBLE);
        } else {
            huiyuan_parent.setVisibility(View.GONE);
        }
        //加载头像
        ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + data.getUser().getHeadImg(), user_head_img);
        String account = (String) SharedUtils.getParam("account", "");
        // The nickname wins; if it is empty, the account stored in SharedUtils is shown instead.
        user_name.setText(TextUtils.isEmpty(data.getUser().getNickname()) ? account : data.getUser().getNickname());

        // An empty membership name hides the label, so non-members see nothing where the level
        // would be.
        if (TextUtils.isEmpty(data.getUser().getVipName())) {
            tv_job.setVisibility(View.GONE);
        } else {
            tv_job.setVisibility(View.VISIBLE);
            tv_job.setText(data.getUser().getVipName());
        }


        // An unread count of 5 shows "5" on the badge; zero or less hides it.
        if (data.getUnReadNum() > 0) {
            tag_count1.setVisibility(View.VISIBLE);
            tag_count1.setText("" + data.getUnReadNum());
        } else {
            tag_count1.setVisibility(View.GONE);
        }

        // The loop body runs once, so the banner always ends with one page, the server's
        // application image, replacing the local banner set in initData.
        List<ViewPagerUtil.LoopBean> bean = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            ViewPagerUtil.LoopBean loopbean = new ViewPagerUtil.LoopBean();
            loopbean.setResurl("http://203.0.113.10:8088/attorney/" + data.getAplicationImg());
            loopbean.setT("应用分享");
            bean.add(loopbean);
        }
        pagerUtil.setData(bean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the profile for every returning activity, whatever the request or result code,
        // with id 1, so backData also calls stopLoading.
        model.getMyInfo(1);
    }
}
