/*
 * RecyclerView adapter for lists where every row uses the same layout. Each holder is a
 * BaseViewHolder inflated from layoutId, and binding a row hands the holder and that row's item to
 * the ItemDataListener. The adapter keeps the caller's list reference itself, so setDatas swaps
 * the reference while addData appends into whichever list is current. Both then refresh every row.
 */
package com.quadevan.libary.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用RecyclerView适配器：一个条目布局，数据绑定交给ItemDataListener
 */
public class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private int layoutId;
    /**
     * May be null, in which case getItemCount reports 0; addData needs it non-null.
     */
    private List<T> datas;
    private ItemDataListener<T> itemDataListener;

    public BaseRecyclerViewAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public void setItemDataListener(ItemDataListener<T> itemDataListener) {
        this.itemDataListener = itemDataListener;
        // Rebinds every row, so a listener set after the data is shown still gets applied.
        notifyDataSetChanged();
    }

    /**
     * 替换全部数据并刷新
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void addData(List<T> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Without a listener, rows are inflated but left unbound.
        if (itemDataListener != null) {
            itemDataListener.setItemData(holder, datas.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public interface ItemDataListener<T> {
        void setItemData(BaseViewHolder holder, T t);
    }
}
