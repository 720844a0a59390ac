/*
 * Shows the firm's cases as swipeable tabs, with one tab and page for each case type the server
 * returns. initView builds an empty fragment adapter and an empty tab-title adapter and binds the
 * indicator to the ViewPager. initData reads the firm id from shared preferences and asks the
 * model for the case types with request code 1. backData splits the comma-separated type string
 * and fills both adapters with matching lists, so that tab i and page i stand for the same type.
 */
package com.telvefen.lawyerclient.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.TitleEntity;
import com.telvefen.lawyerclient.activity.home.fragment.AnLiChildFragment;
import com.telvefen.lawyerclient.activity.home.model.LvSuoModel;
import com.telvefen.lawyerclient.adapter.MyCommonNavigatorAdapter;
import com.telvefen.lawyerclient.adapter.PagerAdapter;
import com.quadevan.libary.base.activity.BaseFragmentActivity;
import com.quadevan.libary.layout.model.BaseModel;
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
 * 律所案例
 */
public class LvsuoAnLiActivity extends BaseFragmentActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    /**
     * Created in initView. addListener registers this activity as its listener, so replies come
     * back through backData or backFail carrying the request code that was sent.
     */
    private LvSuoModel model;
    private BaseTitleBar title_bar;
    private ViewPager view_page;
    private MagicIndicator indicator;
    private PagerAdapter pagerAdapter;
    /**
     * Holds the tab titles. It is filled in backData in the same order as pagerAdapter's
     * fragments, so the titles line up with the pages.
     */
    private MyCommonNavigatorAdapter cnAdapter;

    @Override
    public void initView() {
        super.initView();

        model = new LvSuoModel(this);

        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("律所案例");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        view_page = findViewById(R.id.view_page);
        indicator = findViewById(R.id.indicator);

        // Starts with no fragments, so no pages appear until the case types arrive in backData.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), new ArrayList<>());

        cnAdapter = new MyCommonNavigatorAdapter(new ArrayList<>(), view_page);
        cnAdapter.setBgColor("#FFF6F6F6");
        view_page.setAdapter(pagerAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(cnAdapter);
        indicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager, so that swiping a page moves the tab highlight along
        // with it.
        ViewPagerHelper.bind(indicator, view_page);
    }

    @Override
    public void initData() {
        super.initData();
        // Falls back to an empty string when no firm id is stored, and that value is sent to the
        // model as it is.
        String officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        // Request code 1 is the only code backData acts on.
        model.geCaseType(1, officeUserId);
        // The loading view is stopped again in backData for code 1 or in backFail.
        startLoading(false, true);
    }

    @Override
    public void addListener() {
        super.addListener();

        title_bar.setLeftLayoutClickListener(this);
        model.setBackDataLisener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
        }
    }

    @Override
    public void backData(String data, int requestCode) {
        if (requestCode == 1) {
            stopLoading();
            TitleEntity entity = GsonUtil.BeanFormToJson(data, TitleEntity.class);
            // A success result with an empty types string matches neither branch, so nothing
            // happens: no tabs appear and no toast is shown. Any other result shows the server's
            // message instead.
            if (entity.getResultState().equals("1") && !TextUtils.isEmpty(entity.getData().getTypes())) {
                List<String> nameList = new ArrayList<>();

                List<Fragment> list = new ArrayList<>();
                String typesStr = entity.getData().getTypes();
                String[] types = null;
                // For example, "A,B" gives two tabs, A and B. A string with no comma becomes a
                // single tab. Java's split drops trailing empty parts, so "A,B," also gives two
                // tabs.
                if (typesStr.indexOf(",") >= 0) {
                    types = typesStr.split(",");
                } else {
                    types = new String[1];
                    types[0] = typesStr;
                }


                if (types != null) {
                    for (int i = 0; i < types.length; i++) {
                        nameList.add(types[i]);

                        AnLiChildFragment anLiChildFragment = new AnLiChildFragment();
                        Bundle bundle = new Bundle();
                        // Each child page learns which case type to show from the "type" argument.
                        bundle.putString("type", types[i]);
                        anLiChildFragment.setArguments(bundle);

                        list.add(anLiChildFragment);
                    }

                    // Both adapters are set only after the loop, with lists built in the same
                    // order.
                    pagerAdapter.setDatas(list);
                    cnAdapter.setData(nameList);
                }
            } else {
                ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // Stops the loading view whatever the request code was, then reports a network error.
        stopLoading();
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_lvsuo_an_li;
    }
}
