/*
 * Lists a user's work-record entries on a name-card screen, each row with a date span and a line
 * of name plus position. initView builds the model, adapter and row binder, and addListener points
 * the model's callbacks here. initData asks for page 1 of the records for the userId from the
 * arguments under request code 1. A successful answer in backData replaces the whole list; any
 * other code is ignored.
 */
package com.telvefen.lawyerclient.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.LvLiEntity;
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

public class NameCardLvLiFragment extends BaseFrament implements BaseModel.BackDataLisener<String>{
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<LvLiEntity.DataBean.ListMapBean> adapter;
    private NameCardModel model;
    private String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the argument is absent; it is passed to the request unchanged.
        userId = getArguments().getString("userId");
    }

    @Override
    public void initView() {
        super.initView();
        model = new NameCardModel(getActivity());
        recycler = getView().findViewById(R.id.recycler);
        adapter = new BaseRecyclerViewAdapter<LvLiEntity.DataBean.ListMapBean>(getActivity(),
                R.layout.name_card_child_recycler_item, new ArrayList<LvLiEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<LvLiEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, LvLiEntity.DataBean.ListMapBean bean) {
                String start = TextUtils.isEmpty(bean.getStartTime())?"":bean.getStartTime();
                String finish = TextUtils.isEmpty(bean.getEndTime())?"":bean.getEndTime();
                // Each end of the span has its dashes turned into dots before the two are joined
                // with a dash. For example, a-b to c-d shows as a.b-c.d, and an empty end leaves
                // only that side blank.
                holder.setText(R.id.tv_time,
                        (start.indexOf("-") >= 0 ?
                                start.replaceAll("-",".") :
                                start ) +
                                "-" +
                                (finish.indexOf("-") >= 0 ?
                                        finish.replaceAll("-",".") :
                                        finish ));
                // Because the ternary wraps the whole concatenation, an empty name leaves the line
                // blank, position included.
                holder.setText(R.id.tv_name,TextUtils.isEmpty(bean.getName())?"":bean.getName()+"  "+bean.getPosition());
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The page argument is fixed at 1, and no load-more exists here to ask for later pages.
        model.getCardInfo(1, "http://203.0.113.10:8088/attorney/app/attorneyRecordApi/findAttorneyRecordList.app",userId,1);
    }

    @Override
    public void addListener() {
        super.addListener();
        model.setBackDataLisener(this);
    }

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_name_card_child;
    }

    @Override
    public void backData(String response, int type) {
        switch (type) {
            case 1 :
                LvLiEntity entity = GsonUtil.BeanFormToJson(response,LvLiEntity.class);
                // A result state other than "1" shows the server message and keeps whatever the
                // list held.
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
        // The failure is only reported by a toast; the list keeps its contents and nothing
        // retries.
        ToastUtils.showToast("网络异常",Toast.LENGTH_LONG);
    }
}
