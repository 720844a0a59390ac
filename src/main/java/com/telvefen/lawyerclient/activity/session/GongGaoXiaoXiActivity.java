/*
 * Shows a paged list of announcements, where each row gives the publish time, a cover image and a
 * title, and tapping a row opens WebActivity with that item's title and content. GongGaoModel
 * fetches pages and answers through backData or backFail with the request code it was given: 1 for
 * the first load behind a full-screen loading view, 2 for pull-to-refresh and 3 for load-more.
 * Codes 1 and 2 replace the list and store the total page count, while code 3 appends. The
 * load-more listener and the callbacks share indexPage and pageCount and keep indexPage in step
 * when a page fails.
 */
package com.telvefen.lawyerclient.activity.session;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.entity.GongGaoXiaoXiEntity;
import com.telvefen.lawyerclient.activity.session.model.GongGaoModel;
import com.telvefen.lawyerclient.activity.web.WebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.layout.model.BaseModel;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;

import java.io.IOException;
import java.util.ArrayList;

public class GongGaoXiaoXiActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private BaseTitleBar title_bar;
    private BaseRecyclerViewAdapter<GongGaoXiaoXiEntity.DataBean.ListMapBean> adapter;
    private MyRecyclerView recycler;
    private SmartRefreshLayout refresh;
    /**
     * Number of the newest page requested; refresh resets it to 1, and a failed or unsuccessful
     * load-more moves it back by one.
     */
    private int indexPage = 1;
    /**
     * Total pages reported by the last successful load or refresh that had items; it stays 0 until
     * then, so load-more before that stops at once with the empty toast.
     */
    private int pageCount;
    private GongGaoModel model;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_gong_gao_xiao_xi;
    }

    @Override
    public void initView() {
        super.initView();
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("公告消息");
        // addListener registers this activity on the model and initData sends the first request
        // through it, so it has to exist before either runs.
        model = new GongGaoModel(this);
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        refresh = findViewById(R.id.refresh);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        recycler = findViewById(R.id.recycler);
        // The adapter starts with an empty list; rows appear only after backData hands it a page.
        adapter = new BaseRecyclerViewAdapter<GongGaoXiaoXiEntity.DataBean.ListMapBean>(this, R.layout.gonggao_xiaoxi_recycler_item, new ArrayList<GongGaoXiaoXiEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();

    }

    private void setRecyclerView() {
        // Binds one announcement per row; the image URL is the server's fixed prefix joined with
        // the item's img value.
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<GongGaoXiaoXiEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, final GongGaoXiaoXiEntity.DataBean.ListMapBean bean) {
                //设置时间
                holder.setText(R.id.tv_time, bean.getPublishTime());

                RectFImageView view = holder.getView(R.id.img);
                ImageLoadUtils.showImageView(GongGaoXiaoXiActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getImg(), view);

                holder.setText(R.id.tv_title, bean.getTitle());

                // The listener captures this row's bean, so a tap opens the announcement that was
                // bound to that row.
                holder.setOnClickListener(R.id.item_parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", bean.getTitle());
                        bundle.putString("content", bean.getContent());
                        bundle.putString("pageType","公告消息");
                        mystartActivity(WebActivity.class, bundle);
                    }
                });
            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        // Pull-to-refresh always fetches page 1 with code 2, so its answer replaces the list
        // instead of appending.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                indexPage = 1;
                model.getGongGaoList(2, 1);
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the check. With pageCount 3 and indexPage 3 it
                // becomes 4, which exceeds 3, so the footer is closed and the empty toast is shown
                // without sending a request.
                indexPage++;
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                    ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    return;
                }
                model.getGongGaoList(3, indexPage);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // This full-screen loading view is closed by backData or backFail for code 1.
        startLoading(false, true);
        model.getGongGaoList(1, 1);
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
    public void backData(String json, int type) {
        // The request code tells which indicator to close and whether the page replaces or extends
        // the list.
        switch (type) {
            case 1:
                stopLoading();
                GongGaoXiaoXiEntity entity = GsonUtil.BeanFormToJson(json, GongGaoXiaoXiEntity.class);
                // A resultState of "1" counts as success; any other value shows the server's
                // message.
                if (entity.getResultState().equals("1")) {
                    // An empty first page leaves both the list and pageCount untouched and only
                    // shows the empty toast.
                    if (entity.getData().getListMap().size() > 0) {
                        pageCount = entity.getData().getTotalPage();
                        adapter.setDatas(entity.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                refresh.finishRefresh(true);
                GongGaoXiaoXiEntity entity2 = GsonUtil.BeanFormToJson(json, GongGaoXiaoXiEntity.class);
                if (entity2.getResultState().equals("1")) {
                    if (entity2.getData().getListMap().size() > 0) {
                        pageCount = entity2.getData().getTotalPage();
                        adapter.setDatas(entity2.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                refresh.finishLoadMore(true);
                GongGaoXiaoXiEntity entity3 = GsonUtil.BeanFormToJson(json, GongGaoXiaoXiEntity.class);
                if (entity3.getResultState().equals("1")) {
                    // Appends whatever the page holds, even an empty list, without reading the
                    // total page count again.
                    adapter.addData(entity3.getData().getListMap());
                } else {
                    // Takes back the increment made in onLoadMore, so a later load-more asks for
                    // the same page again.
                    indexPage--;
                    ToastUtils.showToast(entity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // Each failure stops the indicator that was started for its request code, so none of them
        // keeps spinning; a failed load-more also takes its page back.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (type == 1) {
            stopLoading();
        } else if (type == 2) {
            refresh.finishRefresh(true);
        } else if (type == 3) {
            indexPage--;
            refresh.finishLoadMore(true);
        }
    }

}
