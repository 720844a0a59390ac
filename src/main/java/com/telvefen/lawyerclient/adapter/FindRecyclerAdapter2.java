/*
 * Shows a list of article entries in a RecyclerView, picking one of three row layouts for each
 * entry from its image rule: three images, one image or none. getItemViewType turns the rule into
 * view type 1, 2 or 3, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only the views of that layout. The list given to the constructor is kept as is, not copied, and
 * setDatas and addDatas change it in place, so the caller's list and the adapter share one state.
 * A tapped row reports its position to an optional listener.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.ArticleEntity;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.view.RectFImageView;

import java.util.List;

public class FindRecyclerAdapter2 extends RecyclerView.Adapter {

    /**
     * The constructor's list itself, not a copy; setDatas clears it and addDatas appends to it, so
     * the caller sees every change.
     */
    private List<ArticleEntity.DataBean.ListMapBean> mList;
    private LayoutInflater inflater;
    private ItemOnClickListener itemOnClickListener;
    private Context context;

    public FindRecyclerAdapter2(Context context, List<ArticleEntity.DataBean.ListMapBean> list) {
        inflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, then redraws every row.
     */
    public void setDatas(List<ArticleEntity.DataBean.ListMapBean> mList){
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    public List<ArticleEntity.DataBean.ListMapBean> getDatas(){
        return mList;
    }

    /**
     * Appends after the current rows and still redraws all of them, not only the new range.
     */
    public void addDatas(List<ArticleEntity.DataBean.ListMapBean> mList){
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unrecognised image rule has view type 3 (see getItemViewType), so one of the layouts
        // is always inflated.
        View view = null;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.find_recycler_item_one, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.find_recycler_item_two, parent, false);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.find_recycler_item_three, parent, false);
        }
        // The holder looks up the views of all three layouts; views missing from the inflated
        // layout come back null from findViewById.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // A new click listener is set on each bind. It reads getLayoutPosition when the tap
        // happens, not the bound position, so a row that has moved since binding reports where it
        // is now. The null check also runs at tap time, so a listener set later still works.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.Onclick(holder.getLayoutPosition());
                }
            }
        });

        //图片规则(one显示一张、three显示三张、no不显示)
        if (getItemViewType(position) == 1) {
            //三张图
            //判断是否有图片
            if (!TextUtils.isEmpty(mList.get(position).getImgs())) {
                // With no comma the image string is skipped entirely; with a comma up to three
                // entries are read, so "a,b" fills two slots and leaves the third empty.
                if (mList.get(position).getImgs().indexOf(",") >= 0) {
                    // Each comma-separated entry is a path that is appended to the fixed server
                    // base. For "a,b,c", a, b and c go to img1, img2 and img3.
                    String[] urls = mList.get(position).getImgs().split(",");
                    ImageLoadUtils.showImageView(context, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + urls[0], viewHolder.img1);
                    if (urls.length > 1) {
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + urls[1], viewHolder.img2);
                    }
                    if (urls.length > 2) {
                        ImageLoadUtils.showImageView(context, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + urls[2], viewHolder.img3);
                    }
                }
            }

            // A null or empty title is shown as an empty string.
            viewHolder.title_one.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "" : mList.get(position).getTitle());
            // With no type, the row shows the author label followed by the office name; otherwise
            // it shows the type label followed by the type.
            viewHolder.type_one.setText(TextUtils.isEmpty(mList.get(position).getType()) ?
                    "作者：" + mList.get(position).getOfficeName() : "类型：" + mList.get(position).getType());
            int count1 = mList.get(position).getBrowseNumOut();//网页浏览数
            int count2 = mList.get(position).getBrowseNumView();//客户端浏览数
            int count3 = mList.get(position).getBrowseNumInner();//app浏览量
            // The shown count is the sum of the three browse counters. For example, 10 web, 5
            // client and 2 app views show "17".
            viewHolder.count_one.setText(String.valueOf(count1 + count2 + count3));

        } else if (getItemViewType(position) == 2) {
            //一张图
            //判断是否有图片
            if (!TextUtils.isEmpty(mList.get(position).getImgs())) {
                // The one-image row treats the whole imgs string as a single path, without
                // splitting on commas.
                ImageLoadUtils.showImageView(context, R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/" + mList.get(position).getImgs(), viewHolder.img_tag);
            }

            viewHolder.title_two.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "" : mList.get(position).getTitle());
            viewHolder.type_two.setText(TextUtils.isEmpty(mList.get(position).getType()) ?
                    "作者：" + mList.get(position).getOfficeName() : "类型：" + mList.get(position).getType());
            int count1 = mList.get(position).getBrowseNumOut();//网页浏览数
            int count2 = mList.get(position).getBrowseNumView();//客户端浏览数
            int count3 = mList.get(position).getBrowseNumInner();//app浏览量
            viewHolder.count_two.setText(String.valueOf(count1 + count2 + count3));

        } else if (getItemViewType(position) == 3) {
            //不显示图片
            viewHolder.title_three.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "" : mList.get(position).getTitle());
            // The no-image row loads no picture. Its text fields follow the same rules as the
            // other two layouts.
            viewHolder.type_three.setText(TextUtils.isEmpty(mList.get(position).getType()) ?
                    "作者：" + mList.get(position).getOfficeName() : "类型：" + mList.get(position).getType());
            int count1 = mList.get(position).getBrowseNumOut();//网页浏览数
            int count2 = mList.get(position).getBrowseNumView();//客户端浏览数
            int count3 = mList.get(position).getBrowseNumInner();//app浏览量
            viewHolder.count_three.setText(String.valueOf(count1 + count2 + count3));

        }
    }

    /**
     * Maps the image rule to a view type: "three" gives 1, "one" gives 2, "no" gives 3, and
     * anything else the no-image row 3 as well; a null rule throws.
     */
    @Override
    public int getItemViewType(int position) {
        //图片规则(one显示一张、three显示三张、no不显示)
        if (mList.get(position).getImgRule().equals("three")) {
            return 1;
        } else if (mList.get(position).getImgRule().equals("one")) {
            return 2;
        } else if (mList.get(position).getImgRule().equals("no")) {
            return 3;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Holds fields for all three layouts; only the group that matches the row's view type is
     * non-null and gets bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title_one;
        private RectFImageView img1;
        private RectFImageView img2;
        private RectFImageView img3;
        private TextView type_one;
        private TextView count_one;
        private RectFImageView img_tag;
        private TextView title_two;
        private TextView type_two;
        private TextView count_two;
        private TextView title_three;
        private TextView type_three;
        private TextView count_three;

        public ViewHolder(View itemView) {
            super(itemView);
            title_one = itemView.findViewById(R.id.title_one);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            img3 = itemView.findViewById(R.id.img3);
            type_one = itemView.findViewById(R.id.type_one);
            count_one = itemView.findViewById(R.id.count_one);

            img_tag = itemView.findViewById(R.id.img_tag);
            title_two = itemView.findViewById(R.id.title_two);
            type_two = itemView.findViewById(R.id.type_two);
            count_two = itemView.findViewById(R.id.count_two);

            title_three = itemView.findViewById(R.id.title_three);
            type_three = itemView.findViewById(R.id.type_three);
            count_three = itemView.findViewById(R.id.count_three);
        }
    }

    /**
     * Callback that gets the tapped row's layout position.
     */
    public interface ItemOnClickListener {

        void Onclick(int position);
    }
}
