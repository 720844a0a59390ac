/*
 * Shows the user's saved articles in a RecyclerView, with one of three row layouts for each item
 * chosen by its image rule: three images, one image or none. getItemViewType maps the rule to a
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only that
 * layout's views. A single ViewHolder class looks up the views of all three layouts, so fields
 * belonging to the other two stay null. Taps on a row or on its delete button are reported to
 * listeners with the item's current position, and RemoveData removes one item with an animated
 * notify.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.entity.MyShouChangEntity;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.view.RectFImageView;

import java.util.List;

public class SouCangRecyclerAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Caller-owned backing list, changed in place by setDatas, addDatas and RemoveData, so it must
     * be modifiable.
     */
    private List<MyShouChangEntity.DataBean.ListMapBean> mList;
    private Context context;
    private ItemOnClickListener itemOnClickListener;
    private RemoveDataLiseener removeDataLiseener;
    public SouCangRecyclerAdapter(Context context, List<MyShouChangEntity.DataBean.ListMapBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    public void setDatas(List<MyShouChangEntity.DataBean.ListMapBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDatas(List<MyShouChangEntity.DataBean.ListMapBean> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public interface RemoveDataLiseener{
        void OnRemove(int index,MyShouChangEntity.DataBean.ListMapBean bean);
    }

    public interface ItemOnClickListener{
        void Onclick(int index,MyShouChangEntity.DataBean.ListMapBean bean);
    }

    public void setRemoveDataLiseener(RemoveDataLiseener l){
        this.removeDataLiseener = l;
    }

    public void setItemOnClickListener(ItemOnClickListener listener){
        this.itemOnClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // getItemViewType only returns 1, 2 or 3, so one of these branches always sets the view.
        if (viewType == 1){
            view = inflater.inflate(R.layout.soucang_recycler_item_one,viewGroup,false);
        }else if (viewType == 2){
            view = inflater.inflate(R.layout.soucang_recycler_item_two,viewGroup,false);
        }else if (viewType == 3){
            view = inflater.inflate(R.layout.soucang_recycler_item_three,viewGroup,false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Type 1 fills the three-image layout.
        if (getItemViewType(i) == 1){
            // With a comma in the image list the first three paths are used. With fewer than three
            // (such as "a,b") the missing ones load nothing, so their views show only the stub.
            if (!TextUtils.isEmpty(mList.get(i).getImgs()) && mList.get(i).getImgs().indexOf(",")>=0){
                String[] imgs = mList.get(i).getImgs().split(",");
                String url_01 = "http://203.0.113.10:8088/attorney/"+imgs[0];
                String url_02 = imgs.length > 1 ? "http://203.0.113.10:8088/attorney/"+imgs[1] : null;
                String url_03 = imgs.length > 2 ? "http://203.0.113.10:8088/attorney/"+imgs[2] : null;
                ImageLoadUtils.showImageView(context,R.drawable.ic_stub,url_01,holder.img1);
                ImageLoadUtils.showImageView(context,R.drawable.ic_stub,url_02,holder.img2);
                ImageLoadUtils.showImageView(context,R.drawable.ic_stub,url_03,holder.img3);
            }
            holder.title_one.setText(TextUtils.isEmpty(mList.get(i).getTitle())?"":mList.get(i).getTitle());
            // An empty type shows the office name as the author instead. For example, type "" with
            // office name X shows the author label followed by X.
            holder.type_one.setText(TextUtils.isEmpty(mList.get(i).getType())?"作者："+mList.get(i).getOfficeName():"类型："+mList.get(i).getType());
            int count_out = mList.get(i).getBrowseNumOut();
            int count_view = mList.get(i).getBrowseNumView();
            int count_inner = mList.get(i).getBrowseNumInner();
            // The read count is the sum of all three counts; for example, out 2, view 5 and inner
            // 1 show 8.
            holder.count_one.setText(""+(count_out+count_view+count_inner));
        }else if (getItemViewType(i) == 2){
            // For the one-image layout the whole imgs string is used as a single relative path;
            // with no image the view is left as it is.
            if (!TextUtils.isEmpty(mList.get(i).getImgs())){
                String img = "http://203.0.113.10:8088/attorney/"+mList.get(i).getImgs();
                ImageLoadUtils.showImageView(context,R.drawable.ic_stub,img,holder.img_tag);
            }
            holder.title_two.setText(TextUtils.isEmpty(mList.get(i).getTitle())?"":mList.get(i).getTitle());
            holder.type_two.setText(TextUtils.isEmpty(mList.get(i).getType())?"作者："+mList.get(i).getOfficeName():"类型："+mList.get(i).getType());
            int count_out = mList.get(i).getBrowseNumOut();
            int count_view = mList.get(i).getBrowseNumView();
            int count_inner = mList.get(i).getBrowseNumInner();
            holder.count_two.setText(""+(count_out+count_view+count_inner));
        }else if (getItemViewType(i) == 3){
            holder.title_three.setText(TextUtils.isEmpty(mList.get(i).getTitle())?"":mList.get(i).getTitle());
            holder.type_three.setText(TextUtils.isEmpty(mList.get(i).getType())?"作者："+mList.get(i).getOfficeName():"类型："+mList.get(i).getType());
            int count_out = mList.get(i).getBrowseNumOut();
            int count_view = mList.get(i).getBrowseNumView();
            int count_inner = mList.get(i).getBrowseNumInner();
            holder.count_three.setText(""+(count_inner+count_out+count_view));
        }

        // The handlers read holder.getLayoutPosition() at tap time instead of i. After RemoveData,
        // later rows are not rebound, so a captured i would be out of date.
        holder.itemView.findViewById(R.id.item_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOnClickListener != null){
                    itemOnClickListener.Onclick(holder.getLayoutPosition(),mList.get(holder.getLayoutPosition()));
                }
            }
        });

        holder.itemView.findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeDataLiseener != null){
                    removeDataLiseener.OnRemove(holder.getLayoutPosition(),mList.get(holder.getLayoutPosition()));
                }
            }
        });

    }

    /**
     * notifyItemRemoved animates only the removed row and does not rebind the rows after it. The
     * position must be within the list, or remove throws IndexOutOfBoundsException.
     */
    public void RemoveData(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public int getItemViewType(int position) {
        // The returned number selects the layout in onCreateViewHolder and the branch in
        // onBindViewHolder, so all three must use the same numbering.
        if (mList.get(position).getImgRule().equals("three")){
            return 1;
        }else if (mList.get(position).getImgRule().equals("one")){
            return 2;
        }else if (mList.get(position).getImgRule().equals("no")){
            return 3;
        }
        // An image rule this list does not know gets the no-image row.
        return 3;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the views of all three layouts; findViewById returns null for ids missing from the
     * inflated layout, and binding uses only the set that matches the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView title_one;
        private LinearLayout img_parent;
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
        public ViewHolder(View item) {
            super(item);
            title_one = (TextView) item.findViewById(R.id.title_one);
            img_parent = (LinearLayout) item.findViewById(R.id.img_parent);
            img1 = (RectFImageView) item.findViewById(R.id.img1);
            img2 = (RectFImageView) item.findViewById(R.id.img2);
            img3 = (RectFImageView) item.findViewById(R.id.img3);
            type_one = (TextView) item.findViewById(R.id.type_one);
            count_one = (TextView) item.findViewById(R.id.count_one);

            img_tag = (RectFImageView) item.findViewById(R.id.img_tag);
            title_two = (TextView) item.findViewById(R.id.title_two);
            type_two = (TextView) item.findViewById(R.id.type_two);
            count_two = (TextView) item.findViewById(R.id.count_two);

            title_three = (TextView) item.findViewById(R.id.title_three);
            type_three = (TextView) item.findViewById(R.id.type_three);
            count_three = (TextView) item.findViewById(R.id.count_three);
        }
    }
}
