/*
 * Shows the user's messages as a paged list that can be pulled to refresh and scrolled for more
 * pages. initView creates the model, title bar and adapter, addListener wires the refresh and
 * load-more gestures, and initData starts the first request. All three kinds of request go through
 * one GongGaoModel and come back to backData or backFail, which tell them apart by request code: 1
 * for the first load, 2 for pull-to-refresh and 3 for the next page. indexPage and pageCount are
 * shared by the gesture listeners and the callbacks to keep paging in step.
 */
package com.telvefen.lawyerclient.activity.session;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.session.entity.UserXiaoXiEntity;
import com.telvefen.lawyerclient.activity.session.model.GongGaoModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 系统消息
 */

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    private MyRecyclerView recycler;

    private SmartRefreshLayout refresh;
    private GongGaoModel model;
    private BaseRecyclerViewAdapter<UserXiaoXiEntity.DataBean.ListMapBean> adapter;
    /**
     * The page most recently asked for, starting at 1. Load-more raises it before sending, and the
     * callbacks lower it again when that page request fails.
     */
    private int indexPage = 1;
    /**
     * Total page count from the last successful non-empty first-page response. It stays 0 until
     * then, so a load-more before any data arrives moves indexPage to 2, finds 2 > 0, and sends no
     * request.
     */
    private int pageCount;

    @Override
    public void initView() {
        super.initView();
        // addListener uses model and title_bar, so it relies on initView having run first.
        model = new GongGaoModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setTitle("消息");
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        refresh = findViewById(R.id.refresh);

        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        recycler = findViewById(R.id.recycler);

        // The adapter starts with an empty list and is filled later by setDatas or addData from
        // backData.
        adapter = new BaseRecyclerViewAdapter<>(this, R.layout.system_message_recycler_item, new ArrayList<UserXiaoXiEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    private void setRecyclerView() {
        // Binds each row's title, time and content text from one list entry.
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<UserXiaoXiEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, UserXiaoXiEntity.DataBean.ListMapBean data) {
                holder.setText(R.id.tv_title, data.getTitle());
                holder.setText(R.id.tv_time, data.getCreateTime());
                holder.setText(R.id.tv_content, data.getContent());
            }
        });
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_system_message;
    }

    @Override
    public void addListener() {
        super.addListener();
        // Registers this activity so the model's responses and failures reach backData and
        // backFail.
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Goes back to page 1. Code 2 makes backData replace the whole list and end the
                // refresh animation.
                indexPage = 1;
                model.getXiaoXiList(2, 1);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                indexPage += 1;
                // Example: with pageCount 3 and page 3 already shown, indexPage becomes 4 > 3, so
                // the spinner stops and a toast appears without a request.
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                    ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                } else {
                    // Code 3 makes backData append the page instead of replacing the list.
                    model.getXiaoXiList(3, indexPage);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // This loading indicator is hidden by case 1 in backData or by code 1 in backFail.
        startLoading(false);
        model.getXiaoXiList(1, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left) {
            //左按钮点击
            finish();
        }
    }

    @Override
    public void backData(String result, int requestCode) {
        // Each case first ends its own indicator (loading view, refresh or load-more) before
        // parsing, so the indicator stops even for empty or error responses.
        switch (requestCode) {
            case 1:
                stopLoading();
                UserXiaoXiEntity userXiaoXiEntity = GsonUtil.BeanFormToJson(result, UserXiaoXiEntity.class);
                // "1" marks success. Any other state shows the server's msg instead.
                if (userXiaoXiEntity.getResultState().equals("1")) {
                    if (userXiaoXiEntity.getData().getListMap().size() > 0) {
                        // totalPage is only taken from a non-empty list. An empty result leaves
                        // the earlier pageCount and rows in place.
                        pageCount = userXiaoXiEntity.getData().getTotalPage();
                        adapter.setDatas(userXiaoXiEntity.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(userXiaoXiEntity.getMsg(), requestCode);
                }
                break;
            case 2:
                refresh.finishRefresh(true);
                UserXiaoXiEntity userXiaoXiRefresh = GsonUtil.BeanFormToJson(result, UserXiaoXiEntity.class);
                if (userXiaoXiRefresh.getResultState().equals("1")) {
                    if (userXiaoXiRefresh.getData().getListMap().size() > 0) {
                        pageCount = userXiaoXiRefresh.getData().getTotalPage();
                        // setDatas replaces every row, which matches indexPage having been reset
                        // to 1 by the refresh listener.
                        adapter.setDatas(userXiaoXiRefresh.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(userXiaoXiRefresh.getMsg(), requestCode);
                }
                break;
            case 3:
                refresh.finishLoadMore(true);
                UserXiaoXiEntity userXiaoXiLoad = GsonUtil.BeanFormToJson(result, UserXiaoXiEntity.class);
                if (userXiaoXiLoad.getResultState().equals("1")) {
                    // Appends the page to the end. pageCount is not updated by later pages.
                    adapter.addData(userXiaoXiLoad.getData().getListMap());
                } else {
                    // Undoes the increment so the next load-more asks for the same page again. For
                    // example, a failed page 3 puts indexPage back to 2, and the next pull
                    // requests 3.
                    indexPage -= 1;
                    ToastUtils.showToast(userXiaoXiLoad.getMsg(), requestCode);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // Network failures follow the same codes as backData: each one stops its own indicator,
        // and a failed page request rolls indexPage back.
        ToastUtils.showToast("网络异常", requestCode);
        if (requestCode == 1) {
            stopLoading();
        } else if (requestCode == 2) {
            refresh.finishRefresh(true);
        } else if (requestCode == 3) {
            indexPage -= 1;
            refresh.finishLoadMore(true);
        }
    }
}
