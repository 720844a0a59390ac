/*
 * Feeds office project entries into three row layouts, using the same rule-to-type mapping and
 * holder lookup as the other case-list adapter. The list given to the constructor is held and
 * changed in place by setDatas and addDatas and returned by getDatas. Three-image rows load
 * pictures only when the image field contains a comma, and image slots beyond the number of paths
 * receive no load or clear call. Row taps go to an optional ItemOnClickListener with the current
 * layout position.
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
import com.telvefen.lawyerclient.activity.home.entity.HomeEntity;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.view.RectFImageView;

import java.util.List;

/**
 * Adapter for the office's case entries on the home page, choosing one of three row layouts from
 * each entry's image rule.
 */
public class FindRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private ItemOnClickListener itemOnClickListener;

    /**
     * This is the caller's list, kept by reference, not a copy.
     */
    private List<HomeEntity.DataBean.OfficeProjectsBean> mList;
    private Context context;
    private LayoutInflater inflater;

    public interface ItemOnClickListener{
        void Onclick(int position);
    }

    public FindRecyclerAdapter(Context context , List<HomeEntity.DataBean.OfficeProjectsBean> list){
        inflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    /**
     * Clears mList before copying, so passing the list returned by getDatas would leave the
     * adapter empty. All rows are redrawn.
     */
    public void setDatas(List<HomeEntity.DataBean.OfficeProjectsBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public List<HomeEntity.DataBean.OfficeProjectsBean> getDatas(){
        return this.mList;
    }

    /**
     * Appends entries and notifies a full data change, so every visible row is bound again.
     */
    public void addDatas(List<HomeEntity.DataBean.OfficeProjectsBean> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener){
        this.itemOnClickListener = itemOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1, 2 or 3, so one of these branches always assigns view.
        View view = null;
        if(viewType == 1){
            view = inflater.inflate(R.layout.find_recycler_item_one,parent,false);
        }else if(viewType == 2){
            view = inflater.inflate(R.layout.find_recycler_item_two,parent,false);
        }else if(viewType == 3){
            view = inflater.inflate(R.layout.find_recycler_item_three,parent,false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;
        // The position is read when the tap happens, so a recycled or shifted row reports its
        // current place.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemOnClickListener!=null){
                    itemOnClickListener.Onclick(holder.getLayoutPosition());
                }
            }
        });
        if(getItemViewType(position) == 1){
            // Images load only when the field is non-empty and contains a comma. A single path
            // with no comma loads nothing into img1, and an empty field skips the split
            // altogether.
            if(!TextUtils.isEmpty(mList.get(position).getImgs())){
                if(mList.get(position).getImgs().indexOf(",")>=0){
                    // "a.jpg,b.jpg,c.jpg" splits into three paths, each added to the server
                    // prefix; with fewer paths the remaining slots are left empty.
                    String[] ims = mList.get(position).getImgs().split(",");
                    // Because the field contains a comma here, the split gives at least one
                    // element, so ims[0] exists.
                    ImageLoadUtils.showImageView(context,R.drawable.ic_stub,"http://203.0.113.10:8088/attorney/"+ims[0],viewHolder.img1);
                    if(ims.length > 1){
                        ImageLoadUtils.showImageView(context,R.drawable.ic_stub,"http://203.0.113.10:8088/attorney/"+ims[1],viewHolder.img2);
                    }
                    if(ims.length > 2){
                        ImageLoadUtils.showImageView(context,R.drawable.ic_stub,"http://203.0.113.10:8088/attorney/"+ims[2],viewHolder.img3);
                    }
                }
            }
            viewHolder.title_one.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "":mList.get(position).getTitle());

            // With no type, the author label (作者) and office name are shown; otherwise the type
            // label (类型) and the type.
            viewHolder.type_one.setText(TextUtils.isEmpty(mList.get(position).getType())? "作者："+mList.get(position).getOfficeName():"类型："+mList.get(position).getType());
            // Appending "" turns the browse count into text before it is passed to setText.
            viewHolder.count_one.setText(mList.get(position).getBrowseNum()+"");
        }else if(getItemViewType(position) == 2){
            // The whole image field is used as one path, with no emptiness check.
            ImageLoadUtils.showImageView(context,R.drawable.ic_stub,"http://203.0.113.10:8088/attorney/"+mList.get(position).getImgs(),viewHolder.img_tag);
            viewHolder.title_two.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "":mList.get(position).getTitle());
            viewHolder.type_two.setText(TextUtils.isEmpty(mList.get(position).getType())? "作者："+mList.get(position).getOfficeName():"类型："+mList.get(position).getType());
            viewHolder.count_two.setText(mList.get(position).getBrowseNum()+"");
        }else if(getItemViewType(position) == 3){
            viewHolder.title_three.setText(TextUtils.isEmpty(mList.get(position).getTitle()) ? "":mList.get(position).getTitle());
            viewHolder.type_three.setText(TextUtils.isEmpty(mList.get(position).getType())? "作者："+mList.get(position).getOfficeName():"类型："+mList.get(position).getType());
            viewHolder.count_three.setText(mList.get(position).getBrowseNum()+"");
        }
    }

    /**
     * onBindViewHolder calls this up to three times for each row (three times for a text-only
     * row), and each call reads the entry's rule again.
     */
    @Override
    public int getItemViewType(int position) {
        // "three" gives 1, "one" gives 2 and "no" gives 3; any other rule gets the no-image row (3)
        // too.
        if(mList.get(position).getImgRule().equals("three")){
            return 1;
        }else if(mList.get(position).getImgRule().equals("one")) {
            return 2;
        }else if(mList.get(position).getImgRule().equals("no")) {
            return 3;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * One holder class serves all three layouts, and only the fields present in the inflated
     * layout are set.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //1
        private TextView title_one;
        private RectFImageView img1;
        private RectFImageView img2;
        private RectFImageView img3;
        private TextView type_one;
        private TextView count_one;

        //2
        private RectFImageView img_tag;
        private TextView title_two;
        private TextView type_two;
        private TextView count_two;

        //3
        private TextView title_three;
        private TextView type_three;
        private TextView count_three;


        /**
         * findViewById returns null for ids the inflated layout lacks, so fields from the other
         * two layouts stay null.
         */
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
}
