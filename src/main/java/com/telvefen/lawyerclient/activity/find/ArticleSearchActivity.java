/*
 * Runs a keyword search over articles and shows the results as a paged list in a pull-to-refresh
 * layout. initView builds the title bar, the empty adapter and the views, and reads officeUserId.
 * addListener uses those objects to wire the search key, pull-down refresh and load-more to
 * FindModel.SearchArticle with request codes 1, 2 and 3. The model answers through backData or
 * backFail with the same code, which decides whether the list is replaced or appended and which
 * indicator ends. The listeners and callbacks share content, indexPage and pageCount, so refresh
 * and load-more repeat the last keyword entered with the search key.
 */
package com.telvefen.lawyerclient.activity.find;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.ArticleEntity;
import com.telvefen.lawyerclient.activity.find.model.FindModel;
import com.telvefen.lawyerclient.adapter.FindRecyclerAdapter2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class ArticleSearchActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String> {
    private FindModel model;
    private BaseTitleBar title_bar;
    private MyRecyclerView recycler;
    private FindRecyclerAdapter2 adapter;
    private EditText search;
    private SmartRefreshLayout refresh;
    /**
     * Read once in initView with an empty-string default and passed unchanged to every search
     * request.
     */
    private String officeUserId;
    /**
     * Last text taken from the search box on the search key, stored even when empty, so refresh
     * and load-more refuse to run until a non-empty keyword is entered.
     */
    private String content;
    /**
     * Page number last asked for: set to 1 by a new search or refresh, raised by load-more, and
     * lowered again when a load-more does not succeed.
     */
    private int indexPage;
    /**
     * Total pages from the latest successful reply; it stays 0 before any reply, so a load-more at
     * that point finds 2 > 0 and stops without a request.
     */
    private int pageCount;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_article_search;
    }

    @Override
    public void initView() {
        super.initView();
        model = new FindModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("发现");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftImageResource(R.drawable.back);
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        officeUserId = (String) SharedUtils.getParam("officeUserId", "");
        setStateColor(true);
        setImmerseLayout(title_bar.layout_title);

        recycler = findViewById(R.id.recycler);
        // Starts empty; backData later replaces or appends its rows.
        adapter = new FindRecyclerAdapter2(this, new ArrayList<ArticleEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        search = findViewById(R.id.search);
        refresh = findViewById(R.id.refresh);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        title_bar.setLeftLayoutClickListener(this);

        adapter.setItemOnClickListener(new FindRecyclerAdapter2.ItemOnClickListener() {
            @Override
            public void Onclick(int position) {
                // The position indexes the adapter's current list, so after appended pages it
                // still matches the row the user tapped.
                String id = adapter.getDatas().get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                mystartActivity(ArticleInfoActivity.class, bundle);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions skip to return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) search.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    content = search.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        indexPage = 1;
                        // A new search always asks for page 1 under code 1, whose reply in
                        // backData calls stopLoading to end the indicator started just below.
                        model.SearchArticle(1, content, 1, officeUserId);
                        startLoading(false, true);
                        return true;
                    } else {
                        ToastUtils.showToast("请输入关键词", 100);
                    }
                }
                return false;
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before the empty check, so a refused refresh still leaves the page at 1.
                indexPage = 1;
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("搜索条件不能为空", Toast.LENGTH_LONG);
                    // No request is sent on this path, so the header must be finished here or it
                    // would stay open.
                    refresh.finishRefresh(true);
                    return;
                }
                model.SearchArticle(2, content, indexPage, officeUserId);
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the checks. Example: with pageCount 3 and pages 1 to 3 loaded,
                // indexPage becomes 4, which is greater than 3, so no request is sent.
                indexPage++;
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("搜索条件不能为空", Toast.LENGTH_LONG);
                    refresh.finishLoadMore(true);
                    return;
                }
                if (indexPage > pageCount) {
                    ToastUtils.showToast("没有跟多数据了", Toast.LENGTH_LONG);
                    refresh.finishLoadMore(true);
                    return;
                }
                // Request code 3 appends the page. Its reply finishes the load-more footer, and a
                // reply that is not a success, or a failed request, takes indexPage back.
                model.SearchArticle(3, content, indexPage, officeUserId);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left) {
            finish();
        }
    }

    /**
     * Each reply is parsed into ArticleEntity and counts as success only when resultState is "1";
     * every successful reply also refreshes pageCount, so a changed total on the server is picked
     * up.
     */
    @Override
    public void backData(String result, int requesCode) {
        switch (requesCode) {
            case 1://搜索
                stopLoading();
                ArticleEntity entity = GsonUtil.BeanFormToJson(result, ArticleEntity.class);
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    // Replaces the whole list; code 3 uses addDatas instead so earlier pages stay.
                    adapter.setDatas(entity.getData().getListMap());
                    // Only a fresh search reports an empty result; an empty refresh just clears
                    // the list.
                    if (entity.getData().getListMap().size() <= 0) {
                        ToastUtils.showToast("暂无结果", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2://下拉
                // The header is finished before parsing, so it closes whatever resultState says.
                refresh.finishRefresh(true);
                entity = GsonUtil.BeanFormToJson(result, ArticleEntity.class);
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    adapter.setDatas(entity.getData().getListMap());
                } else {
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3://加载
                refresh.finishLoadMore(true);
                entity = GsonUtil.BeanFormToJson(result, ArticleEntity.class);
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    adapter.addDatas(entity.getData().getListMap());
                } else {
                    // Example: a failed request for page 2 sets indexPage back to 1, so the next
                    // pull asks for page 2 again.
                    indexPage--;
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * A failure ends every pending indicator, whichever request code it came from; a failed
     * load-more (code 3) also takes its page back.
     */
    @Override
    public void backFail(IOException e, int requesCode) {
        if (requesCode == 3) {
            indexPage--;
        }
        stopLoading();
        refresh.finishLoadMore(false);
        refresh.finishRefresh(false);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
