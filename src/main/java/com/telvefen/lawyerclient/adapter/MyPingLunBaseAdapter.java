/*
 * Shows the user's comments in a list. Each row has the commenter's avatar, name, time and text,
 * the related article's title, type, like count and read count, and a nested list of replies when
 * there are any. The caller supplies and owns the backing list, and setDatas, addDatas and Remove
 * change it in place and then refresh the views. Row taps go to an ItemOnclickLisener, which
 * handles deleting a comment or reply and opening the article. Tapping a reply that is not the
 * user's own opens a bottom input dialog, and its text goes to the SendMessageLinsener.
 */
package com.telvefen.lawyerclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.my.entity.PingLunListEntity;
import com.quadevan.libary.base.adapter.BaseRecyclerViewAdapter;
import com.quadevan.libary.base.adapter.BaseViewHolder;
import com.quadevan.libary.base.dialog.QyDialog;
import com.hyphenate.easeui.utils.ImageLoadUtils;
import com.quadevan.libary.util.app.ToastUtils;
import com.quadevan.libary.util.tools.ScreenUtil;
import com.quadevan.libary.view.CircularImagView;
import com.quadevan.libary.view.MyPopWindow;
import com.quadevan.libary.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyPingLunBaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Is passed to sendMessags at tap time, and Send is called on it without a null check, so it
     * must be set before a reply is sent.
     */
    private SendMessageLinsener sendMessageLinsener;
    /**
     * Backing list shared with the caller. clear, addAll and remove run on it directly, so the
     * list given to the constructor must be modifiable.
     */
    private List<PingLunListEntity.DataBean.ListMapBean> datas;
    /**
     * Optional: every call site checks for null, so leaving it unset makes delete and article taps
     * do nothing.
     */
    private ItemOnclickLisener itemOnclickLisener;
    private Context context;
    public void setSendMessageLinsener(SendMessageLinsener l){
        this.sendMessageLinsener = l;
    }

    public MyPingLunBaseAdapter(Context context, List<PingLunListEntity.DataBean.ListMapBean> list) {
        inflater = LayoutInflater.from(context);
        this.datas = list;
        this.context = context;
    }

    /**
     * Refills the same list object instead of swapping the reference. Passing the backing list
     * itself would clear it first and leave it empty.
     */
    public void setDatas(List<PingLunListEntity.DataBean.ListMapBean> list){
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, for example a further page of results, and redraws all rows.
     */
    public void addDatas(List<PingLunListEntity.DataBean.ListMapBean> list){
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public interface ItemOnclickLisener{
        void deleteOnclick(int index,String commentId);
        void ariticInfoClick(int index,String articalId);
    }

    public void setItemOnclickLisener(ItemOnclickLisener lisener){
        this.itemOnclickLisener = lisener;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an item is removed and are not stable.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolde holde;
        if (view == null){
            holde = new ViewHolde();
            // Inflating with a null parent means the layout params on the item layout's root are
            // not applied.
            view = inflater.inflate(R.layout.pinglun_recycler_item,null);
            holde.item_recycler = (MyRecyclerView) view.findViewById(R.id.item_recycler);
            holde.item_shanchu = (ImageView) view.findViewById(R.id.item_shanchu);
            holde.le_wenzhang = (LinearLayout) view.findViewById(R.id.le_wenzhang);
            holde.huifu_parent = (RelativeLayout) view.findViewById(R.id.huifu_parent);
            holde.user_img = (CircularImagView) view.findViewById(R.id.user_img);
            holde.user_name = (TextView) view.findViewById(R.id.user_name);
            holde.item_time = (TextView) view.findViewById(R.id.item_time);
            holde.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holde.tv_article_name = (TextView) view.findViewById(R.id.tv_article_name);
            holde.tv_type = (TextView) view.findViewById(R.id.tv_type);
            holde.tv_liulan = (TextView) view.findViewById(R.id.tv_liulan);
            holde.item_count = (TextView) view.findViewById(R.id.item_count);
            view.setTag(holde);
        }else {
            holde =(ViewHolde) view.getTag();
        }
        // The avatar URL is the fixed server path followed by the stored relative path; an empty
        // path still produces the bare server path.
        String user_img = "http://203.0.113.10:8088/attorney/"+ datas.get(i).getHeadImg();
        ImageLoadUtils.showImageView(context,R.drawable.ic_stub,user_img,holde.user_img);
        holde.user_name.setText(TextUtils.isEmpty(datas.get(i).getUserName())?"":datas.get(i).getUserName());
        holde.item_time.setText(TextUtils.isEmpty(datas.get(i).getCreateTime())?"":datas.get(i).getCreateTime());
        holde.tv_content.setText(TextUtils.isEmpty(datas.get(i).getContent())?"":datas.get(i).getContent());
        holde.tv_article_name.setText(TextUtils.isEmpty(datas.get(i).getTitle())?"":datas.get(i).getTitle());
        // Concatenating with an empty string turns the count into text, which avoids the setText
        // overload that reads an int as a string resource id.
        holde.item_count.setText(""+datas.get(i).getLikeDoNum());
        // The type label prefix is added only when a type exists; otherwise the field is blank.
        holde.tv_type.setText(TextUtils.isEmpty(datas.get(i).getArticleType())?"":"类型："+datas.get(i).getArticleType());

        // These counts arrive as strings; a null or empty one counts as 0.
        int count_inner = TextUtils.isEmpty(datas.get(i).getBrowseNumInner())?0:Integer.parseInt(datas.get(i).getBrowseNumInner());
        int count_out = TextUtils.isEmpty(datas.get(i).getBrowseNumOut())?0:Integer.parseInt(datas.get(i).getBrowseNumOut());
        int count_view = TextUtils.isEmpty(datas.get(i).getBrowseNumView())?0:Integer.parseInt(datas.get(i).getBrowseNumView());
        // A non-zero view count is used as is; otherwise the inner and outer counts are added. For
        // example, view "", inner "3", outer "4" shows 7, while view "10" shows 10.
        if (count_view == 0){
            count_view = count_inner+count_out;
        }
        holde.tv_liulan.setText("阅读："+count_view);

        if (datas.get(i).getSonModuleList() != null && datas.get(i).getSonModuleList().size()>0){
            holde.huifu_parent.setVisibility(View.VISIBLE);
            // A new adapter is made on each bind, so the nested list never shows the replies of a
            // recycled row.
            BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter(context,R.layout.pinglun_huifu_recycler_tem,new ArrayList());
            holde.item_recycler.setAdapter(adapter);
            adapter.setDatas(datas.get(i).getSonModuleList());
            adapter.setItemDataListener(new BaseRecyclerViewAdapter.ItemDataListener<PingLunListEntity.DataBean.ListMapBean.SonModuleListBean>() {
                @Override
                public void setItemData(final BaseViewHolder holder, final PingLunListEntity.DataBean.ListMapBean.SonModuleListBean reply) {

                    // Author replies get a black label and a trailing reply marker, and every
                    // other type gets the grey label. The whole string is parsed as HTML, so
                    // markup inside the reply content is rendered as well.
                    if (reply.getType().equals("author")){
                        holder.setText(R.id.item_name, Html.fromHtml("<font color='#000000'>作者回复：</font>"+reply.getContent()+"<font color='#2D4B81'>  -回复</font>"));
                    }else {
                        holder.setText(R.id.item_name, Html.fromHtml("<font color='#999999'>我回复："+"</font>"+reply.getContent()));
                    }

                    //设置监听
                    if (reply.getType().equals("user")){
                        // Only replies of type "user" can be long-pressed for deletion. Every
                        // other reply opens the reply dialog on a tap instead.
                        holder.setOnLongClickListener(R.id.item_name, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Highlights the reply while the popup is open. Cancel, confirm
                                // and popup dismissal each reset it to transparent.
                                holder.getView(R.id.item_parent).setBackgroundColor(Color.parseColor("#FFF4F4F4"));
                                View contentView = inflater.inflate(R.layout.pinglun_shanchu_popwind, null);
                                View anchor = holder.getView(R.id.item_name);

                                // The popup is 63 by 45 dp, converted to pixels for the current
                                // screen density.
                                final MyPopWindow pop = new MyPopWindow(contentView, ScreenUtil.dip2px(context,63),  ScreenUtil.dip2px(context,45));
                                // The background drawable is set before showing, because
                                // PopupWindow needs one for an outside touch to dismiss it.
                                pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
                                // 设置好参数之后再show
                                pop.setOutsideTouchable(true);
                                pop.showUp(context,anchor);
                                pop.setOnclickLisener(R.id.item_shanchu, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Deletion needs a second confirmation in a centred
                                        // dialog. Both of its buttons close the dialog and the
                                        // popup.
                                        final QyDialog qyDialog = new QyDialog(context,R.layout.confirm_dialog);
                                        qyDialog.Show(Gravity.CENTER);
                                        qyDialog.setText("是否要删除该回复",R.id.message_content);
                                        qyDialog.setOnclickLinsener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()){
                                                    case R.id.cance:
                                                        qyDialog.CloseDialog();
                                                        holder.getView(R.id.item_parent).setBackgroundColor(Color.parseColor("#00ffffff"));
                                                        pop.dismiss();
                                                        break;
                                                    case R.id.confirm:
                                                        qyDialog.CloseDialog();
                                                        holder.getView(R.id.item_parent).setBackgroundColor(Color.parseColor("#00ffffff"));
                                                        pop.dismiss();
                                                        if (itemOnclickLisener != null){
                                                            // Passes the reply's position within the nested
                                                            // list, not the outer row index, together with the
                                                            // reply's own id.
                                                            itemOnclickLisener.deleteOnclick(holder.getLayoutPosition(),reply.getId());
                                                        }
                                                        break;
                                                }
                                            }
                                        },R.id.confirm,R.id.cance);
                                    }
                                });
                                // Clears the highlight however the popup closes, including a touch
                                // outside it.
                                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        holder.getView(R.id.item_parent).setBackgroundColor(Color.parseColor("#00ffffff"));
                                    }
                                });
                                // Returning false leaves the long press unconsumed.
                                return false;
                            }
                        });
                    }else {
                        holder.setOnClickListener(R.id.item_name, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the outer row's article id and comment id, read through the
                                // captured index i, so a reply to any of these replies targets the
                                // parent comment.
                                sendMessags(datas.get(i).getArticleId(), datas.get(i).getId(),sendMessageLinsener);
                            }
                        });
                    }
                }
            });

        }else {
            holde.huifu_parent.setVisibility(View.GONE);
        }

        // Set on every bind so that a recycled view reports its current index i and that row's id.
        holde.item_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOnclickLisener != null){
                    itemOnclickLisener.deleteOnclick(i,datas.get(i).getId());
                }
            }
        });

        holde.le_wenzhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOnclickLisener != null){
                    itemOnclickLisener.ariticInfoClick(i,datas.get(i).getArticleId());
                }
            }
        });

        return view;
    }

    /**
     * The index must be within 0 and getCount() minus 1; otherwise List.remove throws
     * IndexOutOfBoundsException.
     */
    public void Remove(int index){
        datas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Opens a bottom-sheet dialog with a text field and a send button, and shows the keyboard for
     * the field. A non-empty, trimmed text is handed to the listener together with the article and
     * comment ids.
     */
    private void sendMessags(final String articleId, final String commentId, final SendMessageLinsener sendMessageLinsener) {
        final QyDialog qyDialog = new QyDialog(context,R.layout.pinlun_dialog,R.style.dialog_loading);
        qyDialog.Show(Gravity.BOTTOM,R.style.AnimBottom);
        final EditText et_content = (EditText) qyDialog.getView(R.id.et_content);
        // The keyboard request runs 100 ms later on a Timer thread, after the dialog has been
        // shown.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, 0);
            }
        },100);
        qyDialog.setOnclickLinsener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_content.getText().toString().trim();
                // Text that is only whitespace trims to empty; the dialog then stays open and a
                // toast is shown instead.
                if (!TextUtils.isEmpty(content)){
                    qyDialog.CloseDialog();
                    // The dialog is closed before Send is called, so the listener gets no way back
                    // to the typed text.
                    sendMessageLinsener.Send(articleId,commentId,content);
                }else {
                    ToastUtils.showToast("内容不能为空", 100);
                }
            }
        },R.id.btn_send);
    }


    public interface SendMessageLinsener{
        void Send(String articleId,String commentId,String content);
    }

    /**
     * Caches the row's child views in the view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    public class ViewHolde{
        private MyRecyclerView item_recycler;
        private ImageView item_shanchu;
        private LinearLayout le_wenzhang;
        private RelativeLayout huifu_parent;

        private CircularImagView user_img;
        private TextView user_name;
        private TextView item_time;
        private TextView tv_content;
        private TextView tv_article_name;
        private TextView tv_type;
        private TextView tv_liulan;
        private TextView item_count;
    }
}
