/*
 * Shows the user's own comments in a paged list with pull-to-refresh, load-more, deletion and
 * replies. Every request goes through MyModel with a code that backData switches on: 1 is the
 * first load, 3 a refresh, 4 load-more, 5 the reload after a delete, 2 a delete and 20 a sent
 * reply. indexPage and pageCount are shared by the listeners and the callbacks. Codes 1, 3 and 5
 * replace the adapter data with page 1, and code 4 appends.
 */
package com.telvefen.lawyerclient.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.ArticleInfoActivity;
import com.telvefen.lawyerclient.activity.my.entity.PingLunListEntity;
import com.telvefen.lawyerclient.activity.my.model.MyModel;
import com.telvefen.lawyerclient.activity.session.entity.Entity;
import com.telvefen.lawyerclient.adapter.MyPingLunBaseAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quadevan.libary.base.activity.BaseActivity;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.BaseTitleBar;

import java.io.IOException;
import java.util.ArrayList;

public class MypingLunActivity extends BaseActivity implements View.OnClickListener, BaseModel.BackDataLisener<String>,MyPingLunBaseAdapter.SendMessageLinsener{

    private MyModel model;
    private BaseTitleBar title_bar;
    private SmartRefreshLayout refresh;
    private ListView recycler;
    private MyPingLunBaseAdapter adapter;
    /**
     * Total pages from the last successful list response. It is 0 before any arrives, so load-more
     * then closes without a request.
     */
    private int pageCount;
    /**
     * Number of the page last requested, reset to 1 whenever the list is reloaded from the start.
     */
    private int indexPage=1;

    @Override
    public int findViewByLayout() {
        return R.layout.activity_myping_lun;
    }

    @Override
    public void initView() {
        super.initView();
        model = new MyModel(this);
        title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("我的评论");
        title_bar.setTitleColor(Color.parseColor("#FF292929"));
        title_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        title_bar.setLeftLayoutVisibility(View.VISIBLE);
        title_bar.setLeftImageResource(R.drawable.back);
        setStateColor(true);
        refresh = findViewById(R.id.refresh);
        setImmerseLayout(title_bar.layout_title);
        recycler = findViewById(R.id.recycler);
        // The adapter starts empty and is filled when the first list response arrives.
        adapter = new MyPingLunBaseAdapter(this,new ArrayList<>());
        recycler.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        // Code 1 uses the loading overlay, which backData stops.
        model.getMyPingLunList(1,1);
        startLoading(false,true);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        // Replies typed in the list come back through Send.
        adapter.setSendMessageLinsener(this);
        title_bar.setLeftLayoutClickListener(this);
      adapter.setItemOnclickLisener(new MyPingLunBaseAdapter.ItemOnclickLisener() {
          @Override
          public void deleteOnclick(int position,String id) {
              // Deletion uses code 2 with the overlay; on success case 2 reloads page 1 with code
              // 5.
              model.DeleteComment(2,id);
              startLoading(false);
          }

          @Override
          public void ariticInfoClick(int position,String id) {
              Bundle bundle = new Bundle();
              bundle.putString("id",id);
              mystartActivity(ArticleInfoActivity.class,bundle);
          }
      });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                indexPage=1;
                model.getMyPingLunList(3,indexPage);

            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The index is increased before the check. Past the last page the load-more is
                // simply closed, and indexPage keeps the increased value until the list is next
                // reloaded from page 1. A failed load-more steps it back in backFail.
                indexPage++;
                // Example: with pageCount 3 and indexPage 3, the increment gives 4 > 3, so the
                // animation is closed and nothing is requested.
                if (indexPage>pageCount){
                    refresh.finishLoadMore(true);
                }else {
                    model.getMyPingLunList(4,indexPage);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
     switch (view.getId()){
         case R.id.btn_title_left:
             finish();
             break;
     }
    }

    @Override
    public void backData(String data, int whichData) {
        // Each successful list response also updates pageCount, so the load-more limit follows the
        // server's current total.
        switch (whichData){
            case 1:
                stopLoading();
                PingLunListEntity pingLunListEntity = GsonUtil.BeanFormToJson(data, PingLunListEntity.class);
                if (pingLunListEntity.getResultState().equals("1")){
                    pageCount = pingLunListEntity.getData().getTotalPage();
                    adapter.setDatas(pingLunListEntity.getData().getListMap());
                }else{
                    ToastUtils.showToast(pingLunListEntity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 2:
                stopLoading();
                Entity entity = GsonUtil.BeanFormToJson(data, Entity.class);
                if (entity.getResultState().equals("1")){
                    ToastUtils.showToast("删除成功", Toast.LENGTH_LONG);
                    // After a successful delete the list starts over from page 1, which replaces
                    // the adapter data; load-more goes on from there.
                    indexPage=1;
                    model.getMyPingLunList(5,indexPage);
                }else{
                    ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 3:
                // The refresh animation is finished before parsing, so it stops even when the
                // server reports a failure.
                refresh.finishRefresh(true);
                PingLunListEntity pingLunListEntity1 = GsonUtil.BeanFormToJson(data, PingLunListEntity.class);
                if (pingLunListEntity1.getResultState().equals("1")){
                    pageCount = pingLunListEntity1.getData().getTotalPage();
                    adapter.setDatas(pingLunListEntity1.getData().getListMap());
                }else{
                    ToastUtils.showToast(pingLunListEntity1.getMsg(), Toast.LENGTH_LONG);
                }
                break;
            case 4:
                refresh.finishLoadMore(true);
                PingLunListEntity pingLunListEntity2 = GsonUtil.BeanFormToJson(data, PingLunListEntity.class);
                if (pingLunListEntity2.getResultState().equals("1")){
                    pageCount = pingLunListEntity2.getData().getTotalPage();
                    // Load-more pages are appended to the rows already shown, not put in their
                    // place.
                    adapter.addDatas(pingLunListEntity2.getData().getListMap());
                }else{
                    ToastUtils.showToast(pingLunListEntity2.getMsg(), Toast.LENGTH_LONG);
                }

                break;
            case 5:
                // There is no stopLoading here because case 2 already closed the overlay before
                // sending this request.
                PingLunListEntity pingLunListEntity3 = GsonUtil.BeanFormToJson(data, PingLunListEntity.class);
                if (pingLunListEntity3.getResultState().equals("1")){
                    pageCount = pingLunListEntity3.getData().getTotalPage();
                    adapter.setDatas(pingLunListEntity3.getData().getListMap());
                }else{
                    ToastUtils.showToast(pingLunListEntity3.getMsg(), Toast.LENGTH_LONG);
                }
                break;
                // A saved reply reloads page 1 through code 3, which replaces the list so the new
                // reply shows.
                case 20:
                    stopLoading();
                    Entity entity1 = GsonUtil.BeanFormToJson(data, Entity.class);
                    if (entity1.getResultState().equals("1")) {
                        indexPage=1;
                        model.getMyPingLunList(3,indexPage);
                    } else {
                        ToastUtils.showToast(entity1.getMsg(), Toast.LENGTH_LONG);
                    }
                    break;



        }
    }

    @Override
    public void backFail(IOException e, int whichData) {
        // One failure handler for every request code, so it ends the loading view and both refresh
        // animations, whichever of them is running. A failed load-more (code 4) steps indexPage
        // back so the next one asks for that page again.
        if (whichData==4){
            indexPage--;
        }
        stopLoading();
        refresh.finishRefresh(true);
        refresh.finishLoadMore(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }

    @Override
    public void Send(String articleId, String commentId, String content) {
        startLoading(true);
        model.savePinglun(20,articleId,commentId,content);
    }
}
