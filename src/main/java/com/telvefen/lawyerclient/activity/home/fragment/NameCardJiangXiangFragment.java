/*
 * Shows award entries (time, name and a row of thumbnail images) from a list handed in through
 * setData rather than fetched here. Each row binds its own nested image list. The comma-separated
 * image paths are turned into full URLs on the app server and loaded through ImageLoadUtils.
 * Tapping one opens a full-screen viewer over all of that row's images, starting at the tapped
 * one.
 */
package com.telvefen.lawyerclient.activity.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.home.entity.AwardEntity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.fragment.BaseFrament;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.view.MyRecyclerView;
import com.quadevan.libary.view.ReViewImg;

import java.util.ArrayList;
import java.util.List;

/**
 * 获奖荣誉
 */
public class NameCardJiangXiangFragment extends BaseFrament {
    private MyRecyclerView recycler;
    private BaseRecyclerViewAdapter<AwardEntity.DataBean.ListMapBean> adapter;
    /**
     * Kept after display, so every initData call shows the same list again.
     */
    private List<AwardEntity.DataBean.ListMapBean> initData;
    private String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
    }

    @Override
    public void initView() {
        super.initView();
        recycler = getView().findViewById(R.id.recycler);
        adapter = new BaseRecyclerViewAdapter<AwardEntity.DataBean.ListMapBean>(getActivity(),
                R.layout.lvsuo_info_rongyu_recycler_item, new ArrayList<AwardEntity.DataBean.ListMapBean>());
        recycler.setAdapter(adapter);
        setRecyclerView();
    }

    public void setData(List<AwardEntity.DataBean.ListMapBean> data){
        // A null list is ignored, so any earlier list stays in place.
        if (data == null) return;
        initData = data;
    }

    @Override
    public void initData() {
        super.initData();
        // No network request is made here. If setData was not called before initData, the adapter
        // stays empty.
        if (initData != null) {
            adapter.setDatas(initData);
        }
    }

    private void setRecyclerView() {

        adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<AwardEntity.DataBean.ListMapBean>() {
            @Override
            public void setItemData(BaseViewHolder holder, AwardEntity.DataBean.ListMapBean bean) {
                String doTime = TextUtils.isEmpty(bean.getDoTime())?"":bean.getDoTime();
                // replaceAll takes a regex, but a lone dash has no special meaning there, so every
                // dash becomes a dot just as a literal replace would.
                holder.setText(R.id.tv_time,doTime.indexOf("-")>=0?doTime.replaceAll("-","."):doTime);
                holder.setText(R.id.tv_name,TextUtils.isEmpty(bean.getName())?"":bean.getName());
                String imgs = bean.getImgs();
                // With no images the nested list is emptied, so a recycled holder keeps no images
                // from an earlier row.
                if (TextUtils.isEmpty(imgs)) {
                    ((MyRecyclerView) holder.getView(R.id.recycler)).setAdapter(null);
                    return;
                }
                List<String> data = new ArrayList<>();
                // Example: imgs "a.jpg,b.jpg" gives two URLs, the server base plus a.jpg and the
                // server base plus b.jpg. A value with no comma gives one URL.
                if (imgs.indexOf(",")>=0) {
                    String[] paths = imgs.split(",");
                    for (String path : paths) {
                        data.add("http://203.0.113.10:8088/attorney/" + path);
                    }
                } else {
                    data.add("http://203.0.113.10:8088/attorney/" + imgs);
                }
                MyRecyclerView recyclerView = (MyRecyclerView) holder.getView(R.id.recycler);
                // A new child adapter is made on every bind, so a recycled holder never keeps the
                // previous row's image list. It is final so the click listener below can read its
                // data.
                final BaseRecyclerViewAdapter<String> childAdapter = new BaseRecyclerViewAdapter<String>(getActivity(),
                        R.layout.lvsuo_rongyu_child_recycler_item, new ArrayList<String>());
                recyclerView.setAdapter(childAdapter);
                childAdapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<String>() {
                    @Override
                    public void setItemData(final BaseViewHolder holder, String url) {
                        ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                        // ic_stub is the placeholder drawable handed to the image loader.
                        ImageLoadUtils.showImageView(getActivity(), R.drawable.ic_stub, url, imageView);
                        holder.setItemOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets every URL of this row and opens at the tapped
                                // holder's position within the nested list.
                                ReViewImg viewImg = new ReViewImg(getActivity(), childAdapter.getDatas());
                                viewImg.Show(holder.getLayoutPosition());
                                viewImg.setDownload(getActivity());
                            }
                        });
                    }
                });
                childAdapter.setDatas(data);
            }
        });
    }

    @Override
    public int findViewByLayout() {
        return R.layout.fragment_name_card_jiangxiang;
    }
}
