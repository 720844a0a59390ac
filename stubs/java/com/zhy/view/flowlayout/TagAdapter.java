// Stand-in for FlowLayout's TagAdapter (com.zhy.view.flowlayout): the tag data and a view for each tag.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Has no notifyDataChanged, which the library offers so TagFlowLayout redraws after the data
 * changes.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;

    public TagAdapter(T[] datas) {
        this.datas = Arrays.asList(datas);
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
