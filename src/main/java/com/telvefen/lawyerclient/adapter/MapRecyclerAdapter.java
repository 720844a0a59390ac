/*
 * Shows map points of interest (AMap PoiItem results) as single-choice rows, each with a name, an
 * address and a checkbox. checkList maps each position to its checked flag. The constructor and
 * setDatas set every position to false, and setCheck marks only the given position as true. A
 * tapped row first updates the selection and then passes its position and PoiItem to an optional
 * listener.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.telvefen.lawyerclient.R;

import java.util.HashMap;
import java.util.List;

public class MapRecyclerAdapter extends RecyclerView.Adapter {

    private List<PoiItem> mDatas;
    private LayoutInflater inflater;

    //保存Item对应的状态值
    private HashMap<Integer, Boolean> checkList = new HashMap<Integer, Boolean>();

    private OnItemOnclickLisener onItemOnclickLisener;

    public MapRecyclerAdapter(Context context, List<PoiItem> list) {
        inflater = LayoutInflater.from(context);
        this.mDatas = list;

        // Every index gets an entry here because onBindViewHolder unboxes checkList.get(position);
        // a missing key would give null and throw.
        for (int i = 0; i < mDatas.size(); i++) {
            checkList.put(i, false);
        }
    }

    public void setOnItemOnclickLisener(OnItemOnclickLisener onItemOnclickLisener) {
        this.onItemOnclickLisener = onItemOnclickLisener;
    }

    public void setDatas(List<PoiItem> list) {
        this.mDatas.clear();
        this.mDatas.addAll(list);

        // Resets the flags for the new indices. Keys left over from a longer earlier list stay in
        // the map, but they are never read because getItemCount limits positions to the new size.
        for (int i = 0; i < mDatas.size(); i++) {
            checkList.put(i, false);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.map_view_recycler_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.city_name.setText(mDatas.get(position).getTitle());//设置名字
        viewHolder.addres.setText(mDatas.get(position).getSnippet());//设置地址
        viewHolder.item_check.setChecked(checkList.get(position));//设置选中状态

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so the listener already sees
                // the new checked state.
                setCheck(holder.getLayoutPosition());

                if (onItemOnclickLisener != null) {
                    onItemOnclickLisener.OnClick(holder.getLayoutPosition(), mDatas.get(holder.getLayoutPosition()));
                }
            }
        });
    }

    /**
     * A position at or past the end is ignored. A negative one, such as -1, passes the guard but
     * matches no index, so every row ends up unchecked.
     */
    public void setCheck(int position) {

        if(position >= mDatas.size()){
            return;
        }

        for(int i=0; i < mDatas.size(); i++){
            if(position == i){
                checkList.put(i, true);
            } else {
                checkList.put(i, false);
            }
        }

        // Redraws all rows so the row that was checked before shows as unchecked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView city_name;
        private TextView addres;
        private CheckBox item_check;

        public MyViewHolder(View itemView) {
            super(itemView);
            city_name = itemView.findViewById(R.id.city_name);
            addres = itemView.findViewById(R.id.addres);
            item_check = itemView.findViewById(R.id.item_check);
        }
    }

    public interface OnItemOnclickLisener {
        void OnClick(int position, PoiItem poiItem);
    }
}
