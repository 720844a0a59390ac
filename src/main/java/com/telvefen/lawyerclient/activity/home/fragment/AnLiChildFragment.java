/*
 * Shows a paged list of case entries for one case type and the office user id saved in shared
 * preferences, with pull-to-refresh and load-more on a SmartRefreshLayout. addListener and
 * initData use the model, adapter and refresh layout that initView creates, so they depend on it
 * having run first. Every request goes through LvSuoModel.getCaseList with a request code. The
 * answer comes back to backData with the same code, which decides whether the list is replaced or
 * appended. Tapping an item opens AnLiInfoActivity with that item's id.
 */
package com.telvefen.lawyerclient.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.AnLiInfoActivity;
import com.telvefen.lawyerclient.activity.home.entity.ProjectEntity;
import com.telvefen.lawyerclient.activity.home.model.LvSuoModel;
import com.telvefen.lawyerclient.adapter.AnliRecyclerAdapter;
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
import java.util.List;

public class AnLiChildFragment extends BaseFrament implements BaseModel.BackDataLisener<String>{

    private MyRecyclerView recycler ;
    private AnliRecyclerAdapter adapter ;
    private LvSuoModel model ;
    private SmartRefreshLayout refresh ;
    /**
     * Total pages from the last successful response. It stays 0 until one arrives, so a load-more
     * before that, or after a list given through setDatas, finds page 2 > 0 and only shows the
     * no-more toast.
     */
    private int pageCount ;
    /**
     * Page last requested. Initial load and refresh reset it to 1, and each load-more raises it,
     * even past the last page.
     */
    private int indexPage = 1 ;
    private String officeUserId ;
    private String type ;
    /**
     * List handed in by setDatas, which initData shows in place of a network load.
     */
    private List<ProjectEntity.DataBean.ListMapBean> initData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type argument becomes an empty string, which is then sent as the case type in
        // every request.
        type = getArguments().getString("type","");
    }

    @Override
    public void initView() {
        super.initView();
        // Read again on each initView; an absent value is sent as an empty string.
        officeUserId = (String) SharedUtils.getParam("officeUserId","");
        model = new LvSuoModel(getActivity());
        recycler = getView().findViewById(R.id.recycler);
        adapter = new AnliRecyclerAdapter(getActivity(), new ArrayList<ProjectEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        refresh = getView().findViewById(R.id.refresh);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
        adapter.setItemOnClickListener(new AnliRecyclerAdapter.ItemOnClickListener() {
            @Override
            public void Onclick(int position) {
                // The id comes from the adapter's current list, so the position matches whatever
                // setDatas or addDatas last put there.
                String id = adapter.getData().get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                mystartActivity(AnLiInfoActivity.class,bundle);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                indexPage = 1 ;
                // Request code 2 makes backData end the refresh animation and replace the list
                // with page 1.
                model.getCaseList(2,type,officeUserId,indexPage);
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                ++indexPage ;
                // Example: with pageCount 3 and pages 1 to 3 shown, the next pull makes indexPage
                // 4, so no request is sent. The load-more animation is ended here because no
                // backData call will end it.
                if (indexPage > pageCount) {
                    ToastUtils.showToast("没有更多数据了",Toast.LENGTH_LONG);
                    refresh.finishLoadMore(true);
                    return;
                }

                // Code 3 makes backData append this page instead of replacing the list.
                model.getCaseList(3,type,officeUserId,indexPage);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // Data handed in through setDatas is shown once and dropped, so a later initData falls
        // back to a network load of page 1, from which load-more counts again.
        if (initData != null) {
            adapter.setDatas(initData);
            initData = null ;
            return;
        }
        indexPage = 1 ;
        // Code 1 replaces the list and touches neither animation, since none was started.
        model.getCaseList(1,type,officeUserId,1);
    }

    public void setDatas(List<ProjectEntity.DataBean.ListMapBean> data) {
        initData = data ;
    }

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_find_child;
    }

    // type: 1 = initial load, 2 = refresh, 3 = load more
    @Override
    public void backData(String response, int type) {
        // Cases 1 and 2 differ only in that 2 ends the refresh animation first. Every case updates
        // pageCount, so a total that changes between pages is picked up; any other code is
        // ignored.
        switch (type) {
            case 1 :
                ProjectEntity entity = GsonUtil.BeanFormToJson(response,ProjectEntity.class);
                // A result state other than "1" leaves the list unchanged and shows the server's
                // message.
                if (entity.getResultState().equals("1")) {
                    pageCount = entity.getData().getTotalPage();
                    adapter.setDatas(entity.getData().getListMap());
                    break;
                }

                ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                break;

            case 2 :
                refresh.finishRefresh(true);
                ProjectEntity entity1 = GsonUtil.BeanFormToJson(response,ProjectEntity.class);
                if (entity1.getResultState().equals("1")) {
                    pageCount = entity1.getData().getTotalPage();
                    adapter.setDatas(entity1.getData().getListMap());
                    break;
                }

                ToastUtils.showToast(entity1.getMsg(),Toast.LENGTH_LONG);
                break;

            case 3 :
                // The animation is ended before parsing, so it stops even when the server reports
                // failure.
                refresh.finishLoadMore(true);
                ProjectEntity entity2 = GsonUtil.BeanFormToJson(response,ProjectEntity.class);
                if (entity2.getResultState().equals("1")) {
                    pageCount = entity2.getData().getTotalPage();
                    adapter.addDatas(entity2.getData().getListMap());
                    break;
                }

                ToastUtils.showToast(entity2.getMsg(),Toast.LENGTH_LONG);
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // The request code is not checked. Both animations are ended and the base class's loading
        // indicator is stopped, whichever request failed.
        stopLoading();
        refresh.finishLoadMore(true);
        refresh.finishRefresh(true);
        ToastUtils.showToast("网络异常", Toast.LENGTH_LONG);
    }
}
