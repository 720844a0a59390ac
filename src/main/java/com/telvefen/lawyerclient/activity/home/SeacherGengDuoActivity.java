/*
 * Searches law firms by keyword around a location passed in through the intent, and lists the
 * results in a paged list that supports pull-to-refresh and load-more. A search can start from the
 * keyboard's search key or from the search button. Both store the keyword in content and request
 * page 1 with code 1. Refresh (code 2) and load-more (code 3) reuse the stored keyword and refuse
 * to run while it is empty. backData resets or advances the paging state shared by these paths.
 * Tapping a row opens that firm's detail screen.
 */
package com.telvefen.lawyerclient.activity.home;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.GenDuoLvSuoEntity;
import com.telvefen.lawyerclient.activity.home.model.HomeModel;
import com.telvefen.lawyerclient.activity.map.ShowMapActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.layout.controller.PermissionActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.HideInputUtil;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.RectFImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 查看更多律所
 */
public class SeacherGengDuoActivity extends PermissionActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {

    private String[] permis = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private RelativeLayout title_bar;
    private ImageView img_back;
    private TextView search_button;
    private EditText search;
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<GenDuoLvSuoEntity.DataBean.ListMapBean> adapter;
    private SmartRefreshLayout refresh;
    private HomeModel model;

    /**
     * indexPage is the 1-based page last requested. pageCount is the total page count from the
     * last successful reply, and it is 0 before any reply. Load-more stops once indexPage goes
     * past pageCount.
     */
    private int indexPage = 1, pageCount;
    /**
     * lat, lon and polos are read once from the intent and passed unchanged to every search.
     * content is the last keyword the user submitted.
     */
    private String lat, lon, polos, content;

    @Override
    public void initView() {
        super.initView();

        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        polos = getIntent().getStringExtra("polos");

        title_bar = findViewById(R.id.title_bar);
        setStateColor(true);
        model = new HomeModel(this);
        setImmerseLayout(title_bar);

        img_back = findViewById(R.id.img_back);
        search_button = findViewById(R.id.search_button);

        recycler = findViewById(R.id.recycler);
        // Starts empty. Rows are bound by the listener that setRecyclerView installs.
        adapter = new BaseRecyclerViewAdapter<>(this, R.layout.gengduo_recycler_item, new ArrayList<>());
        recycler.setAdapter(adapter);
        search = findViewById(R.id.search);

        setRecyclerView();

        refresh = findViewById(R.id.refresh);
    }

    /**
     * 设置列表条目
     */
    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<GenDuoLvSuoEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, GenDuoLvSuoEntity.DataBean.ListMapBean item) {
                RectFImageView img = (RectFImageView) holder.getView(R.id.item_img);
                // The logo path is appended to a fixed base URL, and ic_stub is shown as the
                // placeholder image.
                ImageLoadUtils.showImageView(SeacherGengDuoActivity.this, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + item.getLogo(), img);

                holder.setText(R.id.tv_lvsuoName, TextUtils.isEmpty(item.getOfficeName()) ? "" : item.getOfficeName());
                RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating_num);
                // An empty or null score shows zero stars. Otherwise the text is parsed, so for
                // example "4.5" gives four and a half stars.
                ratingBar.setRating(TextUtils.isEmpty(item.getAvgScores()) ? 0.0f : Float.parseFloat(item.getAvgScores()));
                holder.setText(R.id.tv_juli, TextUtils.isEmpty(item.getDistance()) ? "" : item.getDistance());

                // Team size and case count are joined into one line. For example, 12 and 30 give
                // "团队人数：12人 | 案例：30件".
                holder.setText(R.id.tv_content, "团队人数：" + item.getAttorneyNum() + "人 | " + "案例：" + item.getProjectNum() + "件");

                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The detail screen receives the firm's id under the key "officeUserId".
                        bundle.putString("officeUserId", item.getOfficeUserId());
                        mystartActivity(LvSuoInfoActivity.class,bundle);
                    }
                });
            }
        });
    }

    @Override
    public void addListener() {
        super.addListener();

        model.setBackDataLisener(this);

        img_back.setOnClickListener(this);
        search_button.setOnClickListener(this);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled. Other editor actions return false and keep their
                // default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(SeacherGengDuoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The keyword is stored before it is checked. An empty submission therefore
                    // clears content, and refresh and load-more then refuse to run until a new
                    // keyword is entered.
                    content = search.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        startLoading(false, true);
                        // A new search uses code 1 and page 1. backData resets indexPage and
                        // pageCount when it succeeds.
                        model.getGengDuoLvSuo(1, lat, lon, "distance", content, polos, 1);
                        // Returning true consumes the search action.
                        return true;
                    } else {
                        ToastUtils.showToast("请输入关键词", 100);
                    }

                    return false;
                }
                return false;
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Without a keyword, the refresh is finished at once so that the spinner does not
                // keep running.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入关键字", Toast.LENGTH_LONG);
                    refresh.finishRefresh(true);
                } else {
                    // A refresh asks for page 1 again. indexPage is reset in backData only if the
                    // reply succeeds.
                    model.getGengDuoLvSuo(2, lat, lon, "distance", content, polos, 1);
                }
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入关键字", Toast.LENGTH_LONG);
                    refresh.finishLoadMore(true);
                } else {
                    // The page counter is advanced before the check. For example, with pageCount 3
                    // and indexPage 3, the counter becomes 4, which is greater than 3, so
                    // load-more finishes without a request.
                    indexPage++;
                    if (indexPage > pageCount) {
                        refresh.finishLoadMore(true);
                    } else {
                        // If this request fails, backFail steps indexPage back, so the next
                        // load-more asks for the same page again.
                        model.getGengDuoLvSuo(3, lat, lon, "distance", content, polos, indexPage);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.search_button:
                // Follows the same path as the keyboard search key: the keyword is stored,
                // checked, and then requested as page 1 with code 1.
                content = search.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入关键词", 100);
                } else {
                    startLoading(false);
                    model.getGengDuoLvSuo(1, lat, lon, "distance", content, polos, 1);
                }
                break;
        }
    }

    @Override
    protected void PermissionSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat);
        bundle.putString("lon", lon);
        mystartActivity(ShowMapActivity.class, bundle);
    }

    @Override
    public void backData(String data, int requestCode) {
        // Request codes: 1 is a new search, 2 is a refresh, 3 is load-more. Codes 1 and 2 replace
        // the list with page 1 (the page counter starts over), and code 3 appends to it.
        switch (requestCode) {
            case 1:
                stopLoading();
                GenDuoLvSuoEntity entity = GsonUtil.BeanFormToJson(data, GenDuoLvSuoEntity.class);
                if (entity.getResultState().equals("1")) {
                    // Codes 1 and 2 restart paging at page 1 and replace the list. Only a new
                    // search warns when it finds no results.
                    indexPage = 1;
                    pageCount = entity.getData().getTotalPage();
                    adapter.setDatas(entity.getData().getListMap());

                    if (entity.getData().getListMap().size() <= 0) {
                        ToastUtils.showToast("暂无结果", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                refresh.finishRefresh(true);
                GenDuoLvSuoEntity entity2 = GsonUtil.BeanFormToJson(data, GenDuoLvSuoEntity.class);
                if (entity2.getResultState().equals("1")) {
                    indexPage = 1;
                    pageCount = entity2.getData().getTotalPage();
                    adapter.setDatas(entity2.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity2.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                refresh.finishLoadMore(true);
                GenDuoLvSuoEntity entity3 = GsonUtil.BeanFormToJson(data, GenDuoLvSuoEntity.class);
                if (entity3.getResultState().equals("1")) {
                    // pageCount is refreshed from every page, so a total that changes on the
                    // server still limits load-more correctly.
                    pageCount = entity3.getData().getTotalPage();
                    // Appends the next page below the rows already shown.
                    adapter.addData(entity3.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    public void backFail(IOException e, int requestCode) {
        // The error toast is shown for every code. After it, only the indicator that belongs to
        // that code is stopped.
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
        if (requestCode == 1) {
            stopLoading();
        } else if (requestCode == 2) {
            refresh.finishRefresh(true);
        } else if (requestCode == 3) {
            // Undoes the increment made in onLoadMore, so the page that failed is requested again
            // next time.
            indexPage--;
            refresh.finishLoadMore(true);
        }
    }

    @Override
    public int findViewByLayout() {
        return R.layout.activity_seacher_geng_duo;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, HideInputUtil decides from the focused view and the touch whether to
        // hide the keyboard. The event is still passed on to super either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (HideInputUtil.isShouldHideInput(v, ev)) {
                HideInputUtil.hideSoftInput(v.getWindowToken(), SeacherGengDuoActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
