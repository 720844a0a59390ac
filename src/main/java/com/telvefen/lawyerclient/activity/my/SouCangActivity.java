/*
 * Lists the user's favorited articles with pull-to-refresh and paged load-more, opens an article
 * on tap and removes a favorite on request. Calls to MyModel carry request codes: 1 loads the
 * first page, 2 removes a favorite, 3 refreshes page 1 and 4 loads the next page, and backData
 * switches on these codes. indexPage and pageCount are shared between the listeners and the
 * replies: pageCount is set only by a successful code 1 reply, while indexPage is reset by refresh
 * and by code 1, moved forward by load-more and moved back by a failed load-more.
 */
package com.telvefen.lawyerclient.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.my.entity.MyShouChangEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.adapter.SouCangRecyclerAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class SouCangActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    private MyRecyclerView recycler;
    private SouCangRecyclerAdapter adapter;
    private MyModel model;
    private SmartRefreshLayout refresh;
    /**
     * This is the last page requested. It stays 0 until the first code 1 reply sets it to 1.
     */
    private int indexPage;
    /**
     * This is the total number of pages from the last successful code 1 reply, and it is 0 before
     * that. A load-more before that reply makes indexPage 1, which is greater than 0, so no
     * request is sent.
     */
    private int pageCount;

    @Override
    public void initView() {
        super.initView();
        model = new MyModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("我的收藏");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        recycler = findViewById(R.id.recycler);
        // The adapter starts with an empty list and is filled by setDatas when the first page
        // arrives.
        adapter = new SouCangRecyclerAdapter(this, new ArrayList<MyShouChangEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        refresh = findViewById(R.id.refresh);
    }

    @Override
    public void initData() {
        super.initData();
        // The indicator started below is closed by backData code 1 or by backFail.
        model.getMyShouChang(1, 1);
        startLoading(false,true);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        adapter.setItemOnClickListener(new SouCangRecyclerAdapter.ItemOnClickListener() {
            @Override
            public void Onclick(int position, MyShouChangEntity.DataBean.ListMapBean data) {
                Bundle bundle=new Bundle();
                // The article is identified to ArticleInfoActivity by its articleId under the key
                // "id".
                bundle.putString("id",data.getArticleId());
                mystartActivity(ArticleInfoActivity.class,bundle);
            }
        });
        adapter.setRemoveDataLiseener(new SouCangRecyclerAdapter.RemoveDataLiseener() {
            @Override
            public void OnRemove(int position, MyShouChangEntity.DataBean.ListMapBean data) {
                // A successful removal reply under code 2 reloads page 1 with code 1, and that
                // reply stops the loading started here.
                model.ShouChang(2, data.getArticleId());
                startLoading(false);

            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 before the request makes the next load-more ask for page 2.
                indexPage = 1;
                model.getMyShouChang(3, indexPage);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With pageCount 3 and indexPage 3, indexPage becomes 4, which is greater than 3,
                // so no request is sent and only the load-more animation ends.
                indexPage++;
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                    return;
                }
                model.getMyShouChang(4, indexPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void backData(String data, int requestCode) {
        switch (requestCode) {
            case 1:
                stopLoading();
                MyShouChangEntity shouChangEntity = GsonUtil.BeanFormToJson(data, MyShouChangEntity.class);
                if (shouChangEntity.getResultState().equals("1")) {
                    // 第一页已加载，后续加载更多从第二页开始
                    indexPage = 1;
                    pageCount = shouChangEntity.getData().getTotalPage();
                    // setDatas replaces the whole list with page 1.
                    adapter.setDatas(shouChangEntity.getData().getListMap());

                } else {
                    ToastUtils.showToast(shouChangEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                Entity entity = GsonUtil.BeanFormToJson(data, Entity.class);
                if (entity.getResultState().equals("1")) {
                    model.getMyShouChang(1, 1);
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                // The animation is ended before parsing, so it stops even when the result state is
                // not "1".
                refresh.finishRefresh(true);
                MyShouChangEntity refreshEntity = GsonUtil.BeanFormToJson(data, MyShouChangEntity.class);
                if (refreshEntity.getResultState().equals("1")) {
                    // Page 1 replaces the list, while pageCount keeps the value from the last code
                    // 1 reply.
                    adapter.setDatas(refreshEntity.getData().getListMap());

                } else {
                    ToastUtils.showToast(refreshEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 4:
                refresh.finishLoadMore(true);
                MyShouChangEntity moreEntity = GsonUtil.BeanFormToJson(data, MyShouChangEntity.class);
                if (moreEntity.getResultState().equals("1")) {
                    // addDatas appends the new page after the rows already shown.
                    adapter.addDatas(moreEntity.getData().getListMap());

                } else {
                    ToastUtils.showToast(moreEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void backFail(IOException error, int requestCode) {
        // A failed load-more (code 4) steps indexPage back so the next one asks for that page
        // again; both refresh animations end, whichever of them is running.
        if (requestCode == 4) {
            indexPage--;
        }
        stopLoading();
        refresh.finishRefresh(true);
        refresh.finishLoadMore(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);

    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_sou_cang;
    }

}
