/*
 * Lists the members of the firm whose id is stored in shared preferences, in a paged list that
 * supports pull-to-refresh and load-more. initData loads page 1 with code 1, refresh reloads page
 * 1 with code 2, and load-more fetches the next page with code 3. backData replaces the list for
 * codes 1 and 2 and appends for code 3, and each successful reply updates the page total. Each row
 * shows the member's photo, name, position and skill tags, and tapping a row opens that member's
 * card.
 */
package com.telvefen.lawyerclient.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.LvSuoChengYuanEntity;
import com.telvefen.lawyerclient.activity.home.model.LvSuoModel;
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
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 团队成员
 */
public class TuanDuiChengYuanActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private LvSuoModel model;
    /**
     * Read once in initView, with an empty string when unset. Every page request sends it.
     */
    private String officeUserId;

    private BaseTitleBar title_bar;
    private SmartRefreshLayout refresh;
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<LvSuoChengYuanEntity.DataBean.ListMapBean> adapter;

    /**
     * indexPage is the 1-based page last requested. pageCount comes from the last successful reply
     * and is 0 until the first one arrives, so a load-more before then gives page 2 > 0 and simply
     * finishes.
     */
    private int indexPage = 1, pageCount;

    @Override
    public void initView() {
        super.initView();

        model = new LvSuoModel(this);
        officeUserId = (String) SharedUtils.getParam("officeUserId", "");

        title_bar = findViewById(R.id.title_bar);

        refresh = findViewById(R.id.refresh);

        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setTitle("团队成员");
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        recycler = findViewById(R.id.recycler);

        // Starts empty. Rows are bound by the listener that setRecyclerView installs.
        adapter = new BaseRecyclerViewAdapter<>(TuanDuiChengYuanActivity.this, R.layout.tuandui_chengyuan_recycler_item, new ArrayList<>());
        recycler.setAdapter(adapter);

        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<LvSuoChengYuanEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, LvSuoChengYuanEntity.DataBean.ListMapBean item) {
                RectFImageView img = (RectFImageView) holder.getView(R.id.user_imag);
                // The head image path is appended to a fixed base URL, and ic_stub is shown as the
                // placeholder image.
                ImageLoadUtils.showImageView(TuanDuiChengYuanActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + item.getHeadImg(), img);

                holder.setText(R.id.user_name, item.getAttorneyName());
                holder.setText(R.id.user_job, item.getPosition());

                TagFlowLayout tagFlow = (TagFlowLayout) holder.getView(R.id.tag_flow);
                // Skills come as one comma-separated string. For example, "A,B" gives two tags. An
                // empty string clears the tags a recycled row may still show.
                String goodSkill = item.getGoodSkill();
                if (!TextUtils.isEmpty(goodSkill)) {
                    String[] skills = null;
                    if (goodSkill.indexOf(",") >= 0) {
                        skills = goodSkill.split(",");
                    } else {
                        skills = new String[1];
                        skills[0] = goodSkill;
                    }

                    // A new TagAdapter is built on every bind. Each skill is inflated into its own
                    // TextView from search_flowlayout_tv.
                    tagFlow.setAdapter(new TagAdapter<String>(skills) {
                        @Override
                        public View getView(FlowLayout parent, int position, String data) {
                            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.search_flowlayout_tv, null);
                            textView.setText(data);
                            return textView;
                        }
                    });
                } else {
                    tagFlow.removeAllViews();
                }

                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The card screen receives the member's id under the key "userId".
                        bundle.putString("userId", item.getUserId());
                        mystartActivity(MyNameCardActivity.class, bundle);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The first page is requested with code 1. The loading view shown here is stopped in
        // backData or in backFail.
        model.getChengYuan(1, officeUserId, 1);
        startLoading(false, true);
    }

    @Override
    public void addListener() {
        super.addListener();

        model.setBackDataLisener(this);

        title_bar.setLeftLayoutClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page counter is reset before the request is sent. It is not changed again
                // when the reply arrives.
                indexPage = 1;
                model.getChengYuan(2, officeUserId, indexPage);
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page counter is advanced before the check. For example, with pageCount 2,
                // the first load-more asks for page 2, and the next one gives 3, which is greater
                // than 2, so it finishes without a request.
                indexPage++;
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                } else {
                    model.getChengYuan(3, officeUserId, indexPage);
                }
            }
        });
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
        // Codes 1 and 2 replace the list and code 3 appends to it. All three take pageCount from
        // the reply when the result state is "1".
        switch (requestCode) {
            case 1:
                stopLoading();
                LvSuoChengYuanEntity entity = GsonUtil.BeanFormToJson(data, LvSuoChengYuanEntity.class);
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    adapter.setDatas(entity.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                // The indicator is stopped before the reply is parsed, so it also stops when the
                // server reports an error.
                refresh.finishRefresh(true);
                LvSuoChengYuanEntity entity2 = GsonUtil.BeanFormToJson(data, LvSuoChengYuanEntity.class);
                if (entity2.getResultState().equals("1")) {
                    pageCount = entity2.getData().getTotalPage();
                    adapter.setDatas(entity2.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                refresh.finishLoadMore(true);
                LvSuoChengYuanEntity entity3 = GsonUtil.BeanFormToJson(data, LvSuoChengYuanEntity.class);
                if (entity3.getResultState().equals("1")) {
                    pageCount = entity3.getData().getTotalPage();
                    // Appends the new page below the rows already loaded.
                    adapter.addData(entity3.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // Stops the loading view, the load-more indicator and the refresh indicator all at once,
        // whatever the request code was.
        stopLoading();
        refresh.finishLoadMore(true);
        refresh.finishRefresh(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_tuan_dui_cheng_yuan;
    }
}
