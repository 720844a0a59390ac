/*
 * Shows a paged list of phone-consultation records, one row per ConsultLogsBean, and opens a
 * detail screen where a record can be rated or its rating viewed. HomeModel.getJiLuList fetches
 * pages and answers through backData or backFail. The request code tells the callback which flow
 * it serves: 1 is the first load under the loading overlay, 2 is a pull-to-refresh or a reload
 * after the detail screen, and 3 appends the next page. indexPage and pageCount carry the paging
 * state between the load-more listener and those callbacks. addListener uses the model, title bar
 * and refresh layout created in initView, so it must run after it.
 */
package com.telvefen.lawyerclient.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.HomeEntity;
import com.telvefen.lawyerclient.activity.home.entity.ZhiXunListEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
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
import com.quadevan.libary.view.CircularImagView;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class ZhiXunListActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private BaseTitleBar title_bar;
    private MyRecyclerView recycler;
    private SmartRefreshLayout refresh;
    /**
     * Starts with an empty list; request codes 1 and 2 replace its rows and code 3 appends to
     * them.
     */
    private BaseRecyclerViewAdapter<HomeEntity.DataBean.ConsultLogsBean> adapter;
    private HomeModel model;
    /**
     * 1-based number of the last page requested; every refresh resets it to 1.
     */
    private int indexPage = 1;
    /**
     * Total page count from the last successful, non-empty load of page 1. It stays 0 until one
     * arrives, so a load-more before then stops at once: indexPage becomes 2, and 2 > 0.
     */
    private int pageCount;

    @Override
    public void initView() {
        super.initView();
        model = new HomeModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("电话咨询");
        title_bar.setTitleColor(Color.parseColor("#FF333333"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);
        recycler = (MyRecyclerView) findViewById(R.id.recycler);
        adapter = new BaseRecyclerViewAdapter<>(this, R.layout.home_zhixun_recycler_list_item, new ArrayList<HomeEntity.DataBean.ConsultLogsBean>());
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Registers the row binder, which needs only the adapter, so it can run before the refresh
        // layout is looked up.
        setRecyclerView();
        refresh = (SmartRefreshLayout) findViewById(R.id.refresh);
    }

    /**
     * Each optional field's visibility is set on every bind, both when shown and when hidden, so a
     * reused row never keeps the previous item's text on screen.
     */
    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<HomeEntity.DataBean.ConsultLogsBean>() {
            @Override
            public void setItemData(final BaseViewHolder holder, final HomeEntity.DataBean.ConsultLogsBean bean) {
                CircularImagView userImag = (CircularImagView) holder.getView(R.id.user_imag);
                // The avatar URL is the fixed server prefix plus the attorney's head-image path;
                // ic_stub is passed as the stub drawable.
                ImageLoadUtils.showImageView(ZhiXunListActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + bean.getAttorneyHeadImg(), userImag);
                TextView tvJob = (TextView) holder.getView(R.id.tv_user_job);
                TextView tvSumup = (TextView) holder.getView(R.id.item_content);
                TextView tvOffer = (TextView) holder.getView(R.id.item_content2);
                if (TextUtils.isEmpty(bean.getConsultType())) {
                    tvJob.setVisibility(View.GONE);
                } else {
                    tvJob.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_user_job, TextUtils.isEmpty(bean.getConsultType()) ? "" : bean.getConsultType());
                }
                if (TextUtils.isEmpty(bean.getSumup())) {
                    tvSumup.setVisibility(View.GONE);
                } else {
                    tvSumup.setVisibility(View.VISIBLE);
                    holder.setText(R.id.item_content, TextUtils.isEmpty(bean.getSumup()) ? "" : "总结：" + bean.getSumup());
                }
                if (TextUtils.isEmpty(bean.getOffer())) {
                    tvOffer.setVisibility(View.GONE);
                } else {
                    tvOffer.setVisibility(View.VISIBLE);
                    tvOffer.setText("建议：" + bean.getOffer());
                }
                holder.setText(R.id.tv_user_name, TextUtils.isEmpty(bean.getAttorneyName()) ? "" : bean.getAttorneyName());
                holder.setText(R.id.tv_time, TextUtils.isEmpty(bean.getCreateTime()) ? "" : bean.getCreateTime());
                TextView tvSysOffer = (TextView) holder.getView(R.id.tv_jianyi);
                if (TextUtils.isEmpty(bean.getSysOffer())) {
                    tvSysOffer.setVisibility(View.GONE);
                } else {
                    tvSysOffer.setVisibility(View.VISIBLE);
                    tvSysOffer.setText(TextUtils.isEmpty(bean.getSysOffer()) ? "" : bean.getSysOffer());
                }
                LinearLayout huifuParent = (LinearLayout) holder.getView(R.id.huifu_parent);
                // The reply block, with its star rating and the user's review, appears only when
                // an evaluation time is present.
                if (TextUtils.isEmpty(bean.getEvaluateTime())) {
                    huifuParent.setVisibility(View.GONE);
                } else {
                    huifuParent.setVisibility(View.VISIBLE);
                    RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating_num);
                    ratingBar.setRating(bean.getScores());
                    holder.setText(R.id.tv_pinglun_time, TextUtils.isEmpty(bean.getEvaluateTime()) ? "" : bean.getEvaluateTime());
                    holder.setText(R.id.tv_pingjia_content, TextUtils.isEmpty(bean.getEvaluateContent()) ? "" : "用户评价：" + bean.getEvaluateContent());
                }
                // Copied into a final local so the click listener below acts on the state of the
                // bean bound to this row.
                final int state = bean.getState();
                TextView tvPingjia = (TextView) holder.getView(R.id.tv_pingjia);
                TextView tvPingjiaTag = (TextView) holder.getView(R.id.tv_pingjia_tag);
                // State 0 shows the 未沟通 tag, 1 hides both labels, 2 shows the 查看意见 action text and
                // 3 shows the 已评价 tag. Any other value leaves both views as the row last had them.
                if (state == 0) {//未沟通
                    tvPingjia.setVisibility(View.GONE);
                    tvPingjiaTag.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_pingjia_tag, "未沟通");
                } else if (state == 1) {
                    tvPingjia.setVisibility(View.GONE);
                    tvPingjiaTag.setVisibility(View.VISIBLE);
                    tvPingjiaTag.setVisibility(View.GONE);
                } else if (state == 2) {//未评价
                    tvPingjia.setVisibility(View.VISIBLE);
                    tvPingjiaTag.setVisibility(View.GONE);
                    holder.setText(R.id.tv_pingjia, "查看意见");
                } else if (state == 3) {//已评价
                    tvPingjia.setVisibility(View.GONE);
                    tvPingjiaTag.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_pingjia_tag, "已评价");
                }
                holder.setOnClickListener(R.id.item_parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // State 1 rows cannot open the detail screen and show a toast instead.
                        // State 3 opens it read-only as 已评价; every other state opens it editable
                        // as 未评价, so state 2, for example, sends 未评价.
                        if (state != 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getConsultLogId());
                            if (state != 3) {
                                bundle.putString("pageType", "未评价");
                            } else {
                                bundle.putString("pageType", "已评价");
                            }
                            // Request code 133 is matched in onActivityResult, which reloads page
                            // 1 when the detail screen closes.
                            mystartActivityForResult(ZhiXunPingJiaActivity.class, bundle, 133);
                        } else {
                            ToastUtils.showToast("未回复不能查看详情", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();
        title_bar.setLeftLayoutClickListener(this);
        model.setBackDataLisener(this);
        // Resets paging and reloads page 1 with code 2. That callback replaces the rows and ends
        // the refresh animation.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                indexPage = 1;
                model.getJiLuList(2, 1);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With pageCount 3 and indexPage 3, a pull raises indexPage to 4 and finds 4 > 3.
                // It then ends the load-more animation and shows the empty toast without sending a
                // request.
                indexPage++;
                if (indexPage > pageCount) {
                    refresh.finishLoadMore(true);
                    ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    return;
                }
                // Code 3 tells backData to append rather than replace.
                model.getJiLuList(3, indexPage);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The overlay opened here is closed by stopLoading in both the code 1 success path and the
        // code 1 failure path.
        startLoading(false, true);
        model.getJiLuList(1, 1);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left) {
            finish();
        }
    }

    @Override
    public void backData(String json, int requestCode) {
        switch (requestCode) {
            case 1:
                stopLoading();
                ZhiXunListEntity zhiXunListEntity = GsonUtil.BeanFormToJson(json, ZhiXunListEntity.class);
                // A resultState of "1" means success; any other value toasts the server's msg.
                if (zhiXunListEntity.getResultState().equals("1")) {
                    // Only a non-empty first page updates pageCount and the rows; an empty one
                    // only shows a toast and leaves the adapter as it was.
                    if (zhiXunListEntity.getData().getListMap().size() > 0) {
                        pageCount = zhiXunListEntity.getData().getTotalPage();
                        adapter.setDatas(zhiXunListEntity.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(zhiXunListEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                // The refresh animation is ended before parsing, so it stops whatever the response
                // contains.
                refresh.finishRefresh(true);
                ZhiXunListEntity refreshEntity = GsonUtil.BeanFormToJson(json, ZhiXunListEntity.class);
                if (refreshEntity.getResultState().equals("1")) {
                    if (refreshEntity.getData().getListMap().size() > 0) {
                        pageCount = refreshEntity.getData().getTotalPage();
                        adapter.setDatas(refreshEntity.getData().getListMap());
                    } else {
                        ToastUtils.showToast("内容为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(refreshEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            // A further page is appended as it arrives; pageCount is not updated here.
            case 3:
                refresh.finishLoadMore(true);
                ZhiXunListEntity moreEntity = GsonUtil.BeanFormToJson(json, ZhiXunListEntity.class);
                if (moreEntity.getResultState().equals("1")) {
                    adapter.addData(moreEntity.getData().getListMap());
                } else {
                    ToastUtils.showToast(moreEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Each failure shows a network-error toast, then closes the indicator its request code opened,
     * so no spinner is left running.
     */
    @Override
    public void backFail(IOException e, int requestCode) {
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (requestCode == 1) {
            stopLoading();
        } else if (requestCode == 2) {
            refresh.finishRefresh(true);
        } else if (requestCode == 3) {
            refresh.finishLoadMore(true);
        }
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_zhi_xun_list;
    }

    /**
     * Reloads page 1 with code 2 whenever the screen started with 133 returns, whatever its result
     * code. This covers both a successful submit, which sets 102, and a plain back press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 133) {//刷新列表
            indexPage = 1;
            model.getJiLuList(2, 1);
        }
    }
}
