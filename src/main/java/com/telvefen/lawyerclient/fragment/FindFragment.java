/*
 * Drives the discovery tab. On data load it reads officeUserId from preferences and requests the
 * user's privilege; on success it requests the article type list. It then fills the pager and tab
 * indicator with one FindChildFragment per type. Both replies arrive through backData, told apart
 * by the flag number sent with each request, and a failure at either step ends in backFail.
 * Privileged users get every type and open on the second tab when "动态" is present; other users
 * never see that type.
 */
package com.telvefen.lawyerclient.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleSearchActivity;
import com.telvefen.lawyerclient.activity.find.entity.TitleEntity;
import com.telvefen.lawyerclient.activity.find.entity.UserPerEntity;
import com.telvefen.lawyerclient.activity.find.fragment.FindChildFragment;
import com.telvefen.lawyerclient.activity.find.model.FindModel;
import com.telvefen.lawyerclient.adapter.MyCommonNavigatorAdapter;
import com.telvefen.lawyerclient.adapter.PagerAdapter;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.StatuUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 发现fragment
 * Discovery tab: loads the user's privilege (flag 2) first, then the article types (flag 1),
 * and builds one child page per type.
 */

public class FindFragment extends BaseFrament implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private ViewPager view_page;
    private BaseTitleBar title_bar;
    private MagicIndicator indicator;
    private PagerAdapter pagerAdapter;
    private MyCommonNavigatorAdapter cnAdapter;
    private TextView search;
    private FindModel model;
    /**
     * Empty until initData reads it; it is sent with both requests.
     */
    private String officeUserId = "";
    /**
     * Set by the privilege reply and read when the type list arrives as flag 1.
     */
    private boolean isPer;
    private boolean isInit = true;
    /**
     * Set true when a privileged user's type list contains "动态"; it decides which tab is selected.
     */
    private boolean isShowPre;

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_find;
    }

    @Override
    public void initView() {
        super.initView();
        model = new FindModel(getActivity());
        title_bar = getView().findViewById(R.id.title_bar);
        title_bar.setTitle("发现");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        view_page = getView().findViewById(R.id.view_page);
        indicator = getView().findViewById(R.id.indicator);
        // Both adapters start empty and are filled once the type list arrives. The indicator and
        // pager are bound now, so later data refreshes both of them.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), new ArrayList<>());
        cnAdapter = new MyCommonNavigatorAdapter(new ArrayList<>(), view_page);
        view_page.setAdapter(pagerAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(cnAdapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, view_page);
        search = getView().findViewById(R.id.search);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Restores dark status-bar text each time this tab becomes visible again.
            StatuUtils.setStatusBarDarkFont(getActivity(), true);
        }
    }

    @Override
    public void initData() {
        super.initData();
        officeUserId = (String) SharedUtils.getParam("officeUserId","");
        Log.v("map","officeUserId="+officeUserId);
        model.getUserPer(2, officeUserId);
        // The spinner stays up until a reply or a failure calls stopLoading.
        startLoading(false, true);

    }

    @Override
    public void addListener() {
        super.addListener();
        search.setOnClickListener(this);
        model.setBackDataLisener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                mystartActivity(ArticleSearchActivity.class);
                break;
        }
    }

    @Override
    public void backData(String data, int flag) {
        switch (flag) {
            case 1:
                stopLoading();
                TitleEntity entity = GsonUtil.BeanFormToJson(data, TitleEntity.class);
                if (entity.getResultState().equals("1")) {
                    String typeStr = entity.getData().getTypes();
                    String[] strs = null;
                    // A list with no comma becomes a single tab. For example, "法规" gives one page,
                    // while "推荐,动态,法规" gives three.
                    if (typeStr.indexOf(",") >= 0) {
                        strs = typeStr.split(",");
                    } else {
                        strs = new String[]{typeStr};
                    }
                    List<String> types = new ArrayList<>();
                    List<Fragment> fragments = new ArrayList<>();
                    for (String s : strs) {
                        // For privileged users every type becomes a page. Otherwise "动态" is
                        // dropped, so "推荐,动态,法规" yields two pages.
                        if (isPer) {
                            if (s.equals("动态")) {
                                isShowPre = true;
                            }
                            FindChildFragment fragment = new FindChildFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("articleType", s);
                            fragment.setArguments(bundle);
                            types.add(s);
                            fragments.add(fragment);
                        } else {
                            // This is reset on every item, so for a user without privilege the
                            // first tab is always selected.
                            isShowPre = false;
                            if (!s.equals("动态")) {
                                FindChildFragment fragment = new FindChildFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("articleType", s);
                                fragment.setArguments(bundle);
                                types.add(s);
                                fragments.add(fragment);
                            }
                        }
                    }
                    pagerAdapter.setDatas(fragments);
                    cnAdapter.setData(types);
                    // Index 1 is selected whether or not "动态" sits there; with "推荐,动态,法规" it does,
                    // so that tab opens.
                    if (isShowPre) {
                        view_page.setCurrentItem(1);
                    } else {
                        view_page.setCurrentItem(0);
                    }
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                UserPerEntity userPerEntity = GsonUtil.BeanFormToJson(data, UserPerEntity.class);
                if (userPerEntity.getResultState().equals("1")) {
                    // The type list is requested only after a successful privilege reply; isPer,
                    // set just below, is read when that reply arrives as flag 1.
                    model.getWenZhangType(1, officeUserId);
                    // Only the exact string "1" grants privilege; an empty, null or any other
                    // value leaves isPer false.
                    if (!TextUtils.isEmpty(userPerEntity.getData().getIsPrivilege()) && userPerEntity.getData().getIsPrivilege().equals("1")) {
                        isPer = true;
                    } else {
                        isPer = false;
                    }
                } else {
                    // No flag-1 request follows a failure, so the spinner must be stopped here.
                    stopLoading();
                    ToastUtils.showToast(userPerEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int flag) {
        // This handles both requests, so a network error at either step stops loading and shows
        // the same generic toast.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
