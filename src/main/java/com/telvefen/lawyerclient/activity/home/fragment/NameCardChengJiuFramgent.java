/*
 * Lists a user's achievements on a name-card screen, each row showing a name and a time. initView
 * builds the model and a generic adapter whose row binder is set in setRecyclerView. addListener
 * routes the model's callbacks here, and initData asks for the first page for the userId from the
 * arguments. The single response, tagged with code 1, replaces the whole list.
 */
package com.telvefen.lawyerclient.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.ChengJiuEntity;
import com.telvefen.lawyerclient.activity.home.model.NameCardModel;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.quadevan.libary.layout.model.BaseModel;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.network.GsonUtil;
import com.quadevan.libary.view.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class NameCardChengJiuFramgent extends BaseFrament implements BaseModel.BackDataLisener<String> {
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<ChengJiuEntity.DataBean.ListMapBean> adapter;
    private NameCardModel model;
    private String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId is sent with the request as read; Bundle.getString gives null when the argument
        // is absent.
        userId = getArguments().getString("userId");
    }

    @Override
    public void initView() {
        super.initView();
        model = new NameCardModel(getActivity());
        recycler = getView().findViewById(R.id.recycler);
        adapter = new BaseRecyclerViewAdapter<ChengJiuEntity.DataBean.ListMapBean>(getActivity(),
                R.layout.name_card_recycler_item, new ArrayList<ChengJiuEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<ChengJiuEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, ChengJiuEntity.DataBean.ListMapBean bean) {
                // Null or empty names are bound as an empty string.
                holder.setText(R.id.item_name,TextUtils.isEmpty(bean.getName())?"":bean.getName());
                String doTime = TextUtils.isEmpty(bean.getDoTime())?"":bean.getDoTime();
                // Dashes in the time become dots, so a value of the form a-b-c shows as a.b.c. A
                // time without dashes, or an empty one, is shown unchanged.
                holder.setText(R.id.item_time,doTime.indexOf("-")>=0?doTime.replace("-","."):doTime);
            }
        });

    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_name_card;
    }

    @Override
    public void initData() {
        super.initData();
        // Code 1 is the only request code this fragment sends or handles. The page is always 1, so
        // only the server's first page is shown.
        model.getCardInfo(1, "http://203.0.113.10:8088/attorney/app/attorneySuccessApi/findAttorneySuccessList.app",userId,1);
    }

    @Override
    public void backData(String response, int type) {
        switch (type) {
            case 1 :
                ChengJiuEntity entity = GsonUtil.BeanFormToJson(response,ChengJiuEntity.class);
                // A result state other than "1" keeps the current list and shows the server's
                // message.
                if (entity.getResultState().equals("1")) {
                    adapter.setDatas(entity.getData().getListMap());
                    break;
                }

                ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                break;
        }
    }

    @Override
    public void backFail(IOException e, int type) {
        // Nothing retries; the list keeps what it had, which is empty on the first load.
        ToastUtils.showToast("网络异常",Toast.LENGTH_LONG);
    }
}
