/*
 * Shows one category of articles as a paged list with pull-to-refresh and load-more, and opens an
 * article's detail screen when a row is tapped. The category comes from the "articleType" argument
 * read in onCreate. addListener and initData use the model, adapter and refresh layout that
 * initView creates, so initView must run first. Every request goes through FindModel with a
 * request code (1 first load, 2 refresh, 3 load more). That code comes back in backData or
 * backFail, which use it to decide whether to replace or append rows and whether to roll back the
 * page counter.
 */
package com.telvefen.lawyerclient.activity.find.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.find.entity.ArticleEntity;
import com.telvefen.lawyerclient.activity.find.model.FindModel;
import com.telvefen.lawyerclient.adapter.FindRecyclerAdapter2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.cache.SharedUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class FindChildFragment  extends BaseFrament implements BaseModel.BackDataLisener<String> {
    /**
     * Category sent to the server; the value "动态" also scopes list requests to the stored
     * officeUserId.
     */
    private String articleType;
    private MyRecyclerView recycler;
    private FindRecyclerAdapter2 adapter;
    private FindModel model;
    /**
     * 1-based number of the most recently requested page: refresh resets it to 1, load-more
     * increments it, and a failed or rejected load-more decrements it.
     */
    private int indexPage=1;
    private SmartRefreshLayout refresh;
    private String officeUserId;
    /**
     * Total pages from the last successful reply; it stays 0 until one arrives, so a load-more
     * before then finds 2 > 0 and stops without a request.
     */
    private int pageCount;

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_find_child;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "articleType", because RefreshData and initData call equals on
        // it.
        articleType=getArguments().getString("articleType");
    }

    @Override
    public void initView() {
        super.initView();
        // The empty-string default means no office user; FindModel then leaves the parameter out.
        officeUserId= (String) SharedUtils.getParam("officeUserId","");
        model =new FindModel(getActivity());
        recycler=getView().findViewById(R.id.recycler);
        // Starts empty; rows arrive through backData.
        adapter=new FindRecyclerAdapter2(getActivity(),new ArrayList<ArticleEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        refresh=getView().findViewById(R.id.refresh);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        adapter.setItemOnClickListener(new FindRecyclerAdapter2.ItemOnClickListener() {
            @Override
            public void Onclick(int position) {
                // Takes the tapped row from the adapter's current list and passes its id to
                // ArticleInfoActivity under the key "id".
                String id=adapter.getDatas().get(position).getId();
                Bundle bundle=new Bundle();
                bundle.putString("id",id);
                mystartActivity(ArticleInfoActivity.class,bundle);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reset before the request so the refresh asks for page 1 and later load-mores
                // continue from there.
                indexPage=1;
                RefreshData(2);
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Advance first, then compare: with pageCount 3 and indexPage 3, the next pull
                // makes it 4, which exceeds 3, so the footer closes without a request.
                indexPage++;
                if(indexPage>pageCount){
                    refresh.finishLoadMore(true);
                    return;
                }
                RefreshData(3);
            }
        });
    }
    /**
     * Requests the page in indexPage, with 'what' telling backData how to treat the reply; only
     * the "动态" category passes officeUserId, and the null passed otherwise is dropped by
     * FindModel's isEmpty check.
     */
    private void RefreshData(int what){
        if(articleType.equals("动态")){
            model.getAricleList(what,articleType,officeUserId,indexPage);
        }else {
            model.getAricleList(what,articleType,null,indexPage);
        }
    }
    /**
     * The first load uses request code 1; the "动态" branch re-reads officeUserId and sends
     * indexPage, while the other branch sends page 1 directly.
     */
    @Override
    public void initData() {
        super.initData();
        if(articleType.equals("动态")){
            String officeUserId= (String) SharedUtils.getParam("officeUserId","");
            model.getAricleList(1,articleType,officeUserId,indexPage);
        }else {
            model.getAricleList(1,articleType,null,1);
        }

    }

    /**
     * Parses the JSON reply into ArticleEntity and treats a resultState of "1" as success;
     * anything else shows the server's message. Codes 1 and 2 replace the adapter's rows, code 3
     * appends them, and every success updates pageCount.
     */
    @Override
    public void backData(String s, int what) {
        ArticleEntity articleEntity;
        switch (what){
            case  1:
                articleEntity=GsonUtil.BeanFormToJson(s,ArticleEntity.class);
                if(articleEntity.getResultState().equals("1")){
                    adapter.setDatas(articleEntity.getData().getListMap());
                    pageCount=articleEntity.getData().getTotalPage();
                }else {
                    ToastUtils.showToast(articleEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case  2:
                // Closes the refresh header before parsing, so it closes whether or not the reply
                // reports success.
                refresh.finishRefresh(true);
                articleEntity=GsonUtil.BeanFormToJson(s,ArticleEntity.class);
                if(articleEntity.getResultState().equals("1")){
                    adapter.setDatas(articleEntity.getData().getListMap());
                    pageCount=articleEntity.getData().getTotalPage();
                }else {
                    ToastUtils.showToast(articleEntity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            case  3:
                refresh.finishLoadMore(true);
                articleEntity=GsonUtil.BeanFormToJson(s,ArticleEntity.class);
                if(articleEntity.getResultState().equals("1")){
                    adapter.addDatas(articleEntity.getData().getListMap());
                    pageCount=articleEntity.getData().getTotalPage();
                }else {
                    // Undoes the increment from onLoadMore so the next pull asks for the same page
                    // again.
                    indexPage--;
                    ToastUtils.showToast(articleEntity.getMsg(), Toast.LENGTH_LONG);
                }

                break;
        }
    }

    /**
     * Only a load-more (code 3) has moved indexPage, so only it is rolled back. Both indicators
     * are finished whichever request failed, since either may be showing.
     */
    @Override
    public void backFail(IOException e, int what) {
        if(what==3){
            indexPage--;
        }
        refresh.finishRefresh(true);
        refresh.finishLoadMore(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
