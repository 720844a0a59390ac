/*
 * Row holder for BaseViewHolder users that caches child views by id, so findViewById runs once per
 * id per holder; the text and click helpers all look views up through getView.
 */
package com.quadevan.libary.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用ViewHolder，缓存条目内的View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id; an id that finds no view stores null, so the next call searches again.
     */
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 按id取条目内的View
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast to whatever type the caller expects, so calling setText on an id that is
        // not a TextView fails with a ClassCastException.
        return (V) view;
    }

    /**
     * 给某个TextView设置文字
     */
    public void setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    /**
     * 整个条目的点击事件
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * 条目内某个View的点击事件
     */
    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    /**
     * 条目内某个View的长按事件
     */
    public void setOnLongClickListener(int id, View.OnLongClickListener listener) {
        getView(id).setOnLongClickListener(listener);
    }
}
