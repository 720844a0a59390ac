/*
 * Shows a list of comments, each with an avatar, a name, a role badge, the text, a time and a like
 * count. Each row's liked state is kept in a map keyed by position, separate from the entries.
 * setDatas and addDatas copy entries into the held list and rebuild that map from each entry's
 * getCurUserLikeDoNum, while setCheckStatus changes a single position. onBindViewHolder sets the
 * like box from the map. Taps on the like box and on the comment body go to an optional
 * OnItemSatusLisener, along with the row's current position and the entry at that position.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.find.entity.PinLunEntity;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.view.CircularImagView;

import java.util.HashMap;
import java.util.List;

public class ArticleInfoBaseAdapter extends RecyclerView.Adapter {

    /**
     * Optional; while it is null, like and content taps do nothing.
     */
    private OnItemSatusLisener onItemSatusLisener;

    /**
     * Taken by reference from the constructor; setDatas and addDatas change it in place.
     */
    private List<PinLunEntity.DataBean.ListMapBean> datas; //数据集合

    private LayoutInflater inflater;

    private Context context;

    /**
     * Liked state by row index. A value is true where the entry's getCurUserLikeDoNum is 1 at the
     * last setDatas or addDatas call, unless setCheckStatus has changed it since. The keys are
     * positions, so they match the entries only while the list keeps its order.
     */
    private HashMap<Integer,Boolean> checkList = new HashMap<Integer, Boolean>();

    /**
     * ItemDianZhan fires on the like box and ItemContent on the comment body. Both receive the
     * position at the time of the tap and the entry held there.
     */
    public interface OnItemSatusLisener{
        void ItemDianZhan(int position, PinLunEntity.DataBean.ListMapBean listMapBean);
        void ItemContent(int position, PinLunEntity.DataBean.ListMapBean listMapBean);
    }

    public ArticleInfoBaseAdapter(Context context, List<PinLunEntity.DataBean.ListMapBean> datas){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Every initial entry starts as not liked here, whatever its getCurUserLikeDoNum says;
        // only setDatas and addDatas read that value.
        for (int i = 0; i < datas.size(); i++) {
            checkList.put(i,false);
        }
        this.datas = datas;
    }

    public void setOnItemSatusLisener(OnItemSatusLisener onItemSatusLisener){
        this.onItemSatusLisener = onItemSatusLisener;
    }


    public void setDatas(List<PinLunEntity.DataBean.ListMapBean> datas){
        this.datas.clear();
        this.datas.addAll(datas);
        // The map is rewritten for indices 0 up to the new size. Any keys beyond that keep their
        // old values but are never bound.
        for (int i = 0; i < this.datas.size(); i++) {
            if(datas.get(i).getCurUserLikeDoNum() ==1){
                checkList.put(i,true);
            }else{
                checkList.put(i,false);
            }
        }
        notifyDataSetChanged();
    }

    public void addDatas(List<PinLunEntity.DataBean.ListMapBean> datas){
        this.datas.addAll(datas);
        // All positions are recomputed, not only the appended ones. With 10 entries plus 5 new,
        // indices 0–14 are all rewritten, so any change made through setCheckStatus is replaced by
        // the entry's own value.
        for (int i = 0; i < this.datas.size(); i++) {
            if(this.datas.get(i).getCurUserLikeDoNum() ==1){
                checkList.put(i,true);
            }else{
                checkList.put(i,false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置单一点赞状态
     * @param position
     */
    public void setCheckStatus(int position,boolean status){
        checkList.put(position,status);
        notifyDataSetChanged();
    }

    /**
     * A position never put in the map reads as false instead of unboxing null.
     */
    public boolean getCheckStatus(int position){
        if(checkList.get(position)==null){
            return false;
        }else{
            return checkList.get(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one layout for every row, so viewType is ignored.
        View view = inflater.inflate(R.layout.articleinfo_recycler_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder h = (ViewHolder)holder;
        final PinLunEntity.DataBean.ListMapBean listMapBean = datas.get(position);
        // The avatar URL is the server prefix followed by the entry's head image path.
        ImageLoadUtils.showImageView(context,R.drawable.ic_stub, "http://203.0.113.10:8088/attorney/"+listMapBean.getHeadImg(),h.user_icon);
        h.tv_username.setText(TextUtils.isEmpty(listMapBean.getUserName()) ? "":listMapBean.getUserName());
        // Every branch below sets the visibility of both tv_huiyuan and tv_vipName, so a recycled
        // row cannot keep a badge from its previous entry. Attorneys get the position badge:
        // author-type comments show getAuthPosition, other types show getCommentPosition, and the
        // badge is hidden when the value is empty. Other users get the VIP-name badge instead.
        if(!TextUtils.isEmpty(listMapBean.getUserType())){
            if(listMapBean.getUserType().equals("attorney")){
                h.tv_huiyuan.setVisibility(View.GONE);
                h.tv_vipName.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(listMapBean.getType())){
                    if(listMapBean.getType().equals("author")){
                        if(!TextUtils.isEmpty(listMapBean.getAuthPosition())){
                            h.tv_vipName.setText(listMapBean.getAuthPosition());
                        }else{
                            h.tv_vipName.setVisibility(View.GONE);
                        }
                    }else{
                        if(!TextUtils.isEmpty(listMapBean.getCommentPosition())){
                            h.tv_vipName.setText(listMapBean.getCommentPosition());
                        }else{
                            h.tv_vipName.setVisibility(View.GONE);
                        }
                    }
                }else{
                    h.tv_vipName.setVisibility(View.GONE);
                }
            }else{
                h.tv_vipName.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(listMapBean.getVipName())){
                    h.tv_huiyuan.setVisibility(View.VISIBLE);
                    h.tv_huiyuan.setText(listMapBean.getVipName());
                }else{
                    h.tv_huiyuan.setVisibility(View.GONE);
                }
            }
        }else{
            h.tv_vipName.setVisibility(View.GONE);
            h.tv_huiyuan.setVisibility(View.GONE);
        }
        h.tv_content.setText(TextUtils.isEmpty(listMapBean.getContent()) ? "":listMapBean.getContent());
        // The creation time is shown as String.valueOf gives it, with no date formatting.
        h.tv_time.setText(TextUtils.isEmpty(String.valueOf(listMapBean.getCreateTime()))? "": String.valueOf(listMapBean.getCreateTime()));
        h.tv_zhan.setText(listMapBean.getLikeDoNum()+"");
        // Both the position and the entry are read when the tap happens, so they match the row
        // even after the list has shifted since the bind.
        h.ck_dianzhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemSatusLisener!=null){
                    onItemSatusLisener.ItemDianZhan(holder.getLayoutPosition(),datas.get(holder.getLayoutPosition()));
                }
            }
        });
        // setChecked does not call an OnClickListener, so restoring the state here does not report
        // a like tap to the listener.
        h.ck_dianzhan.setChecked(checkList.get(position));
        h.item_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemSatusLisener!=null){
                    onItemSatusLisener.ItemContent(holder.getLayoutPosition(),datas.get(holder.getLayoutPosition()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Every field is found in the single item layout, so none of these stays null for a correctly
     * inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //用户头像
        private CircularImagView user_icon;

        //用户名称
        private TextView tv_username;
        //VIP会员
        private TextView tv_huiyuan;
        //评论内容
        private TextView tv_content;
        //赞
        private CheckBox ck_dianzhan;
        private TextView tv_zhan;
        //时间
        private TextView tv_time;

        private LinearLayout item_child;

        //职位（律师）
        private TextView tv_vipName;


        public ViewHolder(View itemView) {
            super(itemView);

            user_icon = itemView.findViewById(R.id.user_icon);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_huiyuan = itemView.findViewById(R.id.tv_huiyuan);
            tv_content = itemView.findViewById(R.id.tv_content);
            ck_dianzhan = itemView.findViewById(R.id.ck_dianzhan);
            tv_zhan = itemView.findViewById(R.id.tv_zhan);
            tv_time = itemView.findViewById(R.id.tv_time);
            item_child = itemView.findViewById(R.id.item_child);
            tv_vipName = itemView.findViewById(R.id.tv_vipName);
        }
    }
}
